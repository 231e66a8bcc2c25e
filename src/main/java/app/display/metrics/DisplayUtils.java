/*
 * Reads the size of the default display and works out a casting resolution that the local video
 * decoder can handle. calcSuitableSize scales the real display size down to a maximum width, asks
 * getSupportDecodeHeight for the tallest height a decoder supports at that width, and caps the
 * height at it while keeping the aspect ratio. The other methods find a display id by name and
 * place the screen width in one of three levels.
 */
package app.display.metrics;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Pair;
import android.util.Range;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import app.display.ContextExtKtKt;
import app.util.Logger;
import app.util.DeviceInfoManager;

import com.vivo.remoteplugin.MainApplication;

/**
 * 本地屏幕信息管理类
 */
public class DisplayUtils {
    private final static String TAG = "DisplayUtil";

    /**
     * getRealSize gives the full size of the default display, without subtracting system
     * decorations.
     */
    public static Size getRealSize2(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        wm.getDefaultDisplay().getRealSize(outPoint);
        return new Size(outPoint.x, outPoint.y);
    }

    /**
     * 根据屏幕宽度获取屏幕等级：不超过1584为0，不超过2088为1，否则为2
     */
    public static int getScreenLevel() {
        int width = getScreenWidth();
        // For example a width of 1584 gives 0, 1600 gives 1 and 2100 gives 2.
        return width <= 1584 ? 0 : ((width <= 2088) ? 1 : 2);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        // Uses the real width of the default display, so the value depends on the current
        // orientation.
        Context context = MainApplication.getApp();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        wm.getDefaultDisplay().getRealSize(outPoint);
        return outPoint.x;
    }

    /**
     * Returns 0 when neither an HEVC nor an AVC decoder gives a height, and callers take 0 as no
     * limit.
     */
    public static int getSupportDecodeHeight(int width) {
        int localSupportHeight = 0;
        MediaCodec hevcCodec = null;
        try {
            MediaCodec mediaCodec = hevcCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            MediaCodecInfo codecInfo = mediaCodec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
            // getSupportedHeightsFor throws for a width the codec does not support, which sends
            // control to the AVC fallback.
            Range<Integer> heightRange = videoCapabilities.getSupportedHeightsFor(width);
            localSupportHeight = (int) heightRange.getUpper();
            mediaCodec.release();
        } catch (Exception e) {
            // Releases the HEVC decoder on failure before an AVC decoder is created, so the two
            // are never held at once.
            if (hevcCodec != null) {
                hevcCodec.release();
            }
            Logger.logFailureWithCause(TAG, "getSupportDecodeHeight", e);
            MediaCodec avcCodec = null;
            try {
                MediaCodec mediaCodec = avcCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaCodecInfo codecInfo = mediaCodec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
                Range<Integer> heightRange = videoCapabilities.getSupportedHeightsFor(width);
                localSupportHeight = (int) heightRange.getUpper();
                mediaCodec.release();
            } catch (Exception e2) {
                if (avcCodec != null) {
                    avcCodec.release();
                }
                Logger.logFailureWithCause(TAG, "getSupportDecodeHeight", e2);
            }
        }
        return localSupportHeight;
    }

    /**
     * Returns the id of the first display whose name matches exactly, or -1 when none does; every
     * display is logged as it is checked.
     */
    public static int findDisplayIdByName(String displayName) {
        Logger.logError(TAG, " displayName is " + displayName);
        DisplayManager displayManager = (DisplayManager) MainApplication.getAppContext().getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays();
        for (Display display : displays) {
            Logger.logError(TAG, "display name:" + display.getName() + ",display id:" + display.getDisplayId());
            if (display.getName().equals(displayName)) {
                return display.getDisplayId();
            }
        }
        return -1;
    }
    /**
     * 根据屏幕分辨率和最大宽度计算合适的投屏分辨率，高度不超过解码器所能支持的解码能力
     * @param maxWidth 最大宽度
     * @return 一个 Pair 类型，包含两个整数值，分别表示合适的宽度和高度；
     */
    public static Pair<Integer, Integer> calcSuitableSize(int maxWidth) {
        Point realPoint = getRealSizePoint();
        // For a 1080 by 2400 display the ratio is about 2.222.
        float wh = (float) realPoint.y / (float) realPoint.x;
        int width;
        width = Math.min(realPoint.x, maxWidth);
        // With maxWidth 720 this gives width 720 and height 1600; a display no wider than maxWidth
        // keeps its real size.
        int height = realPoint.x > maxWidth ? (int) ((float) width * wh) : realPoint.y;

        //check support
        int localSupportHeight = getSupportDecodeHeight(width);
        // If the decoder allows only 1088 rows, the height becomes 1088 and the width 1088 /
        // 2.222, about 489, so the aspect ratio stays the same.
        if (localSupportHeight > 0 && height > localSupportHeight) {
            height = localSupportHeight;
            width = (int) ((float) height / wh);
        }

        Logger.logError(TAG, "calSuitableSize maxWidth:" + maxWidth + realPoint + ",localSupportHeight:" + localSupportHeight + " ,result(" + width + "," + height + ")");
        return new Pair<>(width, height);
    }

    public static Point getRealSizePoint() {
        Point p = new Point();
        Context app = MainApplication.getAppContext();
        // On flip devices the size is read through a context of the default display.
        if (DeviceInfoManager.INSTANCE.isFlip()) {
            // The default-display context is used only for the window manager lookup below; the
            // app context is not changed anywhere else.
            app = ContextExtKtKt.createDefaultDisplayContext(app);
        }
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(p);
        return p;
    }

}
