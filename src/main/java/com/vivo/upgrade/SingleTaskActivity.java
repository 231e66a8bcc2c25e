/*
 * Runs the same launch and tap upgrade checks as MainActivity and also keeps an upgrade in
 * progress across leaving the app. A home press, seen through HomeWatcher, saves the upgrade
 * state, and a new intent delivered to this instance restores it. A second receiver finishes the
 * activity on a home press or a locale or font change. onDestroy undoes both registrations and
 * stops the helper's query.
 */
package com.vivo.upgrade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.vivo.upgrade.utils.HomeWatcher;
import com.vivo.upgrade.utils.VersionUpgradeManager;
import com.vivo.upgradelibrary.UpgrageModleHelper;

public class SingleTaskActivity extends Activity {
    /**
     * Created and started in onCreate and stopped in onDestroy, so onDestroy relies on onCreate
     * having set it.
     */
    HomeWatcher mHomeWatcher;
    HomeWatcher.OnHomePressedListener mHomePressedListener = new HomeWatcher.OnHomePressedListener() {

        @Override
        public void onHomePressed() {
            // Stores whether the helper had an upgrade to resume, for recoveryState to use when
            // the user comes back.
            VersionUpgradeManager.saveState();
        }

        @Override
        public void onHomeLongPressed() {
        }
    };
    private BroadcastReceiver mReceiver;
    private UpgrageModleHelper.OnExitApplicationCallback mOnExitApplicationCallback = new UpgrageModleHelper.OnExitApplicationCallback() {

        @Override
        public void OnExitApplication() {
            SingleTaskActivity.this.finish();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // Does nothing unless the last saveState reported something to resume; it then clears that
        // flag, so a repeated intent does not resume twice.
        VersionUpgradeManager.recoveryState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.vivo.remoteassistance.R.layout.activity_main);

        VersionUpgradeManager.versionUpgradeCheck(this, VersionUpgradeManager.CHECK_UPDATE_LAUNCH,
                mOnExitApplicationCallback);
        findViewById(com.vivo.remoteassistance.R.id.text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VersionUpgradeManager.versionUpgradeCheck(SingleTaskActivity.this,
                        VersionUpgradeManager.CHECK_UPDATE_USER, mOnExitApplicationCallback);
            }
        });
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.addOnHomePressedListener(mHomePressedListener);
        mHomeWatcher.startWatch();
        // Both this receiver and the watcher listen for the close-dialogs broadcast, so a home
        // press saves state through the watcher and finishes the activity here.
        registerReceiver();

        UpgrageModleHelper.getInstance().tryToRecoveryForForceUpgrade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHomeWatcher.removeOnHomePressedListener(mHomePressedListener);
        mHomeWatcher.stopWatch();
        unRegisterReceiver();
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    final String action = intent.getAction();
                    // Only a home-key close finishes the activity; other close reasons, such as
                    // recent apps, are ignored.
                    if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                        final String reason = intent.getStringExtra("reason");
                        if ("homekey".equals(reason)) {
                            SingleTaskActivity.this.finish();
                        }

                    } else {
                        // Any action reaching here is one of the locale or font actions in the
                        // filter, and each of them finishes the activity.
                        SingleTaskActivity.this.finish();
                    }
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        filter.addAction("android.intent.action.FONT_CONFIG_CHANGED");
        filter.addAction("com.android.settings.font_size_changed");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Android 14 and later refuse a receiver of other apps' broadcasts without an export flag.
        registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    private void unRegisterReceiver() {
        // Skips unregistering if registerReceiver never created the receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
}
