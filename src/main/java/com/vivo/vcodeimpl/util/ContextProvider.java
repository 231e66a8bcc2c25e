/*
 * Collects the values the SDK's requests share. Record ids are random UUIDs without hyphens.
 * Version info is read from ModuleIdManager's cached module info and falls back to an empty
 * VersionInfo when the module is not cached. fillRequestParams and fillDtoParams copy the package,
 * versions, device model and OS release (and, for event posts, the identifiers) into the DTOs,
 * while fillEventParams adds the per-event network type and account id.
 */
package com.vivo.vcodeimpl.util;

import android.content.Context;
import android.os.Build;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.RequestConfigDto;
import com.vivo.vcodeimpl.prefs.PrefsStore;

import java.util.UUID;

/**
 * The common values of the SDK's requests: record ids, the SDK and module versions, and the app,
 * device and identifier fields every request and report carries.
 */
public final class ContextProvider {
    /** The SDK version this code is (TrackerConfig.init passes the same number). */
    public static final long SDK_VERSION_CODE = 28003L;
    private static final String TAG = "VCode/ContextProvider";
    private static volatile String sAppKey;
    private static volatile String sChannel;

    private ContextProvider() {
    }

    /**
     * Gives 32 hex characters: the 36-character UUID string with its four hyphens removed.
     */
    public static String createRid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static long getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * Returns the same constant as getSdkVersionCode.
     */
    public static long getVersionCode() {
        return SDK_VERSION_CODE;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    /** The version of the module now, as the JSON kept with its stored events. */
    public static String getVersionInfo(String moduleId) {
        // Uses an empty VersionInfo when the module's info is not in ModuleIdManager's cache.
        ModuleInfo info = ModuleIdManager.getCachedModuleInfo(moduleId);
        VersionInfo versionInfo = info == null ? new VersionInfo()
                : new VersionInfo(info.getVersionCode(), info.getVersionName());
        return FastJsonUtils.toJsonString(versionInfo);
    }

    /** The event's "type" in its config; 1 when it has none. */
    public static int getEventType(String eventId) {
        // The module id is the text before the first '|': for "m1|e2" the config of event "m1|e2"
        // in module "m1" is looked up. A null id, no '|' or a leading '|' (split 0) skips the
        // lookup and gives 1.
        int split = eventId == null ? -1 : eventId.indexOf('|');
        if (split > 0) {
            ModuleConfig.EventConfig config = ConfigManager.getInstance()
                    .getEventConfig(eventId.substring(0, split), eventId);
            if (config != null) {
                // 1 is also passed as parse2Int's fallback for the config's type string.
                return StringUtil.parse2Int(config.getType(), 1);
            }
        }
        return 1;
    }

    public static void fillRequestParams(RequestConfigDto dto, String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        dto.setPkg(context.getPackageName());
        ModuleInfo info = ModuleIdManager.getCachedModuleInfo(moduleId);
        // The app version is null when the module's info is not cached.
        dto.setAppVersion(info == null ? null : info.getVersionCode());
        dto.setSdkVersion(SDK_VERSION_CODE);
        dto.setModel(Build.MODEL);
        dto.setOs(Build.VERSION.RELEASE);
    }

    public static void fillDtoParams(PostEventDataDto dto, String moduleId, VersionInfo versionInfo) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        dto.setModuleId(moduleId);
        dto.setPkg(context.getPackageName());
        // Without a stored version, the current cached module info is used, then an empty
        // VersionInfo if none is cached.
        if (versionInfo == null) {
            ModuleInfo info = ModuleIdManager.getCachedModuleInfo(moduleId);
            versionInfo = info == null ? new VersionInfo()
                    : new VersionInfo(info.getVersionCode(), info.getVersionName());
        }
        dto.setModuleVersionCode(versionInfo.getVersionCode());
        dto.setModuleVersionName(versionInfo.getVersionName());
        dto.setSdkVersion(SDK_VERSION_CODE);
        dto.setModel(Build.MODEL);
        dto.setOs(Build.VERSION.RELEASE);
        // Both identifiers are fetched with this class's TAG as the caller name.
        dto.setVaid(IdentifierManager.getInstance().getVAID(TAG));
        dto.setOaid(IdentifierManager.getInstance().getOAID(TAG));
    }

    public static void fillEventParams(PostEventDataDto.PostEvent event, String moduleId, String eventId) {
        // Sets the current network type and the stored account id.
        event.setNet(NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext()));
        event.setAccountId(PrefsStore.AccountPrefs.getAccountId());
    }
}
