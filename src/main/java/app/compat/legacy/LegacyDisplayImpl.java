/*
 * Legacy display variant. Four fixed display names get fixed ids without any platform call. Layer
 * filtering requires the prefixed list format: the package from the display entry goes to a hidden
 * DisplayManager method, and the inside and outside names go to SurfaceControlFilter. Its version
 * checks pass different arguments from the base class, and all other names fall through to the
 * base registration.
 */
package app.compat.legacy;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.compat.base.BaseDisplayImpl;
import app.compat.callback.DisplayInfoCallback;
import app.compat.model.DisplayConstants;
import app.util2.ExceptionUtil;
import app.util2.LogUtil2;
import app.util2.VersionChecker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LegacyDisplayImpl extends BaseDisplayImpl {


    public LegacyDisplayImpl() {
        LogUtil2.verbose("android_old_VivoDisplayImpl", "init");


    }


    /**
     * Fixed names return at once and skip the base version check.
     */
    @Override
    public int registerVirtualDisplayInfo2(String pkg, String name, int flags, DisplayInfoCallback... callback) {

        if (TextUtils.equals(name, "vivo_car_screen")) {
            return 80000;
        } else if (TextUtils.equals(name, "vivo_car_screen_2")) {
            return 80002;
        } else if (TextUtils.equals(name, "vivo_car_screen_3")) {
            return 80003;
        } else if (TextUtils.equals(name, "Carlife_PresentationScreen")) {
            return 81000;
        }


        return super.registerVirtualDisplayInfo2(pkg, name, flags, callback);
    }


    /**
     * Example: [display:com.example.app, inside:a, outside:b] gives the package com.example.app,
     * inside [a] and outside [b]. Returns false when the version check refuses or the reflective
     * filter call fails.
     */
    @Override
    public boolean filterLayers(int displayId, List<String> layers, DisplayInfoCallback... callback) {

        Integer checkRes = VersionChecker.checkVersion(-1, 29, "FilterLayers", callback);
        LogUtil2.debug("android_old_VivoDisplayImpl", "check_result:FilterLayers");

        if (checkRes != 0) return false;

        LogUtil2.verbose("android_old_VivoDisplayImpl", "call old FilterLayers displayId =" + displayId + ",layers =" + new Gson().toJson(layers));
        List<String> insideLayers = new ArrayList<>();
        List<String> outsideLayers = new ArrayList<>();
        String packageName = null;

        for (String layer : layers) {
            if (layer.startsWith(DisplayConstants.displayPrefix)) {
                // With several display entries the last one wins; a bare prefix gives an empty,
                // non-null package.
                packageName = layer.substring(DisplayConstants.displayPrefix.length(), layer.length());
            } else if (layer.startsWith("inside:")) {
                String folderRemove = layer.substring(7, layer.length());
                if (!TextUtils.isEmpty(folderRemove)) {
                    insideLayers.add(folderRemove);
                }
            } else if (layer.startsWith("outside:")) {
                String folderRemove = layer.substring(8, layer.length());
                if (!TextUtils.isEmpty(folderRemove)) {
                    outsideLayers.add(folderRemove);
                }
            }
        }

        // Without a display entry there is no package to register, and ExceptionUtil reports it.
        if (packageName == null) {
            ExceptionUtil.logAndThrowIllegalArgument("android_old_VivoDisplayImpl", "packageName == null when FilterLayers");
            return false;
        }

        // At least one of the two lists must hold a name.
        if (insideLayers.size() <= 0 && outsideLayers.size() <= 0) {
            ExceptionUtil.logAndThrowIllegalArgument("android_old_VivoDisplayImpl", "insideLayers and  outsideLayers empty when FilterLayers");
            return false;
        }

        // The package is set before the filter lists are applied; this call runs its own version
        // check and only logs failures, so the result is unaffected.
        setSupportVirtualDisplayNames(packageName);
        String[] array1 = insideLayers.toArray(new String[0]);
        String[] array2 = outsideLayers.toArray(new String[0]);

        boolean result = SurfaceControlFilter.filterLayers(array1, array2);

        return result;

    }


    /**
     * getDeclaredMethod searches only the runtime class of displayManager; any lookup or invoke
     * failure is logged and swallowed.
     */
    public void setSupportVirtualDisplayNames(String packageName, DisplayInfoCallback... callback) {

        Integer checkRes = VersionChecker.checkVersion(-1, 29, "setSupportVirtualDisplayNames", callback);

        LogUtil2.debug("android_old_VivoDisplayImpl", "check_result:setSupportVirtualDisplayNames");

        if (checkRes != 0) return;

        LogUtil2.debug("android_old_VivoDisplayImpl", " setSupportVirtualDisplayNames :" + packageName);

        try {
            Method method = displayManager.getClass().getDeclaredMethod("setSupportVirtualDisplayNames",
                    new Class[]{String.class});
            method.setAccessible(true);
            method.invoke(displayManager, packageName);
        } catch (Exception e) {
            LogUtil2.error("android_old_VivoDisplayImpl", " setSupportVirtualDisplayNames " + e.toString());
        }


    }


}
