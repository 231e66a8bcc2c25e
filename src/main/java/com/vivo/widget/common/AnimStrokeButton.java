/*
 * Draws an optional rounded-rectangle outline over a button and, when animation is on, shrinks the
 * outline's width while it is pressed and grows it back on release. The constructor reads widths,
 * color, radius, durations and interpolators from styled attributes. onTouchEvent passes each
 * event to handleTouch, which starts the down or up animator. Each animator writes
 * animatedStrokeWidth and invalidates, and onDraw then strokes the outline at that width. The two
 * animators are shared fields, and cancelAnimations stops whichever is running before a new one
 * starts.
 */
package com.vivo.widget.common;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import com.vivo.remoteplugin.R;

@Deprecated
public class AnimStrokeButton extends Button {

    /**
     * Gates all outline work: when false, drawStroke draws nothing and handleTouch starts no
     * animation.
     */
    public boolean strokeEnable = false;

    /**
     * Has effect only while strokeEnable is also true; it turns on the press and release width
     * animation.
     */
    public boolean strokeAnimEnable = false;

    public int strokeColor = 0xFF579CF8;

    /**
     * Resting outline width in pixels. The down animator starts from it, the up animator returns
     * to it, and drawStroke insets the rectangle by half of it.
     */
    public int strokeWidth = 9;

    /**
     * Width the press animation shrinks the outline to, 3 px unless an attribute overrides it.
     */
    public int strokeEndWidth = 3;

    public int cornerRadius = 0;

    public int strokeDurationDown;
    public int strokeDurationUp;

    public Interpolator strokeInterpolatorDown;
    public Interpolator strokeInterpolatorUp;

    /**
     * Width actually drawn. It starts at strokeWidth and is rewritten on every animator frame.
     */
    public float animatedStrokeWidth;

    public AnimatorSet strokeDownAnimator;
    public AnimatorSet strokeUpAnimator;

    public Paint strokePaint;

    /**
     * Milliseconds the down animation had played when the finger lifted; when above zero, it is
     * used as the release duration.
     */
    public long lastPlayTime;

    public AnimStrokeButton(Context context) {
        this(context, null);
    }

