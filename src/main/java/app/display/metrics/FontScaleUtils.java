/*
 * Maps font size levels to scale factors, reading the list from a system property once and
 * otherwise using built-in defaults. getScale picks a factor by level from getSysLevels, which
 * caches the list in a static field on first use. onConfigChanged clears a typeface map when the
 * configuration's font scale changes.
 */
package app.display.metrics;

import android.content.res.Configuration;
import android.graphics.Typeface;

import app.util2.ReflectionUtils;

import java.util.HashMap;

import vivo.util.VLog;

/**
 * 字体缩放工具
 */
public class FontScaleUtils {
    /**
     * Seven factors for levels 0 to 6; level 2 is the neutral 1.0.
     */
    public final static float[] defaultLevels = {0.80f, 0.90f, 1.00f, 1.12f, 1.25f, 1.54f, 1.88f};
    /**
     * Null until getSysLevels first runs; after that it is never reset, so the property is read at
     * most once per process unless reading it fails.
     */
    public static float[] levels = null;
    public static final FontScaleUtils INSTANCE = new FontScaleUtils();
    public final static HashMap<String, Typeface> typefaceCache = new HashMap<>();
    public static float lastFontScale = -1;

    public FontScaleUtils() {
    }

    public static FontScaleUtils getInstance() {
        return INSTANCE;
    }

    public final float[] getSysLevels() {
        if (levels != null) {
            return levels;
        }
        try {
            String value = ReflectionUtils.getSystemProperty("persist.vivo.font_size_level");
            VLog.d("FontUtils", "getSysLevel: " + value);
            if (value != null) {
                // The property holds factors split by semicolons, so "0.9;1.0;1.1" becomes three
                // levels.
                String[] split = value.split(";");
                levels = new float[split.length];
                for (int i = 0; i < split.length; i++) {
                    levels[i] = Float.parseFloat(split[i]);
                }
                return levels;
            }
        } catch (Exception e) {
            // A value that fails to parse ends here and the defaults replace the partly filled
            // array.
            VLog.e("FontUtils", "getSysLevel error=" + e.getMessage());
        }
        return levels = defaultLevels;
    }

    /**
     * 获取字体缩放的实际倍数，等级超出范围时返回1
     */
    public float getScale(int level) {
        float[] sysLevel = getSysLevels();
        if (level >= 0 && level < sysLevel.length) {
            // With the default levels, level 3 gives 1.12, while -1 or 7 fall through to 1.
            return sysLevel[level];
        }
        return 1;
    }

    public static void onConfigChanged(Configuration configuration) {
        // lastFontScale starts at -1, so the first call always clears the map.
        if (lastFontScale != configuration.fontScale) {
            synchronized (typefaceCache) {
                lastFontScale = configuration.fontScale;
                typefaceCache.clear();
            }
        }

    }


}
