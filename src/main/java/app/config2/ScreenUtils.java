/*
 * Reports the default display size in pixels as "width*height", e.g. "1080*2340". It falls back to
 * "0*0" when the context is null, a service or display is missing, or the lookup throws.
 */
package app.config2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.log.Logger;

// 屏幕尺寸分辨率
public final class ScreenUtils {
    public static String getScreenResolution(Context context) {
        if (context != null) {
            try {
                WindowManager windowService = (WindowManager)context.getSystemService("window");
                if (windowService != null) {
                    Display displayService = windowService.getDefaultDisplay();
                    if (displayService != null) {
                        DisplayMetrics data = new DisplayMetrics();
                        displayService.getMetrics(data);
                        // getMetrics fills the freshly created DisplayMetrics, and its two int
                        // fields are joined with "*".
                        return data.widthPixels + "*" + data.heightPixels;
                    }
                }
            } catch (Throwable e) {
                if (Logger.debugEnabled) {
                    Logger.error("ScreenUtils", "screen width and height failed", e);
                }
            }
        }

        return "0*0";
    }
}
