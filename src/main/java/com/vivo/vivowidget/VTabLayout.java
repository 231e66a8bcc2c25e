/*
 * A Material TabLayout whose own touch handling can be switched off with setScroll; while off,
 * touch events that reach it are consumed without reaching TabLayout's handling.
 */
package com.vivo.vivowidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import com.google.android.material.tabs.TabLayout;

public class VTabLayout extends TabLayout {
    public boolean scrollEnabled = true;

    static {
        new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    }

    public VTabLayout(Context context) {
        super(context);
    }

    public VTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //禁止滑动时消费所有触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true still marks the event handled, so it is not passed up to parent views.
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }

    public void setScroll(boolean scroll) {
        scrollEnabled = scroll;
    }


}
