/*
 * Reads the lock-screen wallpaper as a bitmap through a wallpaper manager obtained for the
 * application context.
 */
package app.display.metrics;

import android.graphics.Bitmap;

import com.vivo.common.utils.VivoWallpaperManager;
import com.vivo.remoteplugin.MainApplication;

/**
 * 壁纸工具类
 */
public class WallpaperUtils {
    /**
     * 获取锁屏壁纸
     * @return 锁屏壁纸
     */
    public static Bitmap getLockScreenWallpaper() {
        VivoWallpaperManager wallpaperManager = VivoWallpaperManager.getInstance(MainApplication.getAppContext());
        return wallpaperManager.getLockScreen(false);
    }
}
