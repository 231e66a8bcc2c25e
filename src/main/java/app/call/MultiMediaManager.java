/*
 * Singleton that sets up and tears down the WebRTC media session of a call through RtcSdk.
 * initMedia first releases any earlier session. It then builds MediaOptions with screen capture as
 * the video source, encryption taken from the SipKey, and a route between the remote and local SIP
 * addresses, and sets the shared static initialized flag. releaseMediaSource and isInitialized
 * read that same flag, so releaseWebrtc is called only while it is set.
 */
package app.call;

import android.util.Pair;

import app.display.metrics.DisplayUtils;
import app.remote.info.SipKey;
import app.util.Logger;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.VivoSec;

import rtc.callback.CallRoute;
import rtc.callback.MediaOptions;
import rtc.callback.RtcSdk;

import vivo.util.VLog;

public final class MultiMediaManager {

    public static final MultiMediaManager INSTANCE = new MultiMediaManager();
    public static AtomicBoolean initialized = new AtomicBoolean(false);

    public final void initMedia(String remoteSip, String localSip, SipKey sipKey) {
        Intrinsics.checkNotNullParameter(remoteSip, "remoteSip");
        Intrinsics.checkNotNullParameter(localSip, "localSip");
        Intrinsics.checkNotNullParameter(sipKey, "sipKey");
        // Releasing first makes a second initMedia call replace the old session; on the first call
        // the flag is false and nothing is released.
        releaseMediaSource();
        MediaOptions.AudioParams audioParams = new MediaOptions.AudioParams();
        MediaOptions.VideoParams videoParams = new MediaOptions.VideoParams();
        MediaOptions options = new MediaOptions(videoParams, audioParams);
        options.secEnabled = true;
        options.videoParams.source = MediaOptions.VideoSource.VIDEO_SOURCE_SCREEN;
        // The pair returned for the argument 1080 supplies the width (first) and height (second);
        // the checks throw if either is null before unboxing.
        Pair<Integer, Integer> screenSize = DisplayUtils.calcSuitableSize(1080);
        Intrinsics.checkNotNullExpressionValue(screenSize.first, "screenSize.first");
        options.videoParams.width = screenSize.first.intValue();
        Intrinsics.checkNotNullExpressionValue(screenSize.second, "screenSize.second");
        options.videoParams.height = screenSize.second.intValue();
        options.videoParams.mirror = true;
        options.videoParams.enableAutoBitrate = true;
        options.videoParams.enableAdaptiveResolution = false;
        VLog.d("xxxx", "-initSpaceMediaConfig-- aesVersion = " + sipKey.getVersion());
        // Encryption parameters come straight from the SipKey, in the order version, cipher key,
        // IV, AAD; the log line above prints only the version.
        options.vivoSec = new VivoSec(sipKey.getVersion(), sipKey.getCipherKey(), sipKey.getIv(), sipKey.getAad());
        VLog.d("xxxx", "-initSpaceMediaConfig-- remoteSip = " + remoteSip + "  localSip = " + localSip);
        RtcSdk.setWebrtc(options, null, null, new CallRoute(2, remoteSip, localSip));
        // Set only after setWebrtc returns, so an exception there leaves the flag false and a
        // later release skips releaseWebrtc.
        initialized.set(true);
    }

    public final boolean isInitialized() {
        AtomicBoolean atomicBoolean = initialized;
        return atomicBoolean.get();
    }

    public final void releaseMediaSource() {
        VLog.d("xxxx", "MultiMediaManager_releaseMediaSource");
        // Calling release before init, or twice in a row, never reaches RtcSdk.
        if (initialized.get()) {
            RtcSdk.releaseWebrtc();
            initialized.set(false);
        }
    }

    public final void enableVideo() {
        if (!initialized.get()) {
            Logger.logFailure("MultiMediaManager", "You must init config before enableVideo!");
        }
        RtcSdk.startVideoSource();
    }
}
