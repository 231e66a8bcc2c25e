/*
 * Returns MMKV's default instance for PrefsStore's lazy field; PrefsStore's static initializer
 * calls MMKV.initialize before this can run.
 */
package app.util;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MmkvProvider extends Lambda<MMKV> implements Function0<MMKV> {
    public static final MmkvProvider INSTANCE = new MmkvProvider();

    public MmkvProvider() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.defaultMMKV();
    }
}
