package com.vivo.resources;

import com.vivo.remoteplugin.R;

/**
 * Styleable arrays and indexes of the vivowidget and blur widgets (res/values/widgets_attrs.xml).
 */
public final class ResStyleable {
    private ResStyleable() {
    }

    public static final int[] AnimButton = R.styleable.AnimButton;
    public static final int AnimButton_X_SCALE = R.styleable.AnimButton_X_SCALE;
    public static final int AnimButton_Y_SCALE = R.styleable.AnimButton_Y_SCALE;
    public static final int AnimButton_UP_INTERPOLATOR = R.styleable.AnimButton_UP_INTERPOLATOR;
    public static final int AnimButton_DOWN_INTERPOLATOR = R.styleable.AnimButton_DOWN_INTERPOLATOR;
    public static final int AnimButton_UP_DURATION = R.styleable.AnimButton_UP_DURATION;
    public static final int AnimButton_DOWN_DURATION = R.styleable.AnimButton_DOWN_DURATION;
    public static final int AnimButton_END_TINT_COLOR = R.styleable.AnimButton_END_TINT_COLOR;
    public static final int[] LinearMenuView = R.styleable.LinearMenuView;
    public static final int LinearMenuView_icon_only_itemLayout = R.styleable.LinearMenuView_icon_only_itemLayout;
    public static final int LinearMenuView_title_buttom_itemLayout = R.styleable.LinearMenuView_title_buttom_itemLayout;
    public static final int LinearMenuView_title_right_itemLayout = R.styleable.LinearMenuView_title_right_itemLayout;
    public static final int LinearMenuView_itemSpace = R.styleable.LinearMenuView_itemSpace;
    public static final int LinearMenuView_paddingStart = R.styleable.LinearMenuView_paddingStart;
    public static final int LinearMenuView_paddingEnd = R.styleable.LinearMenuView_paddingEnd;
    public static final int LinearMenuView_iconmore = R.styleable.LinearMenuView_iconmore;
    public static final int LinearMenuView_pop_maxPopWidth = R.styleable.LinearMenuView_pop_maxPopWidth;
    public static final int LinearMenuView_pop_minPopWidth = R.styleable.LinearMenuView_pop_minPopWidth;
    public static final int LinearMenuView_pop_verticalOffset = R.styleable.LinearMenuView_pop_verticalOffset;
    public static final int LinearMenuView_pop_horizontalOffset = R.styleable.LinearMenuView_pop_horizontalOffset;
    public static final int LinearMenuView_pop_itemTextAppearance = R.styleable.LinearMenuView_pop_itemTextAppearance;
    public static final int[] VBlurLinearLayout = R.styleable.VBlurLinearLayout;
    public static final int VBlurLinearLayout_vmaterialGroupId = R.styleable.VBlurLinearLayout_vmaterialGroupId;
    public static final int VBlurLinearLayout_vblurSource = R.styleable.VBlurLinearLayout_vblurSource;
    public static final int[] VBlurLinearLayout_LayoutParams = R.styleable.VBlurLinearLayout_LayoutParams;
    public static final int VBlurLinearLayout_LayoutParams_vKeepBackground = R.styleable.VBlurLinearLayout_LayoutParams_vKeepBackground;
    public static final int VBlurLinearLayout_LayoutParams_vclearInnerChildBackgroundLevel = R.styleable.VBlurLinearLayout_LayoutParams_vclearInnerChildBackgroundLevel;
    public static final int[] VBlurRelativeLayout = R.styleable.VBlurRelativeLayout;
    public static final int VBlurRelativeLayout_blurShareGroupId = R.styleable.VBlurRelativeLayout_blurShareGroupId;
    public static final int[] VBlurRelativeLayout_Layout = R.styleable.VBlurRelativeLayout_Layout;
    public static final int VBlurRelativeLayout_Layout_layout_os50_blur_effect = R.styleable.VBlurRelativeLayout_Layout_layout_os50_blur_effect;
}
