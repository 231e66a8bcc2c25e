/*
 * Linear layout that animates itself while touched, choosing effects from the animType bit mask:
 * scale, background tint, alpha, and the width of an optional rounded stroke painted in onDraw.
 * Each event dispatched to the layout passes through handleTouch before the base dispatch,
 * starting a press set on down and a release set on up, cancel or outside. Both sets are rebuilt
 * on every touch; press listeners record the reached values in fields, and the release starts from
 * those fields and, on API 26 and later, lasts as long as the press had run. Attributes and the
 * themed corner fillet are resolved once in the constructor.
 */
package com.vivo.widget.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.FtBuild;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import core.widget.support.base.ThemeCheck;
import com.vivo.remoteplugin.R;

import com.vivo.framework.themeicon.ThemeIconManager;

public class AnimLinearLayout extends LinearLayout {
    /**
     * Resting background tint; white under MULTIPLY keeps the background's own colors.
     */
    public static final int whiteColor = Color.parseColor("#ffffff");
    /**
     * Last animated values: the press listeners write all of them and the release listeners write
     * tint and stroke width; the release set starts from them.
     */
    public int currentColor;
    public float currentScaleX;
    public float currentScaleY;
    public float currentAlpha;
    /**
     * Press targets; these defaults hold unless the attributes override them.
     */
    public float pressScaleX = 0.95f;
    public float pressScaleY = 0.95f;
    public float pressAlpha = 0.2f;
    public int shadowColorEnd;
    public int downDuration;
    public int upDuration;
    public Interpolator downInterpolator;
    public Interpolator upInterpolator;
    public boolean animEnabled;
    public boolean strokeEnable = false;
    public boolean strokeAnimEnable = false;
    public int strokeColor = 0xff579cf8;
    /**
     * Widths in pixels: strokeWidth is the resting width and fixes the stroke rectangle's inset,
     * strokeEndWidth is the width at the end of a press.
     */
    public int strokeWidth = 9;
    public int strokeEndWidth = 3;
    public Paint strokePaint;
    /**
     * Corner radius of the stroke; updateThemeFillet may replace it with cornerFillet.
     */
    public int cornerRadius = 0;
    public boolean filletEnable = false;
    public int cornerFillet = 0;
    /**
     * Bit mask of enabled effects; with none of the low four bits set, touches start no animation.
     */
    public int animType = 0;
    public float currentStrokeWidth;
    public AnimatorSet pressAnimatorSet;
    public AnimatorSet releaseAnimatorSet;
    /**
     * Play time in milliseconds the press had reached when released; used as the release duration
     * when positive.
     */
    public long savedPlayTime;
    public ThemeIconManager themeIconManager;

