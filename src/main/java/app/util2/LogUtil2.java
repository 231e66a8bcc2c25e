/*
 * A thin wrapper over VLog that prefixes every tag with tagPrefix; debug() prints only when
 * debugEnabled is set, while verbose() and error() always print.
 */
package app.util2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import vivo.util.VLog;

public class LogUtil2 {
    public static String tagPrefix = "vcast_-_";
    public static boolean debugEnabled = false;

    public static void debug(@NonNull String tag, String msg) {
        if(debugEnabled){
            VLog.v(tagPrefix+tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        VLog.e(tagPrefix+tag, msg);
    }

    public static void verbose(@NonNull String tag,String msg) {
        VLog.v(tagPrefix+tag, msg);
    }

    public static void errorWithCause(String tag, String msg, Throwable tr){
        // Skips logging when the tag is empty, or when the message is empty and no throwable is
        // given.
        if(TextUtils.isEmpty(tag) || (TextUtils.isEmpty(msg)&& tr==null)){
            return;
        }
        VLog.e(tagPrefix+tag, msg, tr);
    }

    public static void setDebug(boolean enabled){
        debugEnabled = enabled;
        // Passing tagPrefix as the tag doubles the prefix, giving vcast_-_vcast_-_.
        verbose(tagPrefix,"setIsDebug :"+enabled);
    }
}
