package app.config2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the SDK keeps its preference files and databases: the application's own storage.
 */
public final class PrefsProvider {
    private PrefsProvider() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return contextFor(context, name).getSharedPreferences(name, mode);
    }

    public static Context contextFor(Context context, String name) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
