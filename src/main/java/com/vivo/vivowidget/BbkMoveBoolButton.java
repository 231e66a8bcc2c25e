/*
 * Draws and drives a two-state switch on top of an ImageView, moving a thumb along a track as the
 * checked state changes. A single progress value, 0 when off and 1 when on, is set directly or
 * driven by onAnimator and offAnimator. It is turned into colors, radii and positions by
 * updateOnLayout or updateOffLayout, chosen by useNewStyle, and onDraw then paints with
 * drawOnState or drawOffState. Touch handling tells a tap from a drag using touchSlop, and
 * separate animators grow or shrink the thumb radius on press and release. When a touch or click
 * change finishes animating, endTouch reports the new state to the OnCheckedChangeListener.
 * initDimensions must run before any update or draw, because it loads the color lists and builds
 * every animator.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;

import com.vivo.remoteplugin.R;

import java.lang.reflect.Method;

public class BbkMoveBoolButton extends ImageView implements Checkable {
    /**
     * Picks the dark or light set of color resources in loadColorStateLists.
     */
    public boolean darkStyle;
    /**
     * Fixed to 13 by the constructor. It gates colorListsEnabled (12 and up), useNewStyle (13 and
     * up), and both drag tracking and the initial checked image state (9 and up).
     */
    public float versionLevel;
    public boolean colorListsEnabled;
    /**
     * True routes layout through updateOnLayout and drawing through drawOnState; false routes them
     * through updateOffLayout and drawOffState.
     */
    public boolean useNewStyle;

    /**
     * Only read in onDraw: a nonzero value while loading, without forceDraw, suppresses the switch
     * drawing.
     */
    public int animationState;
    /**
     * While true, onTouchEvent ignores all input.
     */
    public boolean loading;
    /**
     * Animates progress from 1 to 0, pairing with onAnimator, which runs from 0 to 1; both feed
     * progressListener.
     */
    public ValueAnimator offAnimator;
    /**
     * Reflective handle cached on the first getSystemProperty call, so later lookups skip
     * Class.forName.
     */
    public static Method systemPropertyGetter;
    public ValueAnimator onAnimator;
    public PathInterpolator interpolator;
    public OvershootInterpolator overshootInterpolator;
    public ColorStateList bgBeginColorList;
    public ColorStateList bgEndColorList;
    public ColorStateList thumbBeginColorList;
    public ColorStateList thumbEndColorList;
    public ColorStateList ringBeginColorList;
    public ColorStateList ringEndColorList;
    public ValueAnimator.AnimatorUpdateListener progressListener;
    public Animator.AnimatorListener onAnimListener;
    /**
     * Pixel size of the gradient thumb bitmap, and the reference size scaleBitmap scales it
     * against.
     */
    public int ringOuterSize;
    /**
     * Written by scaleBitmap and read by drawOffState to centre the scaled bitmap on the thumb.
     */
    public float bitmapScaleX;
    public float bitmapScaleY;
    public Bitmap thumbBitmap;
    public float ringStrokeWidth;
    public Paint paint;
    public float outlineStrokeWidth;
    public int bgOffWidth;
    public float outlineHeight;
    public boolean animating;
    public int bgOnHeight;
    public int ringBeginColor;
    public int ringEndColor;
    public int bgBeginColor;
    public int bgEndColor;
    public int trackHeight;
    public int bgOffHeight;
    /**
     * Range of thumb centre x used by updateOffLayout. trackEndX is also the distance that
     * normalizes drag offsets in onTouchEvent.
     */
    public float trackStartX;
    public float trackEndX;
    /**
     * Thumb radius bounds; thumbStartR and thumbEndR return to these after animations and in
     * setChecked.
     */
    public float thumbMinR;
    public float thumbMaxR;
    /**
     * Thumb radius reached at progress 1 in updateOnLayout, starting from ringInset at progress 0.
     */
    public float ringMaxInset;
    public int thumbBeginColor;
    public int thumbEndColor;
    public ValueAnimator.AnimatorUpdateListener onRadiusListener;
    public Animator.AnimatorListener offAnimListener;
    public ValueAnimator.AnimatorUpdateListener thumbEndListener;
    public float density;
    public float thumbRadius;
    /**
     * Intermediate radii the press and release animators shrink or grow toward, and the feedback
     * animators start from.
     */
    public float thumbOffFeedbackR;
    public float thumbOnFeedbackR;
    public int thumbFillColor;
    public int paddingStart;
    public int paddingEnd;
    public int paddingBottom;
    public int paddingTop;
    public ValueAnimator offFeedbackAnimator;
    public ValueAnimator onFeedbackAnimator;
    public ValueAnimator thumbReleaseAnimator;
    public ValueAnimator thumbPressAnimator;
    /**
     * While true, setChecked does nothing and touches are ignored; endTouch clears it.
     */
    public boolean busy = false;
    public int animDuration = 250;
    public boolean lastChecked;
    public float currentThumbRadius;
    /**
     * Switch position: 0 off, 1 on. The overshoot interpolator used while dragging can push it
     * outside that range, which is why the layout code clamps it.
     */
    public float progress;
    /**
     * Copy of progress limited to [0, 1], recomputed on each drawOnState call.
     */
    public float clampedProgress;
    /**
     * thumbStartR is the thumb radius at progress 0 and thumbEndR the radius at progress 1;
     * updateOffLayout interpolates between them.
     */
    public float thumbStartR;
    public float thumbEndR;
    /**
     * Starts as true, so a new switch measures and draws in the on position until setChecked
     * changes it.
     */
    public boolean checked = true;
    public int trackColor;
    public int thumbColor;
    public int thumbAlpha;
    public Vibrator vibrator;
    public int[] gradientColors;
    public float thumbCenterX;
    public int ringColor;
    public float ringInset;
    /**
     * When true, onDraw draws even while loading with a nonzero animationState.
     */
    public boolean forceDraw = false;
    public boolean rtl;
    public OnCheckedChangeListener checkedChangeListener;

    public BbkMoveBoolButton(Context context) {
        this(context, null);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Color lists must be reloaded before refreshStyle, since refreshStyle resolves colors from
     * those lists.
     */
    private void setDarkStyle(boolean dark) {
        this.darkStyle = dark;
        this.loadColorStateLists();
        this.refreshStyle();
    }

    /**
     * Starts or stops the image only if it is an AnimationDrawable. Stopping also pushes an image
     * state that follows the current checked value.
     */
    private void setLoadingState(boolean loading) {
        Drawable drawable;
        if (loading) {
            drawable = this.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable)drawable).start();
            }
        } else {
            drawable = this.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable)drawable).stop();
            }

            // The sign of the state value follows checked: positive when checked, negated when
            // not.
            this.setImageState(new int[]{(this.checked ? 1 : -1) * 16842912}, true);
        }

    }

    /**
     * Looks the method up on the given class and invokes it even if it is not public. A missing
     * method or a failed call throws to the caller; the constructor swallows that.
     */
    public static void setNightMode(Class<?> clazz, Object object, int mode) throws Exception {
        Method method = clazz.getDeclaredMethod("setNightMode", Integer.TYPE);
        method.setAccessible(true);
        method.invoke(object, mode);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (!this.forceDraw && this.loading && this.animationState != 0) {
            canvas.restore();
        } else {
            if (this.rtl) {
                // Translating by the width and then scaling x by -1 maps x to width - x, so the
                // left-to-right drawing code renders mirrored in right-to-left layouts.
                canvas.translate((float)this.getWidth(), 0.0F);
                canvas.scale(-1.0F, 1.0F);
            }

            if (this.useNewStyle) {
                this.drawOnState(canvas);
            } else {
                this.drawOffState(canvas);
            }

            canvas.restore();
        }

    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = (int)(40.0F * this.density) + this.paddingStart + this.paddingEnd;
        int heightSpec = (int)(24.0F * this.density) + this.paddingTop + this.paddingBottom;
        this.setMeasuredDimension(widthSpec, heightSpec);
        if (this.checked) {
            this.progress = 1.0F;
        } else {
            this.progress = 0.0F;
        }

        if (this.useNewStyle) {
            this.updateOnLayout();
        } else {
            this.updateOffLayout();
        }

        // A layout direction value of 1 sets rtl, which onDraw uses to mirror the canvas; it is
        // refreshed on every measure.
        this.rtl = this.getLayoutDirection() == 1;
    }

    /**
     * Set when a gesture or click changes checked. The progress animators' end listeners call
     * endTouch, and so notify the listener, only when it is set.
     */
    public boolean stateChanged;
    public float touchDownX;
    public float lastTouchX;
    /**
     * 0 idle, 1 pressed but not yet moved past the slop, 2 dragging.
     */
    public int touchState;
    public int touchSlop;
    /**
     * Normalized drag position in [0, 1], computed from drag distance and trackEndX and compared
     * against the 0.4 and 0.6 switch thresholds.
     */
    public float dragOffset;

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.isEnabled() || this.busy || this.loading) {
            return false;
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.stateChanged = false;
                this.playSoundEffect(0);

                // When on, thumbStartR is pinned to the minimum and thumbReleaseAnimator moves
                // thumbEndR from the maximum to the on-feedback radius. When off,
                // thumbPressAnimator moves thumbStartR from the minimum to the off-feedback
                // radius.
                if (this.checked) {
                    this.thumbStartR = this.thumbMinR;
                    this.thumbReleaseAnimator.start();
                } else {
                    this.thumbEndR = this.thumbMaxR;
                    this.thumbPressAnimator.start();
                }

                final float x = motionEvent.getX();
                // Records the press position that later moves are measured against for the slop
                // test.
                if (this.isEnabled()) {
                    this.touchState = 1;
                    this.lastTouchX = x;
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                switch (this.touchState) {
                    case 1:
                        final float moveX = motionEvent.getX();
                        // Only horizontal travel beyond touchSlop starts a drag. At that point the
                        // parent is told not to intercept, and touchDownX becomes the drag origin.
                        if (Math.abs(moveX - this.lastTouchX) > touchSlop) {
                            this.touchState = 2;
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                            this.lastTouchX = moveX;
                            this.touchDownX = moveX;
                            return true;
                        }
                        return true;
                    case 2:
                        this.lastTouchX = motionEvent.getX();
                        if (versionLevel >= 9.0) {
                            // In left-to-right layouts this equals the current x minus touchDownX,
                            // so moving right is positive; in right-to-left layouts the sign
                            // flips.
                            final float dragDistance = (this.rtl ? 1 : -1) * (this.touchDownX - motionEvent.getX());
                            // While checked, rightward travel keeps the offset at 1 and leftward
                            // travel lowers it. With trackEndX 30, a drag of -12 gives -12 / 30 +
                            // 1 = 0.6. While unchecked, a rightward drag of 12 gives 0.4 and
                            // leftward travel keeps 0. Travel beyond the track clamps to 1 or 0.
                            if (dragDistance >= 0.0f && dragDistance <= this.trackEndX) {
                                this.dragOffset = this.checked ? 1.0f : dragDistance / this.trackEndX;
                            } else if (dragDistance < 0.0f && dragDistance >= -this.trackEndX) {
                                this.dragOffset = this.checked
                                        ? (float)(dragDistance / this.trackEndX + 1.0) : 0.0f;
                            } else if (dragDistance > this.trackEndX) {
                                this.dragOffset = 1.0f;
                            } else {
                                this.dragOffset = 0.0f;
                            }
                            // Both switches need travel of more than 40% of trackEndX in the new
                            // direction. The drag flips checked immediately and animates with
                            // overshoot; the ACTION_UP path then settles the thumb radius.
                            if (this.checked && this.dragOffset < 0.6) {
                                this.onAnimator.cancel();
                                this.offAnimator.setInterpolator(this.overshootInterpolator);
                                // offAnimator runs from 1 to 0, so a fraction of 1 - progress
                                // positions it by the thumb's current progress instead of
                                // restarting. For example, progress 0.8 gives fraction 0.2.
                                this.offAnimator.setCurrentFraction(1.0f - this.progress);
                                this.offAnimator.start();
                                this.checked = false;
                            } else if (!this.checked && this.dragOffset > 0.4) {
                                this.offAnimator.cancel();
                                this.onAnimator.setInterpolator(this.overshootInterpolator);
                                this.onAnimator.setCurrentFraction(this.progress);
                                this.onAnimator.start();
                                this.checked = true;
                            }
                        }
                        // Redraws even when no threshold was crossed, so each move event repaints.
                        this.invalidate();
                        return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // The parent was only asked to stop intercepting once a drag started, so it is
                // released only in that state.
                if (this.touchState == 2) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                this.thumbPressAnimator.cancel();
                this.thumbReleaseAnimator.cancel();
                // Radius feedback settles only when no progress animation is running and progress
                // sits exactly at one end; otherwise the running animation's listener finishes the
                // work.
                if (!this.offAnimator.isRunning() && !this.onAnimator.isRunning()) {
                    if (this.progress == 0.0f) {
                        // offFeedbackAnimator runs from the off-feedback radius down to the
                        // minimum, so this fraction resumes it at the current thumbStartR. With
                        // radii 10 and 6 and thumbStartR 9, that is (10 - 9) / (10 - 6) = 0.25.
                        this.offFeedbackAnimator.setCurrentFraction((this.thumbOffFeedbackR - this.thumbStartR) / (this.thumbOffFeedbackR - this.thumbMinR));
                        this.offFeedbackAnimator.start();
                        this.checked = false;
                    } else if (this.progress == 1.0f) {
                        // Same resume logic for the on side: onFeedbackAnimator runs from the
                        // on-feedback radius up to the maximum, and the fraction places it at the
                        // current thumbEndR.
                        this.onFeedbackAnimator.setCurrentFraction((this.thumbEndR - this.thumbOnFeedbackR) / (this.thumbMaxR - this.thumbOnFeedbackR));
                        this.onFeedbackAnimator.start();
                        this.checked = true;
                    }
                }
                // lastChecked holds the state from before the gesture, so a difference here means
                // the drag changed the switch.
                if (this.checked != this.lastChecked) {
                    this.stateChanged = true;
                }
                this.lastChecked = this.checked;
                this.touchState = 0;
                break;
            case  MotionEvent.ACTION_UP:
            // A release after a drag only settles radius feedback, because the drag already
            // flipped checked. A release without a drag toggles the switch below.
            if (this.touchState == 2) {
                this.thumbPressAnimator.cancel();
                this.thumbReleaseAnimator.cancel();
                if (!this.offAnimator.isRunning() && !this.onAnimator.isRunning()) {
                    if (this.progress == 0.0f) {
                        this.offFeedbackAnimator.setCurrentFraction((this.thumbOffFeedbackR - this.thumbStartR) / (this.thumbOffFeedbackR - this.thumbMinR));
                        this.offFeedbackAnimator.start();
                        this.checked = false;
                    } else if (this.progress == 1.0f) {
                        this.onFeedbackAnimator.setCurrentFraction((this.thumbEndR - this.thumbOnFeedbackR) / (this.thumbMaxR - this.thumbOnFeedbackR));
                        this.onFeedbackAnimator.start();
                        this.checked = true;
                    }
                }

                if (this.checked != this.lastChecked) {
                    this.stateChanged = true;
                }
                // Haptic feedback fires only when the drag changed the state and the system
                // property flag read into supportsLra is set.
                if (this.lastChecked != this.checked && supportsLra) {
                    this.vibrateFeedback();
                }
                this.lastChecked = this.checked;
                this.getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                // A tap toggles with whatever interpolator the animator currently holds and
                // cancels the opposite and radius animators first, so they do not fight over
                // progress or radii.
                if (this.checked) {
                    this.onAnimator.cancel();
                    this.thumbPressAnimator.cancel();
                    this.thumbReleaseAnimator.cancel();
                    this.offAnimator.setCurrentFraction(1.0f - this.progress);
                    this.offAnimator.start();
                    this.checked = false;
                    this.lastChecked = false;
                    if (supportsLra) {
                        this.vibrateFeedback();
                    }
                } else {
                    this.offAnimator.cancel();
                    this.thumbPressAnimator.cancel();
                    this.thumbReleaseAnimator.cancel();
                    this.onAnimator.setCurrentFraction(this.progress);
                    this.onAnimator.start();
                    this.checked = true;
                    this.lastChecked = true;
                    if (supportsLra) {
                        this.vibrateFeedback();
                    }
                }
                // Marks the change so that the end of the progress animation triggers endTouch and
                // the listener.
                this.stateChanged = true;
                this.lastChecked = this.checked;
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        if (this.isEnabled()) {
            if (this.checked) {
                this.offAnimator.start();
                this.checked = false;
                this.lastChecked = false;
            } else {
                this.onAnimator.start();
                this.checked = true;
                this.lastChecked = true;
            }
            this.stateChanged = true;
            return true;
        }

        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.busy) {
            return;
        }

        if (!this.animating && this.checked != checked) {
            if (checked) {
                this.progress = 1.0F;
            } else {
                this.progress = 0.0F;
            }

            this.thumbStartR = this.thumbMinR;
            this.thumbEndR = this.thumbMaxR;
            if (this.useNewStyle) {
                this.updateOnLayout();
            } else {
                this.updateOffLayout();
            }

            this.checked = checked;
            this.lastChecked = checked;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.refreshStyle();
    }

    /**
     * Only records the flag. Unlike setLoadingState it does not start or stop an
     * AnimationDrawable, but it still blocks touches and can suppress drawing.
     */
    public void setLoadingStatu(boolean isLoading) {
        this.loading = isLoading;
    }

    public void setOnBBKCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * Does nothing unless colorListsEnabled. Null arguments keep the current list for that slot. A
     * later setDarkStyle reloads all lists from resources and replaces these.
     */
    public void setSwitchColors(ColorStateList bgBegin, ColorStateList bgEnd, ColorStateList ringBegin, ColorStateList ringEnd, ColorStateList thumbBegin, ColorStateList thumbEnd) {
        if (this.colorListsEnabled) {
            if (bgBegin != null) {
                this.bgBeginColorList = bgBegin;
            }

            if (bgEnd != null) {
                this.bgEndColorList = bgEnd;
            }

            if (thumbBegin != null) {
                this.thumbBeginColorList = thumbBegin;
            }

            if (thumbEnd != null) {
                this.thumbEndColorList = thumbEnd;
            }

            if (ringBegin != null) {
                this.ringBeginColorList = ringBegin;
            }

            if (ringEnd != null) {
                this.ringEndColorList = ringEnd;
            }

            this.refreshStyle();
        }
    }

    /**
     * Only drawOffState draws thumbBitmap, and updateColors regenerates it whenever useNewStyle is
     * false, so a custom bitmap lasts only until the next color refresh.
     */
    public void setThumbDrawale(Drawable drawable) {
        if (drawable != null) {
            this.thumbBitmap = drawableToBitmap(drawable);
            this.invalidate();
        }

    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, R.style.MoveBoolButtonStyle);
    }

    /**
     * Interpolators and listeners are created first because initSizes reaches initDimensions,
     * which attaches them to new animators. versionLevel is set before initSizes because initSizes
     * reads it.
     */
    public BbkMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.interpolator = new PathInterpolator(0.2F, 0.4F, 0.2F, 1.0F);
        this.overshootInterpolator = new OvershootInterpolator(1.8F);
        this.paint = new Paint(3);
        // Shared by onAnimator and onFeedbackAnimator. Each start resets thumbEndR to the maximum,
        // and each end restores the path interpolator after a drag installed the overshoot one.
        this.onAnimListener = new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg2) {
                BbkMoveBoolButton.this.animating = false;
            }

            @Override
            public void onAnimationEnd(Animator arg2) {
                BbkMoveBoolButton.this.animating = false;
                BbkMoveBoolButton.this.onAnimator.setInterpolator(BbkMoveBoolButton.this.interpolator);

                // Only changes marked by a tap, click or drag reach endTouch; setChecked never
                // sets stateChanged.
                if (BbkMoveBoolButton.this.stateChanged) {
                    BbkMoveBoolButton.this.endTouch();
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg1) {
            }

            @Override
            public void onAnimationStart(Animator arg2) {
                BbkMoveBoolButton.this.animating = true;
                BbkMoveBoolButton.this.thumbEndR = BbkMoveBoolButton.this.thumbMaxR;
            }
        };
        // Shared by offAnimator and offFeedbackAnimator. Each start resets thumbStartR to the
        // minimum, and each end restores the path interpolator.
        this.offAnimListener = new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg2) {
                BbkMoveBoolButton.this.animating = false;
            }

            @Override
            public void onAnimationEnd(Animator arg2) {
                BbkMoveBoolButton.this.animating = false;
                BbkMoveBoolButton.this.offAnimator.setInterpolator(BbkMoveBoolButton.this.interpolator);

                if (BbkMoveBoolButton.this.stateChanged) {
                    BbkMoveBoolButton.this.endTouch();
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg1) {
            }

            @Override
            public void onAnimationStart(Animator arg2) {
                BbkMoveBoolButton.this.animating = true;
                BbkMoveBoolButton.this.thumbStartR = BbkMoveBoolButton.this.thumbMinR;
            }
        };
        // Drives thumbStartR, the progress-0 radius, for thumbPressAnimator and
        // offFeedbackAnimator, then recomputes layout for the active style.
        this.thumbEndListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg2) {
                BbkMoveBoolButton.this.thumbStartR = ((Float)arg2.getAnimatedValue()).floatValue();
                if (BbkMoveBoolButton.this.useNewStyle) {
                    BbkMoveBoolButton.this.updateOnLayout();
                } else {
                    BbkMoveBoolButton.this.updateOffLayout();
                }
            }
        };
        // Drives thumbEndR, the progress-1 radius, for thumbReleaseAnimator and
        // onFeedbackAnimator.
        this.onRadiusListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg2) {
                BbkMoveBoolButton.this.thumbEndR = ((Float)arg2.getAnimatedValue()).floatValue();
                if (BbkMoveBoolButton.this.useNewStyle) {
                    BbkMoveBoolButton.this.updateOnLayout();
                } else {
                    BbkMoveBoolButton.this.updateOffLayout();
                }
            }
        };
        // Shared by onAnimator and offAnimator. Every frame copies the animated value into
        // progress and recomputes layout, which invalidates the view.
        this.progressListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg2) {
                BbkMoveBoolButton.this.progress = ((Float)arg2.getAnimatedValue()).floatValue();
                if (BbkMoveBoolButton.this.useNewStyle) {
                    BbkMoveBoolButton.this.updateOnLayout();
                } else {
                    BbkMoveBoolButton.this.updateOffLayout();
                }
            }
        };
        this.darkStyle = false;
        this.versionLevel = 13.0f;
        this.colorListsEnabled = this.versionLevel >= 12.0f ? true : false;
        this.useNewStyle = this.versionLevel >= 13.0f ? true : false;
        this.initSizes(context);

        // getSystemService(Class) exists only from API 23. On older systems vibrator stays null
        // and vibrateFeedback returns early.
        if (Build.VERSION.SDK_INT >= 23) {
            this.vibrator = this.getContext().getSystemService(Vibrator.class);
        }

        this.lastChecked = this.isChecked();
        try {
            // Any failure from the reflective call, such as a missing method, is ignored.
            setNightMode(View.class, this, 0);
        } catch (Exception ex) {
        }
    }

    public final void initSizes(Context context) {
        // Uses one and a half times the platform touch slop; a scaled slop of 24 px gives 36 px
        // before a press becomes a drag.
        this.touchSlop = (int)((float)ViewConfiguration.get(context).getScaledTouchSlop() * 1.5F);
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        // Converts the dp paddings to pixels and applies them to the view, since onMeasure and
        // both draw paths offset by these values.
        this.paddingStart = this.paddingEnd = (int)(4.0F * this.density);
        this.paddingBottom = this.paddingTop = (int)(6.0F * this.density);
        this.setPadding(this.paddingStart, this.paddingTop, this.paddingEnd, this.paddingBottom);
        this.outlineStrokeWidth = 2.5F * this.density;
        this.ringStrokeWidth = 3.0F * this.density;
        this.outlineHeight = 17.5F * this.density;
        this.ringInset = 8.5F * this.density;
        this.ringMaxInset = 10.0F * this.density;
        if (this.versionLevel >= 9.0) {
            this.setImageState(new int[]{android.R.attr.state_checked}, true);
        }

        this.initDimensions();
    }

    /**
     * Read once when the class loads; only the exact value "1" enables haptic feedback calls from
     * onTouchEvent.
     */
    public static boolean supportsLra = "1".equals(getSystemProperty("persist.vivo.support.lra", "0"));

    // Reads a system property through the hidden android.os.SystemProperties API.
    public static String getSystemProperty(String key, String defaultValue) {
        // The reflective method is looked up once and then reused; any failure, including a
        // missing class or method, falls through to return the default.
        try {
            if (systemPropertyGetter == null) {
                systemPropertyGetter = Class.forName("android.os.SystemProperties")
                        .getMethod("get", String.class, String.class);
            }
            return (String) systemPropertyGetter.invoke(null, key, defaultValue);
        } catch (Exception ignored) {

        }
        return defaultValue;
    }

    /**
     * Loads sizes from dimension resources, resets both thumb radii to their bounds and builds the
     * six animators. The radius animators capture the feedback, minimum and maximum radii as they
     * are now, so later dimension changes do not reach them.
     */
    public final void initDimensions() {
        this.ringOuterSize = this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_ring_size_outer);
        this.bgOffWidth = this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_bg_off_width);
        this.trackStartX = (float)this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_radius_beginX);
        this.trackEndX = (float)this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_radius_endX);
        this.bgOffHeight = this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_bg_off_height);
        this.bgOnHeight = this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_bg_on_height);
        this.thumbMinR = (float)this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_minR);
        this.thumbStartR = this.thumbMinR;
        this.thumbMaxR = (float)this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_maxR);
        this.thumbEndR = this.thumbMaxR;
        this.thumbOffFeedbackR = (float)this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_off_feedback_radius);
        this.thumbOnFeedbackR = (float)this.getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_on_feedback_radius);
        this.loadColorStateLists();
        this.updateColors();
        // offAnimator and onAnimator share progressListener but keep separate lifecycle listeners
        // so that each restores its own interpolator.
        this.offAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
        this.offAnimator.setInterpolator(this.interpolator);
        this.offAnimator.setDuration((long)this.animDuration);
        this.offAnimator.addUpdateListener(this.progressListener);
        this.offAnimator.addListener(this.offAnimListener);
        this.onAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.onAnimator.setInterpolator(this.interpolator);
        this.onAnimator.setDuration((long)this.animDuration);
        this.onAnimator.addUpdateListener(this.progressListener);
        this.onAnimator.addListener(this.onAnimListener);
        this.onFeedbackAnimator = ValueAnimator.ofFloat(this.thumbOnFeedbackR, this.thumbMaxR);
        this.onFeedbackAnimator.setInterpolator(this.interpolator);
        this.onFeedbackAnimator.setDuration((long)this.animDuration);
        this.onFeedbackAnimator.addUpdateListener(this.onRadiusListener);
        this.onFeedbackAnimator.addListener(this.onAnimListener);
        // thumbReleaseAnimator and thumbPressAnimator have no lifecycle listener, so starting or
        // ending them does not touch animating or call endTouch.
        this.thumbReleaseAnimator = ValueAnimator.ofFloat(this.thumbMaxR, this.thumbOnFeedbackR);
        this.thumbReleaseAnimator.setInterpolator(this.interpolator);
        this.thumbReleaseAnimator.setDuration((long)this.animDuration);
        this.thumbReleaseAnimator.addUpdateListener(this.onRadiusListener);
        this.offFeedbackAnimator = ValueAnimator.ofFloat(this.thumbOffFeedbackR, this.thumbMinR);
        this.offFeedbackAnimator.setInterpolator(this.interpolator);
        this.offFeedbackAnimator.setDuration((long)this.animDuration);
        this.offFeedbackAnimator.addUpdateListener(this.thumbEndListener);
        this.offFeedbackAnimator.addListener(this.offAnimListener);
        this.thumbPressAnimator = ValueAnimator.ofFloat(this.thumbMinR, this.thumbOffFeedbackR);
        this.thumbPressAnimator.setInterpolator(this.interpolator);
        this.thumbPressAnimator.setDuration((long)this.animDuration);
        this.thumbPressAnimator.addUpdateListener(this.thumbEndListener);
    }

    public final void loadColorStateLists() {
        // Loads all six lists as a set, so the begin and end colors of one theme are never mixed
        // with the other.
        if (this.darkStyle) {
            this.bgBeginColorList = this.getResources().getColorStateList(R.color.vigour_switch_bg_begin_color_dark);
            this.bgEndColorList = this.getResources().getColorStateList(R.color.vigour_switch_bg_end_color_dark);
            this.thumbBeginColorList = this.getResources().getColorStateList(R.color.vigour_switch_thumb_begin_color_dark);
            this.thumbEndColorList = this.getResources().getColorStateList(R.color.vigour_switch_thumb_end_color_dark);
            this.ringBeginColorList = this.getResources().getColorStateList(R.color.vigour_switch_ring_begin_color_dark);
            this.ringEndColorList = this.getResources().getColorStateList(R.color.vigour_switch_ring_end_color_dark);
        } else {
            this.bgBeginColorList = this.getResources().getColorStateList(R.color.vigour_switch_bg_begin_color);
            this.bgEndColorList = this.getResources().getColorStateList(R.color.vigour_switch_bg_end_color);
            this.thumbBeginColorList = this.getResources().getColorStateList(R.color.vigour_switch_thumb_begin_color);
            this.thumbEndColorList = this.getResources().getColorStateList(R.color.vigour_switch_thumb_end_color);
            this.ringBeginColorList = this.getResources().getColorStateList(R.color.vigour_switch_ring_begin_color);
            this.ringEndColorList = this.getResources().getColorStateList(R.color.vigour_switch_ring_end_color);
        }
    }

    /**
     * Colors must be resolved before the layout step, which blends them.
     */
    public final void refreshStyle() {
        this.updateColors();
        if (this.useNewStyle) {
            this.updateOnLayout();
        } else {
            this.updateOffLayout();
        }

    }

    public final void updateColors() {
        // Each list is resolved against the current drawable state, with 0 used when no state
        // matches.
        this.bgBeginColor = this.bgBeginColorList.getColorForState(this.getDrawableState(), 0);
        this.bgEndColor = this.bgEndColorList.getColorForState(this.getDrawableState(), 0);
        this.thumbBeginColor = this.thumbBeginColorList.getColorForState(this.getDrawableState(), 0);
        this.thumbEndColor = this.thumbEndColorList.getColorForState(this.getDrawableState(), 0);
        this.ringBeginColor = this.ringBeginColorList.getColorForState(this.getDrawableState(), 0);
        this.ringEndColor = this.ringEndColorList.getColorForState(this.getDrawableState(), 0);
        // In the style that draws a thumb bitmap, the gradient bitmap is rebuilt from the new ring
        // colors.
        if (!this.useNewStyle) {
            this.thumbBitmap = this.createGradientBitmap(this.ringOuterSize);
        }

    }

    /**
     * Clears busy, reports the current checked value, and returns touch tracking to idle.
     */
    public final void endTouch() {
        this.busy = false;
        if (this.checkedChangeListener != null) {
            this.checkedChangeListener.onCheckedChanged(this, this.checked);
        }

        this.touchState = 0;
    }

    public final void updateOnLayout() {
        this.ringColor = this.blendColor(this.progress, this.ringBeginColor, this.ringEndColor);
        // Radius grows linearly with clamped progress; with ringInset 8.5 dp and ringMaxInset 10
        // dp, progress 0.5 gives 9.25 dp.
        this.thumbRadius = this.ringInset + (this.ringMaxInset - this.ringInset) * (this.progress < 0.0F ? 0.0F : (this.progress > 1.0F ? 1.0F : this.progress));
        this.thumbFillColor = this.blendColor(this.progress, this.thumbBeginColor, this.thumbEndColor);
        this.invalidate();
    }

    public final void drawOnState(Canvas canvas) {
        // Clamped locally because overshoot during a drag can push progress past 0 or 1.
        this.clampedProgress = this.progress;
        float cy;
        if (this.clampedProgress < 0.0F) {
            this.clampedProgress = 0.0F;
        } else if (this.clampedProgress > 1.0F) {
            this.clampedProgress = 1.0F;
        }

        cy = (float)(this.getHeight() / 2);
        float oH = this.outlineHeight / 2.0F;
        float bH = (float)(this.bgOnHeight / 2);

        this.paint.setStyle(Paint.Style.FILL);
        // Below the halfway point the fill keeps its half width and its alpha scales by 2p; from
        // the halfway point it is fully opaque and its right edge follows progress.
        this.paint.setColor(this.clampedProgress < 0.5F ? this.withAlpha(this.bgEndColor, this.clampedProgress * 2.0F) : this.bgEndColor);

        canvas.drawRoundRect((float)this.paddingStart, cy - bH, (float)this.paddingStart + (!(this.clampedProgress < 0.5F) ? this.clampedProgress : 0.5F) * (float)this.bgOffWidth, cy + bH, bH, bH, this.paint);

        this.paint.setColor(this.withAlpha(this.bgBeginColor, 1.0F - this.clampedProgress));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.outlineStrokeWidth);
        // The outline's left edge tracks progress up to half the width and its alpha fades with 1
        // - p. At p 0.25 it spans 0.25 to 1 of the width at alpha 0.75; at p 0.75 it spans 0.5 to
        // 1 at alpha 0.25.
        canvas.drawRoundRect((float)this.paddingStart + (!(this.clampedProgress > 0.5) ? this.clampedProgress : 0.5F) * (float)this.bgOffWidth, cy - oH, (float)(this.paddingStart + this.bgOffWidth), cy + oH, oH, oH, this.paint);

        // Uses unclamped progress, so overshoot can carry the thumb past either end. At progress 1
        // the centre sits ringMaxInset from the right edge, which equals the radius there.
        float thumbLeft = (float)this.paddingStart + this.ringInset + ((float)this.bgOffWidth - this.ringInset - this.ringMaxInset) * this.progress;
        this.paint.setColor(this.thumbFillColor);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The same circle is drawn twice: first filled with the thumb color, then stroked with the
        // ring color on top.
        canvas.drawCircle(thumbLeft, cy, this.thumbRadius, this.paint);
        this.paint.setStrokeWidth(this.ringStrokeWidth);
        this.paint.setColor(this.ringColor);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(thumbLeft, cy, this.thumbRadius, this.paint);
    }

    /**
     * Blends each ARGB channel separately with the ratio limited to [0, 1]. For opaque black to
     * opaque white at 0.5, each color channel gives 127.5, rounded to 128, so the result is opaque
     * grey 0x808080.
     */
    public final int blendColor(float ratio, int startColor, int endColor) {
        if (ratio < 0.0F) {
            ratio = 0.0F;
        }

        if (ratio > 1.0F) {
            ratio = 1.0F;
        }

        int startA = startColor >> 24 & 255;
        int startR = startColor >> 16 & 255;
        int startG = startColor >> 8 & 255;
        int startB = startColor & 255;
        int endA = endColor >> 24 & 255;
        int endR = endColor >> 16 & 255;
        int endG = endColor >> 8 & 255;
        int endB = endColor & 255;
        float a = (float)startA + (float)(endA - startA) * ratio;
        float r = (float)startR + (float)(endR - startR) * ratio;
        float g = (float)startG + (float)(endG - startG) * ratio;
        float b = (float)startB + (float)(endB - startB) * ratio;
        // Shifting the alpha into the top byte can give a negative int, which is the normal form
        // of an opaque ARGB color.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }

    public final Bitmap createGradientBitmap(int size) {
        // Also stored in gradientColors, so that field always holds the ring colors of the most
        // recent bitmap.
        this.gradientColors = new int[]{this.ringBeginColor, this.ringEndColor};
        Paint gradientPaint = new Paint(3);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The gradient runs from the top-right corner in the ring begin color to the bottom-left
        // in the ring end color, with coordinates taken from ringOuterSize rather than size.
        gradientPaint.setShader(new LinearGradient((float)this.ringOuterSize, 0.0F, 0.0F, (float)this.ringOuterSize, this.gradientColors, new float[]{0.0F, 1.0F}, Shader.TileMode.CLAMP));
        // The circle is inscribed in the square bitmap, so the corners stay transparent.
        float radius = (float)(size / 2);
        canvas.drawCircle(radius, radius, radius, gradientPaint);
        return bitmap;
    }

    public final int withAlpha(int originalColor, float alphaFactor) {
        // Scales only the alpha byte and keeps the RGB bits; alpha 200 with factor 0.5 becomes
        // 100.
        return (int)((float)Color.alpha(originalColor) * alphaFactor) << 24 | originalColor & 16777215;
    }

    public final void updateOffLayout() {
        // Uses unclamped progress so the thumb can overshoot. With trackStartX 10 and trackEndX
        // 40, progress 0.5 puts the centre at 25.
        this.thumbCenterX = this.trackStartX + (this.trackEndX - this.trackStartX) * this.progress;
        this.trackColor = this.blendColor(this.progress, this.bgBeginColor, this.bgEndColor);
        this.thumbColor = this.blendColor(this.progress, this.thumbBeginColor, this.thumbEndColor);
        float progressClamped;
        if (this.progress < 0.0F) {
            progressClamped = 0.0F;
        } else {
            progressClamped = this.progress > 1.0F ? 1.0F : this.progress;
        }

        // The gradient bitmap fades in with progress: fully transparent when off and alpha 255
        // when on.
        this.thumbAlpha = (int)(progressClamped * 255.0F);
        // Track thickness moves between the off and on heights, truncated to whole pixels.
        this.trackHeight = (int)((float)this.bgOffHeight + (float)(this.bgOnHeight - this.bgOffHeight) * this.progress);
        // Thumb radius interpolates from thumbStartR to thumbEndR, which the press and release
        // animators move independently of progress.
        this.currentThumbRadius = this.thumbStartR + (this.thumbEndR - this.thumbStartR) * (this.progress < 0.0F ? 0.0F : (this.progress > 1.0F ? 1.0F : this.progress));
        this.invalidate();
    }

    @SuppressLint("ResourceAsColor")
    public final void drawOffState(Canvas canvas) {
        // The track is centred vertically and always spans bgOffWidth; only its height and color
        // change with progress.
        this.paint.setColor(this.trackColor);
        canvas.drawRoundRect((float)this.paddingStart, (float)((this.getHeight() - this.trackHeight) / 2), (float)(this.paddingStart + this.bgOffWidth), (float)((this.getHeight() + this.trackHeight) / 2), (float)(this.trackHeight / 2), (float)(this.trackHeight / 2), this.paint);
        // The color is reset before the alpha is applied, so the bitmap is drawn with thumbAlpha
        // alone.
        this.paint.setColor(-1);
        this.paint.setAlpha(this.thumbAlpha);
        // scaleBitmap is the first argument, so it runs and updates bitmapScaleX and bitmapScaleY
        // before the position arguments read them.
        canvas.drawBitmap(this.scaleBitmap(this.thumbBitmap), (float)this.paddingStart + this.thumbCenterX - this.bitmapScaleX / 2.0F, ((float)this.getHeight() - this.bitmapScaleY) / 2.0F, this.paint);
        this.paint.setColor(this.thumbColor);
        // The plain thumb circle is drawn over the gradient bitmap, so the bitmap shows only as a
        // rim wider than currentThumbRadius.
        canvas.drawCircle((float)this.paddingStart + this.thumbCenterX, (float)(this.getHeight() / 2), this.currentThumbRadius, this.paint);
    }

    public final Bitmap scaleBitmap(Bitmap source) {
        // Target size follows the current radius relative to the maximum; ringOuterSize 60,
        // thumbMaxR 20 and a radius of 10 give a 30 px square.
        this.bitmapScaleY = this.currentThumbRadius * (float)this.ringOuterSize / this.thumbMaxR;
        this.bitmapScaleX = this.bitmapScaleY;
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(this.bitmapScaleX / (float)width, this.bitmapScaleY / (float)height);
        // A new scaled bitmap is created on each call, so every drawOffState pass allocates one.
        Bitmap scaledBitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        return scaledBitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Renders at the drawable's intrinsic size; an opacity value of -1 selects RGB_565, and
        // any other value selects ARGB_8888.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public final void vibrateFeedback() {
        if (this.vibrator == null) {
            return;
        }

        // Respects the system haptic feedback setting, treating an absent value as enabled.
        if (!(Settings.System.getInt(this.getContext().getContentResolver(), "haptic_feedback_enabled", 1) != 0)) {
            return;
        }
        Class vibratorClazz = this.vibrator.getClass();
        try {
            // The method is looked up on the runtime vibrator class by its exact parameter types;
            // if it is absent, the exception is printed and no vibration happens.
            Method proMethod = vibratorClazz.getDeclaredMethod("vibratorPro", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE});
            if (proMethod != null) {
                proMethod.invoke(this.vibrator, new Object[]{113, -1, -1});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from endTouch with the switch and its new checked value after a touch or click change
     * finishes animating.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton arg1, boolean arg2);
    }
}
