package core.widget.support.base;

import com.vivo.remoteplugin.R;

/**
 * Default styles of the press-feedback widgets.
 */
public final class StyleableRes {
    private StyleableRes() {
    }

    public static final int AnimButton = R.style.AnimButton;
    public static final int AnimLayout = R.style.AnimLayout;
    public static final int AnimStrokeButton = R.style.AnimStrokeButton;
    public static final int AnimStrokeLayout = R.style.AnimStrokeLayout;
}
