/*
 * Holds the settings that decide whether to guide the user to a VFun card page, and rewrites the
 * guide URL each time it is read. shouldGuideVFun is true only when the feature is supported,
 * isVFunCard is false and the rewritten URL is not empty.
 */
package com.vivo.upgradelibrary.upmode;

import android.text.TextUtils;

import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;

public final class UpgradeVFunConfigure {
    private static final String TAG = "UpgradeVFunConfigure";

    private boolean mIsSupportVFunCardFeature = false;
    private boolean mIsVFunCard = false;
    private String mVFunGuideUrl;

    private boolean mIsDefaultGuideToVivoBrowser;

    public boolean isSupportVFunCardFeature() {
        return mIsSupportVFunCardFeature;
    }

    public void setIsSupportVFunCardFeature(boolean flag) {
        mIsSupportVFunCardFeature = flag;
    }

    public boolean isVFunCard() {
        return mIsVFunCard;
    }

    public void setIsVFunCard(boolean flag) {
        mIsVFunCard = flag;
    }

    public String getVFunGuideUrl() {
        return reHandleUrl(mVFunGuideUrl);
    }

    public void setVFunGuideUrl(String url, boolean isDefaultGuideToVivoBrowser) {
        mVFunGuideUrl = url;
        mIsDefaultGuideToVivoBrowser = isDefaultGuideToVivoBrowser;
    }

    public boolean isDefaultGuideToVivoBrowser() {
        return mIsDefaultGuideToVivoBrowser;
    }

    public boolean shouldGuideVFun() {
        return isSupportVFunCardFeature() && !isVFunCard() && !TextUtils.isEmpty(getVFunGuideUrl());
    }

    private static final String FROM_VALUE = "appupgrade";
    private static final String PARAM_FROM = "from";
    private static final String PARAM_SOURCE = "source";

    /**
     * Null or empty URLs are returned unchanged. Otherwise from is set to appupgrade and, only
     * when UpgrageModleHelper has a context, source is set to the package name.
     */
    private String reHandleUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            LogPrinter.print(TAG, "vfun guide origin url: " + url);

            url = replaceOrAddParam(url, PARAM_FROM, FROM_VALUE);

            if (UpgrageModleHelper.getContext() != null) {
                url = replaceOrAddParam(url, PARAM_SOURCE, UpgrageModleHelper.getContext().getPackageName());
            }

            LogPrinter.print(TAG, "vfun guide final url: " + url);
        }
        return url;
    }

    //替换已有参数的值，否则在#片段之前追加该参数
    private static String replaceOrAddParam(String url, String name, String value) {
        // An existing parameter has its first value replaced up to the next & or #, so
        // page?from=x&b=2 becomes page?from=appupgrade&b=2. Otherwise the pair goes before any
        // fragment: page#top becomes page?&from=appupgrade#top, and page?a=1 becomes
        // page?a=1&from=appupgrade.
        if (url.matches(".*[?&]" + name + "=.*")) {
            url = url.replaceFirst("([?&])" + name + "=" + "[^&#]*", "$1" + name + "=" + value);
        } else {
            int indexOfSharp = url.indexOf("#");
            String targetUrl = url;
            String filteredPart = "";
            // A # at index 0 is not split off, so the whole string is treated as the part before
            // the fragment.
            if (indexOfSharp > 0) {
                targetUrl = url.substring(0, indexOfSharp);
                filteredPart = url.substring(indexOfSharp);
            }
            StringBuilder sb = new StringBuilder(targetUrl);
            if (targetUrl.contains("?")) {
                sb.append("&" + name + "=" + value);
            } else {
                sb.append("?" + "&" + name + "=" + value);
            }
            if (!TextUtils.isEmpty(filteredPart)) {
                sb.append(filteredPart);
            }
            url = sb.toString();
        }

        return url;
    }

}
