/*
 * Probes by reflection which generation of the upgrade library is on the classpath. Each check
 * tries to load a class, and the middle check also looks up a method; when the lookup fails it
 * logs and returns false. Callers can then pick a matching adapter without a compile-time
 * dependency.
 */
package com.vivo.ic.crashcollector.upgrade;

import android.content.Context;

import com.vivo.ic.crashcollector.utils.Logger;

public final class UpgradeReflectUtil {
    public static boolean isSdk4Available() {
        try {
            Class.forName("com.vivo.upgradelibrary.UpgrageModleHelper");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.i("UpgradeReflectUtil", "is not Above4_0");
            return false;
        }
    }

    public static boolean isSdk5Available() {
        try {
            // True only when the helper class exists and also declares initialize(Context); a
            // missing class or a missing method each returns false with its own log text.
            Class.forName("com.vivo.upgradelibrary.UpgrageModleHelper").getDeclaredMethod("initialize", new Class[]{Context.class});
            return true;
        } catch (NoSuchMethodException e) {
            Logger.i("UpgradeReflectUtil", "is not Above5_0");
            return false;
        } catch (ClassNotFoundException e) {
            Logger.i("UpgradeReflectUtil", "is not Above5_0 two");
            return false;
        }
    }

    public static boolean isSdk6Available() {
        try {
            // This check looks for the listener interface in the common.interfaces package, not
            // for the helper class.
            Class.forName("com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.i("UpgradeReflectUtil", "is not Above6_0");
            return false;
        }
    }
}
