/*
 * Shows the settings screen: the back icon finishes the activity, the assistant row opens
 * SpaceUserAgreementActivity, and the version label is set to a fixed string. Views are looked up
 * right after setContentView, and setupViews null-checks each one, so a layout that lacks one of
 * these ids leaves that item inert instead of crashing.
 */
package com.vivo.remoteplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SpaceSettingsActivity extends Activity {

    public ImageView backButton;

    public RelativeLayout assistantLayout = null;

    public TextView versionText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        this.backButton = (ImageView) findViewById(R.id.back);
        this.assistantLayout = (RelativeLayout) findViewById(R.id.assistant_layout);
        TextView textView = (TextView) findViewById(R.id.click_jump);
        this.versionText = (TextView) findViewById(R.id.version_number);
        setupViews();
    }

    /**
     * Must run after onCreate has looked up the views. Otherwise every field is still null and
     * nothing gets wired.
     */
    public final void setupViews() {
        ImageView imageView = this.backButton;
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SpaceSettingsActivity.this.finish();
                }
            });
        }
        RelativeLayout relativeLayout = this.assistantLayout;
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Activity activity = SpaceSettingsActivity.this;
                    activity.startActivity(new Intent(activity, SpaceUserAgreementActivity.class));
                }
            });
        }
        TextView textView = this.versionText;
        if (textView == null) {
            return;
        }
        textView.setText("3.0.2.0");
    }
}
