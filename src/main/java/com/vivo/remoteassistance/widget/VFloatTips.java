/*
 * Shows one floating tip window over other apps that the user can drag, that snaps to a screen
 * edge on release, and that opens the help screen when tapped. popTips creates the window on first
 * use and afterwards only changes its text; closeTips removes it on the main thread and clears the
 * static reference so the next popTips builds a new one. Window parameters, the window manager and
 * the shown view are static, so all instances share them and each new instance resets the
 * parameters in init.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.activity.RemoteHelpActivity;

public class VFloatTips extends LinearLayout {
    int statusBarHeight;
    /**
     * Shared with the static methods; popTips relies on the VFloatTips constructor having filled
     * it.
     */
    static WindowManager.LayoutParams wmParams;
    static View mFloatControlTipsLayout;
    static WindowManager mWindowManager;

    private float mStartX, mLastX;
    private float mStartY, mLastY;
    private long mLastTime;
    private long mCurrentTime;
    int sW;
    int sH;
    private boolean isMove = false;
    private float x;
    private float y;
    private float mTouchStartX;
    private float mTouchStartY;

    public VFloatTips(Context context) {
        super(context);
        init();

    }

    public VFloatTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VFloatTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VFloatTips(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public static void closeTips() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mWindowManager == null) {
                    mWindowManager = (WindowManager) MainApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                }
                if (mFloatControlTipsLayout != null) {
                    mWindowManager.removeView(mFloatControlTipsLayout);
                    mFloatControlTipsLayout = null;
                }
            }
        });
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 if no such resource
     * exists.
     */
    static int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = MainApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = MainApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static void popTips(Context context, String text) {
        if (mFloatControlTipsLayout == null) {
            // Passing a new VFloatTips as root runs init first, which sets wmParams and
            // mWindowManager before addView uses them; with attachToRoot true the VFloatTips
            // itself is returned, so it is the added window and gets the touches.
            mFloatControlTipsLayout = LayoutInflater.from(context).inflate(R.layout.control_indicator,
                    new VFloatTips(context), true);
            mWindowManager.addView(mFloatControlTipsLayout, wmParams);
        }
        // Later calls only update the text, so repeated popTips calls never add a second window.
        TextView textView = mFloatControlTipsLayout.findViewById(R.id.text);
        textView.setText(text);
    }

    private void updateViewPosition() {
        // Subtracting the touch offset inside the view keeps the grabbed point under the finger
        // while the window moves.
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        mWindowManager.updateViewLayout(this, wmParams);

    }

    void init() {
        statusBarHeight = getStatusBarHeight();
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) MainApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read once per instance; the snap on ACTION_UP uses the width.
        sW = mWindowManager.getDefaultDisplay().getWidth();
        sH = mWindowManager.getDefaultDisplay().getHeight();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        wmParams.format = 1;
        wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.x = 0;
        // The window starts at the left edge, just below the status bar.
        wmParams.y = getStatusBarHeight();
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to this view, so they give the grab offset that
                // updateViewPosition subtracts.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mStartX = event.getRawX();
                mStartY = event.getRawY();

                mLastTime = System.currentTimeMillis();

                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                isMove = true;
                break;
            case MotionEvent.ACTION_UP:
                mLastX = event.getRawX();
                mLastY = event.getRawY();

                // Snaps to whichever half the window's left edge lies in: with a width of 1080, x
                // 600 goes to 1080 and x 400 goes to 0.
                wmParams.x = wmParams.x > sW / 2 ? sW : 0;
                wmParams.y = (int) (y - mTouchStartY);
                mWindowManager.updateViewLayout(this, wmParams);
                mCurrentTime = System.currentTimeMillis();
                // a short tap without movement opens the help screen
                if ((mCurrentTime - mLastTime) < 800 && Math.abs(mStartX - mLastX) < 10 && (Math.abs(mStartY - mLastY) < 10)) {
                    Intent intent = new Intent(getContext(), RemoteHelpActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                break;
        }
        // Returning true keeps MOVE and UP events coming for the rest of the gesture.
        return true;
    }


}
