package start.upgrade;

import com.vivo.upgradelibrary.server.LoopbackUpgradeServer;

import org.junit.After;
import org.junit.Before;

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

    @After
    public void stop() {
        System.clearProperty("vivo.upgrade.server");
        server.close();
    }

    @Override
    protected String launcher() {
        return "com.vivo.upgrade.MainActivity";
    }
}
