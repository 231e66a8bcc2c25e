/* Stand-in for the vendor crash-collector SDK's upgrade-SDK adapter type (not on any registry): one subclass per upgrade-SDK version. */
package com.vivo.ic.crashcollector.upgrade;

import java.lang.reflect.InvocationHandler;

public abstract class UpgradeSdkBase {
    /** The upgrade SDK's configure type handed to its getConfigure factory. */
    public int configureType;

    public abstract void startQuery(InvocationHandler callback);

    public abstract void stopQuery();

    public abstract void notifyDownloadProgress(Object appUpdateInfo);

    public abstract int getIntField(Object info, String fieldName);
}
