/*
 * Gives a button touch feedback: pressing animates its background tint from white toward a press
 * color while scaling the button down, and releasing animates back from wherever the press
 * animation had reached. Style attributes supply the press scales, tint, interpolators and
 * durations. Each layout rebuilds the press animator set, while a new release set is built on
 * every release from the color and scale that the press animators' update listeners last recorded.
 * Touch events start the two animations only when the button is enabled and either the ROM version
 * check or setAllowAnim permits it, and every event is still passed on to the normal button
 * handling. An optional listener is told about the release animation's lifecycle.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import java.lang.reflect.Method;

import com.vivo.remoteplugin.R;

public class AnimButton extends Button {
    /**
     * Fraction of the screen width below which onLayout switches to the deeper 0.85 press scale.
     */
    public float widthRatio = 0.67f;
    /**
     * Captured once in initAttributes and compared against the view width in onLayout.
     */
    public int screenWidth;

    /**
     * Release and press lengths in milliseconds; the release length is scaled down when a press
     * was released partway.
     */
    public int upDuration;
    public int downDuration;

    /**
     * Static, so the resting tint (opaque white) is shared by every instance; the press set starts
     * at it and the release set ends at it.
     */
    public static int normalColor;
    public int pressColor;
    /**
     * Resting scale shared by all instances; the release duration formula measures press progress
     * relative to it.
     */
    public static float normalScale;
    public float pressScaleX;
    public float pressScaleY;
    public PathInterpolator upInterpolator;
    public PathInterpolator downInterpolator;
    public AnimatorSet pressAnimator;
    public AnimatorSet releaseAnimator;
    /**
     * Last tint written by the color animators, used as the start value of the next release.
     */
    public int currentColor;

    /**
     * Last scales reached by the animators; the release animation starts from these so an early
     * release does not jump.
     */
    public float currentScaleX;
    public float currentScaleY;

    /**
     * Result of the ROM version check in initAttributes; either this or allowAnim enables the
     * touch animations.
     */
    public boolean supportsAnim;
    public boolean allowAnim = false;

    static {
        normalColor = 0xffffffff;
        normalScale = 1f;
    }

    /**
     * Lets callers enable the animations even when the version check does not.
     */
    public void setAllowAnim(boolean allowAnim) {
        this.allowAnim = allowAnim;
    }

    public AnimButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Reads the style attributes, using the defaults given here when neither the layout nor the
     * AnimButton style sets them; both interpolator resources must load as PathInterpolator or the
     * casts throw.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimButton,
                0, R.style.AnimButton);
        pressScaleX = typedArray.getFloat(R.styleable.AnimButton_X_SCALE, 0.95f);
        pressScaleY = typedArray.getFloat(R.styleable.AnimButton_Y_SCALE, 0.95f);
        int upInterId = typedArray.getResourceId(R.styleable.AnimButton_UP_INTERPOLATOR, R.interpolator.vigour_button_touch_up_interpolator);
        upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, upInterId);
        int downInterId = typedArray.getResourceId(R.styleable.AnimButton_DOWN_INTERPOLATOR, R.interpolator.vigour_button_touch_down_interpolator);
        downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, downInterId);
        upDuration = typedArray.getInteger(R.styleable.AnimButton_UP_DURATION, 250);
        downDuration = typedArray.getInteger(R.styleable.AnimButton_DOWN_DURATION, 300);
        pressColor = typedArray.getColor(R.styleable.AnimButton_END_TINT_COLOR, 0xffcacaca);
        // The TypedArray must be recycled after the last read, so every attribute is read above
        // this line.
        typedArray.recycle();

        float version;
        float ftOS3Version = 12f;
        // Asks the platform for a ROM version by reflection; if the class or method is missing or
        // the call fails, the fallback equals the threshold, so the animations are enabled.
        try {
            Class<?> os3SDKVersion = Class.forName("android.os.FtBuild");
            Method method = os3SDKVersion.getMethod("getRomVersion");
            version = (float) method.invoke(null);
        } catch (Exception e) {
            version = ftOS3Version;
        }
        supportsAnim = version >= ftOS3Version;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Rebuilt on every layout so it picks up the current press scales and durations.
     */
    public final void createPressAnimator() {
        // The press set always runs from the resting values to the press values, so restarting it
        // snaps back to rest first.
        ObjectAnimator obj = ObjectAnimator.ofArgb(this, "color", new int[]{normalColor, pressColor});
        ObjectAnimator sX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{normalScale, pressScaleX});
        ObjectAnimator sY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{normalScale, pressScaleY});
        pressAnimator = new AnimatorSet();
        pressAnimator.setDuration(downDuration);
        pressAnimator.setInterpolator(downInterpolator);
        pressAnimator.playTogether(obj, sX, sY);
        // Only the color listener acts on the view, by tinting the background; the scale animators
        // set the view's scale through their properties, and their listeners just record the
        // reached values for startReleaseAnimation.
        obj.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = ((int) animation.getAnimatedValue());
                setBackgroundTint(currentColor);
            }
        });
        sX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleX = (float) animation.getAnimatedValue();
            }
        });
        sY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleY = (float) animation.getAnimatedValue();
            }
        });

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Narrow buttons shrink further. On a 1080 px wide screen the threshold is 1080 * 0.67 =
        // 723.6 px.
        if (getWidth() < screenWidth * widthRatio) {
            // Both scales are overwritten, replacing the attribute values for the rest of this
            // view's life.
            pressScaleX = pressScaleY = 0.85f;
        }
        // Cancelling before rebuilding stops the old set from continuing to drive the view
        // alongside the new one.
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
        createPressAnimator();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setBackgroundTint(int tint) {
        // Multiplying the tint with the drawable's own colors keeps its shape and shading; without
        // a background nothing happens.
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setTint(tint);
            drawable.setTintMode(PorterDuff.Mode.MULTIPLY);
            setBackground(drawable);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startPressAnimation() {
        // Stops a running release so the two sets do not compete over color and scale, then
        // restarts the press set from its beginning; nothing plays until the first layout has
        // created the set.
        if (releaseAnimator != null) {
            releaseAnimator.cancel();
        }
        if (pressAnimator != null) {
            pressAnimator.cancel();
            pressAnimator.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startReleaseAnimation() {
        // Unlike the press set, this one is rebuilt on each release because its start values come
        // from the current color and scale.
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
        ObjectAnimator obj = ObjectAnimator.ofArgb(this, "color", new int[]{currentColor, normalColor});
        ObjectAnimator sX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{currentScaleX, normalScale});
        ObjectAnimator sY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{currentScaleY, normalScale});
        releaseAnimator = new AnimatorSet();
        // Scales upDuration by how far the press got: with upDuration 250, pressScaleX 0.95 and a
        // release at scaleX 0.97, the duration is 250 * 0.03 / 0.05 = 150 ms, while a completed
        // press gives the full 250 ms.
        releaseAnimator.setDuration((int) (upDuration * (normalScale - currentScaleX)
                / (normalScale - pressScaleX)));
        releaseAnimator.setInterpolator(upInterpolator);
        releaseAnimator.playTogether(obj, sX, sY);
        obj.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = ((int) animation.getAnimatedValue());
                setBackgroundTint(currentColor);
            }
        });
        // The callbacks follow the color animator of the release set, so the listener hears only
        // about release animations, never press ones.
        obj.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.end();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.cancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.repeat();
                }
            }
        });
        releaseAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Animations run only for enabled buttons; disabled buttons still reach the
                // superclass below.
                if (isEnabled() && (supportsAnim || allowAnim)) {
                    startPressAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isEnabled() && (supportsAnim || allowAnim)) {
                    startReleaseAnimation();
                }
                break;
            default:
                break;
        }
        // Returning the superclass result leaves click handling and pressed state independent of
        // the animations.
        return super.onTouchEvent(event);
    }

    public void setListener(AnimButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; while null, release animation events go unreported.
     */
    public AnimButtonListener listener;

    public interface AnimButtonListener {
        void start();

        void end();

        void cancel();

        void repeat();
    }

}
