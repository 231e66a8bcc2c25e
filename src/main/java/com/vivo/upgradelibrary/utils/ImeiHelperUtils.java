/*
 * Finds a device identifier and caches it in private shared preferences. The static initializer
 * reads a system property to decide whether the platform is MTK or QCOM. It then decides by SDK
 * level whether the device has multiple SIMs, using reflection into telephony classes. getImei
 * tries, in order: the cached value, a CDMA service lookup, the slot-0 id from the multi-SIM
 * manager, TelephonyManager.getImei by reflection, and getDeviceId, ending at a fixed constant.
 * The reflective helpers catch their errors and return an empty or false result so the chain can
 * move on to the next source.
 */
package com.vivo.upgradelibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ImeiHelperUtils {

    public static final String TAG = "ImeiUtis";

    public static final String PHONE_IMEI = "com.vivo.preferences.PHONE_IMEI";

    private static final String SHARED_PREFS_FILE_NAME = "com.vivo.preferences";

    private static String PLATFORM_INFO = null;

    private static String PLATFORM_TAG = "ro.vivo.product.solution";

    private static String QCOM_PLATFORM = "QCOM";

    private static String MTK_PLATFORM = "MTK";

    private static boolean isMtk = false;

    private static boolean isQcom = false;

    private static boolean isMulSimCard = false;

    /**
     * Static fields initialize in text order, so this value is ready before the static block
     * below. contains() matches the marker anywhere in the property; the default "no" gives false.
     */
    private static final boolean IS_CDMA_DEVICE = getSystemProperties(

    "ro.vivo.op.entry", "no").contains("CTCC");
    static{
        // An unreadable or empty property gives "". Then neither platform flag is set, and below
        // SDK 21 isMulSimCard stays false.
        PLATFORM_INFO = getSystemProperties(PLATFORM_TAG, "");
        isQcom = QCOM_PLATFORM.equals(PLATFORM_INFO);
        isMtk = MTK_PLATFORM.equals(PLATFORM_INFO);
        if (Build.VERSION.SDK_INT < 21) {
            if (isMtk) {

                try {

                    Class<?> clz = Class.forName("com.mediatek.common.featureoption.FeatureOption");

                    Field field = clz.getDeclaredField("MTK_GEMINI_SUPPORT");

                    field.setAccessible(true);

                    // The field is static, so the new instance only fills the receiver argument.
                    // Any failure here leaves isMulSimCard false.
                    isMulSimCard = field.getBoolean(clz.newInstance());

                    Field field3G324M = clz.getDeclaredField("MTK_VT3G324M_SUPPORT");

                    field3G324M.setAccessible(true);

                } catch (Exception e) {

                    Log.e(TAG, "Exception " + e.getMessage());

                }

            }else if (isQcom) {

                // Set before the try so that a failed lookup leaves it false.
                isMulSimCard = false;

                try {

                    Class<?> clz = Class.forName("android.telephony.MSimTelephonyManager");

                    Method getDefaultMethod = clz.getMethod("getDefault");

                    if ( getDefaultMethod != null) {

                        Object instance = getDefaultMethod.invoke(null);

                        Method method = clz.getMethod("isMultiSimEnabled");

                        if (method != null) {

                            isMulSimCard = (Boolean) method.invoke(instance);

                        }

                    }

                } catch (Exception e) {

                    Log.e(TAG, "Exception qcom error" + e.getMessage());

                }

            }
        }else {
            // From SDK 21 on, the platform flags don't affect this; only the hidden
            // TelephonyManager query decides.
            isMulSimCard = isMultiSimEnabled();
        }
        Log.d(TAG, "isMtk " + isMtk + " isMulSimCard " + isMulSimCard);
    }

    public static String getImei(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context

        .getSystemService("phone");

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME,

        Context.MODE_PRIVATE);

        // A cached id returns at once without touching telephony. The fixed fallback constant is
        // never cached, so devices that reach it repeat the lookups on every call.
        String imei = preferences.getString(PHONE_IMEI, "");

        int requestIndex = -1;
        if (TextUtils.isEmpty(imei)) {
            // CDMA takes precedence over the multi-SIM branch, and both query slot 0 only.
            if (IS_CDMA_DEVICE) {
                imei = getImei1OfCdma();
            }else if (isMulSimCard){
                if (isMtk) {
                    imei = getDeviceIdOfMtk(0);
                } else {
                    imei = getDeviceIdOfQcom(0);
                }
            }
            // Also reached when the CDMA or slot helpers return "" or null.
            if (TextUtils.isEmpty(imei)){
                try {

                    Method getPhoneCounts = telephonyManager.getClass().getMethod( "getPhoneCount");

                    boolean isReflectAccessible = getPhoneCounts.isAccessible();

                    getPhoneCounts.setAccessible(true);

                    // An Integer 2 becomes "2" and parses to 2. A null result becomes "null",
                    // throws NumberFormatException, and leaves requestIndex at -1.
                    requestIndex = Integer.parseInt("" + getPhoneCounts.invoke(telephonyManager));

                    getPhoneCounts.setAccessible(isReflectAccessible);

                } catch (NumberFormatException e) {

                    e.printStackTrace();

                } catch (NoSuchMethodException e) {

                    e.printStackTrace();

                } catch (IllegalAccessException e) {

                    e.printStackTrace();

                } catch (IllegalArgumentException e) {

                    e.printStackTrace();

                } catch (InvocationTargetException e) {

                    e.printStackTrace();

                }

                try {

                    // -1, 0 or 1 calls the no-argument getImei; 2 or more calls getImei(0) for the
                    // first slot.
                    if (requestIndex <= 1) {

                        Method getImei = telephonyManager.getClass().getMethod("getImei");

                        boolean isReflectAccessible = getImei.isAccessible();

                        getImei.setAccessible(true);

                        imei = (String) getImei.invoke(telephonyManager);

                        getImei.setAccessible(isReflectAccessible);

                    } else {

                        Method getImei = telephonyManager.getClass().getMethod("getImei", int.class);

                        boolean isReflectAccessible = getImei.isAccessible();

                        getImei.setAccessible(true);

                        imei = (String) getImei.invoke(telephonyManager, 0);

                        getImei.setAccessible(isReflectAccessible);

                    }

                } catch (NoSuchMethodException e) {

                    e.printStackTrace();

                } catch (IllegalAccessException e) {

                    e.printStackTrace();

                } catch (IllegalArgumentException e) {

                    e.printStackTrace();

                } catch (InvocationTargetException e) {

                    e.printStackTrace();

                }

            }

            if (TextUtils.isEmpty(imei)) {

                // On newer SDKs this can throw SecurityException. That exception is not caught
                // here and reaches the caller.
                imei = telephonyManager.getDeviceId();

                Log.i(TAG, "getDeviceId = " + imei);
            }

            if (TextUtils.isEmpty(imei)) {

                imei = "123456789012345";

            } else {

                // commit writes synchronously on the calling thread. Once the id is saved, later
                // calls return it from preferences.
                preferences.edit().putString(PHONE_IMEI, imei).commit();
            }
        }
        return  imei;

    }

    /**
     * Gets the "phone" binder from ServiceManager and wraps it through
     * ITelephony.Stub.asInterface. A null interface falls through to "", and the listed reflection
     * errors also give "".
     */
    private static String getImei1OfCdma() {

        try {

            Class<?> c = Class.forName("android.os.ServiceManager");

            Method method = c.getMethod("getService", String.class);

            Object o = method.invoke(null, "phone");

            c = Class.forName("com.android.internal.telephony.ITelephony$Stub");

            method = c.getMethod("asInterface", IBinder.class);

            o = method.invoke(null, o);

            if (o != null) {

                c = o.getClass();

                method = c.getMethod("getImei");

                Object telephony = method.invoke(o);

            return (String) telephony;

            }

        } catch (IllegalArgumentException e) {

            e.printStackTrace();

        } catch (ClassNotFoundException e) {

            e.printStackTrace();

        } catch (NoSuchMethodException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        } catch (InvocationTargetException e) {

            e.printStackTrace();

        }

        return "";

    }


    /**
     * From SDK 21 on, asks the hidden TelephonyManager.getDefault().isMultiSimEnabled(). Any
     * failure gives false.
     */
    private static  boolean isMultiSimEnabled() {

        boolean isMulSimCard = false;

        try {

            Class<?> clz = Class.forName("android.telephony.TelephonyManager");

            Method getDefaultMethod = clz.getMethod("getDefault");

            if ( getDefaultMethod != null) {

                Object instance = getDefaultMethod.invoke(null);

                Method method = clz.getMethod("isMultiSimEnabled");

                if (method != null) {

                    isMulSimCard = (Boolean) method.invoke(instance);

                }

            }

        } catch (Exception e) {

        }

        return isMulSimCard;

    }


    /**
     * Gives "" on any reflection failure, and whatever the method returns, null included,
     * otherwise.
     */
    private static String getDeviceIdOfMtk(int slot) {

        String deviceId = "";

        try {

            Class<?> clz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");

            Method getDefaultMethod = clz.getMethod("getDefault");

            if ( getDefaultMethod != null) {

                Object instance = getDefaultMethod.invoke(null);

                Method method = clz.getMethod("getDeviceId", int.class);

                if (method != null) {

                    deviceId = (String) method.invoke(instance, slot);

                }

            }

        } catch (Exception e) {

        }

        return deviceId;

    }


    /**
     * Same pattern as getDeviceIdOfMtk, through MSimTelephonyManager.
     */
    private static String getDeviceIdOfQcom(int slot) {

        String deviceId = "";

        try {

            Class<?> clz = Class.forName("android.telephony.MSimTelephonyManager");

            Method getDefaultMethod = clz.getMethod("getDefault");

            if ( getDefaultMethod != null) {

                Object instance = getDefaultMethod.invoke(null);

                Method method = clz.getMethod("getDeviceId", int.class);

                if (method != null) {

                    deviceId = (String) method.invoke(instance, slot);

                }

            }

        } catch (Exception e) {

        }

        return deviceId;

    }


    /**
     * Uses the hidden SystemProperties.get(String), which returns "" for an unset key. That "", a
     * null, or a reflection failure all map to defaultValue.
     */
    public static String getSystemProperties(String propName, String defaultValue){

        String propValue = defaultValue;
        try{
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", String.class);
            propValue = (String)getMethod.invoke(null, propName);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (propValue == null || propValue.length() == 0){
            propValue = defaultValue;
        }

        return propValue;
    }
}
