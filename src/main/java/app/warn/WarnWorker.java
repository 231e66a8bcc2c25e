/*
 * Collects warn data for several app ids and uploads it as one batch at most once per upload
 * interval, with the work done on the looper behind WarnHandler. postWarn records an app id in
 * WarnState. tryUpload queues PENDING_FILES, and its handler calls upload, which gathers events
 * from per-app reporters and parameter caches plus two shared recorders, deleting what it reads.
 * Reporters and parameter caches are created lazily and kept in concurrent maps keyed by app id
 * and by type. WarnState holds the upload time and the app-id set between runs.
 */
package app.warn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.config.RemoteDataConfig;
import app.config2.ProcessInfo;
import app.db.DbHelper;
import app.dispatch.core.MessageSender;
import app.event.AnalyticsEvent;
import app.handler.NamedHandler;
import app.log.Logger;
import c.e.a.h.n.warning.EventRecorder;
import c.e.a.h.n.warning.InitWarnFactory;
import c.e.a.h.n.warning.ParamCacheFactory;
import c.e.a.h.n.warning.WarnReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WarnWorker {


    public final Handler handler;

    public final ProcessInfo config;

    public final EventCache cacheManager;
    public Context context;

    public Map<String, InitWarnFactory.InitWarnReporter> cacheByName = new ConcurrentHashMap<>(4);
    public Map<String, Map<Integer, ParamCacheFactory.ParamSink>> paramsByName = new ConcurrentHashMap<>(4);

    public final WarnState state;
    public boolean uploaded = false;

    public WarnWorker(Context context, DbHelper db, Looper looper, ProcessInfo config) {
        this.context = context;
        // The handler must exist before the EventCache below is built, because that cache takes
        // its looper through getLooper.
        this.handler = new WarnHandler(looper);
        this.config = config;

        this.cacheManager = new EventCache(db, getLooper());
        if (Logger.DEBUG) {
            final String msg = "warn db emitter init: " + (cacheManager != null);
            Logger.info("WarnWorker", msg);
        }
        this.state = WarnState.create(context, config);
    }

    public EventCache getCacheManager() {
        return cacheManager;
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    public InitWarnFactory.InitWarnReporter getEventCache(Context context, String appId, String version, boolean useCache) {
        InitWarnFactory.InitWarnReporter result;
        // Without caching, a shared instance from the factory is returned and nothing is stored
        // for the app id.
        if (!useCache) {
            result = InitWarnFactory.getInstance();
        } else {
            result = cacheByName.get(appId);
            if (result == null) {
                cacheByName.put(appId, result = InitWarnFactory.create(context, config, appId, version));
            }
        }
        return result;
    }
    public ParamCacheFactory.ParamSink getParamCache(Context context, String appId, int type, boolean useCache) {
        ParamCacheFactory.ParamSink result;
        if (!useCache) {
            result = ParamCacheFactory.getEmpty();
        } else {
            // The lookup has two levels, app id and then type, and each level is created on first
            // use. The parameter caches receive this worker's handler, on which they schedule
            // their delayed writes.
            Map<Integer, ParamCacheFactory.ParamSink> exist = paramsByName.get(appId);
            if (exist == null) {
                exist = new ConcurrentHashMap<>(4);
                paramsByName.put(appId, exist);
            }
            result = exist.get(type);
            if (result == null) {
                result = ParamCacheFactory.create(context, config, appId, type, handler);
                exist.put(type, result);
            }
        }
        return result;
    }

    public void postWarn(String appId) {
        // The app id is recorded on the handler thread rather than on the caller's thread.
        final WarnMessage msg = WarnMessage.obtain(WarnHandler.ACTION_WANT_REPORT).setTag(appId);
        msg.send(handler);
    }

    public void tryUpload(boolean force, RemoteDataConfig remoteCfg) {
        // Without force, only the first call queues an upload, because upload sets uploaded when
        // it runs; a null remote config counts as enabled.
        if (force || !uploaded) {
            if (remoteCfg == null || !remoteCfg.isRemoteDisabled()) {
                // Queuing is skipped when a PENDING_FILES message is already waiting, so a burst
                // of calls leads to one upload.
                if (!handler.hasMessages(WarnHandler.PENDING_FILES)) {
                    handler.sendEmptyMessage(WarnHandler.PENDING_FILES);
                }
            }
        }
    }

    public class WarnHandler extends NamedHandler<WarnMessage> {

        private static final int ACTION_WANT_REPORT = 1;
        private static final int PENDING_FILES = 2;

        public WarnHandler(Looper looper) {
            super(looper);
        }
        @Override
        public boolean onHandle(int what, WarnMessage message) {
            switch (what) {
                case ACTION_WANT_REPORT:
                    final WarnState state = getState(WarnWorker.this);
                    state.addAppId(message.getTag());
                    // The updated app-id set is saved right away so it survives until the next
                    // upload.
                    state.commitAll();
                    return true;
                case PENDING_FILES:
                    WarnWorker.this.upload();
                    return true;
            }
            return false;
        }
        @Override
        public String getTag() {
            return "WarnHandler";
        }

        @Override
        public boolean isTimingEnabled() {
            return false;
        }
    }

    public static class WarnMessage {

        public int what;
        public String tag;

        public WarnMessage(int what) {
            this.what = what;
        }

        public static WarnMessage obtain(int what) {
            return new WarnMessage(what);
        }

        public WarnMessage setTag(String tag) {
            this.tag = tag;
            return this;
        }
        public String getTag() {
            return tag;
        }

        public void send(Handler handler) {
            final Message msg = handler.obtainMessage(what);
            // The WarnMessage itself travels as the message payload and carries its tag.
            msg.obj = this;
            msg.sendToTarget();
        }
    }

    public static WarnState getState(WarnWorker warnWorker) {
        return warnWorker.state;
    }

    public final void upload() {
        // Returns false on the very first run, which only stamps the time, and after that stays
        // false until 24 hours have passed.
        final boolean canUpload = state.resolveFileName();
        if (Logger.DEBUG) {
            Logger.info("WarnWorker", "upload warn event. canUpload: " + canUpload);
        }
        if (canUpload) {
            // collect and upload warn events
            final List<String> appIds = state.getAppIds();
            // Each app id is read for these three parameter types. Every read passes true, so the
            // data read is removed and is not sent twice.
            final int[] typesOfParam = new int[] {101, 102, 103};
            final List<AnalyticsEvent> result = new ArrayList<>(16);
            for (String appId : appIds) {
                // Asking with useCache true creates a reporter when the app id has none yet.
                result.addAll(getEventCache(context, appId, "", true).query(true));
                for (int type : typesOfParam) {
                    result.addAll(getParamCache(context, appId, type, true).query(true));
                }
            }
            // The default recorder loads its whole table, not the rows of one app id, so it is
            // queried once, outside the loop.
            result.addAll(EventRecorder.createDefault(cacheManager).query(true));
            result.addAll(WarnReporter.createLegacy(cacheManager).query(true));

            if (Logger.DEBUG) {
                Logger.info("WarnWorker", "WarnEvent upload, size: " + result.size());
            }
            // Nothing is sent when no events were found, but the upload time is still stamped and
            // the app ids are cleared.
            if (result.size() > 0) {
                MessageSender.getInstance().sendEvents("65", result);
                MessageSender.getInstance().sendManualReport("65");
            }
            state.markUploaded(true).commitAll();
        }
        // Set even when the interval has not passed, so after the first run non-forced tryUpload
        // calls stop queuing uploads.
        uploaded = true;
    }

}
