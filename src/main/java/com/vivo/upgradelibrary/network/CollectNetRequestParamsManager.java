/*
 * Builds the string maps of query parameters that the upgrade library sends for system-update
 * queries, app-update queries, APK downloads and event reports. The public collectParams entry
 * stores the caller's origin code in a static field and dispatches by RequestType to a builder.
 * Each builder first runs handleInputParams, which keeps the application context and fills missing
 * package fields from PackageManager. It then takes a copy of a cached base map of device values,
 * or builds that map, and adds per-request fields such as SIM data, origin, locale, elapsed time
 * and network type. A base map is cached only when its IMEI passes SystemUtils.isImeiValid, so
 * otherwise it is rebuilt on every call.
 */
package com.vivo.upgradelibrary.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesImpl;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesManager;
import com.vivo.upgradelibrary.utils.ApkSignatureUtils;
import com.vivo.upgradelibrary.utils.Device;
import com.vivo.upgradelibrary.utils.FileHelperUtils;
import com.vivo.upgradelibrary.utils.Md5Utils;
import com.vivo.upgradelibrary.utils.NetWorkHelperUtils;
import com.vivo.upgradelibrary.utils.SystemUpdateParamsUtils;
import com.vivo.upgradelibrary.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 采集网络请求参数
 * sCurrentOriginCode 该值代表不同请求方式
 * 0 ------> 自调用系统更新服务器
 * 1 ------> 自调用网络服务器
 * 2 ------> 下载APK
 * 10 ------> 接收到更新信息
 * 11 ------> 用户确认更新，点击升级按钮
 * 12 ------> 取消更新，不再更新
 * 13 ------> apk下载成功
 * 14 ------> 升级成功
 */
public class CollectNetRequestParamsManager {
    /**
     * Every field is static, so all callers share one context, one set of package values and one
     * pair of cached base maps. The origin code sent with a request is the one its
     * collectParams call was given.
     */
    public final static String TAG = "CollectNetRequestParams";
    /**
     * Only the first non-null context passed in is kept, as its application context, and later
     * contexts are ignored.
     */
    private static Context sContext = null;
    /**
     * 代表当前Code
     */
    private static int sCurrentOriginCode = -1;
    /**
     * Cached base fields for app-update, download and event requests. It stays null until a build
     * with a valid IMEI stores a copy. Readers get a fresh copy, so per-request puts never reach
     * it.
     */
    private static Map<String, String> sBaseParams = null;
    /**
     * Same caching rule as sBaseParams, but for the base fields of system-update queries.
     */
    private static Map<String, String> sSystemUpdateBaseParams = null;

    /**
     * -1 means unset, and getInputParams replaces any value of 0 or less with
     * PackageInfo.versionCode.
     */
    public static int sVersionCode = -1;
    public static String sVersionName = null;
    public static String sPkgName = null;
    public static String sPkgSrcDir = null;

    /**
     * 自调用系统更新服务器
     */
    public final static int ORIGIN_CODE_SYSTEM_QUERY = 0;
    /**
     * 自调用网络服务器
     */
    public final static int ORIGIN_CODE_QUERY = 1;
    /**
     *  下载apk
     */
    public final static int ORIGIN_CODE_DOWNLOAD = 2;

    /**
     * 接收到更新信息
     */
    public final static int ORIGIN_CODE_RECEIVE_UPDATE = 10;

    /**
     * 用户点击确定开始下载
     */
    public final static int ORIGIN_CODE_SURE_UPDATE = 11;

    /**
     * 取消下载
     */
    public final static int ORIGIN_CODE_CANCEL_UPDATE = 12;
    /**
     * 下载成功
     */
    public final static int ORIGIN_CODE_DOWNLOAD_SUCCESS = 13;

    /**
     * 升级成功
     */
    public final static int ORIGIN_CODE_UPDATE_SUCCESS = 14;

