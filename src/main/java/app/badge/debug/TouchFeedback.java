/*
 * Gives views press feedback: an animated shrink and/or fade when a touch goes down, and an
 * animated restore when it ends. TouchListener turns touch actions into calls to
 * startDownAnimation and startUpAnimation. Both methods read their settings (animation type,
 * scale, alpha, duration, enable check) from view tags, falling back to defaults. They share two
 * ValueAnimators that are created lazily and kept in tags on the same view, so each one can cancel
 * the other and take over from its current values.
 */
package app.badge.debug;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import app.resources.ViewIds;

/**
 * Press feedback for views: shrink and/or fade on touch down, restore on release. Per-view
 * settings and the two reusable animators live in view tags keyed by ViewIds. A tag that is
 * absent or of the wrong type falls back to its default.
 */
public class TouchFeedback {
    /**
     * Shared easing curve, set once on every press and release animator when it is created.
     */
    public static final Interpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    /**
     * Starts true and becomes false the first time setTransitionAlpha throws NoSuchMethodError.
     * After that, every later call goes straight to setAlpha.
     */
    public static boolean transitionAlphaSupported = true;

    /**
     * When clickable is true, the listener consumes touches and performs the click itself on a
     * release inside the view. When it is false, it only plays the feedback.
     */
    public static final class TouchListener implements View.OnTouchListener {
        public boolean clickable;

