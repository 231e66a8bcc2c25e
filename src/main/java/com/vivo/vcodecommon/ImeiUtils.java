/*
 * Resolves a device identifier and caches it in the static mImei, trying a fixed chain of sources
 * until one gives a non-empty string. The static initializer decides once whether the device is
 * multi-SIM, using class-specific reflection below API 21 and isMultiSimEnabled from API 21 up.
 * getImei then uses that flag and isMtk to choose a per-slot lookup. Each source is reached by
 * reflection and either returns "" or leaves the value untouched on a caught failure, so getImei
 * just moves on to the next step. A call that ends with no identifier raises getImeiFailCount;
 * once the count passes GET_IMEI_FAIL_COUNT, later calls skip every lookup.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 获取唯一识别Imei号
 */
public final class ImeiUtils {
    public static final String TAG = RuleUtil.genTag(ImeiUtils.class);
    // Android L系统版本号，用于获取是否是多卡
    public static final int LOLLIPOP = 21;
    /**
     * From this API level up, getImei tries the FtTelephonyAdapter source first.
     */
    public static final int LOLLIPOP_MR1 = 22;
    // true 表示CDMA设备
    public static final boolean IS_CDMA_DEVICE = SystemUtil.getSystemProperties("ro.vivo.op.entry", "no").
            contains("CTCC");

    /**
     * Set once in the static initializer by an exact "MTK" match. On multi-SIM devices it selects
     * between the two per-slot lookups.
     */
    public static boolean isMtk = false;

    // 是否是多卡
    public static boolean isMulSimCard = false;

    /**
     * Cache of the resolved identifier. A null or empty value makes getImei run the lookup chain
     * again.
     */
    public static String mImei = "";

    // 获取Imei失败的次数
    public static final int GET_IMEI_FAIL_COUNT = 3;
    /**
     * Counts getImei calls whose whole chain failed. Once it exceeds GET_IMEI_FAIL_COUNT, which
     * happens at the fourth failure (4 > 3), getImei returns the default with no lookups.
     */
    public static AtomicInteger getImeiFailCount = new AtomicInteger(0);

