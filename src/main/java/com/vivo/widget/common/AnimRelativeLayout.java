/*
 * Gives a button animated press feedback: touch events reaching onTouchEvent start an animator set
 * on press and another on release, each built from the animType bits (scale, background tint,
 * alpha, stroke width). Update listeners on the press set write the current color, stroke width,
 * scale and alpha into fields. The release set starts from those fields and returns to rest, so an
 * early release reverses from wherever the press got to. A rounded stroke is painted over the text
 * in onDraw at the animated width. At construction the theme's system fillet may raise the corner
 * radius.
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
import android.os.FtBuild;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import core.widget.support.base.ThemeCheck;
import com.vivo.remoteplugin.R;

import com.vivo.framework.themeicon.ThemeIconManager;

public class AnimRelativeLayout extends RelativeLayout {
    /**
     * Rest tint; multiplying the background by white leaves it unchanged, so tints fade from the
     * plain background to pressColor and back.
     */
    public static final int WHITE = Color.parseColor("#ffffff");
    /**
     * Bit mask read by both builders: 1 scales, 2 tints the background, 4 fades alpha and 8
     * animates stroke width; a value without any of these four bits turns feedback off. For
     * example 5 scales and fades but leaves color and stroke alone.
     */
    public int animType = 0;
    // 实际应用的背景颜色，根据pressColor对应渐变
    public int currentColor;
    // 实际应用的描边宽度
    public float currentStrokeWidth;
    // 实际应用的缩放
    public float currentScaleX, currentScaleY;
    // 实际应用的透明度
    public float currentAlpha;
    /**
     * Scale at the end of the press, from 1; the constructor overwrites both with the scaleX and
     * scaleY attributes or 0.95.
     */
    public float pressScaleX = 0.95f, pressScaleY = 0.95f;
    // alpha通道
    public float pressAlpha = 0.2f;
    /**
     * False unless the enableAnim attribute or setAnimEnable turns feedback on.
     */
    public boolean animEnable;
    /**
     * Milliseconds, 250 each unless set by attributes; the release may use savedPlayTime instead.
     */
    public int downDuration, upDuration;
    public Interpolator downInterpolator, upInterpolator;
    public int pressColor;
    //用来保存按下动画已播放的时长
    public long savedPlayTime;
    //描边
    //是否启用描边初始值false
    public boolean strokeEnable = false;
    //描边动画是否可用初始值false
    public boolean strokeAnimEnable = false;
    //描边颜色值
    public int strokeColor = 0xff579cf8;
    //描边宽度初始值9px
    public int strokeWidth = 9;
    //描边最终宽度值3px
    public int strokeEndWidth = 3;
    //描边画笔
    public Paint strokePaint;
    //圆角初始值0dp
    public int cornerRadius = 0;
    //是否启用绑定主题圆角初始值false
    public boolean filletEnable = false;
    //最小圆角初始值0dp
    public int cornerFillet = 0;
    // 主题圆角对象
    public ThemeIconManager themeIconManager;
    /**
     * Latest sets, kept so cancelAnimators can stop them and the release can read how long the
     * press ran.
     */
    public AnimatorSet pressAnimator;
    public AnimatorSet releaseAnimator;

    public AnimRelativeLayout(Context context) {
        this(context, null);
    }

    public AnimRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.AnimLayout);
    }

    public AnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // All settings come from the AnimLayout styleable; the shorter constructors supply
        // R.style.AnimLayout as the default style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimLayout, defStyleAttr, defStyleRes);
        downDuration = a.getInteger(R.styleable.AnimLayout_durationDown, 250);
        upDuration = a.getInteger(R.styleable.AnimLayout_durationUp, 250);
        // The result is cast to PathInterpolator, so an interpolator resource of another type
        // throws ClassCastException.
        downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, a.getResourceId(R.styleable.AnimLayout_interpolatorDown, R.interpolator.vigour_anim_layout_touch_down_interpolator));
        upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, a.getResourceId(R.styleable.AnimLayout_interpolatorUp, R.interpolator.vigour_anim_layout_touch_up_interpolator));
        pressScaleX = a.getFloat(R.styleable.AnimLayout_scaleX, 0.95f);
        pressScaleY = a.getFloat(R.styleable.AnimLayout_scaleY, 0.95f);
        animEnable = a.getBoolean(R.styleable.AnimLayout_enableAnim, false);
        pressAlpha = a.getFloat(R.styleable.AnimLayout_alpahEnd, pressAlpha);
        pressColor = a.getColor(R.styleable.AnimLayout_shadowColorEnd, Color.parseColor("#b2b2b2"));

        // 读取描边相关属性
        animType = a.getInt(R.styleable.AnimLayout_animType, animType);
        strokeWidth = a.getDimensionPixelSize(R.styleable.AnimLayout_strokeWidth, strokeWidth);
        strokeEndWidth = a.getDimensionPixelSize(R.styleable.AnimLayout_strokeEndWidth, strokeEndWidth);
        strokeEnable = a.getBoolean(R.styleable.AnimLayout_strokeEnable, strokeEnable);
        strokeAnimEnable = a.getBoolean(R.styleable.AnimLayout_strokeAnimEnable, strokeAnimEnable);
        // Starting at full width lets the stroke draw before any animation; the press narrows it
        // toward strokeEndWidth.
        currentStrokeWidth = strokeWidth;
        // 读取圆角属性
        cornerRadius = a.getDimensionPixelSize(R.styleable.AnimLayout_cornerRadius, cornerRadius);
        filletEnable = a.getBoolean(R.styleable.AnimLayout_filletEnable, filletEnable);
        cornerFillet = a.getDimensionPixelSize(R.styleable.AnimLayout_cornerFillet, cornerFillet);
        strokeColor = a.getColor(R.styleable.AnimLayout_strokeColor, strokeColor);
        // Recycle comes after the last read; applyThemeFillet runs afterwards because it needs
        // filletEnable and cornerFillet.
        a.recycle();
        // A view group skips onDraw by default; the stroke is drawn there.
        setWillNotDraw(false);

        // 应用圆角主题
        applyThemeFillet();
    }

    /**
     * Falls back to 0 when the lookup throws, which fails the version test in applyThemeFillet and
     * keeps cornerRadius as read.
     */
    private float getRomVersion() {
        float romVersion = 0;
        try {
            romVersion = FtBuild.getRomVersion();
        } catch (Throwable th) {
        }
        return romVersion;
    }

    /**
     * Sets cornerRadius to cornerFillet only when themes are supported, the ROM version is 13 or
     * higher, filletEnable is on, the system fillet level is above 1 and the system fillet is at
     * least 0 but below cornerFillet. Example: cornerFillet 24, level 2, system fillet 16 gives
     * 24; a system fillet of 30 or a level of 1 keeps the attribute value.
     */
    public final void applyThemeFillet() {
        if (ThemeCheck.isThemeSupported() && !(getRomVersion() < 13)) {
            themeIconManager = ThemeIconManager.getInstance();
            if (filletEnable && themeIconManager != null) {
                int filletLevel = themeIconManager.getSystemFilletLevel();
                int filletValue = themeIconManager.getSystemFillet();
                if (filletLevel > 1 && filletValue > -1 && filletValue < cornerFillet) {
                    cornerRadius = cornerFillet;
                }
            }
        }
    }

    /**
     * Runs feedback during dispatch rather than onTouchEvent so the layout reacts even when a
     * child consumes the touch; the normal dispatch result is returned, so who handles the touch
     * is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleTouchFeedback(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Skips feedback when the view is disabled, animEnable is false or animType has none of its
     * four bits. The raw action is compared, so moves and a second finger's pointer events match
     * no case; up, cancel and outside all start the release.
     */
    public final void handleTouchFeedback(MotionEvent event) {
        if (!isEnabled() || !animEnable || (animType & 15) == 0) {
            return;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startPressAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                startReleaseAnimation();
                break;
        }
    }

    /**
     * Canceling first keeps two sets from driving the same properties; each press set starts from
     * rest values.
     */
    public final void startPressAnimation() {
        cancelAnimators(); // 取消残留动画
        pressAnimator = createPressAnimator();
        if (pressAnimator != null) pressAnimator.start();
    }

    /**
     * The release reuses the press set's elapsed time, so lifting 120 ms into a 250 ms press
     * reverses in 120 ms. AnimatorSet.getCurrentPlayTime needs API 26, so older levels and a
     * release with no press fall back to upDuration.
     */
    public final void startReleaseAnimation() {
        // 保存当前按下动画的播放进度
        if (pressAnimator != null) {
            // 仅适用于API 26及以上
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                savedPlayTime = pressAnimator.getCurrentPlayTime();
            } else {
                savedPlayTime = 0;
            }
        } else {
            savedPlayTime = 0;
        }
        // Cancel stops the press set in place instead of jumping to its end, so the current fields
        // hold the interrupted values the release starts from.
        cancelAnimators(); // 取消按下动画
        releaseAnimator = createReleaseAnimator();
        if (releaseAnimator != null) releaseAnimator.start();
    }

    /**
     * Only running sets are canceled; null or finished ones are skipped.
     */
    public final void cancelAnimators() {
        if (pressAnimator != null && pressAnimator.isRunning()) pressAnimator.cancel();
        if (releaseAnimator != null && releaseAnimator.isRunning()) releaseAnimator.cancel();
    }

    /**
     * Creates all five animators but adds only those whose bit is set; the repeated playTogether
     * calls fill one set, so the chosen animators start together under the duration and
     * interpolator set here. Listeners on animators left out never fire, so their current fields
     * keep older values.
     */
    public AnimatorSet createPressAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(WHITE, pressColor);
        ValueAnimator strokeAnimator = ValueAnimator.ofFloat(strokeWidth, strokeEndWidth);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1f, pressScaleX);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1f, pressScaleY);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, pressAlpha);

        // 缩放
        if ((animType & 1) != 0) {
            animatorSet.playTogether(scaleXAnimator);
            animatorSet.playTogether(scaleYAnimator);
        }

        // 透明度
        if ((animType & 4) != 0) {
            animatorSet.playTogether(alphaAnimator);
        }

        // 背景色
        if ((animType & 2) != 0) {
            animatorSet.playTogether(colorAnimator);
        }

        // 描边
        if ((animType & 8) != 0 && strokeEnable && strokeAnimEnable) {
            // Needs bit 8, strokeEnable and strokeAnimEnable together; otherwise the stroke stays
            // at currentStrokeWidth.
            animatorSet.playTogether(strokeAnimator);
        }

        animatorSet.setDuration(downDuration);
        animatorSet.setInterpolator(downInterpolator);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each interpolated ARGB frame becomes the background tint, multiplied in, so
                // #b2b2b2 by default darkens the background.
                currentColor = (int) animation.getAnimatedValue();
                setTintColor(currentColor);
            }
        });
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentStrokeWidth = (float) animation.getAnimatedValue();
                // onDraw paints the stroke from currentStrokeWidth, so each frame must invalidate
                // to show the new width.
                invalidate();
            }
        });
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stored so the release scale starts from here.
                currentScaleX = (float) animation.getAnimatedValue();
            }
        });

        scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleY = (float) animation.getAnimatedValue();
            }
        });
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAlpha = (float) animation.getAnimatedValue();
            }
        });
        return animatorSet;
    }

    /**
     * Runs from the stored current values back to rest: white tint, strokeWidth, and scale and
     * alpha of 1. Only color and stroke get listeners here, so currentScaleX, currentScaleY and
     * currentAlpha keep what the last press stored.
     */
    public AnimatorSet createReleaseAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(currentColor, WHITE);
        ValueAnimator strokeAnimator = ValueAnimator.ofFloat(currentStrokeWidth, strokeWidth);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", currentScaleX, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", currentScaleY, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", currentAlpha, 1f);

        // 缩放
        if ((animType & 1) != 0) {
            animatorSet.playTogether(scaleXAnimator);
            animatorSet.playTogether(scaleYAnimator);
        }

        // 透明度
        if ((animType & 4) != 0) {
            animatorSet.playTogether(alphaAnimator);
        }

        // 背景色
        if ((animType & 2) != 0) {
            animatorSet.playTogether(colorAnimator);
        }

        // 描边
        if ((animType & 8) != 0 && strokeEnable && strokeAnimEnable) {
            animatorSet.playTogether(strokeAnimator);
        }

        // Zero covers both a release without a press and API levels below 26.
        if (savedPlayTime > 0) {
            animatorSet.setDuration(savedPlayTime);
        } else {
            animatorSet.setDuration(upDuration); // fallback
        }

        animatorSet.setInterpolator(upInterpolator);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = (int) animation.getAnimatedValue();
                setTintColor(currentColor);
            }
        });
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentStrokeWidth = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return animatorSet;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // dispatchDraw paints children after onDraw, so children cover the stroke.
        drawStroke(canvas);
    }

    /**
     * Draws only when strokeEnable is set; the paint is created once and reused. A disabled view
     * draws the stroke at 30 percent of its alpha.
     */
    public final void drawStroke(Canvas canvas) {
        if (strokeEnable) {
            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            int drawColor = isEnabled() ? strokeColor : applyAlpha(strokeColor, 0.3f);
            strokePaint.setColor(drawColor);
            strokePaint.setStrokeWidth(currentStrokeWidth);
            // 在这里绘制描边
            float left = strokeWidth / 2;
            // Half of strokeWidth in int math: 9 / 2 is 4, so a 200 by 100 view gets 4,4 to
            // 196,96. The inset uses strokeWidth, not the animated width, so the rectangle stays
            // put as the line narrows.
            float top = strokeWidth / 2;
            float right = getWidth() - strokeWidth / 2;
            float bottom = getHeight() - strokeWidth / 2;
            canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, strokePaint);
        }
    }

    /**
     * Keeps RGB and scales only the alpha byte: 0xff579cf8 at 0.3 gives 255 × 0.3 = 76.5,
     * truncated to 76 (0x4C), giving 0x4C579CF8.
     */
    public final int applyAlpha(int color, float alpha) {
        int alphaInt = (int) (Color.alpha(color) * alpha);
        return (color & 0x00FFFFFF) | (alphaInt << 24);
    }

    /**
     * Only stores the flag; the next touch event reads it.
     */
    public void setAnimEnable(boolean enable) {
        this.animEnable = enable;
    }

    /**
     * Applies one color to every state, multiplied into the background; called on each color
     * frame.
     */
    public void setTintColor(int color) {
        ColorStateList mTint = ColorStateList.valueOf(color);
        setBackgroundTintList(mTint);
        setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The next press or release reads this; a set already running keeps its animators.
     */
    public void setAnimType(int type) {
        this.animType = type;
    }

    public void setStrokeEnable(boolean strokeEnable) {
        this.strokeEnable = strokeEnable;
    }

    public void setStrokeAnimEnable(boolean strokeAnimEnable) {
        this.strokeAnimEnable = strokeAnimEnable;
    }

    /**
     * Seen at the next redraw, since this does not invalidate.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
