/*
 * Base for activities that supply their layout through getLayoutId. onCreate inflates that layout
 * before passing the launch intent to handleIntent, and onNewIntent passes each later intent there
 * too.
 */
package com.vivo.remoteplugin.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;


public abstract class BaseActivity extends FragmentActivity {

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getLayoutId());
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void handleIntent(Intent intent) {
    }
}
