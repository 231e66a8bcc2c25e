/*
 * Entry activity that only routes and then closes. It reads the connect code and source extras and
 * records the source with EventTracker. Without consent it opens StatementActivity. With consent
 * it opens AssistantConfirmActivity in mode 1 if an assist session is running, and
 * UserHomeActivity otherwise. The connect code is forwarded to StatementActivity and
 * UserHomeActivity, not to AssistantConfirmActivity.
 */
package com.vivo.remoteplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.call.RemoteAssistantManager;
import screen.capture.EventTracker;
import app.util.ConsentStatus;

import vivo.util.VLog;

public final class MainActivity extends Activity {
    public String connectCode;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.connectCode = getIntent().getStringExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE");
        // String.valueOf turns a missing extra into the text "null".
        EventTracker.INSTANCE.setSource(String.valueOf(getIntent().getStringExtra("com.vivo.space.ikey.NATIVE_INTENT_SOURCE_FROM")));
        VLog.d("MainActivity", "connectCode=" + this.connectCode + "   source=" + EventTracker.INSTANCE.getSource());
        try {
            if (ConsentStatus.isConsentGranted()) {
                if (RemoteAssistantManager.INSTANCE.isAssisting()) {
                    Intent intent = new Intent(this, AssistantConfirmActivity.class);
                    intent.putExtra("WHICH_MODE", 1);
                    startActivity(intent);
                } else {
                    Intent intent2 = new Intent(this, UserHomeActivity.class);
                    intent2.putExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE", this.connectCode);
                    startActivity(intent2);
                }
            } else {
                Intent intent3 = new Intent(this, StatementActivity.class);
                intent3.putExtra("com.vivo.space.ikey.NATIVE_INTENT_CONNECT_CODE", this.connectCode);
                startActivity(intent3);
            }
        } catch (Exception e) {
        }
        // finish() runs even when starting the next activity throws, because that exception is
        // swallowed.
        finish();
    }
}
