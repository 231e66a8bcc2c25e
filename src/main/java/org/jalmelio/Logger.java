package org.jalmelio;

import android.util.Log;

/** The logger LoggerFactory hands out: error lines to logcat. */
public class Logger {
    public void error(String msg, Throwable t) {
        Log.e("nat", msg, t);
    }
}
