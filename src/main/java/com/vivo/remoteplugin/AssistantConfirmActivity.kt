/*
 * Offers two buttons while RemoteAssistantManager reports an assistance in progress, and closes at
 * once otherwise.
 */
package com.vivo.remoteplugin

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.call.RemoteAssistantManager

/**
 * Shown while an assistance runs: the user goes back to it or ends it.
 */
class AssistantConfirmActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked on every creation, so a stale launch after the assistance has ended shows
        // nothing.
        if (!RemoteAssistantManager.isAssisting()) {
            finish()
            return
        }
        setContentView(R.layout.activity_assistant_confirm)
        findViewById<View>(R.id.backToAssistance).setOnClickListener { finish() }
        findViewById<View>(R.id.endAssistance).setOnClickListener {
            // A null session skips finishAssistance, but the screen still closes.
            RemoteAssistantManager.getSpaceInviteeSession()?.finishAssistance(true)
            finish()
        }
    }
}
