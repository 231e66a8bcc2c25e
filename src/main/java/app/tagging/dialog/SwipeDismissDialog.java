/*
 * Shows a dialog whose window can be dragged along its y position by touch, then animates back to
 * its starting y when the finger lifts or the gesture is cancelled. On API 21 and up, onTouchEvent
 * passes every event to dragWindow. ACTION_DOWN records the start y, which is both the lower clamp
 * and the snap-back target. ACTION_MOVE moves the window by computeDragOffset with growing
 * resistance. ACTION_UP or ACTION_CANCEL calls snapBack, which runs animateWindowY. The fields are
 * state shared between these calls, so a move only makes sense after a down has filled them.
 */
package app.tagging.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

import com.vivo.remoteplugin.R;

/**
 * 可拖动的 Dialog
 * 继承自 {@link Dialog} 添加方向滑动功能, 松手后回弹到初始位置.
 * <p>
 * 这个 Dialog 使用 {@link ValueAnimator} 和 {@link PathInterpolator}, 需要 API 级别 21 或更高.
 * 对于 API 级别低于 21 的设备，拖动将不可用.
 */
public class SwipeDismissDialog extends Dialog {

    /**
     * Cached dialog window, set in initWindow and read again on every ACTION_DOWN.
     */
    public Window window;

    /**
     * 拖动系数.
     */
    public float dragFactor;

    /**
     * 拖动结束时将还原的位置.
     */
    public int initialY;

    /**
     * 上次的 uY.
     */
    public float lastRawY;

    /**
     * down 时的 RawY.
     */
    public float downRawY;

    /**
     * 支持拖动的最小 Y 值.
     */
    public int minY;

    /**
     * Copy of the flag passed to setCanceledOnTouchOutside, because onTouchEvent checks it itself
     * before dismissing.
     */
    public boolean cancelOnOutside;

    /**
     * 拖进距离 最大值.
     */
    public int maxDragDistance;

    /**
     * Window attributes captured on ACTION_DOWN; null until the first down, which the animation
     * listener checks before writing y.
     */
    public WindowManager.LayoutParams mLayoutParams;

    /**
     * Construct an instance.
     *
     * @param context the context
     */
    public SwipeDismissDialog(@NonNull Context context) {
        // Delegates to the themed constructor, which already sets these same defaults and calls
        // initWindow; they are then applied a second time.
        this(context, R.style.space_lib_common_dialog);
        this.mLayoutParams = null;
        this.initialY = 0;

        this.downRawY = 0.0F;
        this.lastRawY = 0.0F;
        this.minY = 0;
        this.maxDragDistance = 350;
        this.dragFactor = 0.3F;
        initWindow();
    }

    public SwipeDismissDialog(Context context, int themeResId) {
        super(context, themeResId);
        mLayoutParams = null;
        initialY = 0;

        downRawY = 0.0F;
        lastRawY = 0.0F;
        minY = 0;
        // Defaults: the window can move up to 350 units from its start y, and each finger offset
        // is scaled by 0.3 before resistance and halving in computeDragOffset.
        maxDragDistance = 350;
        dragFactor = 0.3F;
        initWindow();
    }

    public final void initWindow() {
        this.window = this.getWindow();
        // requestWindowFeature must be called before content is set on the dialog, so it runs here
        // in the constructor.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(true);

    }

