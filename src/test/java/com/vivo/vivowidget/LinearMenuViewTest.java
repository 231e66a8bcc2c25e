/*
 * Checks LinearMenuView's overflow split and click reporting: five items with a cap of three give
 * two inline items plus a more slot whose popup holds the rest, and both an inline click and a
 * popup click reach itemClickListener with the item's id.
 */
package com.vivo.vivowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import common.widget.menu.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinearMenuViewTest {

    @Test
    public void laysOutItemsWithOverflowAndReportsTheItemClicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearMenuView menu = new LinearMenuView(activity);
        activity.setContentView(menu);
        List<Integer> selected = new ArrayList<>();
        // Collects each reported id in click order, so the final list shows both click paths.
        menu.itemClickListener = selected::add;
        for (int i = 0; i < 5; i++) {
            menu.getListMenu().add(new MenuItem(new ColorDrawable(Color.GRAY), "item " + i, i));
        }
        menu.setMoreItemInfo(new ColorDrawable(Color.DKGRAY), "more");
        menu.setMaxItems(3);

        // two items in the row, the third slot opens the other three
        assertEquals(3, menu.getChildCount());
        // Items 2, 3 and 4 are the three left out of the row.
        assertEquals(3, menu.overflowItems.size());
        menu.getChildAt(1).performClick();
        menu.getChildAt(2).performClick();
        // Lets the popup opened by the more slot's click finish showing before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(menu.getPopupWindow().isShowing());
        // Position 1 in the popup is the second overflow item, item 3, so the expected list is [1,
        // 3].
        menu.getPopupWindow().performItemClick(1);

        assertEquals(List.of(1, 3), selected);
    }
}
