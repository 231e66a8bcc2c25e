package start.older;

import start.StartApp;

/** The start of the older version: its Application comes from robolectric.properties beside this class. */
public class StartOlderApp extends StartApp {
    @Override
    protected String launcher() {
        return "com.vivo.remoteassistance.MainActivity";
    }
}
