/*
 * Fetches a remote configuration over HTTP and writes it into a shared RemoteDataConfig, notifying
 * an optional ConfigCallback at each outcome. execute builds an anonymous HttpRequestTask and runs
 * it. Its handleResponse turns a successful, non-empty body into a JSONObject and runs
 * ConfigParseTask inline, which sets every config field from the JSON or from fixed defaults and
 * then commits. Because the parse runs before the fetch hook, a caller sees onParsed or onDefault
 * before onFetched. A response without usable JSON only stamps the last update time, and a request
 * failure goes to onFailed and the log.
 */
package app.config;

import static app.sdk.stats.core.util.JsonUtils.getArray;
import static app.sdk.stats.core.util.JsonUtils.getBoolean;
import static app.sdk.stats.core.util.JsonUtils.getInt;
import static app.sdk.stats.core.util.JsonUtils.getObject;
import static app.sdk.stats.core.util.JsonUtils.getString;

import android.text.TextUtils;

import app.http.RequestConfig;
import app.handler.HttpRequestTask;
import app.handler.NamedRunnable;
import app.http.call.Request2;
import app.http.call.Response2;
import app.log.Logger;
import app.warn.EventCache;
import c.e.a.h.n.warning.EventRecorder;
import app.sdk.stats.core.util.JsonUtils;
import app.database.Call;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigFetchTask extends NamedRunnable {

    /**
     * Every hook is an empty method, so a caller overrides only the outcomes it cares about; the
     * config passed in is the same instance these tasks mutate.
     */
    public static class ConfigCallback {
        public void onFetched(RemoteDataConfig config) {}

        public void onFailed(RemoteDataConfig config) {}

        public void onParsed(RemoteDataConfig config) {}

        public void onDefault(RemoteDataConfig config) {}
    }

    /**
     * Handed to the parse task, where a value of zero or less leaves the config's existing vid in
     * place instead of replacing it.
     */
    private final long cacheTime;
    private final RemoteDataConfig config;
    /**
     * May stay null; every call site checks it before use.
     */
    private ConfigCallback listener;
    private final RequestConfig client;

    /**
     * The null check only skips an assignment; the field is null either way when no listener is
     * given.
     */
    public ConfigFetchTask(RemoteDataConfig config, long cacheTime, RequestConfig client,
        ConfigCallback listener) {
        super("v-cfg-request");

        this.config = config;
        this.cacheTime = cacheTime;
        this.client = client;
        if (null != listener) {
            this.listener = listener;
        }
    }

    @Override
    public void execute() {

        // The anonymous request task is started by calling run() on it directly at the end of this
        // statement; its hooks read the enclosing task's config, client and listener.
        new HttpRequestTask(client.getStorage(), "v-cfg-request", true, config.isSamplingHit()) {

            @Override
            public Request2 createRequest() {
                return ConfigFetchTask.this.client.getStorage().createRequest(
                    config,
                    ConfigFetchTask.this.client
                );
            }

            @Override
            public long getTimeout() {
                // Fixed per-request timeout of 5 seconds, that is 5000 milliseconds.
                return TimeUnit.SECONDS.toMillis(5);
            }

            @Override
            public boolean handleResponse(Call<Response2> call, Response2 response) {
                JSONObject json;
                // JSON is kept only for a non-null, successful response with a non-empty body; any
                // exception from the JSONObject constructor is swallowed, so a malformed body
                // takes the same path as a failed one.
                if (null != response && response.isSuccessful() && !TextUtils.isEmpty(response.responseBody)) {
                    try {
                        json = new JSONObject(response.responseBody);
                    } catch (Exception e) {
                        json = null;
                    }
                } else {
                    json = null;
                }

                if (json != null) {
                    // The parse runs synchronously through run(), so the config is committed and
                    // onParsed or onDefault has fired before onFetched below; the client's
                    // dispatcher serves as the event store. An empty object such as {} still
                    // reaches here and makes the parser fall back to defaults.
                    new ConfigParseTask(
                        ConfigFetchTask.this.client.getDispatcher(),
                        config,
                        cacheTime,
                        json,
                        listener
                    ).run();

                    if (listener != null) {
                        listener.onFetched(config);
                    }

                    // True means a JSON body was obtained, even when the parser ended up applying
                    // defaults.
                    return true;

                } else {
                    // Without usable JSON only the last update time is stamped and committed, so
                    // every other field keeps its previous value, and the method returns false.
                    RemoteDataConfig $ = config;
                    $.setLastUpdateTime(System.currentTimeMillis());
                    $.commitAll();
                }

                return false;
            }

            @Override
            public void onFailure(Call<Response2> call, Throwable t) {
                if (listener != null) {
                    listener.onFailed(config);
                }

                if (Logger.enabled) {
                    Logger.error("ConfigImplTask", "request config failed!!!", t);
                }
            }

        }.run();
    }

    /**
     * Maps one JSON reply onto the RemoteDataConfig and records parse problems on an
     * EventRecorder. It is its own JsonUtils.ErrorHandler, so getters handed this report bad
     * values through onParseError.
     */
    public static class ConfigParseTask extends NamedRunnable implements JsonUtils.ErrorHandler {

        private final RemoteDataConfig config;
        private ConfigCallback listener;
        private EventCache store;
        private final JSONObject json;
        private final long cacheTime;
        /**
         * Created at the start of execute, before any getter is handed this as handler, so getter
         * errors raised during execute find it set.
         */
        private EventRecorder.Recorder tracker;

        public ConfigParseTask(EventCache store, RemoteDataConfig config, long cacheTime, JSONObject json,
            ConfigCallback listener) {
            super("v-cfg-parser");

            this.config = config;
            this.cacheTime = cacheTime;
            this.json = json;
            this.store = store;
            if (null != listener) {
                this.listener = listener;
            }
        }

        @Override
        public void execute() {
            // The recorder is created even when json is null or empty, using the app id and
            // sampling flag from the config.
            tracker = EventRecorder.create(store, config.getAppId(), json, config.isSamplingHit());

            // A null json or one with no keys (length 0) takes the defaults path: all tunables
            // reset to fixed values, the last update time is stamped, the config is committed and
            // onDefault fires; vid and the last push update time are left untouched here.
            if (null == json || json.length() <= 0) {
                RemoteDataConfig config = this.config;
                config.setForbid(false);
                config.setImmediateMerge(2);
                config.setDelayMillis(3);
                config.setUpSize(100);
                config.setMaxSize(3000);
                config.setNetType(0);
                config.setDelayNetType(0);
                config.setSingleImmediateUrl("");
                config.setSingleDelayUrl("");
                config.setTraceImmediateUrl("");
                config.setTraceDelayUrl("");
                // The duration constants fit int easily: 1440, 60 and 7200 minutes.
                config.setRefreshTime((int) ConfigDurations.REFRESH_MINUTES);
                config.setPushRefreshTime((int) ConfigDurations.PR_MINUTES);
                config.setForceTime((int) ConfigDurations.FT_MINUTES);
                config.setPushForbid(true);
                config.setEventConfigs("");
                config.setParamForbid("");
                config.setImmediateLimitCount(-1);
                config.setImmediateLimitFlow(-1);
                config.setDelayLimitCount(-1);
                config.setDelayLimitFlow(-1);
                config.setSamplingRate(-1);
                config.setSessionTickets(false);
                config.setLastUpdateTime(System.currentTimeMillis());
                config.setRetry(0);
                config.setRetryTimes(0);
                config.setRetryCount(10);
                config.commitAll();

                ConfigCallback callback = listener;
                if (callback != null) {
                    callback.onDefault(config);
                }
                return;
            }

            // A missing data object is noted with code 1 under config_data, and control then goes
            // to the defaults branch at the end.
            JSONObject data = getObject(json, "data");
            if (data == null) {
                tracker.putParam(1, "config_data", "null");
            }

            if (data != null) {
                boolean absoluteForbid = getBoolean(data, "forbid", false);
                JSONObject conf = getObject(data, "conf");

                // A missing conf is only noted with code 1; parsing goes on, and each getter below
                // receives conf as it is together with its default.
                if (conf == null) {
                    tracker.putParam(1, "config_conf", "null");
                }

                // Only delay, upSize, maxSize, netType, delayNetType and refresh pass this as
                // error handler; the other reads use overloads without one.
                int defaultDelayMillis = getInt(conf, "delay", 3, this);
                int upSize = getInt(conf, "upSize", 100, this);
                int maxSize = getInt(conf, "maxSize", 3000, this);
                int netType = getInt(conf, "netType", 0, this);
                int delayNetType = getInt(conf, "delayNetType", 0, this);
                int immdMerge = getInt(conf, "imdMerge", 2);
                String singleImd = getString(conf, "singleImd", "");
                String singleDelay = getString(conf, "singleDelay", "");
                String traceImd = getString(conf, "traceImd", "");
                String traceDelay = getString(conf, "traceDelay", "");
                int refresh = getInt(conf, "refresh", (int) ConfigDurations.REFRESH_MINUTES, this);
                int pr = getInt(conf, "pr", (int) ConfigDurations.PR_MINUTES);
                int ft = getInt(conf, "ft", (int) ConfigDurations.FT_MINUTES);
                boolean pf = getBoolean(conf, "pf", true);
                // events comes from data rather than conf and is stored as its JSON text, or as an
                // empty string when absent.
                JSONArray events = getArray(data, "events");
                String paramForbid = getString(conf, "paramForbid", "");
                int imdLimitCount = getInt(conf, "imdLimitCount", -1);
                int delayLimitCount = getInt(conf, "delayLimitCount", -1);
                int imdLimitFlow = getInt(conf, "imdLimitFlow", -1);
                int delayLimitFlow = getInt(conf, "delayLimitFlow", -1);
                int spl = getInt(conf, "spl", -1);
                boolean ust = getBoolean(conf, "ust", false);
                int retry = getInt(conf, "retry", 0);
                int rtyTimes = getInt(conf, "rtyTimes", 0);
                int rtyCount = getInt(conf, "rtyCount", 10);

                RemoteDataConfig config = this.config;
                config.setForbid(absoluteForbid);
                config.setImmediateMerge(immdMerge);
                config.setDelayMillis(defaultDelayMillis);
                config.setUpSize(upSize);
                config.setMaxSize(maxSize);
                config.setNetType(netType);
                config.setDelayNetType(delayNetType);
                config.setSingleImmediateUrl(singleImd);
                config.setSingleDelayUrl(singleDelay);
                config.setTraceImmediateUrl(traceImd);
                config.setTraceDelayUrl(traceDelay);
                config.setRefreshTime(refresh);
                config.setPushRefreshTime(pr);
                config.setForceTime(ft);
                config.setPushForbid(pf);
                config.setEventConfigs(null != events ? events.toString() : "");
                config.setParamForbid(paramForbid);

                config.setImmediateLimitCount(imdLimitCount);
                config.setImmediateLimitFlow(imdLimitFlow);
                config.setDelayLimitCount(delayLimitCount);
                config.setDelayLimitFlow(delayLimitFlow);

                // vid keeps the config's current value when cacheTime is zero or negative; for
                // example cacheTime 0 leaves it unchanged, while 3600000 sets it to 3600000.
                long cacheTime = this.cacheTime;
                config.setVid(cacheTime <= 0 ? config.getVidValue() : cacheTime);
                // The two timestamps come from separate clock reads, so they can differ by a few
                // milliseconds.
                config.setLastPushUpdateTime(System.currentTimeMillis());
                config.setLastUpdateTime(System.currentTimeMillis());
                config.setSamplingRate(spl);
                config.setSessionTickets(ust);

                config.setRetry(retry);
                config.setRetryTimes(rtyTimes);
                config.setRetryCount(rtyCount);

                // Order: report params are filled from the parsed config, the config is committed,
                // onParsed fires, and only then is the recorder committed.
                config.fillReportParams(tracker);
                config.commitAll();

                ConfigCallback callback = listener;
                if (null != callback) {
                    callback.onParsed(config);
                }

                tracker.commitAll();

                if (Logger.enabled) {
                    Logger.debug("ConfigImplTask", "update current config: " + config.toString());
                }
            } else {
                // Reached when the reply has keys but no data object; it applies the same defaults
                // as the empty-json path above.
                RemoteDataConfig config = this.config;
                config.setForbid(false);
                config.setImmediateMerge(2);
                config.setDelayMillis(3);
                config.setUpSize(100);
                config.setMaxSize(3000);
                config.setNetType(0);
                config.setDelayNetType(0);
                config.setSingleImmediateUrl("");
                config.setSingleDelayUrl("");
                config.setTraceImmediateUrl("");
                config.setTraceDelayUrl("");
                config.setRefreshTime((int) ConfigDurations.REFRESH_MINUTES);
                config.setPushRefreshTime((int) ConfigDurations.PR_MINUTES);
                config.setForceTime((int) ConfigDurations.FT_MINUTES);
                config.setPushForbid(true);
                config.setEventConfigs("");
                config.setParamForbid("");
                config.setImmediateLimitCount(-1);
                config.setImmediateLimitFlow(-1);
                config.setDelayLimitCount(-1);
                config.setDelayLimitFlow(-1);
                config.setSamplingRate(-1);
                config.setSessionTickets(false);
                config.setLastUpdateTime(System.currentTimeMillis());
                config.setRetry(0);
                config.setRetryTimes(0);
                config.setRetryCount(10);
                config.commitAll();

                ConfigCallback callback = listener;
                if (callback != null) {
                    callback.onDefault(config);
                }
            }
        }

        /**
         * Code 2 marks a value that failed to parse; only the key is recorded, while the raw value
         * appears only in the debug log.
         */
        @Override
        public void onParseError(String key, Object value) {
            // Joins this parse's recorder, which execute() commits once the config is saved.
            tracker.putParam(2, key, "json_exception");

            if (Logger.enabled) {
                Logger.debug("ConfigImplTask", "json parse failed: key: " + key + ", value: " + value);
            }
        }
    }
}
