/*
 * Contract for device identifier sources: call init with a Context first, then query isSupported
 * and the ID getters.
 */
package app.identifier;

import android.content.Context;

public interface DeviceIdProvider {
    String getUDID();

    String getAAID();

    String getGUID();

    String getOAID();

    String getVAID();

    boolean init(Context context);

    boolean isSupported();
}
