/*
 * Holds the upgrade library's server addresses, file names, preference keys, status codes and
 * timing values in one shared instance, plus a few static switches and counters. The constructor
 * picks the server addresses from DEBUG, IS_EX and the version constant, then passes each through
 * serverUrl so that one system property can redirect them all. Building the instance also raises
 * the progress counter and logs the chosen address. The static flags are read only at
 * construction, so changing them affects only an instance built afterwards.
 */
package com.vivo.upgradelibrary;

import android.os.Environment;
import android.text.TextUtils;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.Singleton;

public class UpgradeModleConfig {
    private static final String TAG = "UpgradeModleConfig";

    /**
     * Equals VIVO_UPGRADE_JAR_VERSION_400, so both switches in setServerUrl take the 2-or-400
     * branch and the version-1 branch is not reached.
     */
    public static final int VIVO_UPGRADE_JAR_VERSION = 404;
    public static final int VIVO_UPGRADE_JAR_VERSION_1 = 1;
    public static final int VIVO_UPGRADE_JAR_VERSION_2 = 2;
    public static final int VIVO_UPGRADE_JAR_VERSION_400 = 404;

    //  this flag is used to set debug server
    static boolean DEBUG = false;

    /**
     * Supplies the shared instance through newInstance, which runs the private constructor.
     */
    private static final Singleton<UpgradeModleConfig> sSingleton = new Singleton<UpgradeModleConfig>() {
        @Override
        protected UpgradeModleConfig newInstance() {
            return new UpgradeModleConfig();
        }
    };
   
    static public boolean USE_DYNATIC_IGNORE_DAYS = true;
    //不使用动态忽略天数，就会响应服务器返回的ignore date

    public static final String BURIED_DATA_URL = "https://stats.upgrade.example/userOperationLog";

    /**
     * Base for CHECK_APP_UPDATE_URL; setServerUrl may replace it and then rewrites it through
     * serverUrl.
     */
    public String SELF_UPDATE = "https://app.upgrade.example/";
    public  String CHECK_APP_UPDATE_URL;
    public String SYSTEM_UPDATE = "https://sys.upgrade.example/api5";
    public String SYSTEM_UPDATE_OLD = "https://sys.upgrade.example/checkapp/query";

    public final String DOWNLOAD_PACKAGE_SUFFIX = ".apk";
    public final String DOWNLOAD_PACKAGE_PATCH_SUFFIX = ".patch";

    /**
     * Computed once when the class loads, from the external storage root at that time.
     */
    public static final String DOWNLOAD_FILE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/Download/upgrade/";
    public final String PREFERENCES_FILE_NAME = "vivo_upgrade_prefs";
    public final String EMMCID_FILE_PATH = "/sys/block/mmcblk0/device/cid";
    public final String UFSID_FILE_PATH = "/sys/ufs/ufsid";

    public final boolean SUPPORT_BACK = true;

    public final boolean DIALOG_VIEW_DEBUG = true;

    public final boolean BURIED_POINT_ENABLED = true;

    /**
     * Raised by one on each construction and never lowered in this class, so isUpgradeStarted
     * stays true once any instance has been built, even after releaseInstance.
     */
    public static int UPGRADE_PROGRESS_STATE = 0;
    static boolean IS_EX = false;

    /**
     * 60 * 1000 = 60000 milliseconds; the notification interval below is 1 * 800 = 800
     * milliseconds.
     */
    public static final int MINUTE = 60 * 1000;
    public static int NOTIFICATION_SERVICE_INTERVAL_MS = 1 * 800;

    /**
     * Built in the constructor, so status codes and preference keys are read through the instance,
     * as in getInstance().STATE.NEED_UPDATE.
     */
    public final StateCode STATE;
    public final PreferencesProperity PREFERENCES_PROPERITIES;
    public final int IGNORE_DAYS = 7;

    private static long sDownloadStartTime;

    public static UpgradeModleConfig getInstance() {
        return sSingleton.getInstance();
    }

    public static void releaseInstance() {
        sSingleton.releaseInstance();
    }

    public static boolean isUpgradeStarted() {
        return UPGRADE_PROGRESS_STATE != 0;
    }

    private void setUpgradeStarted() {
        UPGRADE_PROGRESS_STATE += 1;
    }

    public static void setDownloadStartTime(long time) {
        sDownloadStartTime = time;
    }

    public static long getDownloadStartTime() {
        return sDownloadStartTime;
    }

    /**
     * setServerUrl runs first so that CHECK_APP_UPDATE_URL is set before the log lines below print
     * it.
     */
    private UpgradeModleConfig() {
        setServerUrl();
        STATE = new StateCode();
        PREFERENCES_PROPERITIES = new PreferencesProperity();
        setUpgradeStarted();
        LogPrinter.print(TAG, "***************************pay special attention to the config below***************************");
        LogPrinter.print(TAG, "CHECK_APP_UPDATE_URL:",CHECK_APP_UPDATE_URL,"DEBUG:",DEBUG,"be careful to check the config");
        LogPrinter.print(TAG, "***************************pay special attention to the config above***************************");

    }

