package com.vivo.vcode;

import android.app.Application;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.executor.TrackerExecutor;
import com.vivo.vcode.impl.page.PageTracker;
import com.vivo.vcode.server.TrackerServer;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.cache.ConfigSpManager;
import com.vivo.vcodeimpl.core.DelayedReportScheduler;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.db.file.FileDbProvider;
import com.vivo.vcodeimpl.db.single.SingleDbProvider;
import com.vivo.vcodeimpl.db.sqlite.base.SqliteDbDao;
import com.vivo.vcodeimpl.db.trace.TraceDbManager;
import com.vivo.vcodeimpl.identifier.IdentifierManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the tracker SDK for one test against a loopback TrackerServer, the way the app does
 * (TrackerConfig.initByComponent). The SDK keeps its state in statics, which outlive a test's
 * Application: this sets the start flags, module lists, config caches and store handles back
 * first, so each test starts it afresh in its own Application.
 */
public final class TrackerTestSupport {
    private TrackerTestSupport() {
    }

    private static TrackerServer server;

    public static TrackerServer startServer() throws Exception {
        server = new TrackerServer();
        ShadowSystemProperties.override(TestUtil.PROP_VCODE_TEST_SERVER, server.getBaseUrl());
        ConfigManager.initUrls();
        return server;
    }

    public static void reset() throws Exception {
        awaitTrackerThread();
        if (TrackerConfigImpl.getInstance() != null
                && !(EventDispatcher.getInstance().strategy instanceof DelayedReportScheduler)) {
            EventDispatcher.getInstance().strategy = new DelayedReportScheduler();
        }
        TrackerConfig.isInit.set(false);
        TrackerConfig.sModuleId = null;
        TrackerConfig.sPowerModule = 0;
        TrackerConfig.sSessionTimeoutMillis = 30 * 1000;
        PageTracker.moduleId = null;
        PageTracker.getInstance().started = false;
        PageTracker.getInstance().activeCount.set(0);
        ModuleIdManager.selfModuleInfo = null;
        synchronized (ModuleIdManager.lock) {
            ModuleIdManager.moduleIds.clear();
        }
        ModuleIdManager.moduleInfoMap.clear();
        IdentifierManager.getInstance().mIdentifier = null;
        ConfigManager cm = ConfigManager.getInstance();
        for (Map<String, ?> map : new Map[]{cm.moduleConfigs, cm.configAccessTimes, cm.configUpdateTimes,
                cm.lastSyncTimes, cm.retryCounts, cm.pdReportTimes, cm.singleTimes, cm.prReportTimes,
                cm.odReportTimes, ConfigManager.pendingRequests, ConfigSpManager.spCache}) {
            map.clear();
        }
        for (Object store : new Object[]{SingleDbProvider.getInstance().getStore(),
                TraceDbManager.getInstance().getStore(), FileDbProvider.getInstance().getStore()}) {
            SqliteDbDao<?> dao = (SqliteDbDao<?>) store;
            dao.dbHelper = null;
            dao.moduleCounts.clear();
            dao.uploadingCounts.clear();
        }
    }

    /**
     * Starts the SDK for a module as rtc.report.ReportManager does; returns once it is set up. The
     * app's own module (the manifest's) asks for its config first, on the same thread: that request
     * is taken here, so a test sees its module's next.
     */
    public static Application start(String moduleId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrackerConfig.initByComponent(app, false,
                new ModuleInfo(moduleId, "1", "0.0.0.1", "com.vivo.librtcsdk", 1));
        awaitTrackerThread();
        // initByComponent also queues an upload of every module (scheduleTasks) on the SDK's pool: it runs before the
        // test's events, which it would otherwise upload at once now and then.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) VCodeThreadPool.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && (!pool.getQueue().isEmpty() || pool.getActiveCount() > 0); i++) {
            Thread.sleep(20);
        }
        next(server, "/api/v1/rule/get.do");
        return app;
    }

    public static void awaitTrackerThread() throws Exception {
        TrackerExecutor.getInstance().submit(() -> null).get();
    }

    /** A rule-server config of a module whose events (id suffix, postType) are all switched on. */
    public static JSONObject config(String moduleId, String... events) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < events.length; i += 2) {
            list.put(new JSONObject().put("eid", moduleId + "|" + events[i]).put("postSwitch", "1")
                    .put("postType", events[i + 1]));
        }
        return new JSONObject().put("mid", moduleId).put("pstatus", "1").put("cstatus", "1")
                .put("ver", "1").put("module", new JSONObject()).put("events", list);
    }

    /** The next request to a path, skipping others; null if none comes within 10 s. */
    public static TrackerServer.Request next(TrackerServer server, String path) throws Exception {
        for (TrackerServer.Request r = server.takeRequest(10); r != null; r = server.takeRequest(10)) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }
}
