package com.torviria.core.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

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
public class VBlurRelativeLayoutTest {

    /** The ROM's View members the blur reaches by reflection. */
    public static class RomBlurLayout extends VBlurRelativeLayout {
        final List<String> material = new ArrayList<>();

        public RomBlurLayout(Context context) {
            super(context);
        }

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
        BlurUtils.sMethodSetBlurEffect = null;
        BlurUtils.sMethodClearMaterial = null;
    }

    @Test
    public void appliesAndClearsTheMaterialAndReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RomBlurLayout layout = new RomBlurLayout(activity);
        View cell = new View(activity);
        layout.addView(cell);
        List<Float> alphas = new ArrayList<>();
        layout.blurAlphaListeners.add(alphas::add);

        activity.setContentView(layout);
        assertEquals(1, layout.material.size());
        assertTrue(layout.getBlurResult());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(true, TouchFeedback.getViewTag(cell, ViewIds.tag_child_view_clear_material));

        layout.setBlurAlpha(0.5f);
        layout.setBlurEnabled(false);
        assertEquals("clear", layout.material.get(1));
        assertEquals(false, layout.getBlurResult());
        assertEquals(List.of(0.5f), alphas);
        assertEquals(0.5f, TouchFeedback.getViewTag(cell, ViewIds.tag_child_view_material_blur_alpha));
    }
}
