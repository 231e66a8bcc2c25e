/*
 * Turns an integer mode code into a new instance of the matching UpgradeModeBase subclass. A
 * single factory, reached through a Singleton holder, keeps a map from code to class that is
 * filled once when the factory is built. getModeInstance checks its arguments, gets that factory
 * and calls createNewInstance, which builds the class by reflection through its (Context,
 * AppUpdateInfo, int) constructor. Failures come out as one of the two unchecked exceptions
 * declared at the end.
 */
package com.vivo.upgradelibrary.upmode;

import android.content.Context;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.utils.Singleton;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class UpgradeModeInstanceFactory {

    public static final String TAG = "UpgradeModeInstanceFactory";
    
    private UpgradeModeInstanceFactory() {
        init();
    }

    /**
     * Declared after the constructor, but its null initializer runs before the constructor body,
     * so the map that init fills is kept.
     */
    private Map<Integer, Class<? extends UpgradeModeBase>> mMap = null;

    private void init() {
        mMap = new HashMap<Integer, Class<? extends UpgradeModeBase>>();
        // Codes 1, 3 and 2 are the only accepted modes; a new mode class must be added here, with
        // the reflective constructor signature, or createNewInstance rejects its code.
        mMap.put(1, UpgradeModeNormal.class);
        mMap.put(3, UpgradeModeForce.class);
        mMap.put(2,
                UpgradeModeSlientDownloadNotifySetup.class);
    }

    public static UpgradeModeBase getModeInstance(int mode, Context context,
            JsonPraserManager.AppUpdateInfo appinfo, int upgradeMode) {
        // Only context and appinfo are checked; mode selects the class, and upgradeMode is passed
        // unchanged to its constructor.
        if(context == null || appinfo == null) {
            throw new UpgradeManagerParametersNullException(
                    "UpgradeModeInstanceFactory  parameter context or appinfo is null");
        }
        return sSingletonInstance
                .getInstance()
                .createNewInstance(mode, context, appinfo, upgradeMode);
    }

    public static void releaseInsatnce() {
        sSingletonInstance.releaseInstance();
    }

    private static final Singleton<UpgradeModeInstanceFactory> sSingletonInstance = new Singleton<UpgradeModeInstanceFactory>() {
        @Override
        protected UpgradeModeInstanceFactory newInstance() {
            LogPrinter.print(TAG, "sSingletonInstance", "newInstance");
            // The constructor is private, so this is the only place a factory, and with it the
            // map, is created.
            return new UpgradeModeInstanceFactory();
        }
    };

    private UpgradeModeBase createNewInstance(int mode, Context context,
            JsonPraserManager.AppUpdateInfo appinfo, int upgradeMode) {
        LogPrinter.print(TAG, "createNewInstance:", Integer.valueOf(mode));
        Class<? extends UpgradeModeBase> cls = mMap.get(mode);
        // An unmapped code, for example 4, fails here with the code in the message instead of
        // returning null.
        if (cls == null) {
            throw new UpgradeManagerNoModeException(
                    "new mode!!! add it to the UpgradeManager. Mode code:"
                            + mode);
        }
        try {
            // A mode class without exactly this constructor throws NoSuchMethodException, which
            // only the final catch handles.
            Constructor<? extends UpgradeModeBase> constructorMethod = cls
                    .getDeclaredConstructor(Context.class, JsonPraserManager.AppUpdateInfo.class,
                            int.class);
            LogPrinter.print(TAG, "createNewInstance", cls.getSimpleName());
            return constructorMethod.newInstance(context, appinfo, upgradeMode);
        } catch (InstantiationException ie) {
            // Each reflective failure is logged with its own message and then replaced by the same
            // exception text, and the original exception is not attached, so callers cannot tell
            // the causes apart.
            LogPrinter.print("InstantiationException:" + ie.getMessage());
            throw new UpgradeManagerNoModeException(
                    "new mode!!! construct new instance failed, add it to the UpgradeManager");
        } catch (IllegalAccessException ie) {
            LogPrinter.print("IllegalAccessException:" + ie.getMessage());
            throw new UpgradeManagerNoModeException(
                    "new mode!!! construct new instance failed, add it to the UpgradeManager");
        } catch (IllegalArgumentException ie) {
            LogPrinter.print("IllegalArgumentException:" + ie.getMessage());
            throw new UpgradeManagerNoModeException(
                    "new mode!!! construct new instance failed, add it to the UpgradeManager");
        } catch (InvocationTargetException ie) {
            // Means the constructor itself threw, including anything thrown from the base
            // constructor.
            LogPrinter.print("InvocationTargetException" + ie.getMessage());
            throw new UpgradeManagerNoModeException(
                    "new mode!!! construct new instance failed, add it to the UpgradeManager");
        } catch (Exception e) {
            // Covers anything else, such as NoSuchMethodException, without logging it.
            throw new UpgradeManagerNoModeException(
                    "new mode!!! construct new instance failed, add it to the UpgradeManager");
        }
    }

    /**
     * Unchecked, so callers of getModeInstance need not catch an unknown or unbuildable mode.
     */
    public static class UpgradeManagerNoModeException extends RuntimeException {

        private static final long serialVersionUID = 2L;

        public UpgradeManagerNoModeException(){};

        public UpgradeManagerNoModeException(String msg) {
            super(msg);
        }

    }
    
    /**
     * Thrown only by getModeInstance when context or appinfo is null.
     */
    public static class UpgradeManagerParametersNullException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public UpgradeManagerParametersNullException(){};

        public UpgradeManagerParametersNullException(String msg) {
            super(msg);
        }

    }

}