    static {
        // These comparisons are exact and case-sensitive, so only "QCOM" and "MTK" select the
        // branches below; the empty default selects neither.
        String prodSolution = SystemUtil.getSystemProperties("ro.vivo.product.solution","");
        boolean qcomFlag = "QCOM".equals(prodSolution);
        isMtk = "MTK".equals(prodSolution);

        int android_version = Build.VERSION.SDK_INT;
        // Below API 21 each branch probes its own class. For any other solution value,
        // isMulSimCard stays false.
        if (android_version < LOLLIPOP) {
            if (isMtk) {
                try {
                    //判断mtk是否为多sim卡
                    Class<?> clazz = Class.forName("com.mediatek.common.featureoption.FeatureOption");
                    Field featrue = clazz.getDeclaredField("MTK_GEMINI_SUPPORT");
                    featrue.setAccessible(true);
                    // The field is read on a new FeatureOption instance. Any failure is logged and
                    // leaves isMulSimCard false.
                    isMulSimCard = featrue.getBoolean(clazz.newInstance());
                    clazz.getDeclaredField("MTK_VT3G324M_SUPPORT").setAccessible(true);
                } catch (Exception e) {
                    LogUtil.e(TAG,  "error.  " + e.getMessage());
                }
            } else if (qcomFlag) {
                isMulSimCard = false;
                try {
                    //判断Qcom是否为多sim卡
                    String cn = "android.telephony.MSimTelephonyManager";
                    Class<?> qcomClass = Class.forName(cn);
                    Method getDefault = qcomClass.getMethod("getDefault");
                    if (getDefault != null) {
                        Object tm = getDefault.invoke(null);
                        Method isMSimEnabled = qcomClass.getMethod("isMultiSimEnabled");
                        if (isMSimEnabled != null) {
                            // The method is called on the instance from getDefault. Any exception
                            // keeps the false assigned above.
                            isMulSimCard = (boolean) isMSimEnabled.invoke(tm);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "error." + e.getMessage());
                }
            }
        } else {
            // 5.0+
            isMulSimCard = isMultiSimEnabled();
        }
    }

    /**
     * 获取唯一识别符
     */
    public static String getImei(Context context, String packageName) {

        // A stopped package gets null rather than the default identifier, and the cache is not
        // consulted.
        if (SystemUtil.getStopImei(packageName)) {
            return null;
        }

        // This check runs before the cache check, so once the limit is passed the default is
        // returned even without any new lookup.
        if (getImeiFailCount.get() > GET_IMEI_FAIL_COUNT) {
            return SystemUtil.getDefaultImei();
        }

        // The chain runs only while the cache is empty, and each later step runs only if mImei is
        // still null or empty.
        if (TextUtils.isEmpty(mImei)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // 首先获取funtouch os的did，没有的话再适配其他的
            int android_version = Build.VERSION.SDK_INT;
            // From API 22 up, slot 0 of the FtTelephonyAdapter source is tried first.
            if (android_version >= LOLLIPOP_MR1) {
                mImei = funtouchSDKImei(context);
            }

            if (TextUtils.isEmpty(mImei)) {
                // IS_CDMA_DEVICE takes precedence over the multi-SIM lookups. Single-SIM devices
                // that are not CDMA go straight to the TelephonyManager steps.
                if (IS_CDMA_DEVICE) {
                    mImei = getImei1OfCdma();
                } else if (isMulSimCard) {
                    if (isMtk) {
                        // 多卡获取Imei
                        mImei = getDeviceIdOfMtk(0);
                    } else {
                        // 多卡获取Imei
                        mImei = getDeviceIdOfQcom(0);
                    }
                }
            }

            if (TextUtils.isEmpty(mImei)) {
                // -1 marks an unknown count. Like a count of 0 or 1, it takes the no-argument
                // getImei path below.
                int phoneCount = -1;
                try {
                    Method getPhoneCount = tm.getClass().getMethod("getPhoneCount");
                    boolean bool = getPhoneCount.isAccessible();
                    getPhoneCount.setAccessible(true);
                    phoneCount = Integer.parseInt(String.valueOf(getPhoneCount.invoke(tm)));
                    getPhoneCount.setAccessible(bool);
                } catch (InvocationTargetException |IllegalArgumentException |IllegalAccessException |NoSuchMethodException e) {
                    LogUtil.e(TAG, "get ph count error." + e.toString());
                }

                // A SecurityException thrown inside the reflective call arrives wrapped in
                // InvocationTargetException and is caught. Where getImei does not exist,
                // NoSuchMethodException is logged and the chain continues.
                try {
                    Method getImei;
                    if (phoneCount <= 1) {
                        getImei = tm.getClass().getMethod("getImei");
                        boolean b = getImei.isAccessible();
                        getImei.setAccessible(true);
                        mImei = (String) getImei.invoke(tm);
                        getImei.setAccessible(b);
                    } else {
                        // With two or more phones, slot 0 is requested explicitly through
                        // getImei(int).
                        getImei = tm.getClass().getMethod("getImei", Integer.TYPE);
                        boolean b = getImei.isAccessible();
                        getImei.setAccessible(true);
                        mImei = (String) getImei.invoke(tm, 0);
                        getImei.setAccessible(b);
                    }
                } catch (NoSuchMethodException |InvocationTargetException|IllegalArgumentException|IllegalAccessException e) {
                    LogUtil.e(TAG,  "get did error." + e.toString());
                }
            }

            if (TextUtils.isEmpty(mImei)) {
                try {
                    // This is a direct call, so a SecurityException is not wrapped and needs its
                    // own catch.
                    mImei = tm.getDeviceId();
                } catch (SecurityException e2) {
                    LogUtil.e(TAG,  "getdid error. " + e2.toString());
                }
            }

            // Only a failure of the whole chain raises the counter. The default identifier is
            // returned but not cached, so the next call tries again.
            if (TextUtils.isEmpty(mImei)) {
                getImeiFailCount.getAndIncrement();
                return SystemUtil.getDefaultImei();
            }
        }

        return mImei;
    }

    /**
     * Gets the "phone" binder from ServiceManager, wraps it through ITelephony$Stub.asInterface
     * and calls its no-argument getImei. A null interface or any caught exception yields "".
     */
    public static String getImei1OfCdma() {
        try {
            Class<?> cls = Class.forName("android.os.ServiceManager");
            Method getService = cls.getMethod("getService", new Class[]{String.class});
            Object getServiceObj = getService.invoke(null, new Object[]{"phone"});
            Class<?> cls2 = Class.forName("com.android.internal.telephony.ITelephony$Stub");
            Method asInterface = cls2.getMethod("asInterface", new Class[]{IBinder.class});
            Object asInterfaceObj = asInterface.invoke(null, new Object[]{getServiceObj});
            if (asInterfaceObj != null) {
                Method getImei = asInterfaceObj.getClass().getMethod("getImei", new Class[0]);
                String imei = (String) getImei.invoke(asInterfaceObj, new Object[0]);
                return imei;
            }
        } catch (IllegalArgumentException |InvocationTargetException |IllegalAccessException | NoSuchMethodException |ClassNotFoundException e) {
            LogUtil.e(TAG, "get ct did error.");
        }

        return "";
    }

    /**
     * Calls TelephonyManagerEx.getDefault().getDeviceId(slot) by reflection. Any exception yields
     * "", otherwise it returns whatever the call returns, which may be null.
     */
    public static String getDeviceIdOfMtk(int slot) {
        String deviceId = "";
        try {
            String cn = "com.mediatek.telephony.TelephonyManagerEx";
            Class<?> mtkTelephonyClass = Class.forName(cn);
            Method getDefault = mtkTelephonyClass.getMethod("getDefault");
            if (getDefault != null) {
                Object tm = getDefault.invoke(null);
                Method getDeviceId = mtkTelephonyClass.getMethod("getDeviceId", Integer.TYPE);
                if (getDeviceId != null) {
                    deviceId = (String) getDeviceId.invoke(tm, slot);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get mtk did error" + e.toString());
        }

        return deviceId;
    }

    /**
     * Same pattern as getDeviceIdOfMtk, but using
     * MSimTelephonyManager.getDefault().getDeviceId(slot).
     */
    public static String getDeviceIdOfQcom(int slot) {
        String deviceId = "";
        try {
            String cn = "android.telephony.MSimTelephonyManager";
            Class<?> qcomClass = Class.forName(cn);
            Method getDefault = qcomClass.getMethod("getDefault");
            if (getDefault != null) {
                Object tm = getDefault.invoke(null);
                Method getDeviceId = qcomClass.getMethod("getDeviceId", Integer.TYPE);
                if (getDeviceId != null) {
                    deviceId = (String) getDeviceId.invoke(tm, slot);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get qcom did error" + e.toString());
        }

        return deviceId;
    }

    /**
     * Gets an object from the static FtTelephonyAdapter.getFtTelephony(context) and calls
     * getImei(int) for slot 0 on it. The method is looked up on the object's runtime class; a null
     * object or any exception gives "".
     */
    public static String funtouchSDKImei(Context context) {
        String did = "";
        try {
            String cn = "android.telephony.FtTelephonyAdapter";
            Class<?> ftAdapterClass = Class.forName(cn);
            String method = "getFtTelephony";
            Method ftAdapterMethod = ftAdapterClass.getMethod(method, Context.class);
            if (ftAdapterMethod != null) {
                Object ftTelephony = ftAdapterMethod.invoke(null, context);
                if (ftTelephony != null) {
                    String imei = "getImei";
                    Method ftDeviceIdMethod = ftTelephony.getClass().getMethod(imei, int.class);
                    int slot = 0;
                    did = (String) ftDeviceIdMethod.invoke(ftTelephony, slot);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get ft did error" + e.toString());
        }
        return did;
    }

    /**
     * 判断是否是多卡
     *
     * @return 多卡返回true
     */
    public static boolean isMultiSimEnabled() {
        // Calls the static TelephonyManager.getDefault and then isMultiSimEnabled on that
        // instance. Any failure, including a missing method, yields false, so a single SIM is
        // assumed.
        boolean ret = false;
        try {
            String cn = "android.telephony.TelephonyManager";
            Class<?> clazz = Class.forName(cn);
            Method getDefault = clazz.getMethod("getDefault");
            if (getDefault != null) {
                Object tm = getDefault.invoke(null);
                Method isMultiSimEnabled = clazz.getMethod("isMultiSimEnabled");
                if (isMultiSimEnabled != null) {
                    ret = (boolean) isMultiSimEnabled.invoke(tm);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG,  "get mse error. " + e.toString());
        }
        return ret;
    }
}
