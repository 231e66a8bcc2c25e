/*
 * Wraps one private SharedPreferences file, opened once from the tracker context, behind static
 * getters and setters grouped by feature. Each nested class fixes its key names and defaults:
 * strings read as empty and numbers as 0 when unset. Most writes use apply, which updates memory
 * at once and writes to disk in the background. Fuse state and first-launch dates use commit,
 * which writes synchronously on the calling thread. Keys built from a policy, module or publisher
 * id carry a per-feature prefix, so each id gets its own key.
 */
package com.vivo.vcodeimpl.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * SharedPreference管理类
 */
public class PrefsStore {

    // 存储SharedPreference
    private static final SharedPreferences PREFS =
        TrackerConfigImpl.getInstance().getContext().getSharedPreferences(
            "vcode_impl_common", Context.MODE_PRIVATE);

    /**
     * 获取内部缓存的{@link SharedPreferences}
     */
    public static SharedPreferences getPrefs() {
        // PREFS is built by a static initializer when the class is first used, so
        // TrackerConfigImpl must already hold a context by then or class initialisation fails.
        return PREFS;
    }

    /**
     * 同步提交一次缓存
     */
    @SuppressLint("ApplySharedPref")
    public static void commit3() {
        // Commits an empty editor synchronously on the calling thread; the boolean result is
        // ignored.
        getPrefs().edit().commit();
    }

    /**
     * 账号唯一id缓存
     */
    public static class AccountPrefs {

        public static String getAccountId() {
            return getPrefs().getString("account_id", "");
        }

        public static void setAccountId(String accountId) {
            // On Android, putString with a null value removes the key, so the getter then falls
            // back to the empty default.
            getPrefs().edit().putString("account_id", accountId).apply();
        }

        public static int getAccountType() {
            return getPrefs().getInt("account_type", 0);
        }

        public static void setAccountType(int accountType) {
            getPrefs().edit().putInt("account_type", accountType).apply();
        }

        public static void clearAccount() {
            // Both keys are removed in one editor, so they disappear together.
            getPrefs().edit().remove("account_id").remove("account_type").apply();
        }
    }

    /**
     * EventStore保熔断存储SP
     */
    public static class FusePrefs {

        @SuppressLint("ApplySharedPref")
        public static void setFusedDay(String policy, String day, boolean fused) {
            // When fused, stores the day under a per-policy key (policy p gives fuse_fused_day_p);
            // otherwise deletes that key. commit returns only after the write, so the state is on
            // disk when the call ends.
            if (fused) {
                getPrefs().edit().putString("fuse_fused_day_" + policy, day).commit();
            } else {
                getPrefs().edit().remove("fuse_fused_day_" + policy).commit();
            }
        }

        /**
         * Returns empty when the policy has never been fused or has since been cleared.
         */
        public static String getFusedDay(String policy) {
            return getPrefs().getString("fuse_fused_day_" + policy, "");
        }

        @SuppressLint("ApplySharedPref")
        public static void setFileFusedDay(String policy, String day, boolean fused) {
            // Same scheme under the separate fuse_file_fused_day_ prefix, so file fuse state and
            // event fuse state are tracked independently.
            if (fused) {
                getPrefs().edit().putString("fuse_file_fused_day_" + policy, day).commit();
            } else {
                getPrefs().edit().remove("fuse_file_fused_day_" + policy).commit();
            }
        }

        public static String getFileFusedDay(String policy) {
            return getPrefs().getString("fuse_file_fused_day_" + policy, "");
        }
    }

    /**
     * FirstLaunchEvent打点SP存储
     */
    public static class FirstLaunchPrefs {

        public static String getFirstLaunchReported() {
            // Returns empty until a value has been set.
            return getPrefs().getString("first_launch_reported", "");
        }

        public static void setFirstLaunchReported(String reported) {
            getPrefs().edit().putString("first_launch_reported", reported).apply();
        }
    }

