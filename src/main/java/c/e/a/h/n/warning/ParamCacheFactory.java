/*
 * Hands out counters of storage activity, one per app and type, that persist in a preference file
 * and are later turned into WarnEvents. create returns a no-op sink for appId "65" and a
 * ParamCache otherwise, and EMPTY is a shared no-op. A ParamCache adds to in-memory counters,
 * split by whether imd is zero. Its commitAll writes them to preferences at most once per
 * three-second window on the given handler. query builds one event per nonzero counter; when asked
 * to delete, it zeroes the counters and schedules their write.
 */
package c.e.a.h.n.warning;

import android.content.Context;
import android.os.Handler;

import app.config2.ProcessInfo;
import app.db.PreferenceCache;
import app.event.AnalyticsEvent;
import app.warn.WarnEvent;
import app.warn.WarnSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParamCacheFactory {

    public static ParamSink create(Context context,
                                   ProcessInfo info,
                                   String appId,
                                   int type,
                                   Handler handler) {
        if ( !"65".equals(appId)) {
            return new ParamCache(context, info, appId, type, handler);
        } else {
            return new NoopParamCache();
        }
    }
    /**
     * One shared no-op sink, returned whenever caching is not wanted.
     */
    public static final ParamSink EMPTY = new NoopParamCache();

    public static ParamSink getEmpty() {
        return EMPTY;
    }

    public interface ParamSink extends WarnSource {

        ParamSink addDeleteDelay(int count);
        ParamSink addCreate(int count, int imd);
        ParamSink addDataCost(long costKb, int imd);
        ParamSink addWriteFailed(int sizeKb);
        ParamSink addSuccess(int count, int imd);
    }

    public static class NoopParamCache implements ParamSink {

        public NoopParamCache() {

        }

        @Override
        public ParamSink addDeleteDelay(int count) {
            return this;
        }

        @Override
        public ParamSink addCreate(int count, int imd) {
            return this;
        }

        @Override
        public ParamSink addDataCost(long costKb, int imd) {
            return this;
        }

        @Override
        public ParamSink addWriteFailed(int sizeKb) {
            return this;
        }

        @Override
        public ParamSink addSuccess(int count, int imd) {
            return this;
        }

        @Override
        public boolean commitAll() {
            // Reports success although nothing is stored.
            return true;
        }

        @Override
        public List<AnalyticsEvent> query(boolean delete) {
            return Collections.emptyList();
        }
    }

    @PreferenceCache.PrefFile(name = "warn-param-data")
    public static class ParamCache extends PreferenceCache implements ParamSink {

        public final Handler handler;
        public final Runnable flushTask;

        /**
         * True from the first commitAll until flushTask has run, so calls in between add no
         * further posts. It is volatile so that the reset made on the handler thread is seen by
         * later callers of commitAll.
         */
        public volatile boolean scheduled = false;

        public String appId;
        public int eventType;
        public InitWarnFactory.InitWarnReporter versionCache;

        @PrefField(key = "create-delay") public int createDelay = 0;
        @PrefField(key = "create-imd") public int createImd = 0;
        @PrefField(key = "success-delay") public int successDelay = 0;
        @PrefField(key = "success-imd") public int successImd = 0;
        @PrefField(key = "delete-delay") public int deleteDelay = 0;
        @PrefField(key = "write-failed-delay") public int writeFailedDelay = 0;
        @PrefField(key = "data-cost-delay") public long dataCostDelay = 0;
        @PrefField(key = "data-cost-imd") public long dataCostImd = 0;

        public ParamCache(Context ctx, ProcessInfo info, String appId, int type, Handler handler) {
            // The preference name is suffixed with appId-type, so app "a" with type 101 gives
            // "a-101" and each pair keeps its own counters.
            super(ctx, info.getProcessSuffix(), appId + "-" + type);
            // This runs after the field initializers have set every counter to 0, so the stored
            // values replace those defaults instead of being overwritten by them.
            readAll(true);
            this.appId = appId;
            this.eventType = type;
            this.versionCache = InitWarnFactory.create(ctx, info, appId, "");
            this.handler = handler;
            flushTask = new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared only after the write, so the next commitAll schedules a
                    // fresh one.
                    flush();
                    scheduled = false;
                }
            };
        }

        @Override
        public ParamSink addSuccess(int count, int imd) {
            // An imd of 0 counts toward the delay counter and any other value toward the imd
            // counter; addCreate and addDataCost split their counts the same way.
            if (0 == imd) {
                successDelay += count;
            } else {
                successImd += count;
            }
            return this;
        }

        @Override
        public ParamSink addCreate(int count, int imd) {
            if (0 == imd) {
                createDelay += count;
            } else {
                createImd += count;
            }
            return this;
        }

        @Override
        public ParamSink addWriteFailed(int number) {
            writeFailedDelay += number;
            return this;
        }

        @Override
        public ParamSink addDeleteDelay(int number) {
            deleteDelay += number;
            return this;
        }

        @Override
        public ParamSink addDataCost(long size, int imd) {
            if (0 == imd) {
                dataCostDelay += size;
            } else {
                dataCostImd += size;
            }
            return this;
        }

        @Override
        public boolean commitAll() {
            if (!scheduled) {
                scheduled = true;
                // Counter changes stay only in memory until this task runs 3 seconds later.
                handler.postDelayed(flushTask, 3 * 1000);
            }
            return true;
        }

        @Override
        public List<AnalyticsEvent> query(boolean delete) {
            // For example, type 102 with successImd 5 and every other counter at 0 yields one
            // event, 00001|065, whose params hold event_type 102 and event_count 5.
            final List<AnalyticsEvent> data = new ArrayList<>(8);
            if (successDelay > 0) {
                data.add(new WarnEvent("00001|065", buildParams(0, successDelay, 0)));
            }
            if (successImd > 0) {
                data.add(new WarnEvent("00001|065", buildParams(1, successImd, 0)));
            }
            if (deleteDelay > 0) {
                data.add(new WarnEvent("00002|065", buildParams(0, deleteDelay, 0)));
            }
            if (writeFailedDelay > 0) {
                data.add(new WarnEvent("00003|065", buildParams(0, writeFailedDelay, 0)));
            }
            if (createDelay > 0) {
                data.add(new WarnEvent("00004|065", buildParams(0, createDelay, 0)));
            }
            if (createImd > 0) {
                data.add(new WarnEvent("00004|065", buildParams(1, createImd, 0)));
            }

            // Data-cost events report the size under data_cost, with an event_count of 0.
            if (dataCostDelay > 0) {
                data.add(new WarnEvent("00005|065", buildParams(0, 0, dataCostDelay)));
            }
            if (dataCostImd > 0) {
                data.add(new WarnEvent("00005|065", buildParams(1, 0, dataCostImd)));
            }
            if (delete) {
                // The counters are cleared only after the events above have been built from them.
                resolveFileName();
            }
            return data;
        }

        /**
         * Zeroes all eight counters in memory and schedules their write through the debounced
         * commitAll, which returns true.
         */
        public final boolean resolveFileName() {
            this.successDelay = 0;
            this.successImd = 0;
            this.deleteDelay = 0;
            this.writeFailedDelay = 0;
            this.createDelay = 0;
            this.createImd = 0;
            this.dataCostDelay = 0;
            this.dataCostImd = 0;
            return commitAll();
        }

        public final void flush() {
            // Calls the preference cache's own commitAll, which performs the actual write, rather
            // than the debounced override.
            super.commitAll();
        }

        public final Map<String, String> buildParams(int imd, int count, long dataSize) {
            final Map<String, String> params = new HashMap<>();
            params.put("app_id", appId);
            params.put("event_type", String.valueOf(mapEventType(eventType, imd)));
            // app_version comes from the reporter created for this app id with an empty version
            // string.
            params.put("app_version", versionCache.getVersion());
            params.put("event_count", String.valueOf(count));
            // data_cost is left out when the size is zero.
            if (dataSize > 0) {
                params.put("data_cost", String.valueOf(dataSize));
            }
            return params;
        }
        /**
         * Each origin type maps to a pair of codes chosen by imd, where 0 picks the first: 101
         * gives 201 or 202, 102 gives 101 or 102, and 103 gives 301 or 302. Any other type gives
         * -1.
         */
        public final int mapEventType(int originType, int imd) {
            switch (originType) {
                case 101: return (0 == imd) ? 201 : 202;
                case 102: return (0 == imd) ? 101 : 102;
                case 103: return (0 == imd) ? 301 : 302;
                default: return -1;
            }
        }
    }
}
