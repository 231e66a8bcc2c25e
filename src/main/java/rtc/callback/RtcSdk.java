/*
 * Static entry points that forward SIP and WebRTC operations to the single RtcImpl instance,
 * adding debug logs and report events along the way. init hands the Application to RtcImpl and
 * routes WebRTC logging at info level and above into RtcFileLogger before it sets initialized. The
 * callback setters pass the SIP and WebRTC listeners straight through, and setWebrtc passes null
 * as the last argument of RtcImpl.setWebrtc.
 */
package rtc.callback;

import android.app.Application;
import android.hardware.display.VirtualDisplay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.librtcsdk.api.RtcSurfaceView;
import com.vivo.librtcsdk.api.SipAccountConfig;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Logging;

import rtc.client.RtcFileLogger;
import rtc.core.RtcImpl;
import rtc.log.RtcLog;
import rtc.report.ReportManager;

public class RtcSdk {
    public static String TAG = "RTCSDK";

    public static List<VirtualDisplay> virtualDisplays = new ArrayList();

    public static boolean initialized = false;

    public RtcSdk() {
    }

    /**
     * Synchronized on the class, so concurrent init calls do not interleave; nothing checks
     * initialized, so a second call repeats every step.
     */
    public static synchronized void init(Application application) {
        RtcImpl.INSTANCE.init(application);
        Logging.injectLoggable(new RtcFileLogger(), Logging.Severity.LS_INFO);
        initialized = true;
    }

    public static void sipAccept() {
        RtcLog.debug(TAG, "sipAccept");

        // The event goes out before accept, with whatever connection id RtcSession holds at that
        // moment.
        ReportManager.getInstance().reportConnectionEvent("10012", RtcSession.INSTANCE.getConnectionId());

        RtcImpl.INSTANCE.accept();
    }

    public static void sipUnregister() {
        RtcLog.debug(TAG, "sipUnRegister");
        RtcImpl.INSTANCE.sipUnregister();
    }

    public static void startVideoSource() {
        RtcImpl.INSTANCE.startVideoSource();
    }

    public static void releaseWebrtc() {
        RtcImpl.INSTANCE.unSetWebrtc();
    }

    public static void setSipCallback(SipCallback sipCallback) {
        RtcImpl.INSTANCE.setSipCallBack(sipCallback);
    }

    public static void sipRegister(SipAccountConfig sipAccountConfig) {
        RtcLog.error(TAG, "sipRegister TIMESTAMP:" + "1733742066215" + ",COMMIT_ID:" + "e44bfc6f708a433bdd40dbbdd88a57fcdc8dfb11");

        // The registration event is reported and the call timer started before the register
        // request reaches RtcImpl.
        ReportManager.getInstance().reportSimpleEvent("10001");
        ReportManager.getInstance().callTimer.start();
        
        RtcImpl.INSTANCE.sipRegister(sipAccountConfig);
    }

    public static void sipCancelCall(int cancelResult) {
        RtcLog.debug(TAG, "sipCancelCall:" + cancelResult);
        RtcImpl.INSTANCE.cancelCall(cancelResult);
    }

    public static void setWebrtcCallback(WebrtcCallback webrtcCallback) {
        RtcImpl.INSTANCE.setWebrtcCallBack(webrtcCallback);
    }

    public static void setWebrtc(@NonNull MediaOptions options, @Nullable RtcSurfaceView rendererLocal, @Nullable RtcSurfaceView rendererRemote, @NonNull CallRoute callRoute) {
        RtcImpl.INSTANCE.setWebrtc(options, rendererLocal, rendererRemote, callRoute, null);
    }

    public static void changeCaptureFormat(int width, int height, int fps) {
        RtcLog.debug(TAG, "changeCaptureFormat");
        RtcImpl.INSTANCE.changeCaptureFormat(width, height, fps);
    }

    public static void deInit() {
        RtcLog.debug(TAG, "deInit");
        RtcImpl.INSTANCE.deInit();
    }
}
