/*
 * Forwards system event notifications into a single SystemEventCallback and picks how to subscribe
 * from AbsMonitor's version check. startNew() builds an IVivoSystemEventCallback stub and
 * registers it with the cast manager singleton. On API levels other than 30, startOld() tries a
 * reflective registration of an IVivoSystemEventCallback2 stub. Only if that reports failure does
 * it fall back to a settings observer plus a secure-window callback. On API level 30 it installs a
 * RemoteCallback that feeds customAction. The stop methods undo the registrations whose fields are
 * non-null, and every stub reads the shared callback field when an event arrives.
 */
package app.monitor;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;

import vivo.app.vivocast.VivoCastManager;
import app.compat.model.ReflectBean;
import app.monitor.callback.SystemEventCallback;
import app.util2.ContextHolder;
import app.util2.LogUtil2;
import app.util2.SecureWindowManager;
import remote.callback.RemoteCallback;
import vivo.app.callback.IVivoSystemEventCallback2;

import vivo.app.IVivoSecureWindowCallback;
import vivo.app.vivocast.IVivoSystemEventCallback;

public class SystemEventMonitor<T> extends AbsMonitor<T, SystemEventCallback> {

    /**
     * Set only by startOld() on API levels other than 30; stopOld() unregisters it whether or not
     * the registration succeeded.
     */
    public IVivoSystemEventCallback2.Stub systemCallback;
    /**
     * Created only when the reflective registration of systemCallback fails; otherwise it stays
     * null and stopOld() skips it.
     */
    public ContentObserver alwaysOnObserver;
    /**
     * Created under the same condition as alwaysOnObserver; when it is non-null, stopOld() clears
     * the system's secure-window callback.
     */
    public IVivoSecureWindowCallback.Stub secureWindowStub;
    /**
     * Set only by startOld() on API level 30.
     */
    public RemoteCallback.Stub remoteCallback;

    /**
     * This field has no initializer, so the value stored by setCallback during the super
     * constructor survives subclass field initialization; an explicit null initializer here would
     * wipe it.
     */
    public SystemEventCallback callback;
    /**
     * Set only by startNew(); stopNew() does nothing while it is null.
     */
    public IVivoSystemEventCallback.Stub systemEventStub;

    public SystemEventMonitor(SystemEventCallback callback) {
        super(callback);
    }


    @Override
    public void startNew() {
        // Each override logs (except notifyPwdMode) and passes its arguments unchanged to
        // callback; exceptions thrown by callback are not caught here.
        systemEventStub = new IVivoSystemEventCallback.Stub() {
            @Override
            public void onWakeTimeout(long waketime) throws RemoteException {
                LogUtil2.verbose("SystemEventMonitor", "onWakeTimeout");
                if (callback != null) {
                    callback.onWakeTimeout(waketime);
                }
            }

            @Override
            public void onTransitionEvent(int type, int from, int to, int transition, int reason, Bundle values) throws RemoteException {
                LogUtil2.verbose("SystemEventMonitor", "onTransitionEvent");
                if (callback != null) {
                    callback.onTransitionEvent(type, from, to, transition, reason, values);
                }
            }

            @Override
            public void notifyPwdMode(boolean bIsPwdModel) throws RemoteException {
                if (callback != null) {
                    callback.notifyPwdMode(bIsPwdModel);
                }

            }

            @Override
            public void notifyDisplayStateChanged(boolean display) throws RemoteException {
                LogUtil2.verbose("SystemEventMonitor", "notifyDisplayStateChanged:" + display);
                if (callback != null) {
                    callback.notifyDisplayStateChanged(display);
                }
            }

            @Override
            public void notifySnapshots() throws RemoteException {
                LogUtil2.verbose("SystemEventMonitor", "notifySnapshots");
                if (callback != null) {
                    callback.notifySnapshots();
                }
            }

            @Override
            public void customAction(Bundle data) throws RemoteException {
                LogUtil2.verbose("SystemEventMonitor", "customAction");
                if (callback != null) {
                    callback.customAction(data);
                }
            }

            @Override
            public void notifyPowerModeChanged(boolean bIsPowerMode) throws RemoteException {
                LogUtil2.verbose("SystemEventMonitor", "notifyPowerModeChanged:" + bIsPowerMode);
                if (callback != null) {
                    callback.notifyPowerModeChanged(bIsPowerMode);
                }
            }

            @Override
            public void notifyTaskSecure(boolean secure) throws RemoteException {
                LogUtil2.verbose("SystemEventMonitor", "notifyTaskSecure:" + secure);
                if (callback != null) {
                    callback.notifyTaskSecure(secure);
                }
            }
        };

        // stopNew() later unregisters this same stub instance, so the field must not be replaced
        // between start and stop.
        VivoCastManager.getInstance().registerVivoSystemEventCallback(systemEventStub);
        LogUtil2.verbose("SystemEventMonitor", "start new registerVivoSystemEventCallback");

    }

