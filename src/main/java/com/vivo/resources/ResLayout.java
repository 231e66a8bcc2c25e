package com.vivo.resources;

import com.vivo.remoteplugin.R;

/**
 * Item layouts of the menu row.
 */
public final class ResLayout {
    private ResLayout() {
    }

    public static final int linearmenuview_icon_only_item = R.layout.linearmenuview_icon_only_item;
    public static final int linearmenuview_title_buttom_item = R.layout.linearmenuview_title_buttom_item;
    public static final int linearmenuview_title_right_item = R.layout.linearmenuview_title_right_item;
    public static final int linearmenuview_pop_menu_item_padding = R.layout.linearmenuview_pop_menu_item_padding;
    public static final int linearmenuview_pop_menu_item_first = R.layout.linearmenuview_pop_menu_item_first;
    public static final int linearmenuview_pop_menu_item_mid = R.layout.linearmenuview_pop_menu_item_mid;
    public static final int linearmenuview_pop_menu_item_end = R.layout.linearmenuview_pop_menu_item_end;
}
