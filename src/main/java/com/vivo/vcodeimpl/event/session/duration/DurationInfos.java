/*
 * Wraps the session list under the JSON key "durs". getInfoList returns the live list, so its lock
 * does not cover the caller's later changes, which DurationEvent guards with mLock.
 */
package com.vivo.vcodeimpl.event.session.duration;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 使用时长记录列表
 */
@Keep
public class DurationInfos {
    @JSONField(name = "durs")
    public final ArrayList<DurationInfo> mInfoList;

    public DurationInfos() {
        mInfoList = new ArrayList<>();
    }

    public synchronized ArrayList<DurationInfo> getInfoList() {
        return mInfoList;
    }
}
