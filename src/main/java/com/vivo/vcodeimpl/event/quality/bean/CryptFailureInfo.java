/*
 * Holds one counter, written to JSON as "fe". onIncrease raises it by the given amount for code 0;
 * every other code returns false and leaves it unchanged.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * 加解密统计
 *
 */
@Keep
public class CryptFailureInfo implements IIncrementation {
    @JSONField(name = "fe")
    public long mFailEnc;

    @JSONField(deserialize = false, serialize = false)
    @Override
    public boolean onIncrease(int code, long duration) {
        // Code 0 is the only valid code here, unlike the eight codes that ConfigFailureInfo
        // accepts.
        switch (code) {
            case 0:
                mFailEnc += duration;
                break;
            default:
                // 非有效码
                return false;
        }
        return true;
    }

    public long getFailEnc() {
        return mFailEnc;
    }

    public void setFailEnc(long failEnc) {
        mFailEnc = failEnc;
    }

}
