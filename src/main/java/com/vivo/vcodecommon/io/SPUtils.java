/*
 * Wraps SharedPreferences reads and writes with null guards, and migrates a legacy preferences
 * file into an MMKV store that is passed in typed as SharedPreferences. moveSPData and sync cast
 * that store to MMKV, so callers must pass an MMKV instance whenever
 * SystemUtil.isMemoryOptimization is true.
 */
package com.vivo.vcodecommon.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.util.ContextProvider;
import com.vivo.vcodeimpl.prefs.PrefsStore;

import java.util.Map;

public class SPUtils {

    /**
     * Stores the value asynchronously through apply, choosing the typed put by runtime class; a
     * null sp, key or value is silently ignored, and any other type, such as Double, throws
     * IllegalArgumentException.
     */
    public static void apply(SharedPreferences sp, String key, Object value) {
        if (sp == null || key == null || value == null) {
            return;
        }
        if (value instanceof Integer) {
            sp.edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Long) {
            sp.edit().putLong(key, (Long) value).apply();
        } else if (value instanceof String) {
            sp.edit().putString(key, (String) value).apply();
        } else if (value instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Float) {
            sp.edit().putFloat(key, (Float) value).apply();
        } else {
            throw new IllegalArgumentException("Unknown type! value = " + value);
        }
    }

    public static boolean clearAll(SharedPreferences sp) {
        if (sp == null) {
            return false;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        // The result of commit is discarded, so true means only that sp was non-null, not that the
        // clear was saved.
        editor.commit();
        return true;
    }

    /**
     * Same dispatch as apply, but writes synchronously through commit on the calling thread and
     * ignores its success result.
     */
    public static void commit(SharedPreferences sp, String key, Object value) {
        if (sp == null || key == null || value == null) {
            return;
        }
        if (value instanceof Integer) {
            sp.edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Long) {
            sp.edit().putLong(key, (Long) value).commit();
        } else if (value instanceof String) {
            sp.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Float) {
            sp.edit().putFloat(key, (Float) value).commit();
        } else {
            throw new IllegalArgumentException("Unknown type! value = " + value);
        }
    }

    /**
     * Getters return defValue when sp is null; a stored value of another type makes the
     * SharedPreferences getter throw ClassCastException.
     */
    public static boolean getBoolean(SharedPreferences sp, String key, boolean defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getBoolean(key, defValue);
    }

    public static int getInt(SharedPreferences sp, String key, int defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getInt(key, defValue);
    }

    public static long getLong(SharedPreferences sp, String key, long defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getLong(key, defValue);
    }

    public static String getString(SharedPreferences sp, String key, String defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getString(key, defValue);
    }

    /**
     * 将SharedPreferences中的数据迁移到MMKV
     *
     * @param spName   重量级映射文件名字
     * @param moveFlag 更新标志名字
     */
    public static void moveSPData(Context context, SharedPreferences tempSharedPreferences,
                                  String spName, String moveFlag) {
        // 内存优化前的sdk不需要迁移数据
        if(SystemUtil.isMemoryOptimization(context) && PrefsStore.SdkVersionPrefs.getSdkVersion() >= 2438 ){

            // Reached only when memory optimization is on and the stored SDK version is at least
            // 2438; the current version code is then recorded before the flag check, on every call
            // that meets those conditions.
            PrefsStore.SdkVersionPrefs.setSdkVersion(ContextProvider.getVersionCode());
            // 尚未迁移过才进行迁移
            if (!SPUtils.getBoolean(tempSharedPreferences, moveFlag, false)) {
                long time = System.currentTimeMillis();
                SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
                Map<String, ?> map = sharedPreferences.getAll();
                // An empty legacy file returns without setting moveFlag, so the migration is
                // attempted again on later calls.
                if (map == null || map.size() == 0) {
                    return;
                }
                LogUtil.i("_V_VCodeSp", " move sp ");
                if (TestUtil.isInnerTestMode()) {
                    LogUtil.d("_V_VCodeSp", spName + " update " + moveFlag);
                }
                // Throws ClassCastException unless tempSharedPreferences is an MMKV instance.
                MMKV mmkv = (MMKV) tempSharedPreferences;
                mmkv.importFromSharedPreferences(sharedPreferences);
                // Clearing after the import keeps the legacy keys from being imported again; the
                // clear itself is applied asynchronously.
                sharedPreferences.edit().clear().apply();
                // 迁移结束之后保存一个标志，下次不需要再迁移
                mmkv.encode(moveFlag, true);
                if (TestUtil.isInnerTestMode()) {
                    LogUtil.d("_V_VCodeSp", " move time is " + (System.currentTimeMillis() - time));
                }
            }
        }
    }


    /**
     * Removal is applied asynchronously; a null sp or key does nothing.
     */
    public static void removeKey(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences == null || key == null) {
            return;
        }
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * 内存优化后需要进行sync步骤
     *
     * @param context   上下文
     * @param tmpPrefs 重量级映射文件对象
     */
    public static void sync(Context context, SharedPreferences tmpPrefs) {
        // Casts to MMKV only when memory optimization is on, so a plain SharedPreferences is
        // accepted when it is off.
        if (SystemUtil.isMemoryOptimization(context)) {
            ((MMKV) tmpPrefs).sync();
        }
    }
}
