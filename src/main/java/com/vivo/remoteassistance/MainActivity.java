/*
 * Serves as the launch screen: one entry image opens the help screen, and the other runs network
 * checks before an opcode prompt that opens ControlActivity with the typed code as "sessionId". A
 * settings entry and a seven-tap area open other screens. onCreate and setupViews both wire the
 * click listeners, show the test-environment label from pref_test_env and ask for READ_PHONE_STATE
 * under request code 1000. onRequestPermissionsResult matches that code and closes the screen on
 * refusal. The activity registers with EventBus in onCreate and unregisters in onDestroy, and in
 * between onUserEvent keeps the label in step with later preference changes.
 */
package com.vivo.remoteassistance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.base.event.PrefTestEnvStateChangedEvent;
import com.vivo.remoteassistance.activity.DebugSettingActivity;
import com.vivo.remoteassistance.activity.RemoteHelpActivity;
import com.vivo.remoteassistance.activity.SettingActivity;
import com.vivo.remoteassistance.utils.DialogFragmentUtil;
import com.vivo.remoteassistance.utils.NetState;
import com.vivo.remoteassistance.util.ResourceUtils;
import com.vivo.remoteassistance.widget.VInputDialog;
import com.vivo.remoteassistance.widget.VToast;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the log line written when the permission is refused.
     */
    private final String TAG = "MainActivity";
    /**
     * Taps on the debugSwitch view counted toward the seven that open DebugSettingActivity; set
     * back to 0 on success and by the delayed task that each shorter streak posts.
     */
    private int clickCount = 0;

    /**
     * Lays the content out behind the status bar and sets the bar color by calling
     * Window.setStatusBarColor through reflection. The context must be an Activity; any failure,
     * including a failed cast or a missing method, is caught and ignored, so the window keeps its
     * previous color. Below API 21 nothing is done.
     */
    public static void setStatusBarColor(Context context, int statusColor) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            try {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                // Window.setStatusBarColor is invoked via reflection
                Window window = ((Activity) context).getWindow();
                Method m = Window.class.getDeclaredMethod("setStatusBarColor", int.class);
                m.setAccessible(true);
                m.invoke(window, statusColor);
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Shows the opcode input dialog. On confirm only text of three or more characters is accepted,
     * counted on the raw text with spaces included: "ab" gets the invalid-opcode toast, while
     * "abc" hides the keyboard when the input service is available and starts ControlActivity with
     * that text as the "sessionId" extra.
     */
    private void showOpcodeDialog(){
        VInputDialog.show(this,
                ResourceUtils.getString(R.string.ra_please_enter_opcode),
                ResourceUtils.getString(R.string.ra_connect),
                new VInputDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm(EditText editText) {
                        if (editText.getText().toString().length() > 2){
                            //隐藏键盘
                            InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            }
                            Intent clintIntent = new Intent(MainActivity.this, ControlActivity.class);
                            clintIntent.putExtra("sessionId", editText.getText().toString());
                            MainActivity.this.startActivity(clintIntent);
                        }else{
                            VToast.makeText(MainActivity.this.getBaseContext(),
                                    ResourceUtils.getString(R.string.ra_invalidate_opcode),0,ResourceUtils.getDrawable(R.drawable.check_tips)).show();
                        }
                    }
                });
    }
    /**
     * Warns before connecting over mobile data. The dialog's checkbox starts checked, and its
     * listener only mirrors the new state back into the dialog. The positive button closes the
     * warning and continues to the opcode dialog; any other button only closes it, so the flow
     * stops there.
     */
    private void showCellularWarning(){
        final DialogFragmentUtil dialog =  DialogFragmentUtil.showCustomizeWarnDialog(this, R.string.cover_warn_text,
                R.string.cover_warn_hint_text, R.string.bt_sure, R.string.cancel);
        dialog.setChecked(true);
        dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                dialog.setChecked(b);
            }
        });
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    showOpcodeDialog();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Repeats the view wiring from onCreate so it can run again after onConfigurationChanged
     * inflates a fresh layout. The new views lose earlier listeners and visibility, so the test
     * label is shown again from the stored preference and the back view hidden again. The
     * permission request is repeated on each call while READ_PHONE_STATE is still not granted.
     */
    public void setupViews() {
        ((View) new BaseActivity.ViewFinder<>().find(R.id.help1_picture)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.debugSwitch)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.offer_help1_pic)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.setting)).setOnClickListener(this);
        //检查是否显示测试环境标签
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Same pref_test_env key that MainApplication reads to pick the dispatcher mode; when the
        // key is absent it counts as false and the label is left untouched.
        boolean testEnv = sharedPref.getBoolean("pref_test_env",false);
        if(testEnv) {
            ((TextView) new BaseActivity.ViewFinder<>().find(R.id.testEnv)).setVisibility(View.VISIBLE);
        }

        ((ImageView) new BaseActivity.ViewFinder<>().find(R.id.back)).setVisibility(View.GONE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1000);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help1_picture: {
                startActivity(new Intent(MainActivity.this, RemoteHelpActivity.class));
            }
            break;
            // With Wi-Fi, goes straight to the opcode dialog. Without Wi-Fi but with a SIM, the
            // cellular warning comes first when pref_cellular_tips is true, which is also its
            // default, and is skipped when it is false. With neither, a check-network toast is
            // shown and nothing opens.
            case R.id.offer_help1_pic: {
                boolean wifiNetwork =  NetState.getInstance(MainApplication.getInstance()).checkWiFiState();
                boolean cellularNetwork = NetState.getInstance(MainApplication.getInstance()).checkSimState();
                if(!wifiNetwork){
                    if(cellularNetwork) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                        boolean tips = sharedPref.getBoolean("pref_cellular_tips",true);
                        if(tips){
                            showCellularWarning();
                            return;
                        }
                    }else{
                        VToast.makeText(this.getBaseContext(),
                            ResourceUtils.getString(R.string.ra_please_check_network),0,ResourceUtils.getDrawable(R.drawable.check_network)).show();
                        return;
                    }
                }
                showOpcodeDialog();
            }
            break;
            case R.id.setting: {
                SettingActivity.start(MainActivity.this);
            }
            break;
            case R.id.back:
                finish();
                break;
            case R.id.debugSwitch:
            {
                // Seven taps open the debug settings. Each tap short of the seventh posts a reset
                // 5000 ms later, so the count reaches 7 only if all seven land before the first
                // pending reset fires. For example, seven taps within about 4 s open the screen,
                // while a pause past 5 s after the first tap drops the count to 0. Resets posted
                // earlier still fire after a success and zero the count again.
                clickCount ++;
                if (clickCount >= 7){
                    DebugSettingActivity.start(MainActivity.this);
                    clickCount = 0;
                }else{
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCount = 0;
                        }
                    },5000);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is re-inflated, so every listener and visibility set earlier belonged to
        // discarded views; setupViews must follow setContentView before the base class handles the
        // change.
        setContentView(R.layout.main_layout);
        setupViews();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(this, Color.TRANSPARENT);
            // This call replaces the flags that setStatusBarColor applied just before: it keeps
            // layout-fullscreen, drops layout-stable and asks for dark status bar icons.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Must pair with the unregister in onDestroy; while registered, onUserEvent receives
        // preference-change events.
        EventBus.getDefault().register(this);

        ((View) new BaseActivity.ViewFinder<>().find(R.id.help1_picture)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.debugSwitch)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.offer_help1_pic)).setOnClickListener(this);
        ((View) new BaseActivity.ViewFinder<>().find(R.id.setting)).setOnClickListener(this);
        //检查是否显示测试环境标签
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean testEnv = sharedPref.getBoolean("pref_test_env",false);
        if(testEnv) {
            ((TextView) new BaseActivity.ViewFinder<>().find(R.id.testEnv)).setVisibility(View.VISIBLE);
        }

        ((ImageView) new BaseActivity.ViewFinder<>().find(R.id.back)).setVisibility(View.GONE);
        // Request code 1000 is the one onRequestPermissionsResult matches; a refusal there closes
        // this screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1000 is handled. A refusal or a cancelled request closes the screen,
        // logs under TAG and shows a long toast; a grant needs no further step.
        switch (requestCode) {
            case 1000: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                    Log.d(TAG, " request permission refused!");
                    // 显示Toast提示
                    Toast.makeText(this, getString(R.string.toast_permission_denied), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Runs on the main thread, as the annotation asks, so it can change the label directly; a true
     * state shows the test-environment label and false hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PrefTestEnvStateChangedEvent userEvent) {
        ((TextView) new BaseActivity.ViewFinder<>().find(R.id.testEnv)).setVisibility( userEvent.getState() ? View.VISIBLE :View.GONE);
    }
}