    @Override // android.app.Dialog
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Dragging runs first for every action, so the switch below only adds dismissal handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            onDragEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                if (cancelOnOutside) {
                    dismiss();
                }
                break;
            // A down outside the decor view bounds, widened by the window touch slop, dismisses
            // the dialog only when outside cancel is enabled.
            case MotionEvent.ACTION_DOWN:
                if (isOutsideTouch(getContext(), event)) {
                    if (cancelOnOutside) {
                        dismiss();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            // UP is consumed here and never reaches Dialog.onTouchEvent; dragWindow has already
            // started the snap-back.
            case MotionEvent.ACTION_UP:
                return true;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean flag) {
        cancelOnOutside = flag;
        super.setCanceledOnTouchOutside(flag);
    }

    /**
     * 判断点击是否在 dialog 外
     */
    public final boolean isOutsideTouch(Context context, MotionEvent event) {
        // Coordinates are relative to the window, so a point is outside once it is more than the
        // slop past 0 or past the decor width or height; with a slop of 16, x = -20 is outside and
        // x = -10 is not.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return x < -slop || y < -slop || x > (decorView.getWidth() + slop) || y > (decorView.getHeight() + slop);
    }

    /**
     * Drag the window.
     *
     * @param event the touch event
     */
    public final void dragWindow(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Attributes are read again on each down, so initialY and minY both equal the
                // window y at the start of this gesture.
                this.window = getWindow();
                if (this.window != null) {
                    this.mLayoutParams = this.window.getAttributes();
                    // 记录最初始的 uY 值.
                    this.initialY = this.mLayoutParams.y;
                }
                this.downRawY = event.getRawY();
                // 最小的值为最初的 Y 值.
                if (this.window != null) {
                    this.minY = this.window.getAttributes().y;
                }
                this.lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                event.getRawY();
                // Measured from the last recorded raw y, not from the previous event; a negative
                // offset means the finger moved up.
                float offset = event.getRawY() - this.lastRawY;
                WindowManager.LayoutParams layoutParams = this.window.getAttributes();
                int dragOffset = this.computeDragOffset(offset);
                // The step is subtracted, so an upward finger raises y and a downward one lowers
                // it, but y is never set below minY.
                int nextY = layoutParams.y + (dragOffset * -1);
                // 如果当前拖动的Y值小于最小支持拖动的Y值.直接使用最小的Y值.
                if (nextY > this.minY) {
                    layoutParams.y = nextY;
                } else {
                    layoutParams.y = this.minY;
                }
                window.setAttributes(layoutParams);
                // lastRawY advances only after an upward move of more than 3.5 that produced a
                // nonzero step; otherwise later moves still measure from the older reference, so
                // small moves add up until they give a step.
                if (dragOffset != 0) {
                    if (offset < -3.5f) {
                        //只有向上拉才记录最后的 Y 位置
                        this.lastRawY = event.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.downRawY = 0.0F;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.snapBack();
                }
                break;
            default:
                break;

        }
    }

    public final void onDragEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        this.dragWindow(event);
    }

    /**
     * Scales the finger offset by dragFactor and by a resistance that falls linearly to zero as y
     * nears maxDragDistance above minY, then halves it. With the defaults at the start y, offset
     * -100 gives -30 and returns -15; 15 units up, the factor 1 - 15/350 ≈ 0.957 gives ≈ -28.7,
     * truncated to -28, returning -14; at 350 or more it returns 0. The int cast comes before the
     * division, so offset -5 (scaled -1.5) returns 0.
     */
    public final int computeDragOffset(float offset) {
        float dragOffset = this.dragFactor;
        float maxDragDistance = this.maxDragDistance;
        float currentDragDistance = (float) this.window.getAttributes().y - minY;
        if (currentDragDistance == 0) {
            dragOffset *= offset;
        } else if (Math.abs(currentDragDistance) < maxDragDistance) {
            dragOffset = offset * (1.0F - Math.abs(currentDragDistance) / maxDragDistance) * dragOffset;
        } else {
            dragOffset = 0.0F;
        }

        return (int) dragOffset / 2;
    }

    /**
     * Static accessors the animation listener uses to reach the captured params and window.
     */
    public static WindowManager.LayoutParams getLayoutParams(SwipeDismissDialog dialog) {
        return dialog.mLayoutParams;
    }

    public static Window getDialogWindow(SwipeDismissDialog dialog) {
        return dialog.window;
    }

    public final void animateWindowY(int from, int to) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt();
        // Control points (0.25, 1) twice give a curve that rises fast and flattens, so the 300 ms
        // return slows into place.
        PathInterpolator interpolator = new PathInterpolator(0.25F, 1.0F, 0.25F, 1.0F);
        animator.setIntValues(from, to);
        animator.setInterpolator(interpolator);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int y = (int) animator.getAnimatedValue();
                // Each frame writes y into the params captured on the last down and reapplies
                // them; nothing happens before a first down, and any exception from setAttributes
                // is dropped.
                if (SwipeDismissDialog.getLayoutParams(SwipeDismissDialog.this) != null && SwipeDismissDialog.getDialogWindow(SwipeDismissDialog.this) != null) {
                    SwipeDismissDialog.getLayoutParams(SwipeDismissDialog.this).y = y;

                    try {
                        SwipeDismissDialog.getDialogWindow(SwipeDismissDialog.this).setAttributes(SwipeDismissDialog.getLayoutParams(SwipeDismissDialog.this));
                    } catch (Exception ignored) {
                    }
                }

            }
        });
        animator.start();
    }

    /**
     * Snap the window back to original position.
     */
    public final void snapBack() {
        int currentY = this.window.getAttributes().y;
        // If the drag never moved the window, no animation starts.
        if (currentY == this.initialY) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.animateWindowY(currentY, this.initialY);
        }

    }

}
