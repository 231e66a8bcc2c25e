package com.vivo.resources;

import com.vivo.remoteplugin.R;

/**
 * Dimensions of the switch, the menu row and the blur layouts' divider.
 */
public final class ResDimen {
    private ResDimen() {
    }

    public static final int moveboolbutton_ring_size_outer = R.dimen.moveboolbutton_ring_size_outer;
    public static final int moveboolbutton_bg_off_width = R.dimen.moveboolbutton_bg_off_width;
    public static final int moveboolbutton_radius_beginX = R.dimen.moveboolbutton_radius_beginX;
    public static final int moveboolbutton_radius_endX = R.dimen.moveboolbutton_radius_endX;
    public static final int moveboolbutton_bg_off_height = R.dimen.moveboolbutton_bg_off_height;
    public static final int moveboolbutton_bg_on_height = R.dimen.moveboolbutton_bg_on_height;
    public static final int moveboolbutton_thumb_minR = R.dimen.moveboolbutton_thumb_minR;
    public static final int moveboolbutton_thumb_maxR = R.dimen.moveboolbutton_thumb_maxR;
    public static final int moveboolbutton_thumb_off_feedback_radius = R.dimen.moveboolbutton_thumb_off_feedback_radius;
    public static final int moveboolbutton_thumb_on_feedback_radius = R.dimen.moveboolbutton_thumb_on_feedback_radius;
    public static final int linearmenuview_item_space = R.dimen.linearmenuview_item_space;
    public static final int linearmenuview_padding_start = R.dimen.linearmenuview_padding_start;
    public static final int linearmenuview_padding_end = R.dimen.linearmenuview_padding_end;
    public static final int linearmenuview_pop_item_maxWidth = R.dimen.linearmenuview_pop_item_maxWidth;
    public static final int linearmenuview_pop_item_minWidth = R.dimen.linearmenuview_pop_item_minWidth;
    public static final int linearmenuview_pop_verticalOffset = R.dimen.linearmenuview_pop_verticalOffset;
    public static final int linearmenuview_pop_horizontalOffset = R.dimen.linearmenuview_pop_horizontalOffset;
    public static final int torviria_vblur_linearlayout_divider_height_rom13_0 = R.dimen.torviria_vblur_linearlayout_divider_height_rom13_0;
    public static final int torviria_vblur_linearlayout_divider_height_rom15_0 = R.dimen.torviria_vblur_linearlayout_divider_height_rom15_0;
}