        public TouchListener(boolean clickable) {
            this.clickable = clickable;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // getAction values 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and
            // ACTION_CANCEL. Other actions, such as a move, play no animation but still reach the
            // custom listener below.
            int action = motionEvent.getAction();
            if (action != 0) {
                if (action != 1) {
                    if (action == 3) {
                        TouchFeedback.startUpAnimation(view);
                    }
                } else if (TouchFeedback.isTouchInside(view, motionEvent) && this.clickable) {
                    view.performClick();
                    TouchFeedback.startUpAnimation(view);
                } else {
                    TouchFeedback.startUpAnimation(view);
                }
            } else {
                TouchFeedback.startDownAnimation(view);
            }
            // The custom listener runs after the feedback has started, and its return value
            // replaces the default one. Without it, returning false lets the view's own
            // onTouchEvent handle the event.
            Object customListener = TouchFeedback.getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_customtouchlistener_rom14);
            if (customListener instanceof View.OnTouchListener) {
                return ((View.OnTouchListener) customListener).onTouch(view, motionEvent);
            }
            return this.clickable;
        }
    }

    public static void setClickListener(View view, View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }
        // setOnClickListener marks the view clickable even when the listener is null, so clearing
        // the listener also has to clear clickability by hand.
        view.setOnClickListener(onClickListener);
        if (onClickListener == null) {
            view.setClickable(false);
        }
    }

    public static void setViewTag(View view, int key, Object value) {
        if (view == null) {
            return;
        }
        view.setTag(key, value);
    }

    public static boolean isViewEnabled(View view) {
        return view != null && view.isEnabled();
    }

    public static boolean isEnabledAndClickable(View view) {
        // A null view yields false through the short-circuit in isViewEnabled.
        return isViewEnabled(view) && view.isClickable();
    }

    public static void startUpAnimation(View view) {
        boolean animate;
        // With the check tag absent or true, only enabled and clickable views animate. Otherwise
        // the duration is 0 and the restore is applied with no visible easing. The release is
        // never skipped, so a view always returns to its rest state.
        if (ValueUtils.toBooleanOr(getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_checkviewenable_animator_rom14), true)) {
            animate = isEnabledAndClickable(view);
        } else {
            animate = false;
        }
        // The release duration comes from a tag and defaults to 250 ms.
        long duration = animate ? (long) ValueUtils.toIntOr(getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14), 250) : 0;
        // The pressed-state defaults are the start points of the release, unless a press animation
        // is still running.
        float scaleX = 0.9f;
        float alpha = 0.3f;
        Object downAnimatorTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_down_animator_rom14);
        Object upAnimatorTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_up_animator_rom14);
        Object animTypeTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_animType_rom14);
        Object scaleTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_scale_rom14);
        Object alphaTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_alpha_rom14);
        final ValueAnimator downAnimator = downAnimatorTag instanceof ValueAnimator ? (ValueAnimator) downAnimatorTag : null;
        ValueAnimator upAnimator = upAnimatorTag instanceof ValueAnimator ? (ValueAnimator) upAnimatorTag : null;
        int animType;
        if (animTypeTag instanceof Integer) {
            animType = ((Integer) animTypeTag).intValue();
        } else {
            // Type 2 sets only the fade bit. Type 3 would both scale and fade.
            animType = 2;
        }
        if (scaleTag instanceof Float) {
            scaleX = ((Float) scaleTag).floatValue();
        }
        float scaleY = scaleX;
        if (alphaTag instanceof Float) {
            alpha = ((Float) alphaTag).floatValue();
        }
        if (downAnimator != null) {
            // Continue from wherever a running press animation currently is
            if (downAnimator.isRunning()) {
                // For example, a release halfway through the press finds scale near 0.95 and
                // animates 0.95→1.0, instead of jumping to 0.9 first.
                scaleX = ((Float) downAnimator.getAnimatedValue(View.SCALE_X.getName())).floatValue();
                scaleY = ((Float) downAnimator.getAnimatedValue(View.SCALE_Y.getName())).floatValue();
                alpha = ((Float) downAnimator.getAnimatedValue(View.ALPHA.getName())).floatValue();
                downAnimator.cancel();
            }
            // removeAllListeners does not remove update listeners, so both calls are needed.
            // Otherwise the old press listener could keep writing scale or alpha during the
            // release.
            downAnimator.removeAllUpdateListeners();
            downAnimator.removeAllListeners();
        }
        if (upAnimator != null) {
            if (upAnimator.isRunning()) {
                upAnimator.cancel();
            }
            upAnimator.removeAllUpdateListeners();
            upAnimator.removeAllListeners();
        }
        // Created once per view and kept in a tag. Later releases reuse it with a new duration,
        // values and listener.
        if (upAnimator == null) {
            upAnimator = new ValueAnimator();
            upAnimator.setInterpolator(interpolator);
            setViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_up_animator_rom14, upAnimator);
        }
        upAnimator.setDuration(duration);
        final View targetView = view;
        final int finalAnimType = animType;
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int type = finalAnimType;
                // bit 1: scale around the center, bit 2: fade
                if ((type & 1) != 0) {
                    // Pivot at the centre, using integer halving. A width of 101 gives 50.
                    targetView.setPivotX((float) (targetView.getWidth() >> 1));
                    targetView.setPivotY((float) (targetView.getHeight() >> 1));
                    targetView.setScaleX(((Float) animation.getAnimatedValue(View.SCALE_X.getName())).floatValue());
                    targetView.setScaleY(((Float) animation.getAnimatedValue(View.SCALE_Y.getName())).floatValue());
                }
                if ((type & 2) != 0) {
                    TouchFeedback.setViewAlpha(targetView, ((Float) animation.getAnimatedValue(View.ALPHA.getName())).floatValue());
                }
            }
        };
        upAnimator.removeAllUpdateListeners();
        upAnimator.addUpdateListener(updateListener);
        // All three properties are always animated, and the listener applies only those selected
        // by the type bits. The holders are keyed by the property names that the listeners and the
        // running-animator checks read back.
        upAnimator.setValues(PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX, 1.0f), PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY, 1.0f), PropertyValuesHolder.ofFloat(View.ALPHA, alpha, 1.0f));
        upAnimator.start();
    }

    public static Activity getActivity(Context context) {
        // Walks down the chain of base contexts until it reaches an Activity. It returns null for
        // a null context, or when the chain ends at a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static <T extends View> void setBackgroundTint(T view, ColorStateList colorStateList) {
        if (view == null) {
            return;
        }
        // This is a reference comparison, so an equal but separate ColorStateList still resets the
        // tint. SRC_IN mode is only set when the tint changes.
        if (view.getBackgroundTintList() != colorStateList) {
            view.setBackgroundTintList(colorStateList);
            view.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        }
    }

    public static Object getViewTag(View view, int key) {
        if (view == null) {
            return null;
        }
        return getViewTag(view, key, (Object) null);
    }

    /**
     * The cast is unchecked because of erasure. A tag of the wrong type fails where the caller
     * uses the result, not here. A null view or an absent tag returns defaultValue.
     */
    public static <T> T getViewTag(View view, int key, T defaultValue) {
        if (view == null) {
            return defaultValue;
        }
        Object tag = view.getTag(key);
        if (tag == null) {
            return defaultValue;
        }
        return (T) tag;
    }

    public static void startDownAnimation(View view) {
        boolean animate;
        // Unlike the release, a false check tag makes the press animate regardless of enabled or
        // clickable state. When the view does not qualify, nothing happens at all and a running
        // release continues.
        if (ValueUtils.toBooleanOr(getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_checkviewenable_animator_rom14), true)) {
            animate = isEnabledAndClickable(view);
        } else {
            animate = true;
        }
        if (animate) {
            float scale = 0.9f;
            float alpha = 0.3f;
            // The start values default to the rest state (1.0) and are replaced only by a running
            // release's current values.
            float startScaleX = 1.0f;
            float startScaleY;
            float startAlpha;
            Object downAnimatorTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_down_animator_rom14);
            Object upAnimatorTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_up_animator_rom14);
            Object animTypeTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_animType_rom14);
            Object scaleTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_scale_rom14);
            Object alphaTag = getViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_alpha_rom14);
            ValueAnimator downAnimator = downAnimatorTag instanceof ValueAnimator ? (ValueAnimator) downAnimatorTag : null;
            final ValueAnimator upAnimator = upAnimatorTag instanceof ValueAnimator ? (ValueAnimator) upAnimatorTag : null;
            int animType = 2;
            if (animTypeTag instanceof Integer) {
                animType = ((Integer) animTypeTag).intValue();
            }
            if (scaleTag instanceof Float) {
                scale = ((Float) scaleTag).floatValue();
            }
            if (alphaTag instanceof Float) {
                alpha = ((Float) alphaTag).floatValue();
            }
            if (downAnimator != null) {
                // A press that interrupts an earlier press restarts from the release's values or
                // from 1.0, not from where the cancelled press had reached.
                if (downAnimator.isRunning()) {
                    downAnimator.cancel();
                }
                downAnimator.removeAllUpdateListeners();
                downAnimator.removeAllListeners();
            }
            if (upAnimator != null) {
                // Continue from wherever a running release animation currently is
                if (upAnimator.isRunning()) {
                    // For example, pressing again while a release has alpha at 0.6 fades 0.6→0.3
                    // from that point, with no flash back to full opacity.
                    startScaleX = ((Float) upAnimator.getAnimatedValue(View.SCALE_X.getName())).floatValue();
                    startScaleY = ((Float) upAnimator.getAnimatedValue(View.SCALE_Y.getName())).floatValue();
                    startAlpha = ((Float) upAnimator.getAnimatedValue(View.ALPHA.getName())).floatValue();
                    upAnimator.cancel();
                } else {
                    startScaleY = 1.0f;
                    startAlpha = 1.0f;
                }
                upAnimator.removeAllUpdateListeners();
                upAnimator.removeAllListeners();
            } else {
                startScaleY = 1.0f;
                startAlpha = 1.0f;
            }
            // Created once per view and cached in its tag, like the release animator.
            if (downAnimator == null) {
                downAnimator = new ValueAnimator();
                downAnimator.setInterpolator(interpolator);
                setViewTag(view, ViewIds.torviria_vcore_viewtouchlistener_down_animator_rom14, downAnimator);
            }
            // The press duration is fixed at 200 ms, while the release duration comes from a tag.
            downAnimator.setDuration(200);
            final View targetView = view;
            final int finalAnimType = animType;
            ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int type = finalAnimType;
                    // bit 1: scale around the center, bit 2: fade
                    if ((type & 1) != 0) {
                        targetView.setPivotX((float) (targetView.getWidth() >> 1));
                        targetView.setPivotY((float) (targetView.getHeight() >> 1));
                        targetView.setScaleX(((Float) animation.getAnimatedValue(View.SCALE_X.getName())).floatValue());
                        targetView.setScaleY(((Float) animation.getAnimatedValue(View.SCALE_Y.getName())).floatValue());
                    }
                    if ((type & 2) != 0) {
                        TouchFeedback.setViewAlpha(targetView, ((Float) animation.getAnimatedValue(View.ALPHA.getName())).floatValue());
                    }
                }
            };
            // No extra clearing is needed here: an existing animator had its listeners removed
            // above, and a new one has none.
            downAnimator.addUpdateListener(updateListener);
            // Both axes end at the same scale value, so the press shrinks the view uniformly.
            downAnimator.setValues(PropertyValuesHolder.ofFloat(View.SCALE_X, startScaleX, scale), PropertyValuesHolder.ofFloat(View.SCALE_Y, startScaleY, scale), PropertyValuesHolder.ofFloat(View.ALPHA, startAlpha, alpha));
            downAnimator.start();
        }
    }

    @SuppressLint({"NewApi"})
    public static void setViewAlpha(View view, float alpha) {
        if (view == null) {
            return;
        }
        if (!transitionAlphaSupported) {
            view.setAlpha(alpha);
        } else {
            try {
                // Transition alpha is a separate value applied on top of the view's alpha, so it
                // leaves the view's own alpha property untouched.
                view.setTransitionAlpha(alpha);
            } catch (NoSuchMethodError e) {
                transitionAlphaSupported = false;
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * getX and getY are relative to the view, so the point is tested against a rectangle starting
     * at the origin. A null event counts as outside.
     */
    public static boolean isTouchInside(View view, MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        return isPointInside(view, new float[]{motionEvent.getX(), motionEvent.getY()});
    }

    public static boolean isPointInside(View view, float[] point) {
        if (point == null || point.length < 2) {
            return false;
        }
        // Rect.contains excludes the right and bottom edges. With a width of 100, x = 99.6 rounds
        // to 100 and counts as outside.
        return new Rect(0, 0, view.getWidth(), view.getHeight()).contains(Math.round(point[0]), Math.round(point[1]));
    }

    static {
        new PathInterpolator(0.33f, 0.1f, 0.67f, 1.0f);
        new TouchListener(true);
        new TouchListener(false);
        new ThreadLocal();
        new ThreadLocal();
    }
}
