package com.vivo.vcodecommon;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Method;

public class DeviceUtil {

    public static final String TAG = RuleUtil.genTag(DeviceUtil.class);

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
        // A missing build type defaults to "user", so IS_ENG is true only when the property reads
        // exactly "eng".
        IS_ENG = "eng".equals(SystemUtil.getSystemProperties(PROP_BUILD_TYPE, "user"));

        // Logging is on for eng builds, or when the log control property is "yes" in any case; a
        // missing property counts as "no".
        IS_LOG_ENABLED = IS_ENG
                    || "yes".equalsIgnoreCase(SystemUtil.getSystemProperties(PROP_LOG_CTRL, "no"));

        // A missing solution property yields "unknown", which leaves both IS_QCOM and IS_MTK
        // false.
        PRODUCT_SOLUTION = SystemUtil.getSystemProperties(PROP_PRODUCT_SOLUTION, UNKNOWN);

        IS_QCOM = PROP_QCOM.equalsIgnoreCase(PRODUCT_SOLUTION);

        IS_MTK = "mtk".equalsIgnoreCase(PRODUCT_SOLUTION);
    }

    /**
     * 第一张sim唯一标识
     */
    public static String getSimId1(Context context) {
        // The settings value wins; only an empty or missing one falls back to the property lookup,
        // which may return null.
        String str = getSettingsString(context, "sn1");
        if (TextUtils.isEmpty(str)) {
            return getSimId1();
        }
        return str;
    }

    /**
     * 第二张sim唯一标识
     */
    public static String getSimId2(Context context) {
        String str = getSettingsString(context, "sn2");
        if (TextUtils.isEmpty(str)) {
            return getSimId2();
        }
        return str;
    }

    /**
     * 第一张sim使用时长
     */
    public static String getSimTime1(Context context) {
        // st1 holds an elapsedRealtime timestamp in milliseconds; 0 means unset and is returned as
        // "0". Example: stored 5000 with the clock at 65000 gives "60000".
        long l = getSettingsLong(context, "st1", 0L);
        if (l != 0L) {
            l = SystemClock.elapsedRealtime() - l;
        }
        return String.valueOf(l);
    }

    /**
     * 第二张sim使用时长
     */
    public static String getSimTime2(Context context) {
        // Same rule as getSimTime1, read from st2.
        long l = getSettingsLong(context, "st2", 0L);
        if (l != 0L) {
            l = SystemClock.elapsedRealtime() - l;
        }
        return String.valueOf(l);
    }

    /**
     * 当前主卡
     */
    public static String getMainSim(Context context) {
        String str = "ms";
        // -3 marks an absent setting; the fallback can itself yield -3, so "-3" is a possible
        // result.
        int i = getSettingsInt(context, str, -3);
        if (i == -3) {
            i = getDefaultDataPhoneId();
        }
        return String.valueOf(i);
    }

    /**
     * 插卡数量
     */
    public static int getSimCount(Context context) {
        // Only a hardware value of exactly "qcom" (case-sensitive) takes the comma-list path;
        // anything else counts the two operator properties.
        String str = SystemUtil.getSystemProperties(PROP_HARDWARE, null);
        String[] aStr = null;
        if ((str == null) || (str.equals(PROP_QCOM) == false)) {
            str = SystemUtil.getSystemProperties(PROP_SIM_ID_SINGLE, null);
            String str1 = SystemUtil.getSystemProperties(PROP_SIM_ID, null);
            // Each operator property that is non-null counts as one card.
            if (str != null || str1 != null) {
                if (str != null && str1 != null) {
                    return 2;
                }
                return 1;
            }
            return 0;
        } else {
            // String.split drops trailing empty entries, so "x," gives one entry and counts 1,
            // while ",x" gives two entries with an empty first and also counts 1.
            aStr = getSimList4Qcom();
            if (aStr != null) {
                if (aStr.length > 0) {
                    if (aStr.length == 1) {
                        return 1;
                    } else {
                        if (aStr.length == 2) {
                            String s1 = aStr[0];
                            String s2 = aStr[1];
                            if (s1 == null || s1.length() == 0) {
                                return 1;
                            }
                            if (s2 == null || s2.length() == 0) {
                                return 1;
                            }
                            return 2;
                        }
                        // Three or more entries count as 1.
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

    public static String getSimId1() {
        String prop1 = "ro.boot.hardware";
        String prop2 = SystemUtil.getSystemProperties(prop1, null);
        String s1 = null;
        if ((prop2 != null) && (prop2.equals(PROP_QCOM) != false)) {
            // Returns the first list entry; an empty first entry becomes null.
            String[] prop3 = getSimList4Qcom();
            if (prop3 != null) {
                if (prop3.length > 0) {
                    s1 = prop3[0];
                    if (s1 == null || s1.length() != 0) {
                        return s1;
                    }
                    return null;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            String prop4 = PROP_SIM_ID_SINGLE;
            s1 = SystemUtil.getSystemProperties(prop4, null);
        }
        return s1;
    }

    public static String getSimId2() {
        String s1 = "ro.boot.hardware";
        String s2 = null;
        s1 = SystemUtil.getSystemProperties(s1, null);
        if ((s1 != null) && (s1.equals(PROP_QCOM) != false)) {
            // With one entry that entry is returned, with two the second; any other count gives
            // null, and an empty pick also becomes null.
            String[] qcompair = getSimList4Qcom();
            if (qcompair != null) {
                if (qcompair.length > 0) {
                    s1 = null;
                    if (qcompair.length == 1) {
                        s1 = qcompair[0];
                    } else if (qcompair.length == 2) {
                        s1 = qcompair[1];
                    }
                    if (s1 != null && s1.length() == 0) {
                        return s2;
                    }
                    return s1;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            s1 = "gsm.sim.operator.numeric.2";
            return SystemUtil.getSystemProperties(s1, null);
        }
    }

    public static String[] getSimList4Qcom() {
        String str = "gsm.sim.operator.numeric";
        // Returns null for a missing or empty property; otherwise the raw comma split, which may
        // hold empty leading or middle entries.
        str = SystemUtil.getSystemProperties(str, null);
        if (str != null && str.length() > 0) {
            String[] aStr = str.split(",");
            return aStr;
        }
        return null;
    }

    public static int getDefaultDataPhoneId() {
        int i = Build.VERSION.SDK_INT;
        int i2 = -3;
        // SDK 21 and below skip the lookup and return -3, the same value getMainSim treats as
        // absent.
        if (i <= 21) {
            return i2;
        }

        try {
            // Reflection lets a missing class or method be caught and logged, leaving -3 as the
            // result.
            Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");
            String method1 = "getDefaultDataSubscriptionId";
            Method method2 = clazz.getMethod(method1);
            i2 = (Integer) method2.invoke(null);
            return i2;
        } catch (Exception e) {
            LogUtil.e(TAG, "getDefaultDataPhId error! ", e);
        }
        return i2;
    }

    public static int getSettingsInt(Context context, String str, int i) {
        return SystemSettingUtils.getInt(context.getContentResolver(), str, i);
    }

    public static long getSettingsLong(Context context, String str, long l) {
        return SystemSettingUtils.getLong(context.getContentResolver(), str, l);
    }

    public static String getSettingsString(Context context, String str) {
        return SystemSettingUtils.getString(context.getContentResolver(), str);
    }

    public static final String PARAM_SIM_NAME1 = "sn1";
    public static final String PARAM_SIM_NAME2 = "sn2";
    public static final String PARAM_SIM_TIME1 = "st1";
    public static final String PARAM_SIM_TIME2 = "st2";
    public static final String PARAM_MAIN_SIM = "ms";
}
