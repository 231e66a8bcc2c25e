/*
 * A callback type that is both a system-event binder stub and a MonitorCallback, so monitors can
 * forward events straight to it; its two overrides only delegate to the stub.
 */
package app.monitor.callback;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import vivo.app.vivocast.IVivoSystemEventCallback;

/**
 * 系统事件回调
 */
public abstract class SystemEventCallback extends IVivoSystemEventCallback.Stub implements MonitorCallback {
    @Override
    public IBinder asBinder() {
        return super.asBinder();
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return super.onTransact(code, data, reply, flags);
    }
}
