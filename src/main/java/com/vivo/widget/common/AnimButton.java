/*
 * Button that plays a press-and-release effect: on touch down it scales the view toward the press
 * scale and tints its background toward the press color, and on release or cancel it animates both
 * back to rest. Attributes and the ROM check are read once at construction, onLayout rebuilds the
 * down animator set after each layout, and onTouchEvent starts the down or up set. Update
 * listeners keep the reached tint and scale in fields, so a release started mid-press begins where
 * the press stopped and is shortened to match.
 */
package com.vivo.widget.common;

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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import java.lang.reflect.Method;

import com.vivo.remoteplugin.R;

@Deprecated
public class AnimButton extends Button {

    /**
     * Target scale at the end of a press; read from attributes with default 0.95, and forced to
     * 0.85 in onLayout for narrow buttons.
     */
    public float pressScaleX;
    public float pressScaleY;
    public PathInterpolator upInterpolator;
    public PathInterpolator downInterpolator;
    public int upDuration;
    public int downDuration;
    /**
     * Resting tint, static and so shared by every instance; opaque white under MULTIPLY leaves the
     * background colors unchanged.
     */
    public static int normalTintColor = 0xffffffff;
    public int pressTintColor;
    public static float normalScale = 1.0f;
    /**
     * Last animated tint and scale, written by the update listeners and used as the start values
     * of the release animation.
     */
    public int currentTintColor;
    public float currentScaleX;
    public float currentScaleY;
    public AnimatorSet downAnimatorSet;
    public int screenWidth;
    /**
     * Fraction of the screen width below which onLayout treats the button as narrow.
     */
    public float widthRatio = 0.67f;
    /**
     * Set from the ROM version at construction; allowAnim can enable animation even when this is
     * false.
     */
    public boolean animEnabled;
    public boolean allowAnim = false;
    public AnimationListener listener;
    public AnimatorSet upAnimatorSet;

    /**
     * Callbacks come from the release animation's tint animator only; the press animation reports
     * nothing.
     */
    public interface AnimationListener {
        void onStart();

        void onCancel();

        void onRepeat();

        void onEnd();
    }

