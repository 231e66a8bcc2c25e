/*
 * Checks that a battery broadcast reaches the receiver the observer registers and updates the
 * stored battery level.
 */
package app.config2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device states the analytics SDK keeps from system broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStateObserverTest {
    @Test
    public void batteryBroadcastStoresTheNewLevel() {
        Application app = RuntimeEnvironment.getApplication();
        // A null argument still registers a working receiver.
        new DeviceStateObserver(app).registerBatteryReceiver(null);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // Robolectric delivers the broadcast through the main looper, so idling it runs the
        // receiver before the level is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, DeviceStateUtils.getBatteryLevel());
    }
}
