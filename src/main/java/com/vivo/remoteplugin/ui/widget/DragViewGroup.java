/*
 * Frame layout that the user can drag vertically within the screen bounds. onInterceptTouchEvent
 * watches each gesture aimed at its children: it records the last raw position, arms a long-press
 * timer, and takes the touch stream once the long press fires or a press-to-release span exceeds
 * one second. onTouchEvent then shifts the view by the vertical raw-pointer delta, clamps it to
 * the screen size and lays it out there. On release it clears the long-press state.
 */
package com.vivo.remoteplugin.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.util.Logger;

public class DragViewGroup extends FrameLayout {
    /**
     * Taken from the display metrics at construction; setScreenHeight lets the owner change the
     * vertical limit.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Raw screen coordinates updated on every down, move and up, so each drag step moves by the
     * delta since the previous event.
     */
    public int lastRawX;//记录拖动前图标的位置
    public int lastRawY;
    public boolean pressing = false;//记录是否按下
    public boolean longPressed = false;//记录是否长按
    public long downTime = 0L;
    public long upTime = 0L;
    /**
     * Its pending runnable is cleared at each down, so only the latest press can set longPressed.
     */
    private final Handler longPressHandler = new Handler();

    public DragViewGroup(Context context) {
        this(context, null);
    }

    public DragViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public DragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取屏幕的宽高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Once a long press has fired, every later event is intercepted until onTouchEvent sees
        // the up and clears the flag.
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
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                /*
                 * Handler post 一个Runnable，长按超时后若仍处于按下状态，
                 * 就把longPressed设置为true
                 * */
                longPressHandler.removeCallbacksAndMessages(null);
                // If a move arrives first it sets pressing to false and this runnable does
                // nothing, so only a press held still reaches the timeout.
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

                pressing = false;
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_UP:
                /*
                 * Menu up
                 * set pressing为false
                 * */

                pressing = false;
                upTime = System.currentTimeMillis();
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
        }
        // Because each down makes downTime newer than the stored upTime, this holds only on the up
        // of a press held over a second, e.g. a press at 10000 ms released at 11500 ms.
        if (upTime - downTime > 1000) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.logError("DragViewGroup", "DragViewGroup onTouchEvent:" + event.toString());
        int action = event.getAction();
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        switch (action) {
            // Move falls through to up so both share the reposition code; a down skips it but
            // still returns true, which keeps the rest of the stream coming here.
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
                int aY = (int) event.getRawY();
                // 只在竖直方向移动
                int aXMove = 0;
                int aYMove = aY - lastRawY;

                /*
                 * 获取menu移动后的位置，left right top bottom为布局的左右上下
                 * 使menu的四边不能超出屏幕
                 * */
                left = getLeft() + aXMove;
                top = getTop() + aYMove;
                right = getRight() + aXMove;
                bottom = getBottom() + aYMove;
                /*
                 * Judge menu pos and set it
                 * */
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }
                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - getHeight();
                }

                /*
                 * Menu 重新布局
                 * layout为布局方法
                 * */
                layout(left, top, right, bottom);
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();

                // Clearing both flags on up ends the interception started by the long press.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pressing = false;
                    longPressed = false;
                }

                break;
        }
        return true;
    }
    
    public void setScreenHeight(int height){
        this.screenHeight = height;
    }
}
