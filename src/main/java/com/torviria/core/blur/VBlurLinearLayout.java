/*
 * Provides a LinearLayout whose own background is replaced by a blur material applied through
 * BlurUtils, with a divider line drawn over its children. Attaching to the window, enabling blur
 * and a uiMode change all go through setBlurEffect, which picks the customized or the standard
 * BlurUtils call. Either call reports its result to dispatchBlurResult, which makes the layout
 * transparent on success, tags and tints descendants and notifies listeners. Alpha changes flow
 * from setBlurAlpha or setBlurAlphaAndMaterialAlpha to the material, the divider paint, child tags
 * and listeners. Per-child layout params decide which descendants keep their background.
 */
package com.torviria.core.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.badge.debug.BlurUtils;
import app.badge.debug.GlobalThemeUtils;
import app.badge.debug.ListUtils;
import app.badge.debug.LogUtils2;
import app.badge.debug.ReflectUtils;
import app.badge.debug.ResourceUtils;
import app.badge.debug.RomVersionUtils;
import app.badge.debug.TouchFeedback;
import app.badge.model.BadgeParams;
import app.badge.model.SizeProvider;
import app.badge.model.StateListener;

import app.resources.ViewIds;
import com.vivo.remoteplugin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VBlurLinearLayout extends LinearLayout {

    /**
     * Created once in the constructor and reused for every blur request; blurBackground mutates
     * its animating flag and size provider before each call.
     */
    public BadgeParams blurParams;
    public boolean blurEnabled;
    public BlurResultCallback blurResultCallback;
    /**
     * Snapshot of each direct child's background, taken on attach and emptied on detach so the map
     * does not keep views alive after detach.
     */
    public Map<View, Drawable> childBackgrounds = new HashMap<>();

    /**
     * Holds the uiMode seen last, so onConfigurationChanged can detect a day/night switch by
     * comparing against it.
     */
    public int uiMode = -1;

    public float blurAlpha;
    public boolean nightMode;
    public Context context;
    /**
     * When true, shouldClearChildBackground returns true for every nested group and skips the
     * layout-param level check.
     */
    public boolean needClearAllChildBackground = false;

    /**
     * Notified after the single blurResultCallback; null entries are skipped by each notify
     * method.
     */
    public List<BlurResultCallback> blurResultCallbacks = new ArrayList<>();

    public Paint dividerPaint;
    /**
     * Divider geometry is recomputed on each dispatchDraw, so only dividerHeight and dividerColor
     * persist between draws.
     */
    public int dividerHeight, dividerTop, dividerLeft, dividerRight, dividerBottomY, dividerColor;
    public int dividerColorRes, dividerHeightRes, customDividerColor;
    public boolean dividerBottom = true;

    /**
     * Range 0..1, kept by setDividerAlpha's clamp; it scales the alpha of the divider color, so 0
     * hides the line entirely.
     */
    public float dividerAlpha = 0f;

    public boolean needCustomMaterial = false;
    public int blurSource;

    public boolean useGradientBlur = false;
    /**
     * -1 means no group: setMaterialGroupId stores it but skips the BlurUtils group calls.
     */
    public int materialGroupId = -1;

    public VBlurLinearLayout(Context context) {
        this(context, null);
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Blur starts enabled only when the platform supports it and the global view-blur switch
        // is on; setBlurEnabled can override this later.
        blurEnabled = BlurUtils.isBlurAvailable(getContext()) && BlurUtils.isGlobalViewBlurEnabled();
        uiMode = context.getResources().getConfiguration().uiMode;
        BlurUtils.getSystemBlurSwitch(this.context);
        // Captured once here and used by initDivider to choose the themed divider color resource.
        nightMode = GlobalThemeUtils.isApplyGlobalTheme(context);
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VBlurLinearLayout);
        //读取当前flat组的组id
        materialGroupId = typedArray.getResourceId(R.styleable.VBlurLinearLayout_vmaterialGroupId, -1);
        // Both attributes are read before recycle; defaults are -1 (no group) and source 0.
        blurSource = typedArray.getInt(R.styleable.VBlurLinearLayout_vblurSource, 0);
        typedArray.recycle();
        TouchFeedback.setClickListener(this, new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Must exist before setBlurEffect runs on attach, since both blur paths read it.
        blurParams = new BadgeParams();
        initDivider();
    }

    public final void initDivider() {
        // Starts from the older resource pair and swaps in the newer pair only when
        // RomVersionUtils.needsTorviRia says so.
        dividerColorRes = R.color.torviria_vblur_linearlayout_divider_color_rom13_0;
        dividerHeightRes = R.dimen.torviria_vblur_linearlayout_divider_height_rom13_0;
        if (RomVersionUtils.needsTorviRia(context)) {
            dividerColorRes = R.color.torviria_vblur_linearlayout_divider_color_rom15_0;
            dividerHeightRes = R.dimen.torviria_vblur_linearlayout_divider_height_rom15_0;
        }
        // The chosen id may be replaced by a theme resource; the resolved id is kept so
        // onConfigurationChanged can reload the color from it.
        dividerColorRes = GlobalThemeUtils.resolveResourceId(context, dividerColorRes, nightMode, "vigour_tmbsel_text_color_light", "color", "vivo");
        dividerColor = ResourceUtils.getColorSafe(context, dividerColorRes);
        dividerHeight = ResourceUtils.getDimensionSafe(context, dividerHeightRes);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(dividerHeight);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(dividerColor);
        // setColor also sets the paint alpha from the color, so alpha is forced to 0 afterwards;
        // the divider stays invisible until setDividerAlpha raises dividerAlpha.
        dividerPaint.setAlpha(0);
    }

    public void blurBackgroundCustomized() {
        // Customized path used when needCustomMaterial is set; unlike blurBackground it passes no
        // material, night-mode material or gradient size provider.
        BlurUtils.setBlurEffectCustomized(this, getBlurParams(), blurEnabled, GlobalThemeUtils.isApplyGlobalTheme(context), false, blurSource, new StateListener() {
            @Override
            public void onStateChanged(boolean enabled) {
                if (LogUtils2.sDebug) {
                    LogUtils2.logDebug("VBlurLinearLayout", "blurBackgroundCustomized-result:" + enabled + ",blurAlpha:" + blurAlpha);
                }
                dispatchBlurResult(enabled);
            }
        });
    }

    public void blurBackground() {
        if (LogUtils2.sDebug) {
            LogUtils2.logDebug("VBlurLinearLayout", "BlurLinearLayout-blurBackground-blurEnabled:" + blurEnabled + ",global blur enabled:" + BlurUtils.isWindowBlurEnabled()
                    + ",view blur enabled:" + BlurUtils.isGlobalViewBlurEnabled());
        }
        // The gradient flag is copied into the shared params on every call, so setUseGradientBlur
        // takes effect on the next setBlurEffect.
        blurParams.setAnimating(useGradientBlur);
        // A null provider leaves whatever provider blurParams already holds.
        if (gradientBlurParams != null) {
            blurParams.setSizeProvider(gradientBlurParams);
        }
        // material and materialNightMode are read at call time, so their setters only matter
        // before the next setBlurEffect.
        BlurUtils.setBlurEffect(this, material, blurParams, false, blurEnabled, GlobalThemeUtils.isApplyGlobalTheme(context), false, materialNightMode, blurSource,
                new StateListener() {
                    @Override
                    public void onStateChanged(boolean enabled) {
                        if (LogUtils2.sDebug) {
                            LogUtils2.logDebug("VBlurLinearLayout", "blurBackground-result:" + enabled + ",blurAlpha:" + blurAlpha);
                        }
                        dispatchBlurResult(enabled);
                    }
                });

    }

    /**
     * Single callback first, then every non-null list entry, in list order.
     */
    public final void notifyBlurResult(boolean result) {
        if (blurResultCallback != null) {
            blurResultCallback.onBlurResult(result);
        }
        for (int i = 0; i < ListUtils.size(blurResultCallbacks); i++) {
            if (ListUtils.get(blurResultCallbacks, i) != null) {
                blurResultCallbacks.get(i).onBlurResult(result);
            }
        }
    }

    @Override
    public VBlurLinearLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get VBlurLinearLayoutParams, which is what isKeepBackground
        // and shouldClearChildBackground look for; children given plain LinearLayout params count
        // as not kept and not matched.
        return new VBlurLinearLayoutParams(getContext(), attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        childBackgrounds.clear();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // Background setters forward the new drawable to listeners through
        // notifyBackgroundChanged.
        notifyBackgroundChanged(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        notifyBackgroundChanged(getBackground());
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Tags are set before the child is attached. The child takes its layout params first, so
        // that shouldClearChildBackground finds them. ViewGroup's other addView overloads and
        // inflation funnel into this overload, so every added child passes through here.
        if (params != null && child.getParent() == null) {
            child.setLayoutParams(params);
        }
        // Only the descendants of the added child are tagged, not the child itself.
        clearChildMaterial(child);
        super.addView(child, index, params);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilt from scratch so children removed while detached do not linger.
        childBackgrounds.clear();
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            Drawable background = childView.getBackground();
            childBackgrounds.put(childView, background);
        }
        // Blur is applied on every attach, not in the constructor, so setters called before attach
        // are included.
        setBlurEffect();
    }

    public final void notifyBlurAlpha(float alpha) {
        if (blurResultCallback != null) {
            blurResultCallback.onBlurAlphaChanged(alpha);
        }
        for (int i = 0; i < ListUtils.size(blurResultCallbacks); i++) {
            if (ListUtils.get(blurResultCallbacks, i) != null) {
                blurResultCallbacks.get(i).onBlurAlphaChanged(alpha);
            }
        }
    }

    public final void notifyDividerAlpha(float alpha) {
        if (blurResultCallback != null) {
            blurResultCallback.onDividerAlphaChanged(alpha);
        }
        for (int i = 0; i < ListUtils.size(blurResultCallbacks); i++) {
            if (ListUtils.get(blurResultCallbacks, i) != null) {
                blurResultCallbacks.get(i).onDividerAlphaChanged(alpha);
            }
        }
    }

    public final void notifyBackgroundChanged(Drawable background) {
        if (blurResultCallback != null) {
            blurResultCallback.onBackgroundChanged(background);
        }
        for (int i = 0; i < ListUtils.size(blurResultCallbacks); i++) {
            if (ListUtils.get(blurResultCallbacks, i) != null) {
                blurResultCallbacks.get(i).onBackgroundChanged(background);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (LogUtils2.sDebug) {
            LogUtils2.logDebug("VBlurLinearLayout", "BlurLinearLayout-blurBackground-blurEnabled:" + blurEnabled + ",global blur enabled:" + BlurUtils.isBlurAvailable(getContext())
                    + ",view blur enabled:" + BlurUtils.isGlobalViewBlurEnabled());
        }
        // With judgeNightModeBySettings set, every configuration change reapplies colors and blur,
        // not only a uiMode change.
        if (newConfig.uiMode != uiMode || judgeNightModeBySettings) {
            //检测到昼夜切换
            uiMode = newConfig.uiMode;
            // Reloaded from the resolved resource id so the color follows the new mode; a nonzero
            // customDividerColor still takes precedence.
            dividerColor = ResourceUtils.getColorSafe(context, dividerColorRes);
            dividerPaint.setColor(customDividerColor != 0 ? customDividerColor : dividerColor);
            // Same scaling as setDividerAlpha, reapplied because setColor resets the paint alpha.
            dividerPaint.setAlpha((int) (dividerAlpha * (Color.alpha(customDividerColor != 0 ? customDividerColor : dividerColor))));
            // The old material is cleared before setBlurEffect rebuilds it for the new mode.
            BlurUtils.clearMaterial(this);
            setBlurEffect();
        }

    }

    /**
     * 设置模糊处理开关
     *
     * @param enabled 开关
     */
    public void setBlurEnabled(boolean enabled) {
        if (LogUtils2.sDebug) {
            LogUtils2.logDebug("VBlurLinearLayout", "setBlurEnabled:" + enabled);
        }
        blurEnabled = enabled;
        // Reapplies immediately, unlike setNeedCustomMaterial, setMaterial and similar setters,
        // which only store a value.
        setBlurEffect();
    }

    public void setBlurResultCallback(BlurResultCallback blurResultCallback) {
        this.blurResultCallback = blurResultCallback;
    }

    /**
     * 开关背景柔化效果
     *
     * @param needCustomMaterial true打开，false关闭
     */
    public void setNeedCustomMaterial(boolean needCustomMaterial) {
        this.needCustomMaterial = needCustomMaterial;
    }

    /**
     * 设置背景柔化
     */
    public void setBlurEffect() {
        if (LogUtils2.sDebug) {
            LogUtils2.logDebug("VBlurLinearLayout", "setBlurEffect-mNeedCustomMaterial:" + needCustomMaterial);
        }
        if (needCustomMaterial) {
            blurBackgroundCustomized();
        } else {
            blurBackground();
        }
    }

    public void setBlurAlphaAndMaterialAlpha(float alpha) {
        // Defaults to updating the divider and skipping an unchanged alpha.
        setBlurAlphaAndMaterialAlpha(alpha, true);
    }

    public void setBlurAlphaAndMaterialAlpha(float alpha, boolean updateDivider) {
        setBlurAlphaAndMaterialAlpha(alpha, false, updateDivider);
    }

    public void setBlurAlphaAndMaterialAlpha(float alpha, boolean refresh, boolean updateDivider) {
        // The divider is updated before the early return, so it follows the alpha even when the
        // material alpha is unchanged.
        if (updateDivider) {
            setDividerAlpha(alpha);
        }
        // refresh forces the material, listeners and child tags to be pushed again even for an
        // unchanged alpha.
        if (!refresh && blurAlpha == alpha) return;
        blurAlpha = alpha;
        BlurUtils.setMaterialAlphaForView(this, blurAlpha);
        notifyBlurAlpha(blurAlpha);
        // Reapplies the stored group id so BlurUtils sees the group again after the alpha change;
        // -1 skips this.
        setMaterialGroupId(materialGroupId);
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            // Only direct children receive the alpha tag here; applyChildMaterial tags deeper
            // descendants.
            TouchFeedback.setViewTag(childView, ViewIds.tag_child_view_material_blur_alpha, blurAlpha);
        }
    }

    public void setDividerAlpha(float alpha) {
        // Clamped to 0..1 before comparing, so 1.7 becomes 1 and a repeated clamped value returns
        // early.
        alpha = Math.min(1f, Math.max(alpha, 0f));
        if (alpha == dividerAlpha) return;
        if (LogUtils2.sDebug) {
            LogUtils2.logDebug("VBlurLinearLayout", "setDividerAlpha-alpha: " + alpha + ",mDividerAlpha:" + dividerAlpha);
        }
        this.dividerAlpha = alpha;
        // Example: alpha 0.5 with an opaque divider color (alpha 255) gives (int) 127.5 = 127.
        // customDividerColor 0 counts as no custom color.
        dividerPaint.setAlpha((int) (alpha * (Color.alpha(customDividerColor != 0 ? customDividerColor : dividerColor))));
        invalidate();
        notifyDividerAlpha(dividerAlpha);
    }

    public void setDividerHeight(int height) {
        this.dividerHeight = height;
        // The stroke width set in initDivider is not used with FILL, so the drawn height comes
        // from dividerHeight through the rect in dispatchDraw.
        requestLayout();
        invalidate();
    }

    public void setDividerBottom(boolean dividerBottom) {
        this.dividerBottom = dividerBottom;
        invalidate();
    }

    public void setMaterialGroupId(int materialGroupId) {
        this.materialGroupId = materialGroupId;
        if (materialGroupId == -1) return;
        BlurUtils.setMaterialGroupId(this, materialGroupId);
        // Runs only when a real group id is set.
        BlurUtils.setMaterialForceUpdateBg(this, false);
    }

    public int getMaterialGroupId() {
        return this.materialGroupId;
    }

    public void setNeedClearAllChildBackground(boolean value) {
        this.needClearAllChildBackground = value;
    }

    public BadgeParams getBlurParams() {
        if (LogUtils2.sDebug) {
            LogUtils2.logDebug("VBlurLinearLayout", "getBlurParams");
        }
        return blurParams;
    }

    public static class VBlurLinearLayoutParams extends LayoutParams {

        /**
         * Defaults false; when true, applyChildMaterial and clearChildMaterial leave this child's
         * tags and tint untouched.
         */
        public boolean keepBackground;
        /**
         * 0 (default) stops clearing below this child, a negative value always clears, a positive
         * value is the deepest level still cleared, as checked in shouldClearChildBackground.
         */
        public int clearInnerChildBackgroundLevel;

        @SuppressLint("CustomViewStyleable")
        public VBlurLinearLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray blurLinearParams = c.obtainStyledAttributes(attrs, R.styleable.VBlurLinearLayout_LayoutParams);
            keepBackground = blurLinearParams.getBoolean(R.styleable.VBlurLinearLayout_LayoutParams_vKeepBackground, false);
            clearInnerChildBackgroundLevel = blurLinearParams.getInt(R.styleable.VBlurLinearLayout_LayoutParams_vclearInnerChildBackgroundLevel, 0);
            blurLinearParams.recycle();
        }
    }

    /**
     * 标记子视图清除材质
     *
     * @param child 子视图
     */
    public final void clearChildMaterial(View child) {
        // Non-group children have nothing to descend into.
        if (!(child instanceof ViewGroup)) return;
        ViewGroup viewGroup = (ViewGroup) child;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View ctrView = viewGroup.getChildAt(i);
            if (!isKeepBackground(ctrView)) {
                TouchFeedback.setViewTag(ctrView, ViewIds.tag_child_view_clear_material, true);
                // Descent into a nested group happens only if shouldClearChildBackground allows
                // it; kept children are neither tagged nor descended into.
                if (!(ctrView instanceof ViewGroup) || !shouldClearChildBackground(ctrView)) {
                    continue;
                }
                clearChildMaterial(viewGroup.getChildAt(i));
            }

        }

    }

    public final boolean shouldClearChildBackground(View view) {
        boolean shouldClear = true;
        // Starts at true, and every path that finds no matching params sets it false.
        if (needClearAllChildBackground) {
            shouldClear = true;
        } else {
            int level = -1;
            ViewGroup.LayoutParams params = null;
            // Walks up from the view at most five steps; level records the step at which
            // VBlurLinearLayoutParams was found, 1 being the view's own params.
            for (int i = 1; i <= 5; ++i) {
                params = view.getLayoutParams();
                //判断是否是blur linearLayout布局
                if (params instanceof VBlurLinearLayoutParams) {
                    level = i;
                    break;
                }
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    break;
                }
            }

            // -1 means no matching params within five steps, so nothing is cleared.
            if (level < 0) {
                shouldClear = false;
            } else {

                if (params instanceof VBlurLinearLayoutParams) {
                    int qualification = ((VBlurLinearLayoutParams) params).clearInnerChildBackgroundLevel;

                    if (qualification == 0) {
                        shouldClear = false;
                    } else if (qualification < 0) {
                        shouldClear = true;
                    } else if (level > qualification) {
                        shouldClear = false;
                    }
                } else {
                    shouldClear = false;
                }
            }
        }
        return shouldClear;
    }

    /**
     * 设置子控件的透明度
     *
     * @param child 子视图
     * @param last
     */
    public final void applyChildMaterial(View child, boolean last) {
        // Recursively applies or resets the blur state on descendants; last is the blur result
        // passed from dispatchBlurResult.
        if (!(child instanceof ViewGroup)) return;
        ViewGroup viewGroup = (ViewGroup) child;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View ctrView = viewGroup.getChildAt(i);
            if (!isKeepBackground(ctrView)) {
                // On success each non-kept descendant is tagged for clearing and loses its own
                // material; on failure the tag is reset to false.
                if (last) {
                    TouchFeedback.setViewTag(ctrView, ViewIds.tag_child_view_clear_material, true);
                    BlurUtils.clearMaterial(ctrView);
                } else {
                    TouchFeedback.setViewTag(ctrView, ViewIds.tag_child_view_clear_material, false);
                }
                // A transparent tint hides the child background while blurred; null removes the
                // tint.
                TouchFeedback.setBackgroundTint(ctrView, last ? ColorStateList.valueOf(0) : null);
                TouchFeedback.setViewTag(ctrView, ViewIds.tag_child_view_material_blur_alpha, blurAlpha);
            }
            // Unlike clearChildMaterial, descent is checked even for kept children, so their own
            // children can still be processed.
            if (!(ctrView instanceof ViewGroup) || !shouldClearChildBackground(ctrView)) {
                continue;
            }
            applyChildMaterial(viewGroup.getChildAt(i), last);
        }

    }

    public final void dispatchBlurResult(boolean enabled) {
        if (enabled) {
            // On success the current alpha is pushed to the new material before the layout's
            // background is made transparent.
            BlurUtils.setMaterialAlphaForView(this, blurAlpha);
            notifyBlurAlpha(blurAlpha);
            // setBackground goes through setBackgroundDrawable, so listeners also receive
            // onBackgroundChanged with this transparent drawable.
            this.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        // Runs for both outcomes, so a failed blur resets descendant tags and tints.
        applyChildMaterial((View) this, enabled);
        // Listeners hear the result last, after material, background and children are updated.
        notifyBlurResult(enabled);
    }

    public final boolean isKeepBackground(View childView) {
        ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
        boolean keepBackground = false;
        if (layoutParams instanceof VBlurLinearLayoutParams) {
            keepBackground = ((VBlurLinearLayoutParams) layoutParams).keepBackground;
        }
        return keepBackground;
    }

    /**
     * Unlike setBlurAlphaAndMaterialAlpha, always moves the divider to the same alpha and does not
     * reapply the material group id.
     */
    public void setBlurAlpha(float alpha) {
        if (blurAlpha == alpha) return;
        if (LogUtils2.sDebug) {
            LogUtils2.logDebug("VBlurLinearLayout", "setBlurAlpha:" + alpha);
        }
        blurAlpha = alpha;
        BlurUtils.setMaterialAlphaForView(this, blurAlpha);

        notifyBlurAlpha(blurAlpha);
        setDividerAlpha(alpha);
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            TouchFeedback.setViewTag(childView, ViewIds.tag_child_view_material_blur_alpha, blurAlpha);
        }
    }


    public SizeProvider gradientBlurParams;

    /**
     * Default material value 2, passed unchanged to BlurUtils.setBlurEffect.
     */
    public int material = 2;
    public int materialNightMode = 0;

    /**
     * When true, onConfigurationChanged treats every configuration change as a day/night switch.
     */
    public boolean judgeNightModeBySettings = false;

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The divider is drawn after the children, so it appears on top of them.
        super.dispatchDraw(canvas);
        // Passes 0 to the canvas night-mode helper before the divider is drawn.
        ReflectUtils.setCanvasNightMode(canvas, 0);
        // Nothing is drawn unless drawDivider is set, whatever dividerAlpha is.
        if (drawDivider) {
            dividerLeft = 0;
            dividerRight = getMeasuredWidth();
            if (dividerBottom) {
                // Example: measured height 120 with dividerHeight 2 gives a full-width rect from y
                // 118 to 120; with dividerBottom false it spans 0 to 2.
                dividerTop = getMeasuredHeight() - dividerHeight;
                dividerBottomY = getMeasuredHeight();
            } else {
                dividerTop = 0;
                dividerBottomY = dividerHeight;
            }
            canvas.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottomY, dividerPaint);
        }
    }

    public void setCustomDividerColor(int customDividerColor) {
        this.customDividerColor = customDividerColor;
        dividerPaint.setColor(this.customDividerColor);
        // The paint alpha is rebuilt from the custom color's own alpha times dividerAlpha, so a
        // translucent custom color stays translucent.
        dividerPaint.setAlpha((int) (dividerAlpha * Color.alpha(this.customDividerColor)));
        invalidate();
    }


    /**
     * Off by default, so no divider is drawn unless this public field is set.
     */
    public boolean drawDivider;

    public void setJudgeNightModeBySettings(boolean judgeNightModeBySettings) {
        this.judgeNightModeBySettings = judgeNightModeBySettings;
    }

    public float getBlurAlpha() {
        return blurAlpha;
    }

    /**
     * Only onBlurResult must be implemented; the other callbacks default to no-ops.
     */
    public interface BlurResultCallback {
        default void onBackgroundChanged(Drawable background) {
        }

        void onBlurResult(boolean result);

        default void onDividerAlphaChanged(float alpha) {
        }

        default void onBlurAlphaChanged(float alpha) {
        }
    }

    public float getDividerAlpha() {
        return dividerAlpha;
    }

    public void setMaterial(int material) {
        this.material = material;
    }

    public void setGradientBlurParams(SizeProvider gradientBlurParams) {
        this.gradientBlurParams = gradientBlurParams;
    }

    public void setMaterialNightMode(int materialNightMode) {
        this.materialNightMode = materialNightMode;
    }

    public void setUseGradientBlur(boolean useGradientBlur) {
        this.useGradientBlur = useGradientBlur;
    }

    public void setBlurSource(int blurSource) {
        // Read by both blur paths, so it applies on the next setBlurEffect.
        this.blurSource = blurSource;
    }
}
