/*
 * Holds the app's key-value storage: MMKV for values and Gson for JSON, each created lazily on
 * first use, plus typed accessors for the agreed privacy version.
 */
package app.util;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.vivo.remoteplugin.MainApplication;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PrefsStore {
    public static final PrefsStore INSTANCE = new PrefsStore();
    private static final Lazy<Gson> gsonLazy = LazyKt.lazy(GsonProvider.INSTANCE);
    private static final Lazy<MMKV> mmkvLazy = LazyKt.lazy(MmkvProvider.INSTANCE);

    private PrefsStore() {
    }

    static {
        kotlin.collections.CollectionsKt.listOf(new Integer[]{Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2)});
        LazyKt.lazy(RecentContactsProvider.INSTANCE);
        LazyKt.lazy(RefuseContactsProvider.INSTANCE);
        // Class initialization finishes this block before any caller can reach getMmkv, so MMKV is
        // initialized with the application before the default instance is created. The application
        // must therefore exist when the class first loads.
        MMKV.initialize(MainApplication.Companion.getApp());
    }

    public final Gson getGson() {
        return (Gson) gsonLazy.getValue();
    }

    public final MMKV getMmkv() {
        return (MMKV) mmkvLazy.getValue();
    }

    public final int getAgreedVersion() {
        // A missing key reads as MMKV's default of 0.
        return getMmkv().decodeInt("privacy_statement_agreed_version");
    }

    public final boolean setAgreedVersion(int i) {
        // Returns MMKV's success flag for the write.
        return getMmkv().encode("privacy_statement_agreed_version", i);
    }
}
