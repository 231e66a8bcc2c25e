/*
 * Stand-in for the OEM ROM's older system-event callback (an AIDL interface only the maker's devices
 * have). The device never calls it here; Stub is a plain local Binder.
 */
package vivo.app.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVivoSystemEventCallback2 extends IInterface {
    void notifyPwdMode(boolean bIsPwdModel) throws RemoteException;

    void notifyDisplayStateChanged(boolean display) throws RemoteException;

    void customAction(Bundle data) throws RemoteException;

    void notifyPowerModeChanged(boolean bIsPowerMode) throws RemoteException;

    void notifyTaskSecure(boolean secure) throws RemoteException;

    abstract class Stub extends Binder implements IVivoSystemEventCallback2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
