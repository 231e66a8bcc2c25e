/*
 * Keeps one object of type T in memory and mirrors it as JSON in a single file. read reloads from
 * the file when the file exists and otherwise returns the in-memory copy. write saves to the file
 * first and updates memory only if that succeeds. clear deletes the file but leaves the in-memory
 * object in place.
 */
package com.vivo.vcodecommon.cache;

import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;

/**
 * 保存类的本地缓存
 *
 */
public class CacheImpl<T> implements ICache<T> {
    public static final String TAG = RuleUtil.genTag(CacheImpl.class);

    public final Class<T> mClass;
    public final String mTag;
    public final File mSaveFile;
    /**
     * Starts as a default instance; it stays null if the save file is null or construction fails,
     * and read then returns null until a load or write succeeds.
     */
    public T mSerializedData;

    /**
     * @param clazz 类
     * @param saveFile 文件路径
     */
    public CacheImpl(Class<T> clazz, File saveFile) {
        mClass = clazz;
        mTag = RuleUtil.genTag(clazz);
        mSaveFile = saveFile;
        if (mSaveFile == null) {
            LogUtil.e(TAG, "CacheImpl invalid params");
            return;
        }
        try {
            // newInstance needs an accessible no-argument constructor; any failure is only logged.
            mSerializedData = clazz.newInstance();
        } catch (Exception e) {
            LogUtil.e(mTag, "Error:", e);
        }
    }

    /**
     * 清除缓存
     */
    @Override
    public void clear() {
        if (mSaveFile != null && mSaveFile.exists()) {
            try {
                if (!mSaveFile.delete()) {
                    LogUtil.e(mTag, "delete error:" + mSaveFile.getAbsolutePath());
                }
            } catch (Exception e) {
                LogUtil.e(mTag, "delete error:" + mSaveFile.getAbsolutePath(), e);
            }
        }
    }

    /**
     * 读取缓存
     *
     * @return 读取的对象
     */
    @Override
    public T read() {
        if (mSaveFile != null && mSaveFile.exists()) {
            String content = FileUtil.readFile(mSaveFile);
            if (content != null) {
                try {
                    mSerializedData = FastJsonUtils.parseObject(content, mClass);
                } catch (Throwable throwable) {
                    // A file that cannot be parsed is deleted, so later reads fall back to the
                    // last in-memory value instead of failing on it again.
                    clear();
                    LogUtil.e(mTag, StringUtil.concat("parse ", mSaveFile.getAbsolutePath(),
                            " content error:", content));
                }

            } else {
                LogUtil.e(mTag, "read content is null: " + mSaveFile.getAbsolutePath());
            }
        }

        // Returned even when the file is missing or unreadable, so the caller gets the last
        // successful load, the last successful write or the default.
        return mSerializedData;
    }

    /**
     * 写入缓存
     *
     * @param serializedData 需要写入的对象
     */
    @Override
    public void write(T serializedData) {
        if (mSaveFile != null && serializedData != null) {
            String content = FastJsonUtils.toJsonString(serializedData);
            if (FileUtil.writeFile(mSaveFile, content)) {
                // 仅当文件写入成功才会更新内存中的数据缓存
                mSerializedData = serializedData;
            } else {
                LogUtil.e(mTag, "write error: " + mSaveFile.getAbsolutePath());
            }
        }
    }
}
