/*
 * Reports the device's form factor and relays fold-state changes on flip devices. The model string
 * is fetched once through a lazy DeviceModelLoader, and isFlip and isFoldable compare it against
 * fixed names. On flip devices, registerFoldCallback hooks the shared callback into
 * DeviceStateManager by reflection. Each fold status change then updates foldState and is passed,
 * with the previous value, to every registered listener. On other devices, registering, adding and
 * removing listeners do nothing.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfoManager {
    /**
     * Last fold status reported; -1 until the first callback.
     */
    private static int foldState = -1;
    private static final List<FoldStateListener> listeners = new ArrayList<>();
    public static final DeviceInfoManager INSTANCE = new DeviceInfoManager();
    private static final DeviceStateManager.DeviceStateCallback foldCallback = new DeviceStateManager.DeviceStateCallback() {
        // The platform's form of the state change; the ROM calls the two below.
        @Override
        public void onDeviceStateChanged(DeviceState state) {
            onStateChanged(state.getIdentifier());
        }

        public void onStateChanged(int i) {
            Logger.logError("DeviceInfoManager", "onStateChanged: " + i);
        }

        public void onFoldStatusChanged(int i) {
            // The old value is captured before it is overwritten so listeners receive both, e.g.
            // (-1, 1) on the first report of status 1.
            int oldState = DeviceInfoManager.foldState;
            Logger.logError("DeviceInfoManager", "onFoldStatusChanged: " + i + ", oldState: " + oldState);
            DeviceInfoManager.foldState = i;
            for (FoldStateListener listener : DeviceInfoManager.listeners) {
                listener.onFoldStateChanged(oldState, i);
            }
        }
    };
    private static final Lazy<String> deviceModelLazy = LazyKt.lazy(DeviceModelLoader.INSTANCE);

    public interface FoldStateListener {
        void onFoldStateChanged(int i, int i2);
    }

    private DeviceInfoManager() {
    }

    public final String getDeviceModel() {
        return (String) deviceModelLazy.getValue();
    }

    public final boolean isFlip() {
        return Intrinsics.areEqual("flip", (Object) getDeviceModel());
    }

    public final boolean isFoldable() {
        return Intrinsics.areEqual("foldable", (Object) getDeviceModel());
    }

    public final boolean isWideScreen(Context context) {
        if (!isFoldable()) {
            return false;
        }
        // Example: a screenLayout of 0x22 masked with 48 gives 32, so this returns true.
        Resources resources = context.getResources();
        // Screen layout is marked as long (SCREENLAYOUT_LONG_YES)
        return (resources.getConfiguration().screenLayout & 48) == 32;
    }

    public final void registerFoldCallback(Context context) {
        if (isFlip()) {
            try {
                // registerCallback is called through jOOR reflection with the main executor, so
                // the callbacks, and the listeners they notify, run on the main thread. Any
                // failure is logged, not thrown.
                org.joor.Reflect.on((DeviceStateManager) context.getSystemService(DeviceStateManager.class)).call("registerCallback", new Object[]{context.getMainExecutor(), foldCallback});
            } catch (Exception e) {
                Logger.logFailureWithCause("DeviceInfoManager", "registerCallback failed: ", e);
            }
        }
    }

    public final void addFoldListener(FoldStateListener foldStateListener) {
        if (isFlip()) {
            // Listeners are notified in the order added; a listener added twice is notified twice.
            listeners.add(foldStateListener);
        }
    }

    public final void removeFoldListener(FoldStateListener foldStateListener) {
        if (isFlip()) {
            listeners.remove(foldStateListener);
        }
    }
}
