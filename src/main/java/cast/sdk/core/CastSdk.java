package cast.sdk.core;

import android.app.Application;

import app.util2.ContextHolder;
import app.util2.ThreadUtil;

/**
 * Entry of the cast SDK pieces: hands them the Application and starts their threads.
 */
public final class CastSdk {
    private CastSdk() {
    }

    public static void init(Application application) {
        ContextHolder.setApplication(application);
        ThreadUtil.init();
    }
}
