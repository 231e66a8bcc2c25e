/*
 * Turns server response strings from update queries into result objects. The four-argument
 * parseData can first decrypt the text with SecurityCipher; both overloads then dispatch on the
 * request type. App-update queries go through praseQueryUpgradeData_Version_2, which maps the
 * server retcode to an internal stat and fills an AppUpdateInfo, with patch details decoded by
 * addPatchProperty and prasePatchProperty. System-update queries fill a SystemUpdateInfo. The
 * ParserFields classes hold JSON key names, and parse errors are logged rather than thrown, so
 * callers get a partly filled object or null.
 */
package com.vivo.upgradelibrary.network;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.SecurityCipher;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.JsonParserUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppUpdate的JSON解析管理类
 *
 */
public class JsonPraserManager {

    /**
     * Server retcode for success; every other retcode is mapped to stat 300.
     */
    private static final int TOP_RETURN_CODE_SUCCESS = 0;

    private static final String TAG = "JsonPraserManager";

    /**
     * 解释数据
     */
    public static Object parseData(CollectNetRequestParamsManager.RequestType RequestType, String data) {
        LogPrinter.print(TAG, "parseData RequestType>>", RequestType);
        Object result = null;

        // Null or empty data, or a request type with no case below, yields null instead of an info
        // object.
        if (!TextUtils.isEmpty(data)) {
            switch (RequestType) {
                case QueryAppUpdateServer:
                    result = parseQueryUpgradeData(data);
                    break;
                case QuerySystemUpdateServer:
                    result = parseQuerySystemUpgradeData(data);
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * 解释数据, 可以解密
     */
    public static Object parseData(Context context, CollectNetRequestParamsManager.RequestType RequestType, String data, boolean shouldEncrypt) {
        LogPrinter.print(TAG, "parseData RequestType>>", RequestType, ", shouldEncrypt = ", shouldEncrypt);
        Object result = null;

        // Building the cipher needs a Context; if decryption or parsing throws anything, it is
        // logged and null is returned.
        if (!shouldEncrypt) {
            result = parseData(RequestType, data);
        } else {
            try {
                SecurityCipher cipher = new SecurityCipher(context.getApplicationContext());
                String decryptData = cipher.decodeString(data);
                result = parseData(RequestType, decryptData);
            } catch (Throwable e) {
                LogPrinter.print(TAG, "decrypt data error", e);
            }
        }

        return result;
    }

    /**
     * JSON解析
     */
    private static AppUpdateInfo parseQueryUpgradeData(String data) {
        LogPrinter.print(TAG, "parseQueryUpgradeData");
        // A fresh object starts with stat -1, and the caller receives that value if the text is
        // not valid JSON.
        AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
        praseQueryUpgradeData_Version_2(appUpdateInfo, data);
        return appUpdateInfo;
    }

    private static SystemUpdateInfo parseQuerySystemUpgradeData(String data) {
        LogPrinter.print(TAG, "parseQuerySystemUpgradeData");
        SystemUpdateInfo systemUpdateInfo = new SystemUpdateInfo();

        try {
            // If the text is not valid JSON, this constructor throws and every field keeps its
            // default of -1 or null.
            JSONObject json = new JSONObject(data);
            systemUpdateInfo.stat = JsonParserUtils.getInt("stat", json);
            systemUpdateInfo.appName = JsonParserUtils.getRawString("appName", json);
            systemUpdateInfo.verName = JsonParserUtils.getRawString("verName", json);
            systemUpdateInfo.verCode = JsonParserUtils.getInt("verCode", json);
            systemUpdateInfo.instruction = JsonParserUtils.getRawString("instruction", json);
            systemUpdateInfo.url = JsonParserUtils.getRawString("url", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return systemUpdateInfo;
    }

    /**
     * Key names are instance fields, so reading them requires creating an object, as
     * praseQueryUpgradeData_Version_2 does with ParserFields_Version_2.
     */
    public static class ParserFields_Version_1 {
        public final String UPDATE_STAT = "stat";
        public final String UPDATE_SIZE = "size";
        public final String UPDATE_MSG = "msg";
        public final String UPDATE_MD5 = "md5";
        public final String UPDATE_VERSION = "version";
        public final String UPDATE_VERCODE = "vercode";
        public final String UPDATE_FILENAME = "filename";
        public final String UPDATE_ADDTIME = "addTime";
        public final String UPDATE_DES = "description";
        public final String UPDATE_DURL = "durl";
        public final String UPDATE_LEVEL = "level";

        public final String UPDATE_LOWMD5 = "lowMd5";
        public final String UPDATE_MODE = "mode";
        public final String UPDATE_PATCH_MD5 = "patchMd5";
        public final String UPDATE_PATCH_SIZE = "patchSize";

        public final String UPDATE_PATCH_URL = "patchUrl";
        public final String UPDATE_PATCH_FILENAME = "patchFilename";
        public final String UPDATE_LOG_SWITCH = "logswitch";
        public final String UPDATE_SEND_CONTENT = "sendContent";

        public final String UPDATE_SEND_TITLE = "sendTitle";
        public final String UPDATE_CHECK_INTERVAL = "gap";
    }

    public static class ParserFields_Version_2 {
        public final String UPDATE_RET = "retcode";
        public final String UPDATE_MSG = "message";
        public final String UPDATE_DATA = "data";
        public final String UPDATE_FILENAME = "pkgName";
        public final String UPDATE_VERCODE = "versionCode";
        public final String UPDATE_VERSION = "versionName";
        public final String UPDATE_DURL = "downloadUrl";
        public final String UPDATE_PATCH = "patch";
        public final String UPDATE_SIZE = "apkSize";
        public final String UPDATE_MD5 = "apkMd5";
        public final String UPDATE_PATCH_SIZE = "patchSize";
        public final String UPDATE_PATCH_MD5 = "patchMd5";
        public final String UPDATE_LEVEL = "level";
        public final String UPDATE_SEND_CONTENT = "notifyContent";
    }

    /**
     * Its key strings match the literals read in parseQuerySystemUpgradeData.
     */
    public static class ParserFields_System_Update_Version_1 {
        public final String SYSTEM_UPDATE_CODE = "stat";

        public final String SYSTEM_UPDATE_APP_NAME = "appName";
        public final String SYSTEM_UPDATE_VER_NAME = "verName";
        public final String SYSTEM_UPDATE_VER_CODE = "verCode";
        public final String SYSTEM_UPDATE_INSTRUCTION = "instruction";
        public final String SYSTEM_UPDATE_URL = "url";
    }

    /**
     * Reads retcode and message, then replaces stat: retcode 0 with a data object becomes 210 and
     * the data fields are copied, retcode 0 without one becomes 200, and any other retcode becomes
     * 300. For example, {"retcode":0,"data":{...}} yields 210. Exceptions are caught, so a failure
     * partway through leaves the fields set before it in place.
     */
    public static void praseQueryUpgradeData_Version_2(AppUpdateInfo appUpdateInfo, String data) {
        ParserFields_Version_2 keys = new ParserFields_Version_2();
        try {
            JSONObject json = new JSONObject(data);
            appUpdateInfo.stat = JsonParserUtils.getInt(keys.UPDATE_RET, json);
            appUpdateInfo.msg = JsonParserUtils.getRawString(keys.UPDATE_MSG, json);
            LogPrinter.print(TAG, "praseQueryUpgradeData_Version_2", "state>>", appUpdateInfo.stat);

            switch (appUpdateInfo.stat) {
                case TOP_RETURN_CODE_SUCCESS:
                    // 状态值取自UpgradeModleConfig的STATE
                    appUpdateInfo.stat = 210;
                    // json is reassigned to the nested data object, so every read below uses keys
                    // inside data rather than the top level.
                    json = JsonParserUtils.getObject(keys.UPDATE_DATA, json);
                    if (json != null) {
                        appUpdateInfo.filename = JsonParserUtils.getRawString(keys.UPDATE_FILENAME, json);
                        appUpdateInfo.vercode = JsonParserUtils.getInt(keys.UPDATE_VERCODE, json);
                        appUpdateInfo.vername = JsonParserUtils.getRawString(keys.UPDATE_VERSION, json);
                        appUpdateInfo.durl = JsonParserUtils.getRawString(keys.UPDATE_DURL, json);
                        appUpdateInfo.patch = JsonParserUtils.getRawString(keys.UPDATE_PATCH, json);

                        //解析Patch数据
                        addPatchProperty(appUpdateInfo);

                        appUpdateInfo.size = JsonParserUtils.getInt(keys.UPDATE_SIZE, json);
                        appUpdateInfo.md5 = JsonParserUtils.getRawString(keys.UPDATE_MD5, json);
                        appUpdateInfo.patchSize = JsonParserUtils.getInt(keys.UPDATE_PATCH_SIZE, json);
                        appUpdateInfo.patchMd5 = JsonParserUtils.getRawString(keys.UPDATE_PATCH_MD5, json);
                        appUpdateInfo.level = JsonParserUtils.getInt(keys.UPDATE_LEVEL, json);
                        // originalLevel holds the server value separately from level.
                        appUpdateInfo.originalLevel = appUpdateInfo.level;
                        appUpdateInfo.description = JsonParserUtils.getRawString(keys.UPDATE_SEND_CONTENT, json);
                    } else {
                        appUpdateInfo.stat = 200;
                    }
                    break;
                default:
                    appUpdateInfo.stat = 300;
                    LogPrinter.print(TAG, "praseQueryUpgradeData_Version_2", "server failed");
                    break;
            }
        } catch (Exception e) {
            LogPrinter.print(TAG, "Exception");
            e.printStackTrace();
        }
    }

    /**
     * 解析补丁数据
     * <p>
     * 更新补丁标记属性，解析补丁属性
     */
    private static boolean addPatchProperty(AppUpdateInfo appUpdateInfo) {
        // Returns true when there is nothing to parse (a null object or an empty patch string) and
        // true after a successful parse. Returns false when the string does not match the format,
        // and patchProperties then stays null.
        if (appUpdateInfo == null) {
            return true;
        } else if (TextUtils.isEmpty(appUpdateInfo.patch)) {
            return true;
        }

        boolean ret = false;

        String patchString = appUpdateInfo.patch;
        long[] values = prasePatchProperty(patchString);
        if (values != null) {
            appUpdateInfo.patchProperties = new AppUpdateInfo.PatchProperty();
            // The index order follows the string format: new version, old version, patch size,
            // patch MD5 hash, old MD5 hash.
            appUpdateInfo.patchProperties.newVersionCode = (int) values[0];
            appUpdateInfo.patchProperties.oldVersionCode = (int) values[1];
            appUpdateInfo.patchProperties.patchSize = values[2];
            appUpdateInfo.patchProperties.patchMd5Hash = values[3];
            appUpdateInfo.patchProperties.oldMd5Hash = values[4];

            ret = true;
        }

        return ret;
    }

    /**
     * 解析补差包属性
     * <p>
     * 属性格式：新版本号_旧版本号:补丁大小:补丁MD5 Hash:旧版本MD5 Hash，均为数字。
     *
     * @param patchStr 服务器返回的补差包属性
     * @return 正确匹配则返回正确的结果，否则返回null
     */
    private static long[] prasePatchProperty(String patchStr) {
        long[] ret = null;

        // The regex guarantees one '_' followed by three ':' between runs of digits, so each
        // indexOf below finds its separator.
        if (patchStr != null && patchStr.matches("[0-9]+_[0-9]+:[0-9]+:[0-9]+:[0-9]+")) {
            char[] specialChars = new char[]{'_', ':', ':', ':'};
            ret = new long[specialChars.length + 1];
            int index = 0;

            try {
                // Each pass parses the digits before the next separator, then drops them and the
                // separator; for example, "20_19:1024:55:66" gives 20, 19, 1024 and 55, leaving
                // "66" for the last slot.
                for (int k = 0; patchStr.length() > 0 && k < specialChars.length; k++) {
                    index = patchStr.indexOf(specialChars[k]);
                    ret[k] = Long.parseLong(patchStr.substring(0, index));
                    patchStr = patchStr.substring(index + 1);
                }

                if (patchStr.length() > 0) {
                    ret[specialChars.length] = Long.parseLong(patchStr);
                }
            } catch (Exception e) {
                // Long.parseLong throws on a digit run too large for a long, and the whole result
                // is then discarded.
                ret = null;
            }
        }

        return ret;
    }

    /**
     * 系统升级Version 1 数据
     */
    public static class SystemUpdateInfo {

        /**
         * Defaults remain for any field the parser does not set.
         */
        public int stat = -1;

        public String appName = null;
        public String verName = null;
        public int verCode = -1;
        public String instruction = null;
        public String url = null;

        @Override
        public String toString() {
            StringBuilder mSb = new StringBuilder(60);
            final char mTag = ',';
            mSb.append("[");
            mSb.append("stat:").append(stat).append(mTag);
            mSb.append("appName:").append(appName).append(mTag);
            mSb.append("verName:").append(verName).append(mTag);
            mSb.append("verCode:").append(verCode).append(mTag);
            mSb.append("instruction:").append(instruction).append(mTag);
            mSb.append("url:").append(url).append(mTag);
            mSb.append("]");

            return mSb.toString();
        }
    }

    /**
     * 应用升级的解析数据
     */
    public static class AppUpdateInfo {

        /**
         * Stays -1 when the response text is not valid JSON; after a full parse it holds 210, 200
         * or 300.
         */
        public int stat = -1;

        public String msg = null;

        public String filename = null;
        public int vercode = 0;
        public String vername = null;
        public String durl = null;

        public String patch = null; //Patch的信息

        public int size = -1;
        public String md5 = null;
        public int patchSize = -1;
        public String patchMd5 = null;
        public int level = -1;
        public int originalLevel = -1;  //原始Level
        public String description = null;

        public int patchVersion = -1;
        public PatchProperty patchProperties = null;  //补差包属性

        public boolean needUpdate = false;

        public boolean willShowDialog = false;
        public boolean haveToasted = false;
        public boolean userMode = false;
        public int modeFlag = 0;

        public static class PatchProperty {
            public int newVersionCode;   //新版本号
            public int oldVersionCode;   //旧版本号
            public long patchSize;       //补差包大小
            public long patchMd5Hash;    //补差包MD5的Hash值
            public long oldMd5Hash;      //旧版本MD5 Hash值

            @Override
            public String toString() {
                StringBuilder mSb = new StringBuilder(60);
                mSb.append("[");
                mSb.append("newVersionCode:").append(newVersionCode).append(AppUpdateInfo.tag);
                mSb.append("oldVersionCode:").append(oldVersionCode).append(AppUpdateInfo.tag);
                mSb.append("patchSize:").append(patchSize).append(AppUpdateInfo.tag);
                mSb.append("patchMd5Hash:").append(patchMd5Hash).append(AppUpdateInfo.tag);
                mSb.append("oldMd5Hash:").append(oldMd5Hash).append(AppUpdateInfo.tag);
                mSb.append("]");

                return mSb.toString();
            }
        }

        /**
         * Static, so this separator is shared by every AppUpdateInfo and PatchProperty toString;
         * the String constructor changes it for all instances.
         */
        private static String tag = ", ";

        public AppUpdateInfo(int state) {
            stat = state;
        }

        /**
         * Sets only the shared separator; all data fields keep their defaults.
         */
        public AppUpdateInfo(String t) {
            tag = t;
        }

        public AppUpdateInfo() {

        }

        @Override
        public String toString() {
            // patchProperties is appended through its own toString, or as "null" when no patch was
            // parsed.
            StringBuilder mSb = new StringBuilder(200);
            mSb.append("[");
            mSb.append("stat:").append(stat).append(tag);
            mSb.append("msg:").append(msg).append(tag);
            mSb.append("filename:").append(filename).append(tag);
            mSb.append("vercode:").append(vercode).append(tag);
            mSb.append("vername:").append(vername).append(tag);
            mSb.append("durl:").append(durl).append(tag);
            mSb.append("patch:").append(patch).append(tag); //补丁字符串
            mSb.append("patchProperties:").append(patchProperties).append(tag); //补丁数据结构
            mSb.append("size:").append(size).append(tag);
            mSb.append("md5:").append(md5).append(tag);
            mSb.append("patchSize:").append(patchSize).append(tag);
            mSb.append("patchMd5:").append(patchMd5).append(tag);
            mSb.append("level:").append(level).append(tag);
            mSb.append("description:").append(description).append(tag);
            mSb.append("]");

            return mSb.toString();
        }
    }
}
