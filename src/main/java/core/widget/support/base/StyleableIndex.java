package core.widget.support.base;

import com.vivo.remoteplugin.R;

/**
 * Styleable arrays and indexes of the press-feedback widgets (res/values/widgets_attrs.xml).
 */
public final class StyleableIndex {
    private StyleableIndex() {
    }

    public static final int[] AnimLayout = R.styleable.AnimLayout;
    public static final int AnimLayout_durationDown = R.styleable.AnimLayout_durationDown;
    public static final int AnimLayout_durationUp = R.styleable.AnimLayout_durationUp;
    public static final int AnimLayout_interpolatorDown = R.styleable.AnimLayout_interpolatorDown;
    public static final int AnimLayout_interpolatorUp = R.styleable.AnimLayout_interpolatorUp;
    public static final int AnimLayout_scaleX = R.styleable.AnimLayout_scaleX;
    public static final int AnimLayout_scaleY = R.styleable.AnimLayout_scaleY;
    public static final int AnimLayout_enableAnim = R.styleable.AnimLayout_enableAnim;
    public static final int AnimLayout_alpahEnd = R.styleable.AnimLayout_alpahEnd;
    public static final int AnimLayout_shadowColorEnd = R.styleable.AnimLayout_shadowColorEnd;
    public static final int AnimLayout_animType = R.styleable.AnimLayout_animType;
    public static final int AnimLayout_strokeWidth = R.styleable.AnimLayout_strokeWidth;
    public static final int AnimLayout_strokeEndWidth = R.styleable.AnimLayout_strokeEndWidth;
    public static final int AnimLayout_strokeEnable = R.styleable.AnimLayout_strokeEnable;
    public static final int AnimLayout_strokeAnimEnable = R.styleable.AnimLayout_strokeAnimEnable;
    public static final int AnimLayout_cornerRadius = R.styleable.AnimLayout_cornerRadius;
    public static final int AnimLayout_filletEnable = R.styleable.AnimLayout_filletEnable;
    public static final int AnimLayout_cornerFillet = R.styleable.AnimLayout_cornerFillet;
    public static final int AnimLayout_strokeColor = R.styleable.AnimLayout_strokeColor;
    public static final int[] AnimStrokeLayout = R.styleable.AnimStrokeLayout;
    public static final int AnimStrokeLayout_strokeDurationDown = R.styleable.AnimStrokeLayout_strokeDurationDown;
    public static final int AnimStrokeLayout_strokeDurationUp = R.styleable.AnimStrokeLayout_strokeDurationUp;
    public static final int AnimStrokeLayout_strokeInterpolatorDown = R.styleable.AnimStrokeLayout_strokeInterpolatorDown;
    public static final int AnimStrokeLayout_strokeInterpolatorUp = R.styleable.AnimStrokeLayout_strokeInterpolatorUp;
    public static final int AnimStrokeLayout_lStrokeWidth = R.styleable.AnimStrokeLayout_lStrokeWidth;
    public static final int AnimStrokeLayout_lStrokeEndWidth = R.styleable.AnimStrokeLayout_lStrokeEndWidth;
    public static final int AnimStrokeLayout_lStrokeEnable = R.styleable.AnimStrokeLayout_lStrokeEnable;
    public static final int AnimStrokeLayout_lStrokeAnimEnable = R.styleable.AnimStrokeLayout_lStrokeAnimEnable;
    public static final int AnimStrokeLayout_lCornerRadius = R.styleable.AnimStrokeLayout_lCornerRadius;
    public static final int AnimStrokeLayout_lStrokeColor = R.styleable.AnimStrokeLayout_lStrokeColor;
    public static final int[] AnimButton = R.styleable.AnimButton;
    public static final int AnimButton_X_SCALE = R.styleable.AnimButton_X_SCALE;
    public static final int AnimButton_Y_SCALE = R.styleable.AnimButton_Y_SCALE;
    public static final int AnimButton_UP_INTERPOLATOR = R.styleable.AnimButton_UP_INTERPOLATOR;
    public static final int AnimButton_DOWN_INTERPOLATOR = R.styleable.AnimButton_DOWN_INTERPOLATOR;
    public static final int AnimButton_UP_DURATION = R.styleable.AnimButton_UP_DURATION;
    public static final int AnimButton_DOWN_DURATION = R.styleable.AnimButton_DOWN_DURATION;
    public static final int AnimButton_END_TINT_COLOR = R.styleable.AnimButton_END_TINT_COLOR;
}
