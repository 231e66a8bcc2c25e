/*
 * Calls the hidden static SurfaceControl.setFilterLayers by reflection with the inside and outside
 * name arrays, returning its boolean result or false on any failure.
 */
package app.compat.legacy;

import com.google.gson.Gson;

import app.util2.LogUtil2;

import java.lang.reflect.Method;

public class SurfaceControlFilter {
    public static boolean filterLayers(String[] inside, String[] outside) {
        LogUtil2.debug("DisplayUtils", "FilterLayers  name1 = " + new Gson().toJson(inside) + ",name2 =" + new Gson().toJson(outside));
        try {
            //通过反射调用隐藏接口 SurfaceControl.setFilterLayers
            Class<?> cls = Class.forName("android.view.SurfaceControl");
            Method method = cls.getDeclaredMethod("setFilterLayers",
                    String[].class,
                    String[].class);
            method.setAccessible(true);
            // The receiver is null because the target method is static.
            return (boolean) method.invoke(null, inside, outside);
        } catch (Exception e) {
            LogUtil2.error("DisplayUtils", "SurfaceControl: Error occurred when setFilterLayers e =  " + e);
        }
        return false;
    }

}
