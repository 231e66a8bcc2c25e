/*
 * Holds per-cause counters of failed or skipped uploads, serialized under short JSON keys. A
 * counter is either overwritten through its setter or raised through onIncrease, which maps a
 * numeric category index to one field and adds the given amount. The getters read the same public
 * fields that the JSON mapping uses.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * 上报失败信息
 *
 * @noinspection FieldCanBeLocal*/
@Keep
public class UploadFailureInfo implements IIncrementation {
    /**
     * 认证不通过上传失败次数
     **/
    @JSONField(name = "af")
    public long mAuthenticationFail;
    /**
     * 压缩失败上传失败次数
     **/
    @JSONField(name = "cm")
    public long mCompress;
    /**
     * 加密失败上传失败次数
     **/
    @JSONField(name = "ct")
    public long mCrypto;
    /**
     * 网络连接异常上传失败次数
     **/
    @JSONField(name = "ne")
    public long mNetErr;
    /**
     * 网络不匹配上传失败次数
     **/
    @JSONField(name = "nnm")
    public long mNetNotMatch;
    /**
     * 未执行上传次数
     **/
    @JSONField(name = "n")
    public long mNotUploaded;
    /**
     * 其他原因上传失败次数
     **/
    @JSONField(name = "u")
    public long mOthers;
    /**
     * 参数不合法上传失败次数
     **/
    @JSONField(name = "pi")
    public long mParamsIllegal;

    /**
     * 超出上报限制上传失败次数
     **/
    @JSONField(name = "rl")
    public long mRateLimit;

    public long getAuthenticationFail() {
        return mAuthenticationFail;
    }

    public long getCompress() {
        return mCompress;
    }

    public long getCrypto() {
        return mCrypto;
    }

    public long getNetErr() {
        return mNetErr;
    }

    public long getNetNotMatch() {
        return mNetNotMatch;
    }

    public long getNotUploaded() {
        return mNotUploaded;
    }

    public long getOthers() {
        return mOthers;
    }

    public long getParamsIllegal() {
        return mParamsIllegal;
    }

    public long getRateLimit() {
        return mRateLimit;
    }

    /**
     * The JSONField flags stop the serializer from treating onIncrease as a JSON property.
     */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean onIncrease(int which, long value) {
        // The index-to-field mapping is fixed here: 0 not uploaded, 1 network error, 2 network
        // mismatch, 3 authentication, 4 rate limit, 5 others, 6 compress, 7 crypto, 8 illegal
        // params. Reordering the cases changes which counter each caller's index raises. Example:
        // onIncrease(4, 2) with mRateLimit at 3 leaves it at 5 and returns true.
        switch (which) {
            case 0:
                // The value is added as given with no range check, so a negative value lowers the
                // counter.
                mNotUploaded = mNotUploaded + value;
                break;
            case 1:
                mNetErr = mNetErr + value;
                break;
            case 2:
                mNetNotMatch = mNetNotMatch + value;
                break;
            case 3:
                mAuthenticationFail = mAuthenticationFail + value;
                break;
            case 4:
                mRateLimit = mRateLimit + value;
                break;
            case 5:
                mOthers = mOthers + value;
                break;
            case 6:
                mCompress = mCompress + value;
                break;
            case 7:
                mCrypto = mCrypto + value;
                break;
            case 8:
                mParamsIllegal = mParamsIllegal + value;
                break;
            default:
                // An index outside 0..8 changes no counter and reports false to the caller.
                return false;
        }
        return true;
    }

    public void setAuthenticationFail(long authenticationFail) {
        mAuthenticationFail = authenticationFail;
    }

    public void setCompress(long compress) {
        mCompress = compress;
    }

    public void setCrypto(long crypto) {
        mCrypto = crypto;
    }

    public void setNetErr(long netErr) {
        mNetErr = netErr;
    }

    public void setNetNotMatch(long netNotMatch) {
        mNetNotMatch = netNotMatch;
    }

    public void setNotUploaded(long notUploaded) {
        mNotUploaded = notUploaded;
    }

    public void setOthers(long others) {
        mOthers = others;
    }

    public void setParamsIllegal(long paramsIllegal) {
        mParamsIllegal = paramsIllegal;
    }

    public void setRateLimit(long rateLimit) {
        mRateLimit = rateLimit;
    }
}
