/*
 * Adapts the upgrade library generation whose listener interfaces sit in common.interfaces to
 * UpgradeSdkBase through reflection. Like the previous adapter, it caches only the helper class
 * and fetches the singleton through getInstance on each call. startQuery first looks for an
 * initialize method that takes an Application or a Context plus an identifier type, found under
 * either of two class names, and invokes it with a null identifier. It then configures the query
 * and starts it with a proxied listener. Download-progress failures are logged, while failures in
 * the other operations are dropped silently.
 */
package com.vivo.ic.crashcollector.upgrade;

import android.app.Application;
import android.content.Context;

import com.vivo.ic.crashcollector.utils.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class UpgradeSdk600 extends UpgradeSdkBase {
    public static Context appContext;
    /**
     * These fields are static and shared by all instances, and each construction reassigns them.
     */
    public static Class upgradeClass;

    public UpgradeSdk600(Context context) {
        appContext = context.getApplicationContext();
        try {
            upgradeClass = Class.forName("com.vivo.upgradelibrary.UpgrageModleHelper");
        } catch (Throwable th) {
            Logger.e("UpgradeUtilSDK600", "init UpgradeSDK 600 error", th);
        }
    }

    @Override
    public final void stopQuery() {
        try {
            upgradeClass.getDeclaredMethod("doStopQuery", new Class[0]).invoke(upgradeClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]), new Object[0]);
        } catch (Exception e) {
        }
    }

    @Override
    public final void notifyDownloadProgress(Object pi) {
        try {
            // The parameter type is the upmode.appdialog AppUpdateInfo, the same as in the
            // previous adapter.
            Method mothod = upgradeClass.getDeclaredMethod("doDownloadProgress", new Class[]{Class.forName("com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo")});
            mothod.invoke(upgradeClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]), new Object[]{pi});
        } catch (Throwable th) {
            // Unlike the other adapters, a failure here is logged instead of ignored.
            Logger.e("UpgradeUtilSDK600", "error", th);
        }
    }

    @Override
    public final int getIntField(Object obj, String name) {
        try {
            // Any failure returns 0, which matches a stored zero.
            return Class.forName("com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo").getField(name).getInt(obj);
        } catch (Throwable th) {
            return 0;
        }
    }

    @Override
    public final void startQuery(InvocationHandler callback) {
        try {
            // Two class names are tried for the identifier parameter type, and the second is used
            // only when the first cannot be loaded.
            Class<?> identifier = null;
            try {
                identifier = Class.forName("com.vivo.upgradelibrary.common.bean.Identifier");
            } catch (Throwable e) {
                Logger.w("UpgradeUtilSDK600", "not find identifier");
            }
            if (identifier == null) {
                try {
                    identifier = Class.forName("com.vivo.upgradelibrary.utils.AdapterAndroidQ");
                } catch (Throwable th2) {
                    Logger.w("UpgradeUtilSDK600", "not find AdapterAndroidQ");
                }
            }
            Class configureClass;
            // If neither class loads, initialization is skipped and the query still runs.
            if (identifier != null) {
                Method mothod = null;
                try {
                    // The Application signature is tried first, and the Context signature only
                    // when the first is absent.
                    mothod = upgradeClass.getDeclaredMethod("initialize", new Class[]{Application.class, identifier});
                } catch (NoSuchMethodException e2) {
                }
                if (mothod == null) {
                    try {
                        mothod = upgradeClass.getDeclaredMethod("initialize", new Class[]{Context.class, identifier});
                    } catch (NoSuchMethodException e3) {
                    }
                }
                if (mothod != null) {
                    try {
                        // Passes the application context with a null identifier. If the method
                        // declares Application and the context is not one, invoke throws, and the
                        // exception is ignored.
                        mothod.invoke(upgradeClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]), new Object[]{appContext, null});
                    } catch (Exception e4) {
                    }
                }
            }
            configureClass = Class.forName("com.vivo.upgradelibrary.UpgradeConfigure");
            // In this generation the listener and exit-callback interfaces are top-level types in
            // common.interfaces, not nested in the helper class.
            Class listenerClass = Class.forName("com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener");
            Class<?> exitcallbackClass = Class.forName("com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback");
            if (listenerClass == null) {
                return;
            }
            // The signature matches the previous adapter: configure object, listener and exit
            // callback, with no Context.
            Method method = upgradeClass.getDeclaredMethod("doQueryProgress", new Class[]{configureClass, listenerClass, exitcallbackClass});
            configureClass = Class.forName("com.vivo.upgradelibrary.UpgradeConfigure");
            if (configureClass == null) {
                return;
            }
            // configureType is inherited from UpgradeSdkBase, and default flags are turned off on
            // the configure object below.
            Object configure = configureClass.getDeclaredMethod("getConfigure", new Class[]{Integer.TYPE}).invoke(null, new Object[]{Integer.valueOf(configureType)});
            Method setDefaultFlags = configureClass.getDeclaredMethod("setUseDefultFlags", new Class[]{Boolean.TYPE});
            if (setDefaultFlags == null) {
                return;
            }
            setDefaultFlags.invoke(configure, new Object[]{Boolean.valueOf(false)});
            ClassLoader loader = listenerClass.getClassLoader();
            if (loader == null) {
                return;
            }
            // The proxy routes every listener callback to the caller's handler and is created with
            // the listener's class loader.
            Object listener = Proxy.newProxyInstance(loader, new Class[]{listenerClass}, callback);
            Object ins = upgradeClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            if (method == null) {
                return;
            }
            // The exit callback is passed as null, and any failure in the whole query path is
            // swallowed.
            method.invoke(ins, new Object[]{configure, listener, null});
        } catch (Throwable th3) {
        }
    }
}