    /**
     * Sent in place of a hash whenever sPkgSrcDir is empty.
     */
    public final static String ERROR_MD5 = "000000";

    /**
     * The setters only assign, and values set here win over PackageInfo. Once a base map is
     * cached, its version and package fields no longer follow later setter calls.
     */
    public static void setVersionCode(int versionCode){
        sVersionCode = versionCode;
    }

    public static void setVersionName(String versionName){
        sVersionName = versionName;
    }

    public static void setPackageName(String packageName){
        sPkgName = packageName;
    }

    public static void setPackageSrcDir(String packageSrcDir){
        sPkgSrcDir = packageSrcDir;
    }


    /**
     * 请求类型
     */
    public enum RequestType{
        /**
         * 查询系统更新
         */
        QuerySystemUpdateServer,
        /**
         * 查询应用更新信息
         */
        QueryAppUpdateServer,
        /**
         * 后台下载文件
         */
        DownloadApk,
        /**
         * 数据埋点
         */
        BuriedData
    }

    /**
     * Maps three request types to origin codes 0, 1 and 2, with patch support and manual both off.
     * BuriedData falls to default and returns null, since it needs a target version and level.
     */
    public static Map<String,String> collectParams(RequestType type, Context context){
        Map<String,String> params = null;
        switch (type){
            case QuerySystemUpdateServer:
                params = collectParams(type,context,ORIGIN_CODE_SYSTEM_QUERY,false,false);
                break;
            case QueryAppUpdateServer:
                params = collectParams(type,context,ORIGIN_CODE_QUERY,false,false);
                break;
            case DownloadApk:
                params = collectParams(type,context,ORIGIN_CODE_DOWNLOAD,false,false);
                break;
            default:
                break;
        }
        return params;
    }

    /**
     * Target version and level are passed as -1, the values used when a request has none.
     */
    public static Map<String,String> collectParams(RequestType type,Context context,int currentCode,boolean supportPatch,boolean isUser){
        return collectParams(type,context,currentCode,-1,supportPatch,isUser,-1);
    }

    /**
     * Patch support is always off on this path.
     */
    public static Map<String,String> collectParams(RequestType type,Context context,int currentCode,int targetVersion,boolean isUser,int level){
        return collectParams(type,context,currentCode,targetVersion,false,isUser,level);
    }

    /**
     * Synchronized because builders read the shared origin field and the shared caches. A null
     * context throws IllegalArgumentException only if no context was stored by an earlier call.
     */
    public static synchronized Map<String,String> collectParams(RequestType type,Context context,int currentCode,int targetVersion,boolean supportPatch,boolean isUser,int level){
        Map<String,String> params = null;
        // Set before the switch because the builders read the origin from this field, not from an
        // argument. The lock keeps another thread's request from changing it in between.
        sCurrentOriginCode = currentCode;
        switch (type){
            case QuerySystemUpdateServer:
                params = collectSystemUpdateRequestParams(context);
                break;
            case QueryAppUpdateServer:
                params = collectNetRequestParams(context,supportPatch,isUser);
                break;
            case DownloadApk:
                params = collectNetDownloadParams(context);
                break;
            case BuriedData:
                params = collectNetBuriedParams(context,targetVersion,isUser,level);
                break;
            default:
                break;
        }
        return params;
    }


    /**
     * The fresh empty map from getMap is filled only when no system-update base map is cached yet.
     */
    private static Map<String,String> collectSystemUpdateRequestParams(Context context){
        //设置默认数据
        handleInputParams(context);

        Map<String,String> params = getMap();
        params = getSystemUpdateParams_Version_1(params);
        return params;
    }

    private static Map<String,String> collectNetRequestParams(Context context,boolean supportPatch,boolean isUser){
        //设置默认数据
        handleInputParams(context);

        Map<String,String> params = getMap();
        params = getAppUpdateParams_Version_2(params,supportPatch,isUser);
        return params;
    }

