/*
 * Immutable holder for one menu entry: the icon, title and position are fixed in the constructor
 * and only read back through the getters, and nothing checks icon or title for null.
 */
package common.widget.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of a LinearMenuView: its icon, title and slot.
 */
public class MenuItem {
    private final Drawable icon;
    private final String title;
    private final int position;

    public MenuItem(Drawable icon, String title, int position) {
        this.icon = icon;
        this.title = title;
        this.position = position;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}
