/*
 * Creates and caches typefaces from two font files, using variation settings for weight and width.
 * getTypefaceByWeight turns weight and width into a variation string, getDefaultTypeface picks the
 * font file by whether that string is empty, and loadTypeface builds the typeface and caches it
 * under the path plus the string.
 */
package app.display.metrics;

import android.graphics.Typeface;
import android.os.Build;

import java.util.concurrent.ConcurrentHashMap;

public class TypefaceCache {
    public static final ConcurrentHashMap<String, Typeface> cache = new ConcurrentHashMap<>();

    static {
        int sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * Weight is multiplied by 10 and width by 100: weight 70 and width 1 give 'wght' 700,'wdth'
     * 100.
     */
    public static Typeface getTypefaceByWeight(int weight, int width) {
        if (weight == 0 && width == 0) {
            return getDefaultTypeface("");
        }
        if (width == 0) {
            return getDefaultTypeface("'wght' " + (weight * 10));
        }
        if (weight == 0) {
            return getDefaultTypeface("'wdth' " + (width * 100));
        }
        return getDefaultTypeface("'wght' " + (weight * 10) + ",'wdth' " + (width * 100));
    }

    public static Typeface getDefaultTypeface(String params) {
        // No variation settings selects the first font file; any settings select the second.
        if (params.isEmpty()) {
            return loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        }
        return loadTypeface("system/fonts/DroidSansFallbackMonster.ttf", params);
    }


    public static Typeface loadTypeface(String path, String params) {
        // The key joins the path and the settings, so each weight and width pair is cached on its
        // own.
        String key = path + params;
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        Typeface typeface = null;
        //低版本不支持可变字体，返回常规字重
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before Android O the settings are not applied, so every pair for the same file
                // gives the regular face.
                typeface = Typeface.createFromFile(path);
            } else {
                if (!params.isEmpty()) {
                    typeface = new Typeface.Builder(path)
                            .setFontVariationSettings(params)
                            .build();
                } else {
                    typeface = new Typeface.Builder(path)
                            .build();
                }
            }
            cache.put(key, typeface);

        } catch (Exception ignored) {
            // A failed load returns null and nothing is cached, so the next call tries again.
            return null;
        }

        return typeface;

    }
}
