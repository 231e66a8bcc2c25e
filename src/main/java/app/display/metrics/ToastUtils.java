package app.display.metrics;

import android.widget.Toast;

import app.util.DuplicateFilter;
import app.util.Logger;

import com.vivo.remoteplugin.MainApplication;

public class ToastUtils {
    /**
     * 弹出toast
     */
    public static void showToast(String text) {
        Toast.makeText(MainApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出长toast，被过滤的重复tag不弹出
     *
     * @param tag
     * @param timeGap 时间间隔（秒）
     */
    public static void showThrottledToast(String text,String tag, int timeGap) {
        // timeGap is in seconds: 5 becomes 5000 ms. acquire is true for a tag not seen within it.
        if (DuplicateFilter.getInstance().acquire(tag, timeGap * 1000)) {
            Toast.makeText(MainApplication.getAppContext(), text, Toast.LENGTH_LONG).show();
        } else {
            Logger.logError("ToastUtil", "drop long tips:" + tag);
        }
    }
}