    public AnimButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Shared by all three constructors: explicit attrs take precedence over the AnimButton style,
     * and the screen width is stored for onLayout.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
            R.styleable.AnimButton, 0, R.style.AnimButton);
        float defaultScale = 0.95f;
        pressScaleX = typedArray.getFloat(R.styleable.AnimButton_X_SCALE, defaultScale);
        pressScaleY = typedArray.getFloat(R.styleable.AnimButton_Y_SCALE, defaultScale);
        // The cast requires the resource to inflate to a PathInterpolator; any other interpolator
        // type throws ClassCastException here.
        upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(
            context, typedArray.getResourceId(R.styleable.AnimButton_UP_INTERPOLATOR,
            R.interpolator.vigour_anim_layout_touch_up_interpolator));
        downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(
            context, typedArray.getResourceId(R.styleable.AnimButton_DOWN_INTERPOLATOR,
            R.interpolator.vigour_anim_layout_touch_down_interpolator));
        // Durations are in milliseconds: 250 for release and 300 for press when the attributes are
        // absent.
        upDuration = typedArray.getInteger(R.styleable.AnimButton_UP_DURATION, 250);
        downDuration = typedArray.getInteger(R.styleable.AnimButton_DOWN_DURATION, 300);
        pressTintColor = typedArray.getColor(R.styleable.AnimButton_END_TINT_COLOR, 0xffcacaca);
        typedArray.recycle();

        // The ROM version is read by reflection; animation is on by default from ROM 12
        float romVersion;
        try {
            Class<?> clazz = Class.forName("android.os.FtBuild");
            Method method = clazz.getMethod("getRomVersion");
            // The reflected method is static, hence the null receiver; a result that is not a
            // Float throws and lands in the catch.
            romVersion = (float) method.invoke(null);
        } catch (Exception e) {
            // Any failure, including a missing class or method, counts as ROM 12, so animation
            // stays on.
            romVersion = 12.0f;
        }
        animEnabled = romVersion >= 12.0f;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Each call replaces downAnimatorSet with a new set running from the resting tint and scale to
     * the press values, so changes to pressScaleX, pressScaleY or pressTintColor take effect only
     * after the next rebuild.
     */
    public final void createDownAnimator() {
        ObjectAnimator colorAnim = ObjectAnimator.ofArgb(this, "color",
            new int[]{normalTintColor, pressTintColor});
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(
            this, "scaleX", new float[]{normalScale, pressScaleX});
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(
            this, "scaleY", new float[]{normalScale, pressScaleY});
        downAnimatorSet = new AnimatorSet();
        downAnimatorSet.setDuration(downDuration);
        downAnimatorSet.setInterpolator(downInterpolator);
        downAnimatorSet.playTogether(colorAnim, scaleXAnim, scaleYAnim);
        // The tint is pushed to the background on every frame and remembered as the release's
        // starting color.
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentTintColor = (Integer) animation.getAnimatedValue();
                setBackgroundTint(currentTintColor);
            }
        });
        // Scale is only recorded here; the ObjectAnimator itself applies it to the view.
        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleX = (float) animation.getAnimatedValue();
            }
        });
        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleY = (float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * Runs on every layout pass, so any running down set is cancelled before being replaced with
     * one built from the current press scale.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Narrow buttons shrink further when pressed
        if (getWidth() < screenWidth * widthRatio) {
            // With a 1080 px wide screen the threshold is about 723.6 px; a 600 px button gets
            // 0.85, and the value stays 0.85 even if the button later grows.
            pressScaleX = pressScaleY = 0.85f;
        }
        if (downAnimatorSet != null) {
            downAnimatorSet.cancel();
        }
        createDownAnimator();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so pointer events of extra fingers fall to the default case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Animates only when enabled and either the ROM allows it or setAllowAnim(true)
                // was called.
                if (isEnabled() && (animEnabled || allowAnim)) {
                    startDownAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isEnabled() && (animEnabled || allowAnim)) {
                    startUpAnimation();
                }
                break;
            default:
                break;
        }

        // Animation never consumes the event; clicks are still handled by the base class.
        return super.onTouchEvent(event);
    }

    public void setAllowAnim(boolean flag) {
        this.allowAnim = flag;
    }

    /**
     * A running release is cancelled and the press restarts from the resting values, because the
     * down set always starts at normalTintColor and normalScale.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startDownAnimation() {
        if (upAnimatorSet != null) {
            upAnimatorSet.cancel();
        }
        if (downAnimatorSet != null) {
            downAnimatorSet.cancel();
            downAnimatorSet.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startUpAnimation() {
        if (downAnimatorSet != null) {
            downAnimatorSet.cancel();
        }

        ObjectAnimator colorAnim = ObjectAnimator.ofArgb(this, "color",
            new int[]{currentTintColor, normalTintColor});
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX",
            new float[]{currentScaleX, normalScale});
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY",
            new float[]{currentScaleY, normalScale});
        // With upDuration 250, pressScaleX 0.95 and currentScaleX 0.97, the duration is 250 × 0.03
        // / 0.05, about 150 ms after truncation; a completed press gives the full 250.
        upAnimatorSet = new AnimatorSet();
        // Release takes as long as the press progressed
        upAnimatorSet.setDuration((int) (upDuration * (normalScale - currentScaleX)
            / (normalScale - pressScaleX)));
        upAnimatorSet.setInterpolator(upInterpolator);
        upAnimatorSet.playTogether(colorAnim, scaleXAnim, scaleYAnim);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentTintColor = (Integer) animation.getAnimatedValue();
                setBackgroundTint(currentTintColor);
            }
        });
        // Only the tint animator reports to the listener; a release cut short by a new press
        // triggers onCancel.
        colorAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onRepeat();
                }
            }
        });
        upAnimatorSet.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setBackgroundTint(int color) {
        // Without a background drawable nothing is tinted; MULTIPLY multiplies each channel by the
        // tint, so white keeps the colors and grey darkens them.
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setTint(color);
            drawable.setTintMode(PorterDuff.Mode.MULTIPLY);
            setBackground(drawable);
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null stops the
     * callbacks.
     */
    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }
}