    @Override
    public void startOld() {
        // API level 30 uses only the RemoteCallback branch below; every other level goes through
        // the reflective registration.
        if (Build.VERSION.SDK_INT != 30) {
            systemCallback = new IVivoSystemEventCallback2.Stub() {
                @Override
                public void notifyPwdMode(boolean bIsPwdModel) throws RemoteException {
                    if (callback != null) {
                        callback.notifyPwdMode(bIsPwdModel);
                    }

                }

                @Override
                public void notifyDisplayStateChanged(boolean display) throws RemoteException {
                    LogUtil2.verbose("SystemEventMonitor", "notifyDisplayStateChanged:" + display);
                    if (callback != null) {
                        callback.notifyDisplayStateChanged(display);
                    }
                }


                @Override
                public void customAction(Bundle data) throws RemoteException {
                    LogUtil2.verbose("SystemEventMonitor", "customAction");
                    if (callback != null) {
                        callback.customAction(data);
                    }
                }

                @Override
                public void notifyPowerModeChanged(boolean bIsPowerMode) throws RemoteException {
                    LogUtil2.verbose("SystemEventMonitor", "notifyPowerModeChanged:" + bIsPowerMode);
                    if (callback != null) {
                        callback.notifyPowerModeChanged(bIsPowerMode);
                    }
                }

                @Override
                public void notifyTaskSecure(boolean secure) throws RemoteException {
                    LogUtil2.verbose("SystemEventMonitor", "notifyTaskSecure:" + secure);
                    if (callback != null) {
                        callback.notifyTaskSecure(secure);
                    }
                }
            };
            // The helper marks the bean failed when any reflective step throws, so reaching the
            // fallback means the registration call did not complete.
            ReflectBean reflectBean = SecureWindowManager.registerVivoSystemEventCallback(systemCallback);
            if (reflectBean.getMethodCallSuccess()) {
                // On success the method returns here, leaving alwaysOnObserver and
                // secureWindowStub null so stopOld() skips them.
                return;
            }
            // A Handler built with no arguments binds to the calling thread's Looper, so
            // startOld() must run on a thread that has one, and onChange is delivered there.
            alwaysOnObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    LogUtil2.debug("SystemEventMonitor", "ContentObserver: onchange");
                    // Only the stored value 1 counts as on. A missing setting reads as the default
                    // 0, and any other value, such as 2, reports false.
                    int alwaysOn = Settings.Secure.getInt(ContextHolder.getApplication().getContentResolver(), "vscreen_always_on", 0);
                    if (callback != null) {
                        // Unlike the binder stubs, this path catches and prints any exception from
                        // the callback so it does not propagate out of onChange.
                        try {
                            callback.notifyPowerModeChanged(alwaysOn == 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // notifyForDescendants is false, so only changes to this exact setting URI trigger
            // onChange.
            ContextHolder.getApplication().getContentResolver().
                    registerContentObserver(Settings.Secure.getUriFor("vscreen_always_on"), false, alwaysOnObserver
                    );
            secureWindowStub = new IVivoSecureWindowCallback.Stub() {
                @Override
                public void notifyPwdMode(boolean bIsPwdModel) throws RemoteException {
                    if (callback != null) {
                        callback.notifyPwdMode(bIsPwdModel);
                    }

                }

                // The secure-window event is reported through notifyTaskSecure, the same callback
                // the other paths use for task security.
                @Override
                public void notifySecureWindow(boolean secure) throws RemoteException {
                    LogUtil2.verbose("SystemEventMonitor", "notifySecureWindow old:" + secure);
                    if (callback != null) {
                        callback.notifyTaskSecure(secure);
                    }
                }
            };
            // Failures inside the helper are logged and swallowed, so startOld() still completes
            // if the system method is absent.
            SecureWindowManager.setSecureWindowCallback(secureWindowStub);

            LogUtil2.verbose("SystemEventMonitor", "start old registerVivoSystemEventCallback");


        } else {
            // Every bundle the system sends is passed to customAction unchanged.
            remoteCallback = new RemoteCallback.Stub() {
                @Override
                public void onResult(Bundle bundle) throws RemoteException {
                    LogUtil2.verbose("SystemEventMonitor", "IRemoteCallback customAction");
                    if (callback != null) {
                        callback.customAction(bundle);
                    }
                }
            };
            SecureWindowManager.setSystemEventCallback(remoteCallback);

        }
    }

    @Override
    public String getName() {
        return "SystemEventMonitor";
    }

    @Override
    public void stopNew() {
        // Guards against stop() running without a prior startNew().
        if (systemEventStub != null) {
            VivoCastManager.getInstance().unregisterVivoSystemEventCallback(systemEventStub);
        }
    }

    @Override
    public void stopOld() {
        // Mirrors the API-level split in startOld(); the returned bean from unregistering is
        // ignored.
        if (Build.VERSION.SDK_INT != 30) {
            if (systemCallback != null) {
                SecureWindowManager.unregisterVivoSystemEventCallback(systemCallback);
            }
            if (alwaysOnObserver != null) {
                ContextHolder.getApplication().getContentResolver().unregisterContentObserver(alwaysOnObserver);
            }

            if (secureWindowStub != null) {
                // Passing null is how the secure-window callback is cancelled.
                SecureWindowManager.setSecureWindowCallback(null);
            }

        }
        // This check sits outside the API-level test, but remoteCallback is only ever set on API
        // level 30.
        if (remoteCallback != null) {
            SecureWindowManager.setSystemEventCallback(null);
        }

    }

    @Override
    public void setCallback(SystemEventCallback callback) {
        // Called from the AbsMonitor constructor. Later calls retarget all live stubs, since they
        // read this field on each event.
        this.callback = callback;
    }

    @Override
    public SystemEventCallback getCallback() {
        return callback;
    }
}
