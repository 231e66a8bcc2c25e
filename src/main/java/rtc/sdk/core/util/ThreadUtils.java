package rtc.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands callbacks to the main thread, where the app's listeners run.
 */
public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
