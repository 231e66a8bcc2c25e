package start.upgrade;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vivo.upgradelibrary.network.QueryNetThread;
import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

import start.StartApp;

/**
 * The start of the upgrade demo: its Application comes from robolectric.properties beside this class, and its
 * update checks go to the loopback upgrade stand-in.
 */
public class StartUpgradeApp extends StartApp {
    private LoopbackUpgradeServer server;

    @Before
    public void serve() throws Exception {
        server = new LoopbackUpgradeServer();
        System.setProperty("vivo.upgrade.server", server.getUrl());
    }

    /** The launch check asks on its own thread: until it has run and ended (10 s at most) the stand-in stays open; then what it shows is printed. */
    @After
    public void stop() throws Exception {
        boolean asked = false;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean running = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof QueryNetThread);
            if (asked && !running) {
                break;
            }
            asked |= running;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        System.out.println("launch check: toast " + Objects.toString(ShadowToast.getTextOfLatestToast(), "none")
                + ", screen started " + (started == null ? "none" : started.getComponent().getClassName()));
        System.clearProperty("vivo.upgrade.server");
        server.close();
    }

    @Override
    protected String launcher() {
        return "com.vivo.upgrade.MainActivity";
    }
}
