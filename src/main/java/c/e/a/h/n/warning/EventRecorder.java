/*
 * Records warn parameters grouped by a numeric type for one app id, stores them as a single JSON
 * row through EventCache, and turns stored rows back into WarnEvents on query. When recording is
 * disabled, a recorder that stores and returns nothing is used instead. A RecordingEvent is
 * non-persistent, so commitAll inserts its row right away on the cache's looper instead of
 * batching it.
 */
package c.e.a.h.n.warning;

import android.text.TextUtils;

import app.db.DbEntity;
import app.event.AnalyticsEvent;
import app.warn.CacheEntry;
import app.warn.EventCache;
import app.warn.WarnEvent;
import app.warn.WarnSource;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventRecorder {

    public static Recorder create(EventCache cache, String appId, JSONObject config, boolean enabled) {
        if (!enabled) {
            // The empty recorder accepts params, commits nothing and returns false, and answers
            // queries with an empty list.
            return new EmptyRecorder();
        } else {
            return new RecordingEvent(cache, appId, config);
        }
    }

    @Deprecated
    public static Recorder createDefault(EventCache cache) {
        // Has a blank app id and no config. upload uses it only to read and delete stored rows,
        // and query loads the whole table whatever the app id.
        return new RecordingEvent(cache, "", null);
    }

    public interface Recorder extends WarnSource {

        Recorder putParam(int type, String key, String value);
    }

    public static class RecordingEvent extends CacheEntry implements Recorder {

        public Map<Integer, Map<String, String>> paramsByType = new HashMap<>();
        public String appId;
        public long updateTime;
        public int configSize;

        public RecordingEvent(EventCache manager, String appId, JSONObject cfg) {
            super(manager, false, appId, "00008|065");
            this.appId = appId;
            this.updateTime = System.currentTimeMillis();
            int size = 0;
            if (cfg != null) {
                final String jsonStr = cfg.toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        // The config size is the byte length of the config's JSON text in the
                        // default charset; a null config or an empty string leaves it at 0.
                        size = jsonStr.getBytes(Charset.defaultCharset()).length;
                    } catch (Exception e) {
                        // pass
                    }
                }
            }
            configSize = size;
        }

        @Override
        public List<AnalyticsEvent> toEvents(List<DbEntity> data) {
            final List<AnalyticsEvent> events = new ArrayList<>(data.size());

            for (DbEntity dd : data) {
                try {
                    // A row whose data does not parse is skipped, and the remaining rows are still
                    // converted.
                    final JSONObject json = new JSONObject(dd.getData());
                    events.add(buildEvent(
                            json.optString("appId", "0"),
                            json.optLong("update_time", 0),
                            json.optString("exception", ""),
                            json.optInt("config_size_ex", 0)
                    ));
                } catch (Throwable t) {
                    // ignore
                }
            }
            return events;
        }

        @Override
        public String getType() {
            // Each type's map becomes one JSON object with an added ex_type field; for example,
            // type 7 with k=v gives an object holding k and ex_type 7. The array of these objects
            // is stored as a string under exception inside the outer object.
            JSONArray array = new JSONArray();
            for (Map.Entry<Integer, Map<String, String>> entry : paramsByType.entrySet()) {
                final int type = entry.getKey();
                final Map<String, String> params = entry.getValue();
                try {
                    final JSONObject json = new JSONObject(params);
                    json.put("ex_type", type);
                    array.put(json);
                } catch (Throwable t) {
                    // ignore
                }
            }
            final String exception = array.toString();
            final JSONObject json = new JSONObject();
            try {
                json.put("appId", appId);
                json.put("update_time", updateTime);
                json.put("exception", exception);
                json.put("config_size_ex", configSize);
            } catch (Throwable t) {
                // ignore
            }
            return json.toString();
        }

        @Override
        public Recorder putParam(int type, String key, String value) {
            Map<String, String> warnParams = paramsByType.get(type);
            if (warnParams == null) {
                warnParams = new HashMap<>();
                paramsByType.put(type, warnParams);
            }
            // A repeated key for the same type overwrites the earlier value.
            warnParams.put(key, value);
            return this;
        }

        public final WarnEvent buildEvent(String appId, long updateTime, String exception, int size) {
            final Map<String, String> warnParams = new HashMap<>(4);
            warnParams.put("appId", appId);
            warnParams.put("update_time", String.valueOf(updateTime));
            // The exception text is added only when it is nonempty. Rows written by getType always
            // hold at least an empty JSON array, so the field is present for them.
            if (!TextUtils.isEmpty(exception)) {
                warnParams.put("exception", exception);
            }
            // The size is reported only above 1 MiB (1,048,576 bytes): 2,000,000 is kept and
            // 500,000 is dropped.
            if (size > 1024 * 1024) {
                warnParams.put("config_size_ex", String.valueOf(size));
            }
            return WarnEvent.create("00008|065", warnParams);
        }

    }

    public static class EmptyRecorder implements Recorder {

        @Override
        public Recorder putParam(int type, String key, String value) {
            return this;
        }

        @Override
        public boolean commitAll() {
            return false;
        }

        @Override
        public List<AnalyticsEvent> query(boolean delete) {
            return Collections.emptyList();
        }
    }
}
