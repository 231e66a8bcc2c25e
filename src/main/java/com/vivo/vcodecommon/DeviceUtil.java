/*
 * Reads system properties once, at class load, to classify the build and the chipset solution, and
 * reports SIM identifiers, SIM count, per-SIM usage time and the main SIM. The getters that take a
 * Context first read short keys from settings through SystemSettingUtils. The SIM id and main-SIM
 * getters fall back to system properties or a reflective SubscriptionManager call when that
 * setting is empty or still at its default. When ro.boot.hardware is exactly "qcom", both SIM ids
 * come from one comma-separated property split by getSimList4Qcom; otherwise each slot has its own
 * property.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Method;

public class DeviceUtil {

    public static final String TAG = RuleUtil.genTag(DeviceUtil.class);

    /**
     * Both flags are assigned once in the static block below and never change afterwards.
     */
    public static final boolean IS_ENG;
    public static final boolean IS_LOG_ENABLED;

    public static final String PROP_LOG_CTRL = "persist.sys.log.ctrl";
    public static final String PRODUCT_SOLUTION;
    public static final String PROP_PRODUCT_SOLUTION = "ro.vivo.product.solution";
    public static final boolean IS_QCOM;
    public static final boolean IS_MTK;

    public static final String PROP_QCOM = "qcom";
    public static final String PROP_SIM_ID = "gsm.sim.operator.numeric.2";

    public static final String PROP_BUILD_TYPE = "ro.build.type";
    public static final String PROP_SIM_ID_SINGLE = "gsm.sim.operator.numeric";
    public static final String PROP_HARDWARE = "ro.boot.hardware";

    public static final String UNKNOWN = "unknown";

    static {
        // The "user" default makes a missing property count as a non-eng build.
        IS_ENG = "eng".equals(SystemUtil.getSystemProperties(PROP_BUILD_TYPE, "user"));

        // Eng builds always enable logging. Otherwise logging is on only when persist.sys.log.ctrl
        // equals "yes" in any letter case, and a missing property reads as "no".
        IS_LOG_ENABLED = IS_ENG
                    || "yes".equalsIgnoreCase(SystemUtil.getSystemProperties(PROP_LOG_CTRL, "no"));

        PRODUCT_SOLUTION = SystemUtil.getSystemProperties(PROP_PRODUCT_SOLUTION, UNKNOWN);

        // Both comparisons ignore case, so "QCOM" or "qcom" both set IS_QCOM; the UNKNOWN default
        // leaves both flags false.
        IS_QCOM = PROP_QCOM.equalsIgnoreCase(PRODUCT_SOLUTION);

        IS_MTK = "mtk".equalsIgnoreCase(PRODUCT_SOLUTION);
    }

    /**
     * 第一张sim唯一标识
     */
    public static String getSimId1(Context context) {
        // A non-empty settings value wins; a null or empty one falls back to the property-based
        // getSimId1() that takes no Context.
        String simId = getSettingsString(context, "sn1");
        if (TextUtils.isEmpty(simId)) {
            return getSimId1();
        }
        return simId;
    }

    /**
     * 第二张sim唯一标识
     */
    public static String getSimId2(Context context) {
        String simId = getSettingsString(context, "sn2");
        if (TextUtils.isEmpty(simId)) {
            return getSimId2();
        }
        return simId;
    }

    /**
     * 第一张sim使用时长
     */
    public static String getSimTime1(Context context) {
        // 0 means the key is absent or unset and is returned as "0". Any other value is subtracted
        // from elapsedRealtime, e.g. stored 5000 at now 65000 gives "60000".
        long simTime = getSettingsLong(context, "st1", 0L);
        if (simTime != 0L) {
            simTime = SystemClock.elapsedRealtime() - simTime;
        }
        return String.valueOf(simTime);
    }

    /**
     * 第二张sim使用时长
     */
    public static String getSimTime2(Context context) {
        // Same rule as getSimTime1, applied to the "st2" key.
        long simTime = getSettingsLong(context, "st2", 0L);
        if (simTime != 0L) {
            simTime = SystemClock.elapsedRealtime() - simTime;
        }
        return String.valueOf(simTime);
    }

    /**
     * 当前主卡
     */
    public static String getMainSim(Context context) {
        // -3 is the not-found sentinel. getDefaultDataPhoneId can itself return -3, and that is
        // then reported as "-3".
        int mainSim = getSettingsInt(context, "ms", -3);
        if (mainSim == -3) {
            mainSim = getDefaultDataPhoneId();
        }
        return String.valueOf(mainSim);
    }

    /**
     * 插卡数量
     */
    public static int getSimCount(Context context) {
        // Off "qcom" hardware the count depends only on which per-slot operator properties are
        // non-null: both gives 2, one gives 1, none gives 0.
        String value = SystemUtil.getSystemProperties(PROP_HARDWARE, null);
        String[] simList = null;
        // This is an exact, case-sensitive match on "qcom", unlike the case-insensitive IS_QCOM
        // check.
        if ((value == null) || (value.equals(PROP_QCOM) == false)) {
            value = SystemUtil.getSystemProperties(PROP_SIM_ID_SINGLE, null);
            String simId2 = SystemUtil.getSystemProperties(PROP_SIM_ID, null);
            if (value != null || simId2 != null) {
                if (value != null && simId2 != null) {
                    return 2;
                }
                return 1;
            }
            return 0;
        } else {
            // String.split drops trailing empty strings, so "a,b" counts 2, ",b" becomes ["", "b"]
            // and counts 1, "a," becomes ["a"] and counts 1, and "," becomes an empty array and
            // counts 0.
            simList = getSimList4Qcom();
            if (simList != null) {
                if (simList.length > 0) {
                    if (simList.length == 1) {
                        return 1;
                    } else {
                        if (simList.length == 2) {
                            String first = simList[0];
                            String second = simList[1];
                            if (first == null || first.length() == 0) {
                                return 1;
                            }
                            if (second == null || second.length() == 0) {
                                return 1;
                            }
                            return 2;
                        }
                        // Three or more entries also count as 1.
                        return 1;
                    }
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

    }

    /**
     * On "qcom" hardware this returns the first list entry, and an empty first entry (",b") maps
     * to null. Elsewhere it returns gsm.sim.operator.numeric as read, or null when that is unset.
     */
    public static String getSimId1() {
        String hardware = SystemUtil.getSystemProperties("ro.boot.hardware", null);
        String simId = null;
        if ((hardware != null) && (hardware.equals(PROP_QCOM) != false)) {
            String[] simList = getSimList4Qcom();
            if (simList != null) {
                if (simList.length > 0) {
                    simId = simList[0];
                    if (simId == null || simId.length() != 0) {
                        return simId;
                    }
                    return null;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            simId = SystemUtil.getSystemProperties(PROP_SIM_ID_SINGLE, null);
        }
        return simId;
    }

    /**
     * On "qcom" hardware, with one entry that same entry also serves as the second id, so list "a"
     * returns "a" here and from getSimId1. With two entries the second is returned; three or more
     * leave value null.
     */
    public static String getSimId2() {
        String value = SystemUtil.getSystemProperties("ro.boot.hardware", null);
        if ((value != null) && (value.equals(PROP_QCOM) != false)) {
            String[] qcompair = getSimList4Qcom();
            if (qcompair != null) {
                if (qcompair.length > 0) {
                    value = null;
                    if (qcompair.length == 1) {
                        value = qcompair[0];
                    } else if (qcompair.length == 2) {
                        value = qcompair[1];
                    }
                    if (value != null && value.length() == 0) {
                        return null;
                    }
                    return value;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return SystemUtil.getSystemProperties("gsm.sim.operator.numeric.2", null);
        }
    }

    /**
     * Returns null for a missing or empty property; otherwise returns the comma split, which may
     * be a zero-length array.
     */
    public static String[] getSimList4Qcom() {
        String simIds = SystemUtil.getSystemProperties("gsm.sim.operator.numeric", null);
        if (simIds != null && simIds.length() > 0) {
            return simIds.split(",");
        }
        return null;
    }

    /**
     * Returns -3 on API 21 or lower, or when any reflective step throws. Otherwise it returns the
     * int from the static SubscriptionManager.getDefaultDataSubscriptionId.
     */
    public static int getDefaultDataPhoneId() {
        int phoneId = -3;
        if (Build.VERSION.SDK_INT <= 21) {
            return phoneId;
        }

        try {
            Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");
            Method method = clazz.getMethod("getDefaultDataSubscriptionId");
            // The target is static, so invoke receives null. A null result would throw while
            // unboxing and be caught below.
            phoneId = (Integer) method.invoke(null);
            return phoneId;
        } catch (Exception e) {
            LogUtil.e(TAG, "getDefaultDataPhId error! ", e);
        }
        return phoneId;
    }

    /**
     * The third argument is the value returned when the key is absent; the callers pass sentinels
     * such as -3 or 0.
     */
    public static int getSettingsInt(Context context, String str, int i) {
        return SystemSettingUtils.getInt(context.getContentResolver(), str, i);
    }

    public static long getSettingsLong(Context context, String str, long l) {
        return SystemSettingUtils.getLong(context.getContentResolver(), str, l);
    }

    public static String getSettingsString(Context context, String str) {
        return SystemSettingUtils.getString(context.getContentResolver(), str);
    }

    /**
     * These are the same literals the SIM getters above pass directly as settings keys.
     */
    public static final String PARAM_SIM_NAME1 = "sn1";
    public static final String PARAM_SIM_NAME2 = "sn2";
    public static final String PARAM_SIM_TIME1 = "st1";
    public static final String PARAM_SIM_TIME2 = "st2";
    public static final String PARAM_MAIN_SIM = "ms";
}
