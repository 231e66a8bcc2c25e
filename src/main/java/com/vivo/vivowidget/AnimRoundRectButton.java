/*
 * Draws a pill-shaped button with its own outline and optional translucent fill in place of a
 * background drawable, and shows a press by shrinking the whole view and thinning the outline. A
 * single fraction from 0 to 1 drives both effects: the show animator raises it on touch down and
 * the hide animator lowers it on release or cancel, each first seeking its animator to the current
 * fraction so that an interrupted press reverses smoothly. Every change to the fraction, and every
 * styling setter, goes through applyScale, which recomputes line width and scale and invalidates
 * the view. Touch animations run only when the ROM version check passes and touchAnimEnabled is
 * set.
 */
package com.vivo.vivowidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import java.lang.reflect.Method;

public class AnimRoundRectButton extends Button {

    /**
     * Shared by both animators; the control points give a quick start that eases into the end
     * value.
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    public boolean animEnabled = true;
    /**
     * Outline width at rest and at full press, in pixels; initView sets them to 3 dp and 2 dp.
     */
    public float lineMaxWidth;
    public float lineMinWidth;
    public float currentLineWidth;

    public boolean showLineBg = true;
    public boolean showRoundRectBg = false;

    public float currentScale = 1f;

    public int bgLineColor = 0xff579cf8;
    public int bgColor = 0x0a000000;

    /**
     * Show runs 0 to 1 over 200 ms and hide runs 1 to 0 over 250 ms; both write the shared
     * fraction.
     */
    public ValueAnimator showAnimator = ValueAnimator.ofFloat(0, 1);
    public ValueAnimator hideAnimator = ValueAnimator.ofFloat(1, 0);

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public float cornerRadius;
    /**
     * Press progress: 0 at rest, 1 fully pressed.
     */
    public float fraction = 0;
    /**
     * Scale at full press, chosen in onLayout from the view width.
     */
    public float pressScale = 1f;

    public float density;


    public AnimRoundRectButton(Context context) {
        super(context);
        initView();
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public AnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Attached to both animators, so whichever one is running owns the fraction.
     */
    public ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            fraction = (float) animation.getAnimatedValue();
            refresh();
        }
    };

    public final void initView() {
        // A failed lookup leaves the starting value of 13 in place, so animations stay enabled; a
        // readable ROM version below 13 disables them.
        float ftOS3Version = 13f;
        try {
            Class<?> os3SDKVersion = Class.forName("android.os.FtBuild");
            Method method = os3SDKVersion.getMethod("getRomVersion");
            ftOS3Version = (float) method.invoke(null);
        } catch (Exception e) {

        }
        animEnabled = ftOS3Version >= 13f;
        float density = getContext().getResources().getDisplayMetrics().density;
        this.density = density;

        // With density 3 the outline is 9 px at rest and 6 px when fully pressed.
        lineMaxWidth = 3 * density;
        currentLineWidth = lineMaxWidth;
        lineMinWidth = 2 * density;

        paint.setColor(bgLineColor);

        showAnimator.setDuration(200);
        showAnimator.setInterpolator(interpolator);
        showAnimator.addUpdateListener(animatorListener);
        hideAnimator.setDuration(250);
        hideAnimator.setInterpolator(interpolator);
        hideAnimator.addUpdateListener(animatorListener);
        // With the background removed, onDraw's shapes are the only visible frame.
        setBackground(null);
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //修改半径
        cornerRadius = getHeight() / 2;
        // On a 720 px wide screen, buttons narrower than 482.4 px press down to 0.9 and wider ones
        // to 0.95.
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        pressScale = getWidth() < screenWidth * 0.67f ? 0.9f : 0.95f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Insetting by half the widest stroke keeps the outline inside the view bounds, since a
        // stroke is centered on its path.
        float dis = lineMaxWidth / 2;
        if (showRoundRectBg) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Fill is drawn before the outline, and super.onDraw runs last so the text sits on
            // top.
            paint.setColor(isEnabled() ? bgColor : withAlpha(bgColor, 0.3f));
            canvas.drawRoundRect(dis, dis, getWidth() - dis, getHeight() - dis, cornerRadius, cornerRadius, paint);
        }
        if (showLineBg) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(isEnabled() ? bgLineColor : withAlpha(bgLineColor, 0.3f));
            paint.setStrokeWidth(currentLineWidth);
            canvas.drawRoundRect(dis, dis, getWidth() - dis, getHeight() - dis, cornerRadius, cornerRadius, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An enabled button animates only when both the OS check and touchAnimEnabled
                // allow it.
                if (isEnabled() && (animEnabled && touchAnimEnabled)) {
                    startReleaseAnimation();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && (animEnabled && touchAnimEnabled)) {
                    startPressAnimation();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void startPressAnimation() {
        // Only a running hide animation is cancelled; the show animator is then seeked to the
        // current fraction so a quick re-press continues from the reached point rather than
        // restarting at 0.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.setCurrentFraction(fraction);
            showAnimator.start();
        }
    }

    public void startReleaseAnimation() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            // The hide animator runs from 1 to 0, so its seek position is mirrored: a fraction of
            // 0.7 becomes 0.3.
            hideAnimator.setCurrentFraction(1 - fraction);
            hideAnimator.start();
        }
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        refresh();
    }

    public int getBgColor() {
        return bgColor;
    }


    public void setBgLineColor(int bgLineColor) {
        this.bgLineColor = bgLineColor;
        refresh();
    }

    public int getBgLineColor() {
        return bgLineColor;
    }

    public void setLineMaxWidth(float lineMaxWidth) {
        this.lineMaxWidth = lineMaxWidth;
        refresh();
    }

    public float getLineMaxWidth() {
        return lineMaxWidth;
    }

    public void setLineMinWidth(float lineMinWidth) {
        this.lineMinWidth = lineMinWidth;
        refresh();
    }

    public float getLineMinWidth() {
        return lineMinWidth;
    }

    public void setShowLineBg(boolean showLineBg) {
        this.showLineBg = showLineBg;
        refresh();
    }

    public void setShowRoundRectBg(boolean showRoundRectBg) {
        this.showRoundRectBg = showRoundRectBg;
        refresh();
    }

    /**
     * Public switch checked on every down, up and cancel event together with the OS result.
     */
    public boolean touchAnimEnabled = true;

    private void refresh() {
        applyScale();
    }

    /**
     * Scales only the alpha byte and keeps the RGB bits: 0xff579cf8 at 0.3 gives alpha 76, that is
     * 0x4c579cf8.
     */
    public final int withAlpha(int color, float alpha) {
        int a = (int) (Color.alpha(color) * alpha);
        return (a << 24) | (0xffffff & color);
    }

    public final void applyScale() {
        // Both values are linear in fraction: with 9 and 6 px limits, fraction 0.5 gives a 7.5 px
        // line, and scale runs from 1 at fraction 0 to pressScale at fraction 1, so 0.95 at half
        // press is 0.975.
        currentLineWidth = lineMaxWidth - (lineMaxWidth - lineMinWidth) * fraction;
        currentScale = pressScale + (1 - pressScale) * (1 - fraction);
        // Pivoting at the center makes the view shrink toward its middle.
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        setScaleX(currentScale);
        setScaleY(currentScale);
        invalidate();
    }
}
