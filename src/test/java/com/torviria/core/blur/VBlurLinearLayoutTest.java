/*
 * Checks VBlurLinearLayout's blur on a simulated ROM. setUp sets the build brand and turns on the
 * BlurUtils support flags as already checked. tearDown resets them and drops the cached reflective
 * methods, so later tests see a plain device. Attaching the layout applies material 202, makes its
 * background transparent and tags its child row. Disabling the blur clears the material, untags
 * the row and reports each change through the callback.
 */
package com.torviria.core.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import app.badge.debug.BlurUtils;
import app.badge.debug.TouchFeedback;
import app.resources.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VBlurLinearLayoutTest {

    /** The ROM's View members the blur reaches by reflection. */
    public static class RomBlurLayout extends VBlurLinearLayout {
        /**
         * Records, in call order, each call the blur makes on these methods.
         */
        final List<String> material = new ArrayList<>();

        public RomBlurLayout(Context context) {
            super(context);
        }

        /**
         * Logs only the type and answers true for every call; contentType is not recorded.
         */
        public boolean setMaterial(int type, int contentType) {
            material.add("set " + type);
            return true;
        }

        public void clearMaterial() {
            material.add("clear");
        }
    }

    @Before
    public void romWithViewBlur() {
        ShadowBuild.setBrand("vivo");
        BlurUtils.mChecked = true;
        BlurUtils.mSupport = true;
        BlurUtils.globalViewBlurEnabled = true;
    }

    @After
    public void plainDevice() {
        BlurUtils.mChecked = false;
        BlurUtils.globalViewBlurEnabled = false;
        // Drops the Method lookups found on RomBlurLayout, so a later test does not call through
        // them.
        BlurUtils.sMethodSetBlurEffect = null;
        BlurUtils.sMethodClearMaterial = null;
    }

    @Test
    public void appliesAndClearsTheMaterialAndReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RomBlurLayout layout = new RomBlurLayout(activity);
        FrameLayout row = new FrameLayout(activity);
        View cell = new View(activity);
        cell.setBackground(new ColorDrawable(Color.WHITE));
        row.addView(cell);
        layout.addView(row);
        List<String> told = new ArrayList<>();
        layout.setBlurResultCallback(result -> told.add("blur " + result));

        // The first assertion comes after setContentView, so the material has been applied by the
        // time the layout is attached to the window.
        activity.setContentView(layout);
        assertEquals(List.of("set 202"), layout.material);
        assertTrue(layout.getBackground() instanceof ColorDrawable);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) layout.getBackground()).getColor());
        // The tag is checked on the direct child row, not on the cell inside it.
        assertEquals(true, TouchFeedback.getViewTag(row, ViewIds.tag_child_view_clear_material));

        // Disabling appends "clear" and turns the row's tag to false, and by then the callback has
        // heard true and then false.
        layout.setBlurEnabled(false);
        assertEquals(List.of("set 202", "clear"), layout.material);
        assertEquals(false, TouchFeedback.getViewTag(row, ViewIds.tag_child_view_clear_material));
        assertEquals(List.of("blur true", "blur false"), told);
    }
}
