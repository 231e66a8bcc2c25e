/*
 * Inflates a layout into itself and sets the background of its wallpaper_background child to the
 * lock-screen wallpaper bitmap. Every constructor does this. Any exception is logged, and the view
 * is left without that wallpaper background.
 */
package com.vivo.remoteplugin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.util.Logger;
import app.display.metrics.WallpaperUtils;

import com.vivo.remoteplugin.MainApplication;
import com.vivo.remoteplugin.R;

public class WallpaperBackgroundView extends RelativeLayout {
    public WallpaperBackgroundView(Context context) {
        super(context);
        setBackground();
    }
    public WallpaperBackgroundView(Context context, AttributeSet attr) {
        super(context, attr);
        setBackground();
    }

    public WallpaperBackgroundView(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
        setBackground();
    }
    public final void setBackground() {
        try {
            // The inflater comes from the application context, so the inflated views use that
            // context's theme, not the theme of the context passed to the constructor.
            LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.getAppContext());
            // With this as the root, the layout is attached as a child and inflate returns this
            // view, so findViewById searches inside it.
            View v = layoutInflater.inflate(
                    R.layout.wallpaper_background_layout, this);
            View wallpaperBackgroundView =
                    v.findViewById(R.id.wallpaper_background);
            Bitmap lockScreenWallpaper = WallpaperUtils.getLockScreenWallpaper();
            wallpaperBackgroundView.setBackground(new BitmapDrawable(getResources(), lockScreenWallpaper));
        } catch (Exception e) {
            Logger.logError("WallpaperBackgroundView","setBackground exception:"+ e.toString());
        }
    }
}
