/*
 * Stand-in for the OEM ROM's wallpaper manager (a framework class only the maker's devices have),
 * over android.app.WallpaperManager: the lock-screen bitmap is the stock wallpaper's.
 */
package com.vivo.common.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class VivoWallpaperManager {
    private final WallpaperManager wallpaperManager;

    private VivoWallpaperManager(Context context) {
        this.wallpaperManager = WallpaperManager.getInstance(context);
    }

    public static VivoWallpaperManager getInstance(Context context) {
        return new VivoWallpaperManager(context);
    }

    public Bitmap getLockScreen(boolean scaled) {
        Drawable drawable = wallpaperManager.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
