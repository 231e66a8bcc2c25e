package app.identifier;

import android.content.Context;

/**
 * Provider that reports nothing: every getter returns "", and init and isSupported both return
 * false, so callers can use it where no identifier source is available.
 */
public class NoOpIdProvider implements DeviceIdProvider {
    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public String getAAID() {
        return "";
    }

    @Override
    public String getGUID() {
        return "";
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getVAID() {
        return "";
    }

    @Override
    public boolean init(Context context) {
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
