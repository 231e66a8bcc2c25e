package com.vivo.resources;

import com.vivo.remoteplugin.R;

/**
 * Colours of the switch and the blur layouts' divider.
 */
public final class ResColor {
    private ResColor() {
    }

    public static final int vigour_switch_bg_begin_color = R.color.vigour_switch_bg_begin_color;
    public static final int vigour_switch_bg_begin_color_dark = R.color.vigour_switch_bg_begin_color_dark;
    public static final int vigour_switch_bg_end_color = R.color.vigour_switch_bg_end_color;
    public static final int vigour_switch_bg_end_color_dark = R.color.vigour_switch_bg_end_color_dark;
    public static final int vigour_switch_thumb_begin_color = R.color.vigour_switch_thumb_begin_color;
    public static final int vigour_switch_thumb_begin_color_dark = R.color.vigour_switch_thumb_begin_color_dark;
    public static final int vigour_switch_thumb_end_color = R.color.vigour_switch_thumb_end_color;
    public static final int vigour_switch_thumb_end_color_dark = R.color.vigour_switch_thumb_end_color_dark;
    public static final int vigour_switch_ring_begin_color = R.color.vigour_switch_ring_begin_color;
    public static final int vigour_switch_ring_begin_color_dark = R.color.vigour_switch_ring_begin_color_dark;
    public static final int vigour_switch_ring_end_color = R.color.vigour_switch_ring_end_color;
    public static final int vigour_switch_ring_end_color_dark = R.color.vigour_switch_ring_end_color_dark;
    public static final int torviria_vblur_linearlayout_divider_color_rom13_0 = R.color.torviria_vblur_linearlayout_divider_color_rom13_0;
    public static final int torviria_vblur_linearlayout_divider_color_rom15_0 = R.color.torviria_vblur_linearlayout_divider_color_rom15_0;
}
