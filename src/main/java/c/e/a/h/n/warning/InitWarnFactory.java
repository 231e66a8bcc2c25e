/*
 * Counts successful initialisations per app and reports them as a warn event. create returns the
 * shared no-op reporter for app id "65", and otherwise an InitWarn backed by a preference file
 * named per process. InitWarn reads its stored fields on construction, and countSuccess raises the
 * success count. query turns nonzero counts into one "00007|065" event and, when clear is set,
 * zeroes and commits them.
 */
package c.e.a.h.n.warning;

import android.content.Context;
import android.text.TextUtils;

import app.config2.ProcessInfo;
import app.db.PreferenceCache;
import app.db.PreferenceCache.PrefField;
import app.db.PreferenceCache.PrefFile;
import app.event.AnalyticsEvent;
import app.warn.WarnEvent;
import app.warn.WarnSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InitWarnFactory {

    public static final InitWarnReporter NO_OP = new NoOpInitWarn();

    public static InitWarnReporter create(Context context, ProcessInfo process, String appId, String packageName) {
        // Only this exact app id gets the no-op reporter; any other value, including null, builds
        // an InitWarn.
        if ("65".equals(appId)) {
            return NO_OP;
        }
        return new InitWarn(context, process, appId, packageName);
    }

    /**
     * Always returns the shared no-op instance, never an InitWarn made by create.
     */
    public static InitWarnReporter getInstance() {
        return NO_OP;
    }


    public static class NoOpInitWarn implements InitWarnReporter {

        @Override
        public InitWarnReporter countSuccess() {
            return this;
        }

        @Override
        public List<AnalyticsEvent> query(boolean clear) {
            return Collections.emptyList();
        }

        @Override
        public String getVersion() {
            return "";
        }
        
        @Override
        public boolean commitAll() {
            return true;
        }

    }

    public interface InitWarnReporter extends WarnSource {
        
        InitWarnReporter countSuccess();

        String getVersion();
    }

    @PrefFile(name = "warn-param-init")
    public static class InitWarn extends PreferenceCache
            implements InitWarnReporter {

        @PrefField(key = "appId")
        public String appId = "";
        @PrefField(key = "success")
        public int success = 0;
        @PrefField(key = "failed")
        public int failed = 0;
        @PrefField(key = "version")
        public String version = "";

        public InitWarn(Context context, ProcessInfo process, String appId, String packageName) {
            super(context, process.getProcessSuffix(), appId);
            // Stored fields are read before the assignments below, so the new appId and, when
            // non-empty, the packageName value replace what was read, while the read success and
            // failed counts are kept.
            readAll(true);

            this.appId = appId;
            if (!TextUtils.isEmpty(packageName)) {
                version = packageName;
            }
        }

        @Override
        public List<AnalyticsEvent> query(final boolean clear) {
            final List<AnalyticsEvent> results = new ArrayList<AnalyticsEvent>(1);
            // With both counts zero no event is built, but clear still resets and commits.
            if (success > 0 || failed > 0) {
                results.add(buildEvent(appId, success, failed));
            }
            if (clear) {
                resetCounts();
            }
            return results;
        }

        @Override
        public InitWarnReporter countSuccess() {
            // This does not call commitAll; callers commit, or query(true) commits through
            // resetCounts.
            success++;
            return this;
        }

        public final boolean resetCounts() {
            success = 0;
            failed = 0;
            return commitAll();
        }

        /**
         * Counts are sent as decimal strings, e.g. success 3 and failed 0 give init_success_count
         * "3" and init_failed_count "0".
         */
        public final WarnEvent buildEvent(String appId, int successCount, int failedCount) {
            Map<String, String> params = new HashMap<String, String>(3);
            params.put("appId", appId);
            params.put("init_success_count", String.valueOf(successCount));
            params.put("init_failed_count", String.valueOf(failedCount));
            return WarnEvent.create("00007|065", params);
        }

        @Override
        public String getVersion() {
            return version;
        }
        
        @Override
    	public boolean commitAll() {
    		return super.commitAll();
    	}

    }

}
