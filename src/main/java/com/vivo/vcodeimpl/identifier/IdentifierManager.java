/*
 * Resolves device identifiers through one singleton that picks a provider once in init and caches
 * each value. init loads the last stored VAID, OAID, AAID and GUID from PrefsStore and then builds
 * the provider. Each getter asks the provider for a fresh value. A non-empty value replaces the
 * cache and is written back to prefs only when it changed; otherwise the cached value is returned.
 * GAID comes either from a custom provider or from a static AdInfo cache that is refetched at most
 * hourly, with a back-off after repeated failures.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.prefs.PrefsStore;

import java.util.concurrent.atomic.AtomicInteger;

public class IdentifierManager {

    public String mVaid = "";
    public String mOaid = "";
    public String mAaid = "";
    public String mGuid = "";
    public Context mContext;
    public IIdentifier mIdentifier;

    public static final String TAG = RuleUtil.genTag(IdentifierManager.class);

    /**
     * These fields throttle GAID fetches. A fetch is tried only when more than one hour has passed
     * since sLastTime, which is set on success or after three failures. The state is static and
     * shared through the single instance.
     */
    public static final long GET_GAID_INTERVAL = 60 * 60 * 1000L;
    public static final int GET_GAID_FAIL_COUNT = 3;
    public static long sLastTime = 0;
    public static AdInfo sAdInfo;
    public static AtomicInteger getGaidFailCount = new AtomicInteger(0);

    /**
     * Counts one failed fetch. The first and second failures leave sLastTime untouched, so the
     * next call may retry at once. The third stamps sLastTime and resets the count, which blocks
     * fetching for the next hour.
     */
    private void getGaidFail() {
        if (getGaidFailCount.incrementAndGet() >= GET_GAID_FAIL_COUNT) {
            sLastTime = System.currentTimeMillis();
            getGaidFailCount.set(0);
        }
    }

    public static class Holder {
        public static final IdentifierManager INSTANCE = new IdentifierManager();
    }

    public static IdentifierManager getInstance() {
        return Holder.INSTANCE;
    }

    private IdentifierManager() {
    }

    public static boolean isBunIdentifier() {
        try {
            Class<?> aClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            return aClass != null;
        } catch (Exception e) {
            LogUtil.e(TAG, "JLibrary class not found");
            return false;
        }
    }

    public void init(Context context) {
        mContext = context;
        // The context is refreshed on every call, but the provider is built only once. If
        // setCustomIdentifier ran first, this returns before the cached values are read from
        // prefs.
        if (mIdentifier != null) {
            return;
        }

        mVaid = PrefsStore.CommonParamsPrefs.getVaid();
        mOaid = PrefsStore.CommonParamsPrefs.getOaid();
        mAaid = PrefsStore.CommonParamsPrefs.getAaid();
        mGuid = PrefsStore.CommonParamsPrefs.getGuid();
        //msa只支持非海外场景使用
        if (!isBunIdentifier() || SystemUtil.isOversea()
                || SystemUtil.isDefaultVivoIdentifier()) {
            // This provider is used when the helper class cannot be loaded, when running oversea,
            // or when the default-identifier switch is on.
            mIdentifier = new VivoIdentifierImpl();
        } else {
            mIdentifier = new MsaIdentifierImpl();
        }
        mIdentifier.init(context);
    }

    /**
     * Returns null when there is no provider, when the value is stopped for this tag, or when
     * running oversea. Otherwise a null or empty provider value leaves the cached VAID as the
     * answer. getOAID and getAAID follow the same steps.
     */
    public String getVAID(String tag) {
        if (mIdentifier == null || SystemUtil.isStopVaid(tag) || SystemUtil.isOversea()) {
            return null;
        }
        String vaid = mIdentifier.getVAID();
        if (vaid != null && !TextUtils.isEmpty(vaid)) {
            if (!mVaid.equals(vaid)) {
                mVaid = vaid;
                PrefsStore.CommonParamsPrefs.setVaid(vaid);
            }
        }
        return mVaid;
    }

    public String getOAID(String tag) {
        if (mIdentifier == null || SystemUtil.isStopOaid(tag) || SystemUtil.isOversea()) {
            return null;
        }
        String oaid = mIdentifier.getOAID();
        if (oaid != null && !TextUtils.isEmpty(oaid)) {
            if (!mOaid.equals(oaid)) {
                mOaid = oaid;
                PrefsStore.CommonParamsPrefs.setOaid(oaid);
            }
        }
        return mOaid;
    }

    public String getAAID(String tag) {
        if (mIdentifier == null || SystemUtil.isStopAaid(tag) || SystemUtil.isOversea()) {
            return null;
        }
        String aaid = mIdentifier.getAAID();
        if (aaid != null && !TextUtils.isEmpty(aaid)) {
            if (!mAaid.equals(aaid)) {
                mAaid = aaid;
                PrefsStore.CommonParamsPrefs.setAaid(aaid);
            }
        }
        return mAaid;
    }

    public String getGUID(String tag) {
        // Unlike the other three, GUID is served only when running oversea.
        if (mIdentifier == null || !SystemUtil.isOversea() || SystemUtil.isStopGuid(tag)) {
            return null;
        }
        String guid = mIdentifier.getGUID();
        if (guid != null && !TextUtils.isEmpty(guid)) {
            if (!mGuid.equals(guid)) {
                mGuid = guid;
                PrefsStore.CommonParamsPrefs.setGuid(guid);
            }
        }
        return mGuid;
    }

    public AdInfo getAdInfo() {
        // Math.abs also lets a fetch through if the wall clock moved back by more than an hour. On
        // no result or an exception, the previous sAdInfo is still returned, and it may be null.
        if (Math.abs(System.currentTimeMillis() - sLastTime) > GET_GAID_INTERVAL) {
            try {
                AdInfo advertisingIdInfo = AdvertisingIdManager.getAdvertisingIdInfo(mContext);
                if (advertisingIdInfo != null) {
                    sAdInfo = advertisingIdInfo;
                    sLastTime = System.currentTimeMillis();
                } else {
                    getGaidFail();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "get gaid error! " + e);
                getGaidFail();
            }
        }
        return sAdInfo;
    }

    public String getGaid(String tag) {
        String gaid = null;
        if (SystemUtil.isOversea() && !SystemUtil.isStopAndrInfo(tag)) {
            // A custom provider supplies the GAID directly and bypasses the hourly cache.
            if (mIdentifier != null && mIdentifier instanceof CustomIdentifierImpl) {
                gaid = ((CustomIdentifierImpl) mIdentifier).getGaid();
            } else {
                AdInfo adInfo = IdentifierManager.getInstance().getAdInfo();
                if (adInfo != null) {
                    gaid = adInfo.getGaid();
                }
            }
        }
        return gaid;
    }

    /**
     * Replaces any provider, including one chosen by init, without calling its init. Later getters
     * read the values given here.
     */
    public void setCustomIdentifier(boolean isSupport, String vaid, String oaid, String aaid, String guid, String gaid) {
        mIdentifier = new CustomIdentifierImpl();
        mIdentifier.setSupport(isSupport);
        mIdentifier.setVAID(vaid);
        mIdentifier.setOAID(oaid);
        mIdentifier.setAAID(aaid);
        mIdentifier.setGUID(guid);
        mIdentifier.setGaid(gaid);
    }
}
