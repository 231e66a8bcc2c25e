package com.vivo.resources;

import com.vivo.remoteplugin.R;

/**
 * Default styles of the vivowidget widgets.
 */
public final class ResStyle {
    private ResStyle() {
    }

    public static final int AnimButton = R.style.AnimButton;
    public static final int MoveBoolButtonStyle = R.style.MoveBoolButtonStyle;
    public static final int Widget_LinearMenuView = R.style.Widget_LinearMenuView;
    public static final int LinearMenuView_Pop_Title = R.style.LinearMenuView_Pop_Title;
}
