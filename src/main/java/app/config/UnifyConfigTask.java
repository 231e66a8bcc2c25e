/*
 * Looks up a version number for a given app id and optional source app id in a JSON document
 * served by a system content provider, with a 5-second budget. doWork runs requestVersion, which
 * calls queryConfigContent to fetch the stored blob and then getVersionFromJson to pick the
 * matching entry. The provider authority is chosen from the platform API level and the installed
 * version code of a helper package. Failures while querying or parsing are caught and logged, and
 * they yield an empty string or 0 rather than an exception.
 */
package app.config;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.handler.TimedCallable;
import app.log.Logger;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>读取统一下发的配置参数</p>
 *
 */
public final class UnifyConfigTask extends TimedCallable<Long> {

    /**
     * Must be a decimal integer string, because getVersionFromJson reparses it with
     * Integer.parseInt. So "0123" is matched as "123", and a non-numeric value makes the lookup
     * return 0.
     */
    public String appId;
    public String sourceAppId;
    public Context context;

    public UnifyConfigTask(Context context, String appId, String sourceAppId) {
        super("v-unify-config");
        this.context = context;
        this.appId = appId;
        this.sourceAppId = sourceAppId;
    }

    /**
     * Scans the "versions" array for entries whose trimmed "id" equals appId, and returns the "v"
     * of the first one whose "s" equals the normalized source id. When a source id is set but no
     * entry matches it exactly, the last same-id entry without "s" is returned instead. For
     * example, with appId "12", sourceAppId "7" and entries {id:12,v:3},{id:12,s:7,v:5}, the first
     * sets the fallback to 3 and the second returns 5.
     */
    public final long getVersionFromJson(final String json) {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }

