/*
 * Runs the loading_rotate animation while the view is visible: it starts at construction if the
 * view is already visible and whenever the view is made visible with no animation set, and it is
 * cleared before the view is hidden or gone.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.vivo.remoteassistance.R;

/**
 * 含动画的圆圈图标
 */
public class LoadingCircle extends ImageView {
    public LoadingCircle(Context context) {
        super(context);
        init();
    }

    public LoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        if(getVisibility() == View.VISIBLE){
            if(getAnimation() == null){
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
                setAnimation(animation);
                animation.start();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The getAnimation check keeps repeated VISIBLE calls from restarting a rotation that is
        // already running.
        if(visibility == View.VISIBLE){
            super.setVisibility(visibility);
            if(getAnimation() == null){
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
                setAnimation(animation);
                animation.start();
            }
        }else{
            // Clearing sets the animation back to null, so the next VISIBLE call loads a fresh
            // one.
            clearAnimation();
            super.setVisibility(visibility);
        }
    }
}
