package com.vivo.remoteplugin

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import app.call.RemoteAssistantManager
import app.util.NotificationHelper
import app.remote.plugin.module.connect.event.ExitEvent
import com.vivo.librtcsdk.webrtchelper.ScreenCapturerService
import deeplink.awake.MsgDeeplinkAwakeHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Turns the connect code into a connection off the main thread and starts the assist session
 * with it once the user grants the screen capture; the handler shows each failure and ends this
 * screen.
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
                val projection = getSystemService(MediaProjectionManager::class.java)
                startActivityForResult(projection.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE)
                return@launch
            }
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SCREEN_CAPTURE) return
        if (resultCode == RESULT_OK && data != null) {
            // The capturer is bound before the session's call sets up the media.
            startService(Intent(this, ScreenCapturerService::class.java)
                .putExtra(Intent.EXTRA_INTENT, data)
                .putExtra("notification", NotificationHelper.INSTANCE.buildAssistingNotification("客服", ""))
                .putExtra("notifyid", 9988))
            // The service takes the session from the manager and starts it.
            startService(Intent(this, SpaceInviteeService::class.java))
            EventBus.getDefault().post(ExitEvent())
        } else {
            // Without the grant there is nothing to share: the session never starts.
            RemoteAssistantManager.clearSession()
        }
        finish()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_CONNECT_CODE = "com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE"
        private const val REQUEST_SCREEN_CAPTURE = 1
    }
}
