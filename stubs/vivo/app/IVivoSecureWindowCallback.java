/*
 * Stand-in for the OEM ROM's secure-window callback (an AIDL interface only the maker's devices have).
 * The device never calls it here; Stub is a plain local Binder.
 */
package vivo.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVivoSecureWindowCallback extends IInterface {
    void notifyPwdMode(boolean bIsPwdModel) throws RemoteException;

    void notifySecureWindow(boolean secure) throws RemoteException;

    abstract class Stub extends Binder implements IVivoSecureWindowCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
