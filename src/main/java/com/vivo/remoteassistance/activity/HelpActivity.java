/*
 * Shows the help_tips string in a single TextView built in code, with no layout file.
 */
package com.vivo.remoteassistance.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.vivo.remoteassistance.BaseActivity;
import com.vivo.remoteassistance.R;

/** Help: how asking for and offering help work. */
public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plain TextView becomes the entire content view.
        TextView text = new TextView(this);
        text.setText(R.string.help_tips);
        setContentView(text);
    }
}
