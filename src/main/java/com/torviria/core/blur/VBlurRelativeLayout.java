/*
 * A RelativeLayout that asks BlurUtils to put a blur material behind itself and then adjusts its
 * children so the blur can show through. It also draws a thin divider along its top or bottom
 * edge, and the divider's opacity follows the blur alpha. The constructor reads whether blur is
 * available, the current uiMode and the share group id, and prepares an invisible divider paint.
 * Each attach records the children's backgrounds and calls blurBackground, whose callback stores
 * blurResult, sets alpha and group, clears the own background and walks the children. setBlurAlpha
 * passes one alpha to the material, the divider, the listeners and the child tags, and a uiMode
 * change reloads the divider colour and requests blur again.
 */
package com.torviria.core.blur;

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
import android.widget.RelativeLayout;

import app.resources.ViewIds;
import com.vivo.remoteplugin.R;
import app.badge.model.BadgeParams;
import app.badge.model.StateListener;
import app.badge.debug.BlurUtils;
import app.badge.debug.GlobalThemeUtils;
import app.badge.debug.LogUtils2;
import app.badge.debug.ReflectUtils;
import app.badge.debug.ResourceUtils;
import app.badge.debug.RomVersionUtils;
import app.badge.debug.TouchFeedback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VBlurRelativeLayout extends RelativeLayout {
    /**
     * Stays 0 until setBlurAlpha is called; it reaches the material only while blurResult is true,
     * but it is written into every child's tag either way.
     */
    public float blurAlpha;
    public BadgeParams blurParams;
    /**
     * Last outcome reported by the BlurUtils callback; it gates material alpha updates and decides
     * whether children added later are cleared or restored.
     */
    public boolean blurResult;
    public Context context;
    public int customDividerColor;
    public boolean drawDivider;
    public Paint dividerPaint;
    /**
     * -1 means no share group, and the callback then skips the group and force-update calls.
     */
    public int materialGroupId;
    public boolean needClearAllChildBackground;
    public boolean nightModeEnabled;
    public boolean blurEnabled = false;
    public int material = 2;
    public int materialNightMode = 0;
    /**
     * Snapshot of each direct child's background taken on attach and dropped on detach.
     */
    public Map<View, Drawable> childBackgrounds = new HashMap();
    /**
     * Starts at -1 and is replaced in the constructor, so onConfigurationChanged compares against
     * the uiMode at creation.
     */
    public int uiMode = -1;

    public int dividerHeightRes;
    public int dividerColorRes;
    public int dividerColor;
    public int dividerHeight;
    public boolean dividerBottom = true;
    public int dividerLeft;
    public int dividerRight;
    public int dividerTop;
    public int dividerBottomEdge;
    /**
     * Fraction from 0 to 1 that scales the colour's own alpha; starting at 0 keeps the divider
     * hidden until an alpha is set.
     */
    public float dividerAlpha = 0.0f;
    /**
     * A copy-on-write list lets dispatchBlurAlpha iterate a snapshot, so a listener that changes
     * the list during a callback does not break the loop.
     */
    public final List<BlurAlphaListener> blurAlphaListeners = new CopyOnWriteArrayList();
    public int blurSource = 1;

    public interface BlurAlphaListener {
        void onBlurAlphaChanged(float alpha);
    }

    public VBlurRelativeLayout(Context context) {
        this(context, null);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attr, int defStyleAttr) {
        this(context, attr, defStyleAttr, 0);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        this.needClearAllChildBackground = false;
        this.context = context;
        // Blur is on only when both the context check and the global view check pass;
        // setBlurEnabled can override this later.
        this.blurEnabled = BlurUtils.isBlurAvailable(getContext()) && BlurUtils.isGlobalViewBlurEnabled();
        this.uiMode = context.getResources().getConfiguration().uiMode;
        this.nightModeEnabled = GlobalThemeUtils.isApplyGlobalTheme(context);
        TouchFeedback.setClickListener(this, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
            }
        });
        // A missing blurShareGroupId attribute yields -1; the TypedArray must be recycled after
        // reading.
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.VBlurRelativeLayout, defStyleAttr, 0);
        this.materialGroupId = typedArray.getInteger(R.styleable.VBlurRelativeLayout_blurShareGroupId, -1);
        typedArray.recycle();
        this.blurParams = new BadgeParams();
        initDivider();
    }

    /**
     * Picks the rom13 colour and height resources, or the rom15 ones when the merged ROM version
     * is at least 15.0. It resolves the colour through the theme and builds an anti-aliased fill
     * paint whose alpha starts at 0.
     */
    public final void initDivider() {
        this.dividerColorRes = R.color.torviria_vblur_linearlayout_divider_color_rom13_0;
        this.dividerHeightRes = R.dimen.torviria_vblur_linearlayout_divider_height_rom13_0;
        if (RomVersionUtils.getMergedRomVersion(this.context) >= 15.0f) {
            this.dividerColorRes = R.color.torviria_vblur_linearlayout_divider_color_rom15_0;
            this.dividerHeightRes = R.dimen.torviria_vblur_linearlayout_divider_height_rom15_0;
        }
        int resolveResourceId = GlobalThemeUtils.resolveResourceId(this.context, this.dividerColorRes, this.nightModeEnabled, "vigour_tmbsel_text_color_light", "color", "vivo");
        // The resolved id is stored so that onConfigurationChanged reloads the same themed colour
        // later.
        this.dividerColorRes = resolveResourceId;
        this.dividerColor = ResourceUtils.getColorSafe(this.context, resolveResourceId);
        this.dividerHeight = ResourceUtils.getDimensionSafe(this.context, this.dividerHeightRes);
        Paint paint = new Paint(1);
        this.dividerPaint = paint;
        // With FILL style and drawRect, the divider's thickness actually comes from the rectangle
        // computed in onMeasure, not from this stroke width.
        paint.setStrokeWidth(this.dividerHeight);
        this.dividerPaint.setStyle(Paint.Style.FILL);
        this.dividerPaint.setColor(this.dividerColor);
        this.dividerPaint.setAlpha(0);
    }

    @Override // android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared first so a re-attach does not keep entries for children that were removed
        // meanwhile.
        this.childBackgrounds.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            this.childBackgrounds.put(childAt, childAt.getBackground());
        }
        blurBackground();
    }

    @Override // android.view.ViewGroup
    public BlurLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get BlurLayoutParams, which carry their blurEffect value.
        return new BlurLayoutParams(getContext(), attrs);
    }

    @Override // android.view.ViewGroup
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before insertion with the current blurResult, so a child added before the first
        // callback gets a null tint. Only the child's own children are processed, because the
        // child itself is not a child of itself.
        applyBlurToChildren(child, this.blurResult);
        super.addView(child, index, params);
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.childBackgrounds.clear();
        // Listeners are not kept across a detach and must be registered again after re-attaching.
        this.blurAlphaListeners.clear();
    }

    @Override // android.widget.RelativeLayout, android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.dividerLeft = 0;
        this.dividerRight = getMeasuredWidth();
        if (this.dividerBottom) {
            // Example: a measured height of 120 and a dividerHeight of 2 give a top of 118 and a
            // bottom edge of 120; the top case gives 0 to 2.
            this.dividerTop = getMeasuredHeight() - this.dividerHeight;
            this.dividerBottomEdge = getMeasuredHeight();
            return;
        }
        this.dividerTop = 0;
        this.dividerBottomEdge = this.dividerHeight;
    }

    public void setMaterial(int material) {
        this.material = material;
    }

    public void setNeedClearAllChildBackground(boolean needClearAllChildBackground) {
        this.needClearAllChildBackground = needClearAllChildBackground;
    }

    public void setMaterialNightMode(int materialNightMode) {
        this.materialNightMode = materialNightMode;
    }

    /**
     * The result arrives through StateListener. On success it sets the material alpha and share
     * group and makes the own background transparent; in both cases it then walks the children
     * with the outcome.
     */
    public void blurBackground() {
        LogUtils2.logDebug("VBlurRelativeLayoutBase", "BlurRelativeLayout-blurBackground-blurEnabled:" + this.blurEnabled + ",global blur enabled:" + BlurUtils.isBlurAvailable(getContext()) + ",view blur enabled:" + BlurUtils.isGlobalViewBlurEnabled());
        BlurUtils.setBlurEffect(this, this.material, this.blurParams, false, this.blurEnabled, GlobalThemeUtils.isApplyGlobalTheme(this.context), false, this.materialNightMode, this.blurSource, new StateListener() {
            @Override // app.badge.model.StateListener
            public void onStateChanged(boolean stated) {
                VBlurRelativeLayout.this.blurResult = stated;
                LogUtils2.logDebug("VBlurRelativeLayoutBase", "blurBackground-result:" + stated);
                if (stated) {
                    BlurUtils.setMaterialAlphaForView(VBlurRelativeLayout.this, VBlurRelativeLayout.this.blurAlpha);
                    // Group settings are applied only for a real group id; -1 skips both calls.
                    if (VBlurRelativeLayout.getMaterialGroupId(VBlurRelativeLayout.this) != -1) {
                        BlurUtils.setMaterialForceUpdateBg(VBlurRelativeLayout.this, false);
                        BlurUtils.setMaterialGroupId(VBlurRelativeLayout.this, VBlurRelativeLayout.getMaterialGroupId(VBlurRelativeLayout.this));
                    }
                }
                if (stated) {
                    // A fully transparent ColorDrawable keeps the layout's own background from
                    // covering the blur material.
                    VBlurRelativeLayout.this.setBackground(new ColorDrawable(0));
                }
                // Runs on failure too, where enabled=false resets the children's tints to null
                // instead of making them transparent.
                VBlurRelativeLayout.applyBlurToChildren(VBlurRelativeLayout.this, VBlurRelativeLayout.this, stated);
            }
        });
    }

    @Override // android.view.ViewGroup, android.view.View
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ReflectUtils.setCanvasNightMode(canvas, 0);
        if (this.drawDivider) {
            // Drawn after the children, so the divider sits on top of them.
            canvas.drawRect(this.dividerLeft, this.dividerTop, this.dividerRight, this.dividerBottomEdge, this.dividerPaint);
        }
    }

    /**
     * For each direct child of root: when enabled it tags the child and clears its material, sets
     * a transparent or null tint unless the child opted out, and tags the current blurAlpha. It
     * recurses into nested groups only when needClearAllChildBackground is set.
     */
    public final void applyBlurToChildren(View root, boolean enabled) {
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) root;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (enabled) {
                TouchFeedback.setViewTag(childAt, ViewIds.tag_child_view_clear_material, true);
                BlurUtils.clearMaterial(childAt);
            }
            ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
            // Children whose layout params set blur effect 1 keep their background tint
            boolean ignoreBlur = (layoutParams instanceof BlurLayoutParams) && ((BlurLayoutParams) layoutParams).blurEffect == 1;
            if (ignoreBlur) {
                LogUtils2.logDebug("VBlurRelativeLayoutBase", "child: " + childAt + " ignore blur");
            } else {
                TouchFeedback.setBackgroundTint(childAt, enabled ? ColorStateList.valueOf(0) : null);
            }
            // The alpha tag is written whether or not the child opted out of tinting.
            TouchFeedback.setViewTag(childAt, ViewIds.tag_child_view_material_blur_alpha, Float.valueOf(this.blurAlpha));
            if (this.needClearAllChildBackground && (childAt instanceof ViewGroup)) {
                // Recurses with the same enabled flag, so each nested level gets the same
                // treatment.
                applyBlurToChildren(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    public boolean getBlurResult() {
        return this.blurResult;
    }

    public float getBlurAlpha() {
        return this.blurAlpha;
    }

    public BadgeParams getBlurParams() {
        return this.blurParams;
    }

    public void setBlurEnabled(boolean enabled) {
        LogUtils2.logDebug("VBlurRelativeLayoutBase", "setBlurEnabled:" + enabled);
        this.blurEnabled = enabled;
        blurBackground();
    }

    public void setDividerBottom(boolean dividerBottom) {
        this.dividerBottom = dividerBottom;
        requestLayout();
        invalidate();
    }

    public void setDividerHeight(int height) {
        this.dividerHeight = height;
        requestLayout();
        invalidate();
    }

    public void setCustomDividerColor(int color) {
        this.customDividerColor = color;
        this.dividerPaint.setColor(color);
        // Example: a colour alpha of 255 with a dividerAlpha of 0.5 gives a paint alpha of 127,
        // because the int cast truncates.
        this.dividerPaint.setAlpha((int) (Color.alpha(this.customDividerColor) * this.dividerAlpha));
        invalidate();
    }

    public void setBlurAlpha(float alpha) {
        setBlurAlpha(alpha, true);
    }

    /**
     * Order matters: the material is updated only if blur already succeeded, then the divider
     * alpha is changed (optional), then listeners are told, then each direct child's tag is
     * refreshed.
     */
    public void setBlurAlpha(float alpha, boolean enableDividerAlpha) {
        this.blurAlpha = alpha;
        if (this.blurResult) {
            BlurUtils.setMaterialAlphaForView(this, this.blurAlpha);
        }
        if (enableDividerAlpha) {
            setDividerAlpha(alpha);
        }
        dispatchBlurAlpha(alpha);
        for (int i = 0; i < getChildCount(); i++) {
            TouchFeedback.setViewTag(getChildAt(i), ViewIds.tag_child_view_material_blur_alpha, Float.valueOf(this.blurAlpha));
        }
    }

    public void setDividerAlpha(float alpha) {
        // Clamps the value into 0 to 1; for example 1.4 becomes 1.0 and -0.2 becomes 0.
        float min = Math.min(1.0f, Math.max(alpha, 0.0f));
        if (LogUtils2.sDebug) {
            LogUtils2.logDebug("VBlurRelativeLayoutBase", "setDividerAlpha-alpha: " + min + ",mDividerAlpha:" + this.dividerAlpha);
        }
        // An unchanged value returns early without repainting.
        if (min == this.dividerAlpha) {
            return;
        }
        this.dividerAlpha = min;
        // A custom colour of 0 counts as unset, so the themed dividerColor is used instead.
        int colorSafe = this.customDividerColor != 0 ? this.customDividerColor : this.dividerColor;
        this.dividerPaint.setAlpha((int) (Color.alpha(colorSafe) * min));
        invalidate();
    }

    public final void dispatchBlurAlpha(float alpha) {
        for (BlurAlphaListener blurAlphaListener : this.blurAlphaListeners) {
            if (blurAlphaListener != null) {
                blurAlphaListener.onBlurAlphaChanged(alpha);
            }
        }
    }

    /**
     * Static accessor used by the anonymous StateListener to read the group id.
     */
    public static int getMaterialGroupId(VBlurRelativeLayout mVBlurRelativeLayout) {
        return mVBlurRelativeLayout.materialGroupId;
    }

    public void setMaterialGroupId(int groupId) {
        this.materialGroupId = groupId;
    }

    public void setBlurSource(int blurSource) {
        this.blurSource = blurSource;
    }

    @Override // android.view.View
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.logDebug("VBlurRelativeLayoutBase", "onConfigurationChanged");
        int newUiMode = newConfig.uiMode;
        // Only a uiMode change does anything: the themed colour is reloaded, the paint is rebuilt
        // with the stored alpha, and the material is cleared and requested again.
        if (newUiMode != this.uiMode) {
            this.uiMode = newUiMode;
            this.dividerColor = ResourceUtils.getColorSafe(this.context, this.dividerColorRes);
            int color = this.customDividerColor != 0 ? this.customDividerColor : this.dividerColor;
            this.dividerPaint.setColor(color);
            this.dividerPaint.setAlpha((int) (Color.alpha(color) * this.dividerAlpha));
            BlurUtils.clearMaterial(this);
            blurBackground();
        }
    }

    /**
     * Per-child params whose blurEffect comes from layout_os50_blur_effect and defaults to 0; the
     * parent checks for the value 1.
     */
    public static class BlurLayoutParams extends RelativeLayout.LayoutParams {
        public int blurEffect;

        public BlurLayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.VBlurRelativeLayout_Layout);
            this.blurEffect = typedArray.getInt(R.styleable.VBlurRelativeLayout_Layout_layout_os50_blur_effect, 0);
            typedArray.recycle();
        }
    }

    /**
     * Writes blurResult and returns the same value it was given.
     */
    public static boolean setBlurResult(VBlurRelativeLayout vBlurRelativeLayout, boolean blurResult) {
        vBlurRelativeLayout.blurResult = blurResult;
        return blurResult;
    }

    public static float getBlurAlpha2(VBlurRelativeLayout vBlurRelativeLayout) {
        return vBlurRelativeLayout.blurAlpha;
    }

    public static void applyBlurToChildren(VBlurRelativeLayout vBlurRelativeLayout, View root, boolean enabled) {
        vBlurRelativeLayout.applyBlurToChildren(root, enabled);
    }
}
