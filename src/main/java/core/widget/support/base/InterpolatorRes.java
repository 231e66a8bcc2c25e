package core.widget.support.base;

import com.vivo.remoteplugin.R;

/**
 * Touch interpolators of the press-feedback widgets.
 */
public final class InterpolatorRes {
    private InterpolatorRes() {
    }

    public static final int vigour_anim_layout_touch_up_interpolator = R.interpolator.vigour_anim_layout_touch_up_interpolator;
    public static final int vigour_anim_layout_touch_down_interpolator = R.interpolator.vigour_anim_layout_touch_down_interpolator;
    public static final int vigour_button_touch_up_interpolator = R.interpolator.vigour_button_touch_up_interpolator;
    public static final int vigour_button_touch_down_interpolator = R.interpolator.vigour_button_touch_down_interpolator;
}
