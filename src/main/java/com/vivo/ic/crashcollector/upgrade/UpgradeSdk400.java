/*
 * Adapts the oldest supported upgrade library API to UpgradeSdkBase through reflection. The
 * constructor loads the helper class and its singleton into static fields, and startQuery,
 * stopQuery and notifyDownloadProgress then call methods on that singleton. startQuery builds a
 * configure object with default flags turned off and wraps the caller's InvocationHandler in a
 * dynamic proxy of the library's listener interface. Failures after construction are swallowed, so
 * absent library members turn these calls into no-ops.
 */
package com.vivo.ic.crashcollector.upgrade;

import android.content.Context;

import com.vivo.ic.crashcollector.utils.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class UpgradeSdk400 extends UpgradeSdkBase {
    /**
     * These fields are static, so all instances share them, and each construction reassigns them.
     */
    public static Context appContext;
    public static Class upgradeClass;
    public static Object modelInstance;

    public UpgradeSdk400(Context context) {
        appContext = context.getApplicationContext();
        try {
            upgradeClass = Class.forName("com.vivo.upgradelibrary.UpgrageModleHelper");
            // getInstance is static, hence the null receiver. If loading fails, upgradeClass or
            // modelInstance keeps its previous value, which is null before the first success, and
            // later calls then fail inside their catch blocks.
            modelInstance = upgradeClass.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable e) {
            Logger.e("UpgradeUtilSDK400", "init UpgradeSDK 400 error", e);
        }
    }

    @Override
    public final void startQuery(InvocationHandler callback) {
        try {
            Class configureClass = Class.forName("com.vivo.upgradelibrary.UpgradeConfigure");
            Class listenerClass = Class.forName("com.vivo.upgradelibrary.UpgrageModleHelper$OnUpgradeQueryListener");
            Class exitCallbackClass = Class.forName("com.vivo.upgradelibrary.UpgrageModleHelper$OnExitApplicationCallback");
            if (listenerClass == null) {
                return;
            }
            // In this generation doQueryProgress takes a Context first, then the configure object,
            // the listener and the exit callback.
            Method queryMethod = upgradeClass.getDeclaredMethod("doQueryProgress", new Class[]{Context.class, configureClass, listenerClass, exitCallbackClass});
            configureClass = Class.forName("com.vivo.upgradelibrary.UpgradeConfigure");
            if (queryMethod == null) {
                return;
            }
            if (configureClass == null) {
                return;
            }
            // configureType is inherited from UpgradeSdkBase; the static getConfigure maps it to
            // the configure object used for this query.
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
            // The proxy implements the library's listener interface and routes every call on it to
            // the caller's handler. It uses the listener's own class loader so that the interface
            // is visible to it.
            Object listener = Proxy.newProxyInstance(classLoader, new Class[]{listenerClass}, callback);
            // The exit callback argument is passed as null.
            queryMethod.invoke(modelInstance, new Object[]{appContext, configure, listener, null});
        } catch (Throwable e) {
            // Nothing to do.
        }
    }

    @Override
    public final void stopQuery() {
        try {
            upgradeClass.getDeclaredMethod("doStopQuery", new Class[0]).invoke(modelInstance, new Object[0]);
        } catch (Exception e) {
            // Nothing to do.
        }
    }

    @Override
    public final void notifyDownloadProgress(Object appUpdateInfo) {
        try {
            // The parameter type is the AppUpdateInfo nested in JsonPraserManager, unlike the
            // other two adapters.
            upgradeClass.getDeclaredMethod("doDownloadProgress", new Class[]{Class.forName("com.vivo.upgradelibrary.network.JsonPraserManager$AppUpdateInfo")}).invoke(modelInstance, new Object[]{appUpdateInfo});
        } catch (Throwable e) {
            // Nothing to do.
        }
    }

    @Override
    public final int getIntField(Object info, String fieldName) {
        try {
            // Reads a public int field by name. An absent or non-int field, or an info object of
            // another type, ends at the return of 0, so a result of 0 cannot be told apart from a
            // failure.
            return Class.forName("com.vivo.upgradelibrary.network.JsonPraserManager$AppUpdateInfo").getField(fieldName).getInt(info);
        } catch (Throwable t) {
            // Nothing to do.
        }
        return 0;
    }
}