        long fallbackVersion = 0;
        try {
            if (TextUtils.isEmpty(appId)) {
                return 0;
            }
            String appIdToString = String.valueOf(Integer.parseInt(appId));
            String sourceAppIdToString = "";
            // A source id equal to appId counts as no source, so only entries lacking "s" can
            // match, and no fallback is ever recorded.
            if (!TextUtils.isEmpty(sourceAppId) && !sourceAppId.equals(appId)) {
                sourceAppIdToString = String.valueOf(Integer.parseInt(sourceAppId));
            }
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.has("versions")) {
                return 0;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("versions");
            if (jsonArray == null) {
                if (Logger.DEBUG) {
                    Logger.d("UnifyConfig", "no have versions key of json!");
                }
                return 0;
            }
            int jsonArrayLength = jsonArray.length();

            for (int i = 0; i < jsonArrayLength; i++) {
                // getJSONObject throws if an element is not an object; the catch then returns
                // whatever fallback was found before it.
                JSONObject tmpJsonObject = jsonArray.getJSONObject(i);
                String jsonId = "";
                if (tmpJsonObject.has("id")) {
                    jsonId = tmpJsonObject.optString("id", "").trim();
                }
                String jsonSourceAppId = "";
                if (tmpJsonObject.has("s")) {
                    jsonSourceAppId = tmpJsonObject.optString("s", "").trim();
                }

                long version = 0;
                if (tmpJsonObject.has("v")) {
                    version = tmpJsonObject.optLong("v", 0);
                }
                if (appIdToString.equals(jsonId)) {
                    if (sourceAppIdToString.equals(jsonSourceAppId)) {
                        return version;
                    } else if (!TextUtils.isEmpty(sourceAppIdToString) && TextUtils.isEmpty(jsonSourceAppId)) {
                        // 条目未指定来源时，作为备选版本
                        fallbackVersion = version;
                    }
                }
            }
            return fallbackVersion;
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.e("UnifyConfig", "find() exception!", e);
            }
        }
        // Reached only through the catch, and returns the fallback collected before the exception.
        return fallbackVersion;
    }

    @Override
    public Long doWork() {
        return requestVersion();
    }

    @Override
    public long getTimeoutMillis() {
        return TimeUnit.SECONDS.toMillis(5);
    }

    public Long requestVersion() {
        if (Logger.DEBUG) {
            Logger.d("UnifyConfig", "request unify config appId: " + appId
                    + ", sourceAppId: " + sourceAppId);
        }
        String branchList = queryConfigContent();
        return getVersionFromJson(branchList);
    }

    /**
     * Queries the provider with a null projection and selection, and reads column 3 of each row as
     * a blob decoded with the platform default charset. Each row overwrites fileContent, so the
     * last non-null blob wins; no rows or any error leaves "".
     */
    public final String queryConfigContent() {
        Cursor cursor = null;

        String fileContent = "";
        String fileName = "vivodata";
        String fileVersion = "1";
        String type = "100";

        String selection = "id_vivodata";
        // These are passed as selectionArgs while the selection itself is null, so the provider
        // reads them by position: file name, file version, type, then a key string.
        String[] selectionArgs = new String[]{fileName, fileVersion, type, selection};
        String sortOrder = null;

        ContentResolver resolver = null;
        ContentProviderClient client = null;
        Uri uri = null;
        try {
            uri = Uri.parse(getProviderUri());
        } catch (Throwable e) {
            if (Logger.DEBUG) {
                Logger.w("UnifyConfig", "unify config Uri.parse() exception", e);
            }
        }
        if (uri != null) {
            try {
                // acquireUnstableContentProviderClient exists from API 16, and the plain resolver
                // is used below that. With an unstable client, a crash of the provider process
                // surfaces as an exception on the query instead of taking this process down.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                } else {
                    resolver = context.getContentResolver();
                }
            } catch (Throwable e) {
                if (Logger.DEBUG) {
                    Logger.w("UnifyConfig", "unify config acquireUnstableContentProviderClient() exception", e);
                }
            }
        }
        try {
            // If acquiring the client failed on API 16 or higher, resolver is still null here, so
            // nothing is queried and "" is returned.
            if (client != null) {
                cursor = client.query(uri, null, null, selectionArgs, sortOrder);
            } else {
                if (resolver != null) {
                    cursor = resolver.query(uri, null, null, selectionArgs, sortOrder);
                } else {
                    if (Logger.DEBUG) {
                        Logger.w("UnifyConfig", "getContentResolver() failed!!");
                    }
                }
            }
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // id, targetIdentifier, fileVersion, data
                    byte[] data = cursor.getBlob(3);
                    if (data != null) {
                        fileContent = new String(data);
                    }
                    if (Logger.DEBUG) {
                        Logger.d("UnifyConfig", "id: " + cursor.getInt(0)
                                + ", targetIdentifier: " + cursor.getString(1)
                                + ", fileVersion: " + cursor.getString(2));
                        Logger.d("UnifyConfig", "file content: " + fileContent);
                    }
                } while (cursor.moveToNext());
            } else {
                if (Logger.DEBUG) {
                    Logger.d("UnifyConfig", "unify config no data!!");
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.w("UnifyConfig", "unify config request exception", e);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
            if (client != null) {
                try {
                    // ContentProviderClient.close() exists from API 24; release() is used on older
                    // levels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        client.close();
                    } else {
                        client.release();
                    }
                } catch (Throwable ignore) {
                }
            }
        }
        return fileContent;
    }

    public final String getProviderUri() {
        if (useAbeProvider()) {
            return "content://com.vivo.abe.unifiedconfig.provider/configs";
        }
        return "content://com.vivo.daemonservice.unifiedconfigprovider/configs";
    }

    /**
     * The newer authority is used only above API 27 and only when the helper package reports a
     * version code of at least 40700. A missing package gives 0, which selects the older
     * authority.
     */
    public final boolean useAbeProvider() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion <= 27) {
            return false;
        }
        final int abeCode = getAbeVersionCode();
        if (Logger.DEBUG) {
            Logger.d("UnifyConfig", "sdkVersion = " + sdkVersion
                    + ", abeCode = " + abeCode);
        }
        if (abeCode >= 40700) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the package is absent, because NameNotFoundException is caught along with any
     * other Throwable.
     */
    public final int getAbeVersionCode() {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.vivo.abe", 0);
            versionCode = pi.versionCode;
        } catch (Throwable t) {
            if (Logger.DEBUG) {
                Logger.w("UnifyConfig", "packageCode exception", t);
            }
        }
        return versionCode;
    }
}
