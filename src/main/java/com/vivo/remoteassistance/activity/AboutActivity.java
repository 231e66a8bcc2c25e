/*
 * Shows the about screen: the toolbar becomes the action bar with an up arrow, its built-in title
 * is blanked so only the custom toolbar_title view shows the about string, and the version view
 * gets a fixed version label.
 */
package com.vivo.remoteassistance.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.vivo.remoteassistance.BaseActivity;
import com.vivo.remoteassistance.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ((TextView) new BaseActivity.ViewFinder<>().find(R.id.toolbar_title)).setText(R.string.about);
        TextView vTextView = (TextView) new BaseActivity.ViewFinder<>().find(R.id.version);
        vTextView.setText("v1.2.1");

        ((TextView) new BaseActivity.ViewFinder<>().find(R.id.version)).setText("v1.2.1");
    }

}
