/*
 * Drives MsgDeeplinkAwakeHandler.generateConnectParams against a SpaceRestServer on loopback whose
 * URL reaches the app through the ApiHolder.API_URL_SETTING system property. Each test starts a
 * fresh server in setUp and clears the property in tearDown, so no test sees another's server. A
 * good code yields a filled Connection and leaves the activity open; an expired code or an
 * unserved path yields null, a toast and a finishing activity.
 */
package deeplink.awake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vivo.seckeysdk.SecurityKeyCipher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.call.Connection;
import app.call.Loopers;
import app.call.api.ApiHolder;
import app.remote.info.SessionExpiredEvent;
import standin.space.SpaceRestServer;

/** A connect code becomes a connection through the REST server, or the screen tells why not. */
@RunWith(RobolectricTestRunner.class)
public class MsgDeeplinkAwakeHandlerTest {
    SpaceRestServer rest;
    Activity activity;
    /**
     * Counts SessionExpiredEvent posts received by onExpired while this test is registered on the
     * default EventBus.
     */
    int expired;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty string is passed as the SIP proxy; nothing here asserts on it.
        rest = startRestServer(activity, "");
    }

    @After
    public void tearDown() throws Exception {
        rest.shutdown();
        System.clearProperty(ApiHolder.API_URL_SETTING);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A REST stand-in sharing the device's key, with code 123456 for device T1, set as the app's server;
     * its SIP account names the proxy.
     */
    public static SpaceRestServer startRestServer(android.content.Context context, String sipProxy) throws Exception {
        SpaceRestServer.SipAccount account = new SpaceRestServer.SipAccount();
        account.account = "1001";
        account.password = "secret";
        account.domain = "127.0.0.1";
        account.domainProxy = sipProxy;
        // These key fields come back unchanged in codeBecomesConnectionWithTheSipSecretsDecrypted,
        // which checks they survive the server's encryption and the handler's decryption.
        account.cipherKey = "0123456789abcdef";
        account.iv = "0123456789ab";
        account.aad = "aad";
        SpaceRestServer rest = new SpaceRestServer(SecurityKeyCipher.getInstance(context, "test"), account);
        rest.addCode("123456", "T1", "PC");
        rest.start();
        // App requests built from this setting go to the server's URL until tearDown clears the
        // property.
        System.setProperty(ApiHolder.API_URL_SETTING, rest.url());
        return rest;
    }

    @Subscribe
    public void onExpired(SessionExpiredEvent event) {
        expired++;
    }

    @Test
    public void codeBecomesConnectionWithTheSipSecretsDecrypted() {
        Connection connection = new MsgDeeplinkAwakeHandler("123456").generateConnectParams(activity);

        assertEquals("123456", connection.connectionCode);
        assertEquals("T1", connection.targetNo);
        assertTrue(connection.deviceNo.startsWith("D"));
        assertFalse(connection.deviceToken.isEmpty());
        assertEquals("1001", connection.sipInfo.getSipAccount());
        assertEquals("secret", connection.sipInfo.getSipPassword());
        assertEquals("0123456789abcdef", connection.sipKey.getCipherKey());
        assertEquals("0123456789ab", connection.sipKey.getIv());
        assertEquals("aad", connection.sipKey.getAad());
        // The version "1" is not among the account fields set above, so it comes from the server
        // or handler rather than from this setup.
        assertEquals("1", connection.sipKey.getVersion());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void expiredCodePostsSessionExpiredShowsTheServersWordsAndEndsTheScreen() throws Exception {
        // Registered only here, so onExpired counts only in this test; tearDown's unregister runs
        // after every test.
        EventBus.getDefault().register(this);
        rest.expireCode("123456");

        assertNull(new MsgDeeplinkAwakeHandler("123456").generateConnectParams(activity));

        assertEquals(1, expired);
        // Runs the looper until the activity reports finishing before the toast is read.
        Loopers.runUntil(activity::isFinishing);
        assertEquals("the code has expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedStepWithoutServerWordsShowsItsOwnText() throws Exception {
        // A path under the server that it does not serve makes the request fail with no server
        // message, so the handler falls back to its own get_device_info_failed text.
        System.setProperty(ApiHolder.API_URL_SETTING, rest.url() + "elsewhere/");

        assertNull(new MsgDeeplinkAwakeHandler("123456").generateConnectParams(activity));

        Loopers.runUntil(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(activity.getString(com.vivo.remoteplugin.R.string.get_device_info_failed)));
    }
}