    /**
     * Trace with DEBUG and IS_EX false: the version 404 hits the 2-or-400 case, SELF_UPDATE keeps
     * its default, and CHECK_APP_UPDATE_URL becomes SELF_UPDATE plus appSelfUpgrade.
     * SYSTEM_UPDATE_OLD is changed only by serverUrl, never by the switches.
     */
    private void setServerUrl() {
        if (DEBUG) {
            //       1-->公网使用特定服务器地址
            //       2-->使用debug1的服务器地址
            switch (VIVO_UPGRADE_JAR_VERSION) {
            case VIVO_UPGRADE_JAR_VERSION_1:
                // 公网
                SELF_UPDATE = "http://203.0.113.10:2111/";
                CHECK_APP_UPDATE_URL = SELF_UPDATE + "upapk/apk/query";
                break;
            case VIVO_UPGRADE_JAR_VERSION_2:
            case VIVO_UPGRADE_JAR_VERSION_400:
                // debug1
                if (IS_EX) {
                    //ex环境
                    SELF_UPDATE = "http://exapp.test.upgrade.example/";
                    SYSTEM_UPDATE = "http://192.168.2.233:7080/api5";
                    CHECK_APP_UPDATE_URL = SELF_UPDATE + "appSelfUpgrade";

                } else {
                    //国内
                    SELF_UPDATE = "http://192.168.2.238:2559/";
                    SYSTEM_UPDATE = "http://192.168.2.233:7080/api5";
                    CHECK_APP_UPDATE_URL = SELF_UPDATE + "appSelfUpgrade";

                }

                break;

            default:
                break;
            }
        } else {
            switch (VIVO_UPGRADE_JAR_VERSION) {
            case VIVO_UPGRADE_JAR_VERSION_1:
                CHECK_APP_UPDATE_URL = SELF_UPDATE + "upapk/apk/query";
                break;
            case VIVO_UPGRADE_JAR_VERSION_2:
            case VIVO_UPGRADE_JAR_VERSION_400:
                if (IS_EX) {
                    SELF_UPDATE = "https://exapp.api.upgrade.example/";
                    CHECK_APP_UPDATE_URL = SELF_UPDATE + "appSelfUpgrade";
                } else {
                    CHECK_APP_UPDATE_URL = SELF_UPDATE + "appSelfUpgrade";
                }
                break;

            default:
                break;
            }
        }
        // The combined check address is built from SELF_UPDATE before either is rewritten; since
        // the rewrite keeps each path, the two still agree afterwards.
        SELF_UPDATE = serverUrl(SELF_UPDATE);
        CHECK_APP_UPDATE_URL = serverUrl(CHECK_APP_UPDATE_URL);
        SYSTEM_UPDATE = serverUrl(SYSTEM_UPDATE);
        SYSTEM_UPDATE_OLD = serverUrl(SYSTEM_UPDATE_OLD);
    }

    /**
     * The one setting that points the SDK at other servers for runs and tests: the system
     * property "vivo.upgrade.server" (such as "http://127.0.0.1:8080/") takes the place of the
     * scheme, host and port of url. Unset, url stays as it is.
     */
    public static String serverUrl(String url) {
        // Trace: for a url made of a scheme, then //, then a host, then /a/b, indexOf("//") + 2
        // skips the slashes and the next / opens the path. The result is the property value
        // followed by a/b, so the value needs its own trailing slash. A url with no path gives the
        // value alone, and a null url comes back null.
        String server = System.getProperty("vivo.upgrade.server");
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("//") + 2);
        return server + (pathStart < 0 ? "" : url.substring(pathStart + 1));
    }

    public static class StateCode {
        public final int LATEAST_VERSION = 200;
        public final int NEED_UPDATE = 210;
        public final int SERVER_FAILED = 300;
        public final int PATCH_FAILED = 301;
        public final int NONE_NETWORK = 302;
        public final int QUERY_FAILED = 303;

        public final int NOTIFICATION_DOWNLOADING = 400;
    }

    public static class PreferencesProperity {
        public final String EMMC_ID_CACHE = "vivo_upgrade_pref_emmc_id";
        public final String APK_SIGNATURE_MD5 = "vivo_upgrade_pref_apk_signature_md5";
        public final String MODEL_IMEI = "vivo_upgrade_pref_model_imei";
        public final String APP_SELF_MD5 = "vivo_upgrade_pref_app_self_md5";
        public final String NORMAL_MODE_IGNORE_DAYS = "vivo_upgrade_pref_normal_mode_ignore_days";
        public final String NORMAL_MODE_IGNORE_BY_DAYS = "vivo_upgrade_pref_normal_mode_ignore_by_days";
        public final String NORMAL_MODE_LATEST_USED_TIME = "vivo_upgrade_pref_normal_mode_lastest_used_time";
        public final String NORMAL_MODE_IGNORE_START_TIME = "vivo_upgrade_pref_normal_mode_ignore_start_time";
        public final String UPDATE_SETUP_VERDION_CODE = "vivo_upgrade_pref_version_code";
        public final String UPDATE_INSTALL_START_FLAG = "vivo_upgrade_install_start_flag";

        public PreferencesProperity() {

        }
    }
}
