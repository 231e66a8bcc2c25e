package screen.capture;

import android.hardware.display.VirtualDisplay;

import app.compat.base.BaseDisplayImpl;
import app.compat.legacy.LegacyDisplayImpl;
import app.compat.model.DisplayConstants;
import app.util2.ContextHolder;
import app.util2.VersionChecker;
import device.version.AndroidVersion;
import device.version.ApiVersion;
import rtc.callback.RtcSdk;

import java.util.Arrays;
import java.util.List;

/**
 * The shared screen's virtual display as the ROM sees it: initVirtualDisplay registers the
 * capture display with the ROM's cast service (LegacyDisplayImpl below cast API 1), and
 * applyFilterLayers keeps this app's own windows (floating bar, drawing board) out of what the
 * display captures.
 */
public class VirtualDisplayHelper {
    /** Name of the display the screen capturer creates. */
    public static final String DISPLAY_NAME = "WebRTC_ScreenCapture";

    public BaseDisplayImpl displayImpl;
    public int registeredId;

    public void initVirtualDisplay() {
        displayImpl = VersionChecker.isVersionSupported(ApiVersion.API_1, AndroidVersion.ANDROID_NULL)
                ? new BaseDisplayImpl() : new LegacyDisplayImpl();
        registeredId = displayImpl.registerVirtualDisplayInfo2(getPackageName(), DISPLAY_NAME, 0);
    }

    public boolean applyFilterLayers() {
        if (displayImpl == null) {
            return false;
        }
        String pkg = getPackageName();
        List<String> layers = Arrays.asList(DisplayConstants.displayPrefix + pkg, "outside:" + pkg);
        return displayImpl.filterLayers(getDisplayId(), layers);
    }

    /** The capture display once the capturer made it, else the id the ROM registered. */
    public int getDisplayId() {
        for (VirtualDisplay display : RtcSdk.virtualDisplays) {
            if (display.getDisplay() != null) {
                return display.getDisplay().getDisplayId();
            }
        }
        return registeredId;
    }

    private static String getPackageName() {
        return ContextHolder.getApplication().getPackageName();
    }
}
