/*
 * Adapts the upgrade library generation that offers initialize(Context) to UpgradeSdkBase through
 * reflection. Only the helper class is cached statically, and each operation fetches the singleton
 * through getInstance when it runs. startQuery first tries initialize on the singleton and then
 * builds a configure object with default flags off. It then calls doQueryProgress without a
 * Context, passing a proxy that forwards listener callbacks to the caller's handler. Failures
 * inside the operations are swallowed, which makes them no-ops.
 */
package com.vivo.ic.crashcollector.upgrade;

import android.content.Context;

import com.vivo.ic.crashcollector.utils.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class UpgradeSdk500 extends UpgradeSdkBase {
    /**
     * This field is static and shared by all instances, and each construction reassigns it.
     */
    public static Context appContext;

    public static Class upgradeClass;

    public UpgradeSdk500(Context context) {
        appContext = context.getApplicationContext();
        try {
            // If loading fails, upgradeClass keeps its previous value, and later methods then fail
            // inside their own catch blocks.
            upgradeClass = Class.forName("com.vivo.upgradelibrary.UpgrageModleHelper");
        } catch (Throwable e) {
            Logger.e("UpgradeUtilSDK500", "init UpgradeSDK 500 error", e);
        }
    }

    @Override
    public final void stopQuery() {
        try {
            // The singleton is looked up again on every call instead of being cached.
            upgradeClass.getDeclaredMethod("doStopQuery", new Class[0]).invoke(upgradeClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]), new Object[0]);
        } catch (Exception e) {
            // Nothing to do.
        }
    }

    @Override
    public final void notifyDownloadProgress(Object appUpdateInfo) {
        try {
            // Uses the AppUpdateInfo from the upmode.appdialog package, so update info of the
            // older nested type will not match this parameter.
            upgradeClass.getDeclaredMethod("doDownloadProgress", new Class[]{Class.forName("com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo")}).invoke(upgradeClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]), new Object[]{appUpdateInfo});
        } catch (Throwable e) {
            // Nothing to do.
        }
    }

    @Override
    public final int getIntField(Object info, String fieldName) {
        try {
            // Any failure, such as a field that is absent, not public or not an int, ends at the
            // return of 0.
            return Class.forName("com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo").getField(fieldName).getInt(info);
        } catch (Throwable t) {
            // Nothing to do.
        }
        return 0;
    }

    @Override
    public final void startQuery(InvocationHandler callback) {
        try {
            try {
                // Initialization runs on every query, and its failure is ignored so that the query
                // can still go ahead.
                upgradeClass.getDeclaredMethod("initialize", new Class[]{Context.class}).invoke(upgradeClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]), new Object[]{appContext});
            } catch (Exception e) {}
            Class configureClass = Class.forName("com.vivo.upgradelibrary.UpgradeConfigure");
            Class listenerClass = Class.forName("com.vivo.upgradelibrary.UpgrageModleHelper$OnUpgradeQueryListener");
            Class exitCallbackClass = Class.forName("com.vivo.upgradelibrary.UpgrageModleHelper$OnExitApplicationCallback");
            if (listenerClass == null) {
                return;
            }
            // Unlike the oldest adapter, doQueryProgress here takes no Context, only the configure
            // object, the listener and the exit callback.
            Method queryMethod = upgradeClass.getDeclaredMethod("doQueryProgress", new Class[]{configureClass, listenerClass, exitCallbackClass});
            configureClass = Class.forName("com.vivo.upgradelibrary.UpgradeConfigure");
            if (configureClass == null) {
                return;
            }
            // configureType comes from UpgradeSdkBase, and default flags are switched off on the
            // resulting configure object before the query.
            Object configure = configureClass.getDeclaredMethod("getConfigure", new Class[]{Integer.TYPE}).invoke(null, new Object[]{Integer.valueOf(configureType)});
            Method setFlags = configureClass.getDeclaredMethod("setUseDefultFlags", new Class[]{Boolean.TYPE});
            if (setFlags == null) {
                return;
            }
            setFlags.invoke(configure, new Object[]{Boolean.valueOf(false)});
            ClassLoader classLoader = listenerClass.getClassLoader();
            if (classLoader == null) {
                return;
            }
            // The proxy forwards each listener callback to the caller's handler and is built with
            // the listener's class loader.
            Object listener = Proxy.newProxyInstance(classLoader, new Class[]{listenerClass}, callback);
            Object instance = upgradeClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            if (queryMethod == null) {
                return;
            }
            // The exit callback is passed as null; any exception raised here is dropped by the
            // outer catch.
            queryMethod.invoke(instance, new Object[]{configure, listener, null});
        } catch (Throwable e2) {
        }
    }
}
