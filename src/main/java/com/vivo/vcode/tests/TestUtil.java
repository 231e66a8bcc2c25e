package com.vivo.vcode.tests;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Common test util.
 */
@Keep
public final class TestUtil {
    /**
     * The tag of the util.
     */
    public static final String TAG = RuleUtil.genTag(TestUtil.class);

    /**
     * Prefix of test intent actions.
     */
    public static final String ACTION_PREFIX = "com.vivo.vcode.intent.action";

    /**
     * Action of crash core thread intent.
     */
    public static final String ACTION_CRASH_CORE_THREAD = ACTION_PREFIX + ".CRASH_CORE_THREAD";

    /**
     * Action of crash new thread intent.
     */
    public static final String ACTION_CRASH_NEW_THREAD = ACTION_PREFIX + ".CRASH_NEW_THREAD";

    /**
     * Action of test log sensitive intent.
     */
    public static final String ACTION_TEST_LOG_SENSITIVE = ACTION_PREFIX + ".TEST_LOG_SENSITIVE";

    /**
     * Property of test mode.
     */
    public static final String PROP_VCODE_TEST = "persist.vcode.test";

    /**
     * Property of test exception mode.
     */
    public static final String PROP_VCODE_TEST_EXCEPTION = "persist.vcode.test.excep";

    /**
     * Property of test log sensitive mode.
     */
    public static final String PROP_VCODE_TEST_LOG_SENSITIVE = "persist.vcode.test.logsensi";

    /**
     * Property of inner test mode.
     */
    public static final String PROP_VCODE_INNER_TEST = "persist.vcode.inner.test";

    /**
     * Base URL of the report and rule servers for tests and local runs (ConfigManager.initUrls).
     */
    public static final String PROP_VCODE_TEST_SERVER = "persist.vcode.test.server";

    /**
     * Each flag stays null until first queried, and null means "not read yet". Assigning null to a
     * field makes the next query read its property again.
     */
    public static AtomicBoolean isTestMode;
    public static AtomicBoolean isExceptionTestMode;
    public static AtomicBoolean isInnerTestMode;
    public static AtomicBoolean isLogSensitiveTestMode;
    public static AtomicBoolean isDebugMode;

    /**
     * Get the value of debug.
     *
     * @return true if debug is open
     */
    public static boolean isDebugMode() {
        // This flag is never backed by a property. It stays false until setLogDebug turns it on.
        if (isDebugMode == null) {
            isDebugMode = new AtomicBoolean(false);
        }
        return isDebugMode.get();
    }

    /**
     * Get the value of PROP_VCODE_TEST_EXCEPTION.
     *
     * @return true if PROP_VCODE_TEST_EXCEPTION is set to yes
     */
    public static boolean isExceptionTestMode() {
        if (isExceptionTestMode == null) {
            isExceptionTestMode = new AtomicBoolean();
            // The property is read only once and then cached, so later changes to it are not seen.
            // Only the exact value "yes" enables the mode; an unset property falls back to "no"
            // and gives false.
            isExceptionTestMode.set("yes".equals(
                    SystemUtil.getSystemProperties(PROP_VCODE_TEST_EXCEPTION, "no")));
        }
        return isExceptionTestMode.get();
    }

    /**
     * Judge in this mode can run the exception test event.
     *
     * @param context context
     * @return true if PROP_VCODE_TEST_EXCEPTION is set
     */
    public static boolean isExceptionTestModeVerbose(Context context) {
        // With a null context this returns false without reading the property or showing a toast.
        boolean isExceptionTestMode = false;
        if (context != null) {
            isExceptionTestMode = TestUtil.isExceptionTestMode();
            if (!isExceptionTestMode) {
                LogUtil.i(TAG, "setprop persist.vcode.test.excep yes if need test exception event");
                // Toast needs a Looper on the calling thread, so this branch must run on such a
                // thread.
                Toast.makeText(context, "need to setprop yes:persist.vcode.test.excep",
                        Toast.LENGTH_LONG).show();
            }
        }
        return isExceptionTestMode;
    }


    /**
     * Judge is inner test mode.
     *
     * @return true if PROP_VCODE_INNER_TEST is set
     */
    public static boolean isInnerTestMode() {
        if (isInnerTestMode == null) {
            isInnerTestMode = new AtomicBoolean();
            // Same read-once rule as isExceptionTestMode: only "yes" counts, and the value is
            // cached.
            isInnerTestMode.set("yes".equals(
                    SystemUtil.getSystemProperties(PROP_VCODE_INNER_TEST, "no")));
        }
        return isInnerTestMode.get();
    }

    /**
     * Judge is log sensitive test mode.
     *
     * @return true if PROP_VCODE_TEST_LOG_SENSITIVE is set
     */
    public static boolean isLogSensitiveTestMode() {
        if (isLogSensitiveTestMode == null) {
            isLogSensitiveTestMode = new AtomicBoolean();
            isLogSensitiveTestMode.set("yes".equals(
                    SystemUtil.getSystemProperties(PROP_VCODE_TEST_LOG_SENSITIVE, "no")));
        }
        return isLogSensitiveTestMode.get();
    }

    /**
     * Judge is test mode.
     *
     * @return true if PROP_VCODE_TEST is set to yes, false otherwise.
     */
    public static boolean isTestMode() {
        if (isTestMode == null) {
            isTestMode = new AtomicBoolean();
            // Cached after the first read, like the other property-backed flags.
            isTestMode.set("yes".equals(
                    SystemUtil.getSystemProperties(PROP_VCODE_TEST, "no")));
        }
        return isTestMode.get();
    }

    /**
     * Enable debug mode and log sensitive test mode.
     */
    public static void setLogDebug() {
        // log debug
        if (isDebugMode == null) {
            isDebugMode = new AtomicBoolean();
        }

        // log sensitive test mode
        if (isLogSensitiveTestMode == null) {
            isLogSensitiveTestMode = new AtomicBoolean();
        }
        // This overrides any value already read from persist.vcode.test.logsensi. Both flags stay
        // true afterwards unless something resets the fields.
        isLogSensitiveTestMode.set(true);
        isDebugMode.set(true);
    }

    /**
     * runnable for exception test.
     */
    @Keep
    public static class ExceptionRunnable implements Runnable {
        public String mReason;

        /**
         * constructor.
         *
         * @param reason reason
         */
        public ExceptionRunnable(String reason) {
            this.mReason = reason;
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "ExceptionRunnable run: " + mReason);
            // Throws on purpose so that a crash can be triggered on whichever thread runs this.
            throw new RuntimeException("Exception Test:" + mReason);
        }
    }
}