    private static Map<String,String> collectNetDownloadParams(Context context){
        //设置默认数据
        handleInputParams(context);

        Map<String,String> params = getMap();
        params = getAppDownloadParams_Version_2(params);

        return params;
    }

    private static Map<String,String> collectNetBuriedParams(Context context,int targetVersion,boolean isUser,int level){
        //设置默认数据
        handleInputParams(context);

        Map<String,String> params = getMap();
        params = getBuriedParams(params,targetVersion,isUser,level);
        return params;
    }

    public static Map<String,String> getMap(){
       return getMap(null);
    }

    /**
     * Returns a new HashMap, either empty or a shallow copy of maps, so the caller can add keys
     * without changing the source.
     */
    public static Map<String,String> getMap(Map<String,String> maps){
        Map<String,String> params = null;
        if(maps == null){
            params = new HashMap<String, String>();
        }else{
            params = new HashMap<String, String>(maps);
        }
        return params;
    }

    /**
     * After the first call, context may be null because sContext is reused. The PackageManager
     * lookup is skipped once check() sees all four package fields set.
     */
    private static synchronized void handleInputParams(Context context){
        if(context == null && sContext==null){
            throw new IllegalArgumentException("context can't be null");
        }

        if(sContext == null){
            sContext = context.getApplicationContext();
        }

        if(!check()){
            getInputParams();
        }
    }

    /**
     * Fills only the fields that are still empty or at most 0, so values from the setters survive.
     * If the lookup throws, the error is logged and the fields keep their values.
     */
    private static void getInputParams(){
        PackageInfo info = null;
        LogPrinter.print(TAG,"getInputParams");
        try {
            info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(),0);
        } catch (Throwable e) {
            Log.e(TAG,"getInputParams info error ",e);
        }

