package com.vivo.remoteassistance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.remoteassistance.BaseActivity;
import com.vivo.remoteassistance.fragment.MainMenuFragment;

/** Settings: hosts the main menu (setting, help, about). */
public class SettingActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainMenuFragment()).commit();
    }
}
