/*
 * Linear layout in a window added through WindowManager, which the user can drag anywhere. Instead
 * of laying itself out, it rewrites the x and y of its window layout params and calls
 * updateViewLayout. setWindowParams must be called with those params first; until then
 * onInterceptTouchEvent leaves events to the default handling. The stream is taken from the
 * children after a long press, a move of more than 30 pixels from the press point, or a
 * press-to-release span over one second. onTouchEvent then applies each raw-pointer delta to the
 * params.
 */
package com.vivo.remoteplugin.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.util.Logger;

import com.vivo.remoteplugin.MainApplication;

/**
 * 通过WindowManager实现拖拽功能
 */

public class FloatDragViewGroup extends LinearLayout {
    /**
     * Fetched from the application context in an instance initializer, which runs before every
     * constructor body, so all four constructors get it.
     */
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams = null;
    public boolean pressing = false;//记录是否按下
    public boolean longPressed = false;//记录是否长按
    public long downTime = 0L;
    public long upTime = 0L;
    private final Handler longPressHandler = new Handler();

    /**
     * Press point of the current gesture, fixed at down and used only for the 30-pixel drag
     * threshold.
     */
    public int pressRawX;
    public int pressRawY;

    /**
     * Reference point for the next delta: set at down, then moved to the latest raw position after
     * each move or up handled in onTouchEvent.
     */
    public int downRawX;
    public int downRawY;

    {
        initWindowManager();
    }

    public void setWindowParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public FloatDragViewGroup(Context context) {
        super(context);
    }

    public FloatDragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatDragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatDragViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void initWindowManager() {
        windowManager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (layoutParams == null) {
            return super.onInterceptTouchEvent(event);
        }

        if (longPressed) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                /*
                 * Menu down, set pressing 为true，并记录按下的位置
                 * */
                pressing = true;
                downTime = System.currentTimeMillis();
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();

                pressRawX = (int) event.getRawX();
                pressRawY = (int) event.getRawY();

                /*
                 * Handler post 一个Runnable，长按超时后若仍处于按下状态，
                 * 就把longPressed设置为true
                 * */
                longPressHandler.removeCallbacksAndMessages(null);
                longPressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pressing) {
                            longPressed = true;
                        }
                    }
                }, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                /*
                 * Menu move, 还未松手
                 * */
                if (Math.abs(event.getRawX() - pressRawX) > 30 || Math.abs(event.getRawY() - pressRawY) > 30) {
                    longPressed = true;
                    return true;
                } else {
                    // A small move clears pressing, so the pending long-press runnable finds it
                    // false and does nothing.
                    pressing = false;
                }



                break;
            case MotionEvent.ACTION_UP:
                /*
                 * Menu up
                 * set pressing为false
                 * */
                pressing = false;
                upTime = System.currentTimeMillis();

                break;
        }

        // Because each down makes downTime newer than the stored upTime, this holds only on the up
        // of a press held over a second.
        if (upTime - downTime > 1000) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.logError("FloatDragViewGroup", "FloatDragViewGroup onTouchEvent:" + event.toString());
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                /*
                 * Menu move
                 * 移动menu，并且获取menu移动了多少
                 * */
            case MotionEvent.ACTION_UP:
                /*
                 * Menu up
                 * 松手
                 * */
                int aX = (int) event.getRawX();
                int aY = (int) event.getRawY();
                // Delta since the previous handled event, e.g. a down at y 400 followed by a move
                // to y 430 adds 30 to layoutParams.y.
                int aXMove = aX - downRawX;
                int aYMove = aY - downRawY;

                /*
                 * Judge menu pos and set it
                 * */
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                }

                if (layoutParams.x > windowManager.getDefaultDisplay().getWidth() - this.getWidth()) {
                    layoutParams.x = windowManager.getDefaultDisplay().getWidth() - this.getWidth();
                }

                if (layoutParams.y > windowManager.getDefaultDisplay().getHeight() - this.getHeight()) {
                    layoutParams.y = windowManager.getDefaultDisplay().getHeight() - this.getHeight();
                }

                /*
                 * Menu 重新布局
                 * 通过WindowManager更新位置
                 * */
                layoutParams.x = layoutParams.x + aXMove;
                layoutParams.y = layoutParams.y + aYMove;
                // updateViewLayout requires this view to be attached through the same
                // WindowManager.
                windowManager.updateViewLayout(this, layoutParams);

                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();

                // Clearing both flags on up stops interception before the next gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pressing = false;
                    longPressed = false;
                }

                break;
        }
        return true;
    }
}