    /**
     * 异常打点Prefs存储
     */
    public static class ExceptionReportPrefs {

        public static long getLastReportTime() {
            // Returns 0 when nothing has been recorded yet.
            return getPrefs().getLong("exception_handler_last_report", 0);
        }

        public static void setLastReportTime(long time) {
            getPrefs().edit().putLong("exception_handler_last_report", time).apply();
        }
    }

    /**
     * 通用参数缓存
     */
    public static class CommonParamsPrefs {

        /**
         * Each id getter returns the empty default until its setter has run.
         */
        public static String getUfsid() {
            return getPrefs().getString("common_params_ufsid", "");
        }

        public static String getVaid() {
            return getPrefs().getString("common_params_vaid", "");
        }

        public static String getOaid() {
            return getPrefs().getString("common_params_oaid", "");
        }

        public static String getAaid() {
            return getPrefs().getString("common_params_aaid", "");
        }

        public static String getGuid() {
            return getPrefs().getString("common_params_guid", "");
        }

        public static void setUfsid(String ufsid) {
            getPrefs().edit().putString("common_params_ufsid", ufsid).apply();
        }

        public static void setVaid(String vaid) {
            getPrefs().edit().putString("common_params_vaid", vaid).apply();
        }

        public static void setOaid(String oaid) {
            getPrefs().edit().putString("common_params_oaid", oaid).apply();
        }

        public static void setAaid(String aaid) {
            getPrefs().edit().putString("common_params_aaid", aaid).apply();
        }

        public static void setGuid(String guid) {
            getPrefs().edit().putString("common_params_guid", guid).apply();
        }
    }

    /**
     * sql cipher key, iv pref
     */
    public static class SqlCipherPrefs {

        /**
         * Key and IV are stored as ordinary preference strings in the same file and read as empty
         * when unset.
         */
        public static String getSqlCipherKey() {
            return getPrefs().getString("sql_cipher_key", "");
        }

        public static String getSqlCipherIv() {
            return getPrefs().getString("sql_cipher_iv", "");
        }

        public static void setSqlCipherKey(String sqlCipherKey) {
            getPrefs().edit().putString("sql_cipher_key", sqlCipherKey).apply();
        }

        public static void setSqlCipherIv(String sqlCipherIv) {
            getPrefs().edit().putString("sql_cipher_iv", sqlCipherIv).apply();
        }
    }

    /**
     * 设备sdk版本信息
     */
    public static class SdkVersionPrefs {

        public static long getSdkVersion() {
            return getPrefs().getLong("sdk_version", 0);
        }

        public static void setSdkVersion(long version) {
            getPrefs().edit().putLong(
                "sdk_version", version).apply();
        }
    }

    /**
     * 文件清理时间
     */
    public static class FileClearPrefs {

        public static long getFileClearTime() {
            return getPrefs().getLong("file_clear_time", 0);
        }

        public static void setFileClearTime(long time) {
            getPrefs().edit().putLong("file_clear_time", time).apply();
        }
    }

    /**
     * 首次启动时间的记录
     */
    public static class FirstLaunchDatePrefs {

        public static String getFirstLaunchDate(String moduleName) {
            return getPrefs().getString("first_launch_date_" + moduleName, "");
        }

        @SuppressLint("ApplySharedPref")
        public static void setFirstLaunchDate(String moduleName,
            String firstLaunchDate) {
            // Per-module key; commit writes synchronously before returning.
            getPrefs().edit().putString("first_launch_date_" + moduleName, firstLaunchDate)
                .commit();
        }

        public static String getPubFirstLaunchDate(String publisherId) {
            return getPrefs().getString("pub_first_launch_date_" + publisherId, "");
        }

        @SuppressLint("ApplySharedPref")
        public static void setPubFirstLaunchDate(String publisherId, String date) {
            // Publisher dates use the pub_ prefix, so they never share a key with module dates.
            getPrefs().edit().putString("pub_first_launch_date_" + publisherId, date).commit();
        }
    }
}