        if(info != null) {
            if(TextUtils.isEmpty(sPkgName)) {
                sPkgName = info.packageName;
            }

            // With the default of -1 this takes the installed versionCode. A setter value such as
            // 5 is kept.
            if(sVersionCode<=0) {
                sVersionCode = info.versionCode;
            }

            if(TextUtils.isEmpty(sVersionName)) {
                sVersionName = info.versionName;
            }

            // sourceDir is the installed APK path, later used for the file MD5 and the signature
            // MD5.
            if(info.applicationInfo != null && TextUtils.isEmpty(sPkgSrcDir)) {
                sPkgSrcDir = info.applicationInfo.sourceDir;
            }

        }
    }

    /**
     * Adds language, connection type name, the "sf" setting (default 0), SIM times and ids, SIM
     * mode, elapsed time and country to the system base map. Unlike the app builders, it sets "nt"
     * and "elapsedtime" itself rather than through getLastCommonChangeableParams.
     */
    private static Map<String,String> getSystemUpdateParams_Version_1(Map<String,String> params){
        NetRequestParams.SYSTEM_REQ_PARAM_V1_0 reqParams = new NetRequestParams.SYSTEM_REQ_PARAM_V1_0();
        Map<String,String> requestParams = getBaseSystemUpdateParams(params,reqParams);
        requestParams.put("language",SystemUpdateParamsUtils.getLanguage());
        requestParams.put("nt",NetWorkHelperUtils.getConnectionTypeName(sContext));
        requestParams.put("sf",Integer.toString(SystemUpdateParamsUtils.getSettingInt(sContext,"sf",0)));

        //更新获取网络信息
        if(!Device.getNetState(sContext)){
            // Runs only when Device.getNetState returns false, before the SIM fields below are
            // read from Device.
            Device.getNetInfo(sContext);
        }

        //获取手机卡1状态
        requestParams.put("st1",Long.toString(Device.getSimTime1(sContext)));
        requestParams.put("sn1",Device.getSimId1(sContext));
        //获取手机卡2状态
        requestParams.put("st2",Long.toString(Device.getSimTime2(sContext)));
        requestParams.put("sn2",Device.getSimId2(sContext));
        requestParams.put("ms",Integer.toString(Device.getSimMode(sContext)));

        requestParams.put("elapsedtime",Long.toString(SystemClock.elapsedRealtime()));
        requestParams.put("country",Locale.getDefault().getCountry());

        return requestParams;
    }

    /**
     * Builds the app-update query: the app base map plus SIM data, package name, origin, patch
     * flag, APK MD5, manual flag, locale and country, then elapsed time and network type.
     */
    private static Map<String,String> getAppUpdateParams_Version_2(Map<String,String> params,boolean supportPatch,boolean isUser){
        NetRequestParams.REQ_PARAM_V2_0 reqParams = new NetRequestParams.REQ_PARAM_V2_0();
        UpgradeModleConfig.PreferencesProperity preferencesProperity = UpgradeModleConfig.getInstance().PREFERENCES_PROPERITIES;
        Map<String,String> timeCostParams = new HashMap<String, String>();

        //该值是一个占位，后面会刷新
        timeCostParams.put("vivo_upgrade_pref_app_self_md5",null);

        //更新当前值
        getSharedProperties(timeCostParams);

        Map<String,String> requestParams = getBaseAppUpdateParams(params,reqParams);

        //更新获取网络信息
        if(!Device.getNetState(sContext)){
            Device.getNetInfo(sContext);
        }

        //获取手机卡1状态
        requestParams.put("st1",Long.toString(Device.getSimTime1(sContext)));
        requestParams.put("sn1",Device.getSimId1(sContext));
        //获取手机卡2状态
        requestParams.put("st2",Long.toString(Device.getSimTime2(sContext)));
        requestParams.put("sn2",Device.getSimId2(sContext));
        requestParams.put("ms",Integer.toString(Device.getSimMode(sContext)));

        requestParams.put("pkgName",sPkgName);

        // The origin comes from the static field that collectParams set just before dispatch, for
        // example 1 for a plain QueryAppUpdateServer request.
        requestParams.put("origin",Integer.toString(sCurrentOriginCode));

        // Booleans are sent as "1" or "0", and the manual flag below follows the same rule.
        requestParams.put("supPatch",supportPatch?"1":"0");

        requestParams.put("appMd5",timeCostParams.get("vivo_upgrade_pref_app_self_md5"));

        requestParams.put("manual",isUser?"1":"0");

        requestParams.put("locale",Locale.getDefault().getLanguage());

        requestParams.put("country",Locale.getDefault().getCountry());

        //这几个放于最后面
        requestParams = getLastCommonChangeableParams(requestParams,reqParams);

        return requestParams;
    }

    /**
     * Download requests carry only the base map, origin, locale, country, elapsed time and network
     * type, with no SIM, patch or MD5 fields.
     */
    private static Map<String,String> getAppDownloadParams_Version_2(Map<String,String> params){
        NetRequestParams.REQ_PARAM_V2_0 reqParams = new NetRequestParams.REQ_PARAM_V2_0();

        Map<String,String> requestParams = getBaseAppUpdateParams(params,reqParams);

        requestParams.put("origin",Integer.toString(sCurrentOriginCode));

        requestParams.put("locale",Locale.getDefault().getLanguage());

        requestParams.put("country",Locale.getDefault().getCountry());

        //这几个放于最后面
        requestParams = getLastCommonChangeableParams(requestParams,reqParams);

        return requestParams;
    }

    /**
     * On a cache hit it returns a copy of the cached map and ignores params. On a miss it fills
     * params, or a new map, with model, UFS id, IMEI, SDK level, release, signature MD5, version
     * name, the fixed SDK version 404 and the version code.
     */
    private static Map<String,String> getBaseAppUpdateParams(Map<String,String> params,NetRequestParams.REQ_PARAM_V2_0 reqParams){
        Map<String,String> requestParams = getBaseParamsMap();
        if(requestParams == null){

            if(params == null){
                params = getMap();
            }

            UpgradeModleConfig.PreferencesProperity preferencesProperity = UpgradeModleConfig.getInstance().PREFERENCES_PROPERITIES;
            Map<String,String> timeCostParams = new HashMap<String, String>();

            //该值是一个占位，后面会刷新
            timeCostParams.put("vivo_upgrade_pref_emmc_id",null);
            timeCostParams.put("vivo_upgrade_pref_apk_signature_md5",null);
            timeCostParams.put("vivo_upgrade_pref_model_imei",null);

            //更新当前值
            getSharedProperties(timeCostParams);

            // The caller's map is filled in place rather than copied, and here the callers always
            // pass a fresh getMap().
            requestParams = params;
            requestParams.put("model",SystemUtils.getModel());
            requestParams.put("e",timeCostParams.get("vivo_upgrade_pref_emmc_id"));
            requestParams.put("imei",timeCostParams.get("vivo_upgrade_pref_model_imei"));

            requestParams.put("av",Integer.toString(Build.VERSION.SDK_INT));
            requestParams.put("an",Build.VERSION.RELEASE);

            requestParams.put("ssv",timeCostParams.get("vivo_upgrade_pref_apk_signature_md5"));

            requestParams.put("versionName",sVersionName);

            requestParams.put("sdkVersion",Integer.toString(404));

            requestParams.put("versionCode",Integer.toString(sVersionCode));

            // Only a valid IMEI lets the map be cached, as a copy, so the origin and other fields
            // the caller adds later stay out of the cache. With an invalid IMEI, the next request
            // computes the id, IMEI and signature MD5 again.
            if(SystemUtils.isImeiValid(requestParams.get("imei"))) {
                saveBaseParamsMap(requestParams);
            }
        }

        return requestParams;
    }

    /**
     * Uses the same caching rule as the app base map. "e" and "emmcid" carry the same id, and
     * "app_version" and "verCode" both carry sVersionCode.
     */
    private static Map<String,String> getBaseSystemUpdateParams(Map<String,String> params,NetRequestParams.SYSTEM_REQ_PARAM_V1_0 reqParams){
        Map<String,String> requestParams = getSystemUpdateBaseParamsMap();
        if(requestParams == null){
            if(params == null){
                params = getMap();
            }

            if(reqParams == null){
                reqParams = new NetRequestParams.SYSTEM_REQ_PARAM_V1_0();
            }

            UpgradeModleConfig.PreferencesProperity preferencesProperity = UpgradeModleConfig.getInstance().PREFERENCES_PROPERITIES;
            Map<String,String> timeCostParams = new HashMap<String, String>();

            //该值是一个占位，后面会刷新
            timeCostParams.put("vivo_upgrade_pref_emmc_id",null);
            timeCostParams.put("vivo_upgrade_pref_model_imei",null);

            //更新当前值
            getSharedProperties(timeCostParams);


            requestParams = params;
            requestParams.put("an",Build.VERSION.RELEASE);
            requestParams.put("av",Integer.toString(Build.VERSION.SDK_INT));
            requestParams.put("appName",sPkgName);
            requestParams.put("app_version",Integer.toString(sVersionCode));
            requestParams.put("verCode",Integer.toString(sVersionCode));
            requestParams.put("verName",sVersionName);
            requestParams.put("model",SystemUtils.getModel());
            requestParams.put("public_model",SystemUtils.getModel());
            requestParams.put("cs",NetRequestParams.SYSTEM_UPDATE_SOURCE);
            requestParams.put("pictype",NetRequestParams.SYSTEM_UPDATE_PIC_TYPE);
            requestParams.put("pflag",Integer.toString(NetRequestParams.SYSTEM_UPDATE_PROTOCAL_VERSION));
            requestParams.put("density",SystemUpdateParamsUtils.getScreenDensityString(sContext));
            requestParams.put("e",timeCostParams.get("vivo_upgrade_pref_emmc_id"));
            requestParams.put("emmcid",timeCostParams.get("vivo_upgrade_pref_emmc_id"));
            requestParams.put("imei",timeCostParams.get("vivo_upgrade_pref_model_imei"));
            requestParams.put("proName",SystemUpdateParamsUtils.getProName());
            requestParams.put("screensize",SystemUpdateParamsUtils.getScreenSize(sContext));
            requestParams.put("sdkVer",Integer.toString(404));
            requestParams.put("sysVersion",SystemUpdateParamsUtils.getSysVersion());
            requestParams.put("radiotype",SystemUpdateParamsUtils.getRadioType());

            if(SystemUtils.isImeiValid(requestParams.get("imei"))) {
                saveSystemUpdateBaseParamsMap(requestParams);
            }
        }

        return requestParams;
    }

    /**
     * Event reports add the target version code, manual flag, origin and level to the app base
     * map. With the five-argument overload, the target version and level are -1.
     */
    private static Map<String,String> getBuriedParams(Map<String,String> params,int targetVersion,boolean isUser,int level){
        NetRequestParams.REQ_PARAM_V2_0 reqParams = new NetRequestParams.REQ_PARAM_V2_0();

        Map<String,String> requestParams = getBaseAppUpdateParams(params,reqParams);

        requestParams.put("pkgName",sPkgName);
        requestParams.put("targetVerCode",Integer.toString(targetVersion));
        requestParams.put("manual",isUser?"1":"0");
        requestParams.put("origin",Integer.toString(sCurrentOriginCode));
        requestParams.put("level",Integer.toString(level));
        requestParams.put("locale",Locale.getDefault().getLanguage());
        requestParams.put("country",Locale.getDefault().getCountry());

        //这几个放于最后面
        requestParams = getLastCommonChangeableParams(requestParams,reqParams);

        return requestParams;
    }

    /**
     * Returns null for null params. Otherwise it adds the milliseconds since boot and the current
     * connection type name to the same map.
     */
    private static Map<String,String> getLastCommonChangeableParams(Map<String,String> params,NetRequestParams.REQ_PARAM_V2_0 reqParams){
        Map<String,String> requestParams = null;
        if(params != null){
            requestParams = params;

            requestParams.put("elapsedtime",Long.toString(SystemClock.elapsedRealtime()));
            //获取网络环境
            requestParams.put("nt",NetWorkHelperUtils.getConnectionTypeName(sContext));
        }

        return requestParams;
    }

    /**
     * 获取共享信息
     * @param propertiesName
     */
    private static void getSharedProperties(Map<String,String> propertiesName){
        // A null or empty map is a no-op, and the preferences store is never opened.
        if(propertiesName == null || propertiesName.isEmpty()){
            return;
        }

        ModifySharedPreferencesImpl mSharedPreferences = ModifySharedPreferencesManager.getInstance().get("vivo_upgrade_prefs");
        Iterator<Map.Entry<String,String>> iterator = propertiesName.entrySet().iterator();
        String value = null;
        while (iterator.hasNext()){
            Map.Entry<String,String> item = iterator.next();
            String name = item.getKey();
            value = item.getValue();
            // Only an empty value is computed and written back. Every caller here passes null
            // placeholders, so each key is recomputed on each call. The value is stored on the
            // entry so the caller's map receives it, and one commit follows the loop.
            if(TextUtils.isEmpty(value)){
                value = getTimeCostParam(name);
                mSharedPreferences.putStringValue(name,value);
            }
            LogPrinter.print(TAG,"getSharedProperties","key:",name,"value:",value);
            item.setValue(value);
        }

        mSharedPreferences.commit();
    }

    /**
     * Unknown names return null. The "emmc" key is filled from SystemUtils.getUfsid, and + ""
     * turns the signature result into a String, giving "null" if it is null.
     */
    private static String getTimeCostParam(String paramName){
        UpgradeModleConfig.PreferencesProperity preferencesProperity = UpgradeModleConfig.getInstance().PREFERENCES_PROPERITIES;
        String paramValue = null;
        LogPrinter.print(TAG,"getTimeCostParam","paramName:",paramName);
        if("vivo_upgrade_pref_emmc_id".equals(paramName)){
            paramValue = SystemUtils.getUfsid();
        }else if("vivo_upgrade_pref_apk_signature_md5".equals(paramName)){
            paramValue = TextUtils.isEmpty(sPkgSrcDir) ? ERROR_MD5 : ApkSignatureUtils.getSignaturesMd5HashFromApk(sPkgSrcDir)+"";
        }else if("vivo_upgrade_pref_model_imei".equals(paramName)){
            paramValue = SystemUtils.getImei(sContext);
        }else if("vivo_upgrade_pref_app_self_md5".equals(paramName)){
            paramValue = getApkMd5();
        }

        return paramValue;
    }

    /**
     * MD5 of the APK file at sPkgSrcDir, or ERROR_MD5 when the path is empty.
     */
    private static String getApkMd5(){
        String localMd5 = TextUtils.isEmpty(sPkgSrcDir) ? ERROR_MD5 : Md5Utils.calculateMdFive(sPkgSrcDir);
        return localMd5;
    }

    /**
     * Reads the eMMC cid file and, if that throws, falls back to the ufsid file sent as its
     * decimal String.hashCode, so "abc" becomes "96354". Returns null when both reads throw.
     */
    private static String getEmmcIdString(){
        String result = null;
        try {
            //读取 emmc cid 文件内容
            result = FileHelperUtils.readTextFile(new File("/sys/block/mmcblk0/device/cid"),0,null).trim();
        } catch (IOException e) {
            try {
                //读取不到时改读 ufsid，并取其哈希值
                result = FileHelperUtils.readTextFile(new File("/sys/ufs/ufsid"),0,null).trim();

                if(!TextUtils.isEmpty(result)){
                    result = String.valueOf(result.hashCode());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Replaces every null or empty value with the literal text "null", in place.
     */
    private static void convertNullToString(Map<String,String> maps){
        if(maps != null){
            Set<Map.Entry<String,String>> entrys = maps.entrySet();
            Iterator<Map.Entry<String,String>> iterator = entrys.iterator();
            while (iterator.hasNext()){
                Map.Entry<String,String> item = iterator.next();
                if(TextUtils.isEmpty(item.getValue())){
                    item.setValue("null");
                }
            }
        }
    }

    /**
     * Returns a copy so request-specific puts never change the cache.
     */
    private static Map<String,String> getBaseParamsMap(){
        Map<String,String> maps = sBaseParams == null ? null : getMap(sBaseParams);
        return maps;
    }

    private static void saveBaseParamsMap(Map<String,String> map){
        if(map == null){
            sBaseParams = null;
        }else{
            sBaseParams = getMap(map);
        }
    }

    private static Map<String,String> getSystemUpdateBaseParamsMap(){
        Map<String,String> maps = sSystemUpdateBaseParams == null ? null : getMap(sSystemUpdateBaseParams);
        return maps;
    }

    private static void saveSystemUpdateBaseParamsMap(Map<String,String> map){
        if(map == null){
            sSystemUpdateBaseParams = null;
        }else{
            sSystemUpdateBaseParams = getMap(map);
        }
    }

    /**
     * All four package fields must be set and the version code must be above 0.
     */
    private static boolean check(){
        return sVersionCode > 0 && !TextUtils.isEmpty(sVersionName) && !TextUtils.isEmpty(sPkgName) && !TextUtils.isEmpty(sPkgSrcDir);
    }


    private CollectNetRequestParamsManager(){

    }

}
