package com.vivo.remoteplugin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.call.RemoteAssistantManager
import app.remote.plugin.module.connect.event.ExitEvent
import deeplink.awake.MsgDeeplinkAwakeHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Turns the connect code into a connection off the main thread and starts the assist session
 * with it; the handler shows each failure and ends this screen.
 */
class ConnectActivity : Activity() {
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect)
        val code = intent.getStringExtra(EXTRA_CONNECT_CODE)
        if (code.isNullOrEmpty()) {
            finish()
            return
        }
        scope.launch {
            val connection = withContext(Dispatchers.IO) {
                MsgDeeplinkAwakeHandler(code).generateConnectParams(this@ConnectActivity)
            } ?: return@launch
            if (RemoteAssistantManager.startSession(connection) != null) {
                // The service takes the session from the manager and starts it.
                startService(Intent(this@ConnectActivity, SpaceInviteeService::class.java))
                EventBus.getDefault().post(ExitEvent())
            }
            finish()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_CONNECT_CODE = "com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE"
    }
}
