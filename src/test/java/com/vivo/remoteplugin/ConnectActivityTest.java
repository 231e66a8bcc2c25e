package com.vivo.remoteplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.call.Loopers;
import app.call.RemoteAssistantManager;
import app.call.api.ApiHolder;
import app.remote.plugin.module.connect.event.ExitEvent;
import deeplink.awake.MsgDeeplinkAwakeHandlerTest;
import standin.space.SpaceRestServer;

/** The code screen's commit: the code becomes a running session and its service. */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    SpaceRestServer rest;
    int exits;

    @After
    public void tearDown() throws Exception {
        rest.shutdown();
        System.clearProperty(ApiHolder.API_URL_SETTING);
        EventBus.getDefault().unregister(this);
        RemoteAssistantManager.INSTANCE.clearSession();
    }

    @Subscribe
    public void onExit(ExitEvent event) {
        exits++;
    }

    @Test
    public void codeStartsTheSessionAndItsServiceAndClosesTheCodeScreens() throws Exception {
        EventBus.getDefault().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class)
                .putExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE", "123456");
        rest = MsgDeeplinkAwakeHandlerTest.startRestServer(RuntimeEnvironment.getApplication());
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();

        Loopers.runUntil(activity::isFinishing);

        assertNotNull(RemoteAssistantManager.INSTANCE.getSpaceInviteeSession());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.vivo.remoteplugin.SpaceInviteeService", service.getComponent().getClassName());
        assertEquals(1, exits);
    }
}