    /**
     * Constructors chain down to the four-argument one, so every path reads attributes with
     * R.style.AnimLayout as the fallback style.
     */
    public AnimLinearLayout(Context context) {
        this(context, null);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.AnimLayout);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
        super(context, attrs, defStyleAttr, defStyle);
        TypedArray a = context.obtainStyledAttributes(
            attrs, R.styleable.AnimLayout, defStyleAttr, defStyle);
        downDuration = a.getInteger(R.styleable.AnimLayout_durationDown, 250);
        upDuration = a.getInteger(R.styleable.AnimLayout_durationUp, 250);
        // The cast requires a PathInterpolator resource; any other interpolator type throws
        // ClassCastException.
        downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(
            context, a.getResourceId(R.styleable.AnimLayout_interpolatorDown,
            R.interpolator.vigour_anim_layout_touch_down_interpolator));
        upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(
            context, a.getResourceId(R.styleable.AnimLayout_interpolatorUp,
            R.interpolator.vigour_anim_layout_touch_up_interpolator));
        pressScaleX = a.getFloat(R.styleable.AnimLayout_scaleX, pressScaleX);
        pressScaleY = a.getFloat(R.styleable.AnimLayout_scaleY, pressScaleY);
        animEnabled = a.getBoolean(R.styleable.AnimLayout_enableAnim, false);
        pressAlpha = a.getFloat(R.styleable.AnimLayout_alpahEnd, pressAlpha);
        shadowColorEnd = a.getColor(R.styleable.AnimLayout_shadowColorEnd, Color.parseColor("#b2b2b2"));
        animType = a.getInt(R.styleable.AnimLayout_animType, animType);
        // Dimensions arrive converted to pixels, and the current field values serve as defaults.
        strokeWidth = a.getDimensionPixelSize(R.styleable.AnimLayout_strokeWidth, strokeWidth);
        strokeEndWidth = a.getDimensionPixelSize(R.styleable.AnimLayout_strokeEndWidth, strokeEndWidth);
        strokeEnable = a.getBoolean(R.styleable.AnimLayout_strokeEnable, strokeEnable);
        strokeAnimEnable = a.getBoolean(R.styleable.AnimLayout_strokeAnimEnable, strokeAnimEnable);
        // The drawn width starts at the resting width until a press animates it.
        currentStrokeWidth = strokeWidth;
        cornerRadius = a.getDimensionPixelSize(R.styleable.AnimLayout_cornerRadius, cornerRadius);
        filletEnable = a.getBoolean(R.styleable.AnimLayout_filletEnable, filletEnable);
        cornerFillet = a.getDimensionPixelSize(R.styleable.AnimLayout_cornerFillet, cornerFillet);
        strokeColor = a.getColor(R.styleable.AnimLayout_strokeColor, strokeColor);
        a.recycle();
        // A view group skips onDraw by default; the stroke is drawn there.
        setWillNotDraw(false);
        // Must run after cornerRadius and cornerFillet are read, since it may overwrite
        // cornerRadius.
        updateThemeFillet();
    }

    // Uses the configured fillet as corner radius when the system theme asks for rounder corners
    public final void updateThemeFillet() {
        // Requires theme support and ROM 13 or later; getRomVersion returns 0 on failure, which
        // skips the check.
        if (ThemeCheck.isThemeSupported() && !(getRomVersion() < 13.0f)) {
            themeIconManager = ThemeIconManager.getInstance();
            if (filletEnable && themeIconManager != null) {
                int systemFilletLevel = themeIconManager.getSystemFilletLevel();
                int systemFillet = themeIconManager.getSystemFillet();
                // With systemFilletLevel 2, systemFillet 8 and cornerFillet 16, cornerRadius
                // becomes 16; a systemFillet of -1, or of 16 or more, keeps the attribute radius.
                if (systemFilletLevel > 1 && systemFillet > -1 && systemFillet < cornerFillet) {
                    cornerRadius = cornerFillet;
                }
            }
        }
    }

    /**
     * Catches Throwable so a class or method missing at run time yields 0 instead of a crash.
     */
    private float getRomVersion() {
        float romVersion = 0;
        try {
            romVersion = (float) FtBuild.getRomVersion();
        } catch (Throwable t) {
        }
        return romVersion;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called before super, so the animation starts even when a child consumes the event; the
        // return value is the base dispatch's.
        handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    // animType bits: 1 scale, 2 background tint, 4 alpha, 8 stroke width
    public final void handleTouch(MotionEvent ev) {
        if (!isEnabled()) {
            return;
        }
        if (!animEnabled) {
            return;
        }
        if ((this.animType & 0xf) == 0) {
            return;
        }
        // Raw getAction: extra fingers' pointer events match no case, so only the first down and
        // the final up, cancel or outside drive the animation.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPressAnimation();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                startReleaseAnimation();
                break;
            case MotionEvent.ACTION_UP:
                startReleaseAnimation();
                break;
            case MotionEvent.ACTION_CANCEL:
                startReleaseAnimation();
                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so they paint over the stroke.
        super.onDraw(canvas);
        drawStroke(canvas);
    }

    public final void drawStroke(Canvas canvas) {
        if (strokeEnable) {
            if (strokePaint == null) {
                // The paint is created on the first draw and reused afterwards.
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            // A disabled layout draws the stroke at 30% of its alpha.
            strokePaint.setColor(isEnabled() ? strokeColor : applyAlpha(strokeColor, 0.3f));
            strokePaint.setStrokeWidth(currentStrokeWidth);
            // Integer division: a strokeWidth of 9 gives an inset of 4, not 4.5; the inset follows
            // strokeWidth while currentStrokeWidth animates.
            float left = strokeWidth / 2;
            float top = strokeWidth / 2;
            float right = getWidth() - (strokeWidth / 2);
            float bottom = getHeight() - (strokeWidth / 2);
            canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, strokePaint);
        }
    }

    /**
     * 0xff579cf8 with ratio 0.3 gives alpha 255 × 0.3 = 76.5, truncated to 76 (0x4c), so the
     * result is 0x4c579cf8.
     */
    public final int applyAlpha(int color, float ratio) {
        int alpha = Color.alpha(color);
        alpha = (int) (alpha * ratio);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Takes effect from the next touch; a running animation continues.
     */
    public void setAnimEnable(boolean enable) {
        this.animEnabled = enable;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    /**
     * No redraw is requested, so the change appears on the next draw.
     */
    public void setStrokeEnable(boolean enable) {
        this.strokeEnable = enable;
    }

    public void setStrokeAnimEnable(boolean enable) {
        this.strokeAnimEnable = enable;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Any running set is cancelled first; the new press set always starts from the resting values.
     */
    public final void startPressAnimation() {
        cancelAnimators();
        pressAnimatorSet = createPressAnimatorSet();
        if (pressAnimatorSet != null) {
            pressAnimatorSet.start();
        }
    }

    public final void startReleaseAnimation() {
        // The release runs as long as the press has run so far
        if (pressAnimatorSet != null) {
            // AnimatorSet.getCurrentPlayTime exists from API 26; below that, or without a press
            // set, the release uses upDuration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                savedPlayTime = pressAnimatorSet.getCurrentPlayTime();
            } else {
                savedPlayTime = 0L;
            }
        } else {
            savedPlayTime = 0L;
        }
        // The play time is read before this cancel, so it reflects the press at the moment of
        // release.
        cancelAnimators();
        releaseAnimatorSet = createReleaseAnimatorSet();
        if (releaseAnimatorSet != null) {
            releaseAnimatorSet.start();
        }
    }

    /**
     * The isRunning checks skip sets that have ended or never started.
     */
    public final void cancelAnimators() {
        if (pressAnimatorSet != null && pressAnimatorSet.isRunning()) {
            pressAnimatorSet.cancel();
        }
        if (releaseAnimatorSet != null && releaseAnimatorSet.isRunning()) {
            releaseAnimatorSet.cancel();
        }
    }

    /**
     * All five animators are built, but only those whose bit is set are added; repeated
     * playTogether calls accumulate, so the chosen ones run in parallel.
     */
    public AnimatorSet createPressAnimatorSet() {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator color = ValueAnimator.ofArgb(whiteColor, shadowColorEnd);
        // These ValueAnimators have no target; their listeners apply the values to the tint and
        // stroke.
        ValueAnimator sotkeWidth = ValueAnimator.ofFloat(strokeWidth, strokeEndWidth);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1, pressScaleX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1, pressScaleY);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1, pressAlpha);

        if ((animType & 0x1) != 0) {
            set.playTogether(scaleX);
            set.playTogether(scaleY);
        }
        if ((animType & 0x4) != 0) {
            set.playTogether(alpha);
        }
        if ((animType & 0x2) != 0) {
            set.playTogether(color);
        }
        // Stroke width animates only when the bit, the stroke and stroke animation are all
        // enabled.
        if ((animType & 0x8) != 0 && strokeEnable && strokeAnimEnable) {
            set.playTogether(sotkeWidth);
        }

        // The set-wide duration and interpolator override those of every child animator.
        set.setDuration(downDuration);
        set.setInterpolator(downInterpolator);

        // Listeners are attached to every animator, but only animators added to the set ever run.
        color.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = (Integer) animation.getAnimatedValue();
                setBackgroundTint(currentColor);
            }
        });
        sotkeWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentStrokeWidth = (float) animation.getAnimatedValue();
                // invalidate makes onDraw pick up the new width.
                invalidate();
            }
        });
        // Recording scale and alpha lets the release begin where the press stopped.
        scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleX = (float) animation.getAnimatedValue();
            }
        });
        scaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleY = (float) animation.getAnimatedValue();
            }
        });
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAlpha = (float) animation.getAnimatedValue();
            }
        });
        return set;
    }

    /**
     * Mirrors the press in reverse, starting from the values the press listeners last recorded and
     * ending at rest.
     */
    public AnimatorSet createReleaseAnimatorSet() {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator color = ValueAnimator.ofArgb(currentColor, whiteColor);
        ValueAnimator sotkeWidth = ValueAnimator.ofFloat(currentStrokeWidth, strokeWidth);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", currentScaleX, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", currentScaleY, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", currentAlpha, 1);

        if ((animType & 0x1) != 0) {
            set.playTogether(scaleX);
            set.playTogether(scaleY);
        }
        if ((animType & 0x4) != 0) {
            set.playTogether(alpha);
        }
        if ((animType & 0x2) != 0) {
            set.playTogether(color);
        }
        if ((animType & 0x8) != 0 && strokeEnable && strokeAnimEnable) {
            set.playTogether(sotkeWidth);
        }

        // Released 120 ms into a press, the release also runs 120 ms; a savedPlayTime of 0 uses
        // upDuration.
        if (savedPlayTime > 0) {
            set.setDuration(savedPlayTime);
        } else {
            set.setDuration(upDuration);
        }
        set.setInterpolator(upInterpolator);

        color.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = (Integer) animation.getAnimatedValue();
                setBackgroundTint(currentColor);
            }
        });
        sotkeWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentStrokeWidth = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return set;
    }

    public void setBackgroundTint(int color) {
        // A single-color tint list is applied with MULTIPLY, so white leaves the background
        // unchanged and grey darkens it.
        ColorStateList tintColor = ColorStateList.valueOf(color);
        setBackgroundTintList(tintColor);
        setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
    }
}