    public AnimStrokeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimStrokeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.AnimStrokeButton);
    }

    /**
     * Every shorter constructor ends here with R.style.AnimStrokeButton as the default style
     * resource, and the field initializers act as the attribute defaults.
     */
    public AnimStrokeButton(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AnimStrokeLayout,
                defStyleAttr, defStyleRes);
        strokeDurationDown = a.getInteger(R.styleable.AnimStrokeLayout_strokeDurationDown, 250);
        strokeDurationUp = a.getInteger(R.styleable.AnimStrokeLayout_strokeDurationUp, 250);
        // The cast requires the referenced resource to load as a PathInterpolator; any other
        // interpolator type fails with ClassCastException.
        strokeInterpolatorDown = (PathInterpolator) AnimationUtils.loadInterpolator(context,
                a.getResourceId(R.styleable.AnimStrokeLayout_strokeInterpolatorDown,
                        R.interpolator.vigour_anim_layout_touch_down_interpolator));
        strokeInterpolatorUp = (PathInterpolator) AnimationUtils.loadInterpolator(context,
                a.getResourceId(R.styleable.AnimStrokeLayout_strokeInterpolatorUp,
                        R.interpolator.vigour_anim_layout_touch_up_interpolator));
        strokeWidth = a.getDimensionPixelSize(
                R.styleable.AnimStrokeLayout_lStrokeWidth, strokeWidth);
        strokeEndWidth = a.getDimensionPixelSize(
                R.styleable.AnimStrokeLayout_lStrokeEndWidth, strokeEndWidth);
        strokeEnable = a.getBoolean(
                R.styleable.AnimStrokeLayout_lStrokeEnable, strokeEnable);
        strokeAnimEnable = a.getBoolean(
                R.styleable.AnimStrokeLayout_lStrokeAnimEnable, strokeAnimEnable);
        // Assigned after strokeWidth is resolved, so the first draw uses the attribute width
        // rather than the initializer 9.
        animatedStrokeWidth = strokeWidth;
        cornerRadius = a.getDimensionPixelSize(
                R.styleable.AnimStrokeLayout_lCornerRadius, cornerRadius);
        strokeColor = a.getColor(R.styleable.AnimStrokeLayout_lStrokeColor,
                strokeColor);

        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline is drawn after the button's own content, so it sits on top of the text and
        // background.
        drawStroke(canvas);
    }

    public final void drawStroke(Canvas canvas) {
        if (strokeEnable) {
            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            // A disabled button draws the same color at 30 percent of its alpha.
            strokePaint.setColor(isEnabled() ? strokeColor
                    : withAlpha(strokeColor, 0.3f));
            strokePaint.setStrokeWidth(animatedStrokeWidth);

            // The inset uses integer division: a width of 9 gives 4, so the rectangle runs from 4
            // to width minus 4. The inset follows strokeWidth even while the drawn width animates.
            canvas.drawRoundRect(strokeWidth / 2, strokeWidth / 2,
                    getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2,
                    cornerRadius, cornerRadius, strokePaint);
        }
    }

    // Keeps the RGB part and scales the alpha channel by the given ratio.
    public final int withAlpha(int color, float ratio) {
        // The & and << operators bind before |, so this is the RGB bits OR the scaled alpha
        // shifted to the top byte. For 0xFF579CF8 and 0.3, the alpha 255 * 0.3 = 76.5 truncates to
        // 76 (0x4C), giving 0x4C579CF8.
        return 0xFFFFFF & color | (int) (Color.alpha(color) * ratio) << 24;
    }

    public final void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // All three conditions must hold; otherwise the width stays where it is.
                if (isEnabled() && strokeEnable && strokeAnimEnable) {
                    startDownAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like a lift, so the outline still returns to its resting width
            // when the gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
                if (isEnabled() && strokeEnable && strokeAnimEnable) {
                    startUpAnimation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * create touch down animator.
     *
     * @return animation set.
     */
    public AnimatorSet createDownAnimator() {
        AnimatorSet animSet = new AnimatorSet();

        // Animates from the resting width, not the current one, so each press restarts from
        // strokeWidth. With the defaults this runs from 9 to 3 px over 250 ms.
        ValueAnimator anim = ValueAnimator.ofFloat(strokeWidth, strokeEndWidth);
        animSet.playTogether(anim);

        animSet.setDuration(strokeDurationDown);
        animSet.setInterpolator(strokeInterpolatorDown);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a boxed Float, so the cast holds. invalidate leads to
                // onDraw, which reads the new width.
                animatedStrokeWidth = (float) animation.getAnimatedValue();
                AnimStrokeButton.this.invalidate();
            }
        });

        return animSet;
    }

    public final void startDownAnimation() {
        // Stops a release that is still running, so two animators never write animatedStrokeWidth
        // at the same time.
        cancelAnimations();
        strokeDownAnimator = createDownAnimator();
        // createDownAnimator is public and can be overridden; a null result just skips the
        // animation.
        if (strokeDownAnimator != null) {
            strokeDownAnimator.start();
        }
    }

    /**
     * create touch up animator.
     *
     * @return animation set.
     */
    public AnimatorSet createUpAnimator() {
        AnimatorSet animSet = new AnimatorSet();

        // Starts from the width drawn right now, so a release in mid-press continues from the
        // partly shrunk stroke.
        ValueAnimator anim = ValueAnimator.ofFloat(animatedStrokeWidth, strokeWidth);
        animSet.playTogether(anim);

        // Example: a finger lifted 100 ms into a 250 ms press gives a 100 ms release. With no
        // recorded time, the release uses strokeDurationUp.
        if (lastPlayTime > 0) {
            animSet.setDuration(lastPlayTime);
        } else {
            animSet.setDuration(strokeDurationUp);
        }
        animSet.setInterpolator(strokeInterpolatorUp);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedStrokeWidth = (float) animation.getAnimatedValue();
                AnimStrokeButton.this.invalidate();
            }
        });

        return animSet;
    }

    public final void startUpAnimation() {
        if (strokeDownAnimator != null) {
            // AnimatorSet.getCurrentPlayTime exists only from API 26; below that, the release
            // always uses strokeDurationUp.
            if (Build.VERSION.SDK_INT >= 26) {
                lastPlayTime = strokeDownAnimator.getCurrentPlayTime();
            } else {
                lastPlayTime = 0;
            }
        } else {
            lastPlayTime = 0;
        }
        // The play time is read before this cancel so that it reflects the press as it stood at
        // release.
        cancelAnimations();
        strokeUpAnimator = createUpAnimator();
        if (strokeUpAnimator != null) {
            strokeUpAnimator.start();
        }
    }

    public final void cancelAnimations() {
        // The isRunning checks limit cancel calls to animators that are actually in progress.
        if (strokeDownAnimator != null && strokeDownAnimator.isRunning()) {
            strokeDownAnimator.cancel();
        }
        if (strokeUpAnimator != null && strokeUpAnimator.isRunning()) {
            strokeUpAnimator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // The event still reaches Button, so clicks and the pressed state work as usual; the
        // animation is a side effect.
        return super.onTouchEvent(event);
    }

    /**
     * set animation.
     *
     * @param enable touch with anim if true
     */
    public void setStrokeAnimEnable(boolean enable) {
        strokeAnimEnable = enable;
    }


    /**
     * set stroke color.
     *
     * @param color stroke color.
     */
    public void setStrokeColor(int color) {
        // Nothing is invalidated here, so the new color appears at the next redraw.
        strokeColor = color;
    }

    /**
     * set stroke as enable.
     *
     * @param enable draw stroke if true
     */
    public void setStrokeEnable(boolean enable) {
        // Takes effect at the next draw and the next touch; no redraw is requested here.
        strokeEnable = enable;
    }

}
