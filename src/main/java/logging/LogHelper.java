package logging;

import android.util.Log;

/**
 * Logger of the account SDK's signer.
 */
public class LogHelper {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
