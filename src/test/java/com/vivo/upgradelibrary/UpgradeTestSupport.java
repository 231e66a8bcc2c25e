package com.vivo.upgradelibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.upgradelibrary.network.QueryNetThreadFactory;
import com.vivo.upgradelibrary.network.VivoUpgradeBuriedPointHandlerThread;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;
import com.vivo.upgradelibrary.upmode.UpgradeWorkingBack;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.utils.Singleton;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the loopback server for a test and gives the SDK's static state back its start values,
 * which Robolectric keeps from one test to the next.
 */
public final class UpgradeTestSupport {
    /** Package and version code of the app under Robolectric (the manifest's). */
    public static final String PACKAGE = "com.vivo.remoteplugin";
    public static final int VERSION_CODE = 1020000;

    public static LoopbackUpgradeServer startServer() throws Exception {
        LoopbackUpgradeServer server = new LoopbackUpgradeServer();
        System.setProperty("vivo.upgrade.server", server.getUrl());
        UpgrageModleHelper.sContext = null;
        release(UpgrageModleHelper.class);
        release(UpgradeWorkingBack.class);
        setStatic(UpgradeWorkingBack.class, "sContext", null);
        UpgradeModleConfig.releaseInstance();
        QueryNetThreadFactory.releaseInstance();
        VivoUpgradeBuriedPointHandlerThread.releaseThread();
        VivoUpgradeActivityDialog.resetActivityState();
        VivoUpgradeActivityDialog.handleRemoveActivityState();
        return server;
    }

    /** Runs the main looper until condition holds, failing after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    private static void release(Class<?> owner) throws Exception {
        ((Singleton<?>) getField(owner, "sSingletonInstance").get(null)).releaseInstance();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        getField(owner, name).set(null, value);
    }

    private static Field getField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
