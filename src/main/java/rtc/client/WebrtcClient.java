/*
 * Wraps a peer-connection client in one process-wide call object. It owns the EGL context, the
 * audio manager, the video capturer and up to three video renderers, and relays the client's
 * connection events to a single listener. A call starts with init or initWithThreeRenderers, which
 * build everything in a fixed order and create the peer connection. createOfferWithIce or
 * createAnswerWithIce then block the caller on a latch until gathering finishes, ICE connects or
 * the timeout passes, and return the local description with the collected candidates. Candidates
 * build up in a shared list that onIceCandidate fills and onIceCandidatesRemoved trims, and
 * release tears everything down and empties that list. For the screen source,
 * bindScreenCapturerService must have connected before init so that a screen capturer exists.
 */
package rtc.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Pair;

import androidx.annotation.Nullable;

import rtc.core.RtcConfig;
import rtc.callback.CipherParams;
import rtc.callback.MediaOptions;
import rtc.callback.RtcSession;
import rtc.callback.CallRoute;
import rtc.callback.SendResultCode;
import rtc.log.RtcLog;
import rtc.report.ReportManager;

import com.vivo.librtcsdk.webrtchelper.AppRTCAudioManager;
import com.vivo.librtcsdk.webrtchelper.ScreenCapturerService;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * Acts as the event sink of the PeerConnectionClient it creates in init: the client calls the
 * overrides below, which release waiting latches, collect candidates and forward events to
 * listener.
 */
public class WebrtcClient implements PeerConnectionClient.PeerConnectionEvents {
    private static final String TAG = "WebrtcClient";
    /**
     * Set true by the first onIceConnected and back to false by stopSending; volatile so that a
     * write from a callback thread is visible to other threads that read it.
     */
    public volatile boolean connected = false;
    public CipherParams connectionInfo;
    /**
     * Created by awaitOfferCandidates just before it blocks and nulled once the wait ends;
     * finishGatheringCandidates and onIceConnected count it down only while it is non-null, so a
     * count-down that comes before the latch is assigned does not reach it.
     */
    public CountDownLatch offerLatch;
    /**
     * Same life cycle as offerLatch, driven by awaitAnswerCandidates for the answer side.
     */
    public CountDownLatch answerLatch;

    /**
     * The JVM initializes INSTANCE once, on first use of this holder class, and getInstance relies
     * on that.
     */
    public static class InstanceHolder {
        public static final WebrtcClient INSTANCE = new WebrtcClient();

        public static WebrtcClient get() {
            return INSTANCE;
        }
    }

    /**
     * Callbacks for the one registered listener. Each forwarding method below checks for null
     * first, so events that arrive with no listener set are dropped. onWCIceFailed is raised on
     * ICE disconnect and onWCIceChanged on every new candidate.
     */
    public interface WebrtcListener {
        void onWCIceChanged();

        void onWCRenegotiationNeeded();

        void onWCMeidaProjectionStop();

        void onWCIceConnected();

        void onWCIceFailed();

        void onWCNetworkStateChange(PeerConnection.VivoState newState);

        void onPeerConnectionStatsReady(String json);

        void onDataChannelStateChange(String dataChannelState);

        void onDataChannelBufferedAmountChange(int bufferedAmountLeft);

        void onReceiveDataChannelMsg(String msg);

        void onReceiveDataChannelMsg(byte msgType, byte[] data);

        void onNetworkStateChangeD(int newNetworkState);
    }

    /**
     * Each holder keeps the renderer currently bound to its role; bindRenderer swaps that renderer
     * and release clears all three holders.
     */
    public final RendererHolder primaryRenderers = new RendererHolder();
    public final RendererHolder secondaryRenderers = new RendererHolder();
    public final RendererHolder localRenderers = new RendererHolder();
    /**
     * Set by init and cleared by release; isInitialized and the delegating methods treat null as
     * not initialized.
     */
    public PeerConnectionClient peerConnectionClient = null;
    /**
     * Holds either the capturer from createVideoCapturer or, for screen sharing, the one created
     * when the screen service connects; release drops it.
     */
    public VideoCapturer videoCapturer = null;
    public PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * Copy-on-write, so its iterators walk a snapshot: callbacks may add or remove candidates
     * while a caller iterates the list handed out by createOfferWithIce, createAnswerWithIce or
     * getIceCandidates.
     */
    public List<IceCandidate> iceCandidates = new CopyOnWriteArrayList<>();
    public AppRTCAudioManager audioManager = null;
    /**
     * Created in init and released in release; bindRenderer needs it to initialize each renderer.
     */
    public EglBase eglBase;
    public WebrtcListener listener;
    public ScreenCapturerService screenCapturerService;
    /**
     * True only when bindService reported success; unbindScreenCapturerService checks it before
     * calling unbindService.
     */
    public boolean screenServiceBound = false;
    private ServiceConnection screenServiceConnection;


    public WebrtcClient() {
        super();
    }

    /**
     * Every call returns the same instance from InstanceHolder.
     */
    public static WebrtcClient getInstance() {
        WebrtcClient instance = InstanceHolder.get();
        return instance;
    }

    /**
     * Builds a call in an order the later steps rely on: first the EGL context, then the
     * renderers, the audio manager, the parameters from mediaOptions and callRoute, the client,
     * its factory, the capturer and finally the peer connection.
     */
    public void init(MediaOptions mediaOptions, SurfaceViewRenderer localRenderer,
                     SurfaceViewRenderer primaryRenderer, CallRoute callRoute,
                     CipherParams connectionInfo) {
        // Only logs: a second init still runs to the end and replaces the EGL context, audio
        // manager and client fields.
        if (isInitialized()) {
            RtcLog.wtf(TAG, "already init");
        }
        // Also only logs; null holes go into the parameters unchanged.
        if (callRoute.getLocalHole() == null || callRoute.getRemoteHole() == null) {
            RtcLog.wtf(TAG, "vivo hole illegal");
        }
        // Must come before bindRenderers, because renderer init reads eglBase.getEglBaseContext().
        eglBase = EglBase.create();
        bindRenderers(localRenderer, primaryRenderer);
        // start android audio module
        initAudioManager(mediaOptions.audioParams.enableEchoCancel);
        this.connectionInfo = connectionInfo;
        // Encryption parameters are built only when mediaOptions.secEnabled is set, and null is
        // passed otherwise; the other video and audio fields come straight from mediaOptions, and
        // the route mode and holes from callRoute.
        peerConnectionParameters =
                new PeerConnectionClient.PeerConnectionParameters(true, false, false,
                        mediaOptions.videoParams.width, mediaOptions.videoParams.height,
                        mediaOptions.videoParams.fps, mediaOptions.videoParams.rotation,
                        mediaOptions.videoParams.codec,
                        mediaOptions.videoParams.enableHardwareEncode,
                        mediaOptions.videoParams.enableHardwareDecode,

                        mediaOptions.audioParams.channelCount, mediaOptions.audioParams.codec,
                        mediaOptions.audioParams.enableEchoCancel,

                        false, false, false, false, false, false, false, false, false,

                        mediaOptions.secEnabled ? new PeerConnectionClient.EncryptionParameters(
                                true,
                                -1,
                                -1,
                                "",
                                true,
                                100) : null,
                        mediaOptions.videoParams.mirror,
                        callRoute.getRouteMode(),
                        callRoute.getLocalHole(),
                        callRoute.getRemoteHole(),
                        mediaOptions.audioParams.enableAutoGain,
                        mediaOptions.audioParams.enableNoiseSuppression);

        RtcLog.debug(TAG, "PeerConnectionClient.PeerConnectionParameters:" + peerConnectionParameters);
        // Passes this as the event sink, so the overrides in this class receive the client's
        // callbacks.
        peerConnectionClient = new PeerConnectionClient(RtcConfig.appContext, eglBase, peerConnectionParameters, this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        // The factory has to exist before createPeerConnection below.
        peerConnectionClient.createPeerConnectionFactory(options);
        // Created before the peer connection so that it can be handed over; it is null for the
        // null source or when no camera opens.
        videoCapturer = createVideoCapturer(mediaOptions.videoParams.source);
        peerConnectionClient.createPeerConnection(localRenderers, primaryRenderers, videoCapturer, mediaOptions);
        peerConnectionClient.setAutoBitrateEnabled(mediaOptions.videoParams.enableAutoBitrate);
        peerConnectionClient.setAdaptiveResolutionEnabled(mediaOptions.videoParams.enableAdaptiveResolution);
        peerConnectionClient.setAutoGainEnabled(mediaOptions.audioParams.enableAutoGain);
        peerConnectionClient.setNoiseSuppressionEnabled(mediaOptions.audioParams.enableNoiseSuppression);
        // Video sending is enabled as the last step of init.
        peerConnectionClient.setVideoEnabled(true, 1000);
    }

    /**
     * Same sequence as init, but it binds a third renderer and passes the secondary holder to
     * createPeerConnection; its two guard checks log at debug level and do not stop the method
     * either.
     */
    public void initWithThreeRenderers(MediaOptions mediaOptions, SurfaceViewRenderer localRenderer,
                                       SurfaceViewRenderer primaryRenderer, SurfaceViewRenderer secondaryRenderer, CallRoute callRoute,
                                       CipherParams connectionInfo) {
        if (isInitialized()) {
            RtcLog.debug(TAG, "already init");
        }
        if (callRoute.getLocalHole() == null || callRoute.getRemoteHole() == null) {
            RtcLog.debug(TAG, "vivo hole illegal");
        }
        eglBase = EglBase.create();
        bindThreeRenderers(localRenderer, primaryRenderer, secondaryRenderer);
        // start android audio module
        initAudioManager(mediaOptions.audioParams.enableEchoCancel);
        this.connectionInfo = connectionInfo;
        peerConnectionParameters =
                new PeerConnectionClient.PeerConnectionParameters(true, false, false,
                        mediaOptions.videoParams.width, mediaOptions.videoParams.height,
                        mediaOptions.videoParams.fps, mediaOptions.videoParams.rotation,
                        mediaOptions.videoParams.codec,
                        mediaOptions.videoParams.enableHardwareEncode,
                        mediaOptions.videoParams.enableHardwareDecode,

                        mediaOptions.audioParams.channelCount, mediaOptions.audioParams.codec,
                        mediaOptions.audioParams.enableEchoCancel,

                        false, false, false, false, false, false, false, false, false,

                        mediaOptions.secEnabled ? new PeerConnectionClient.EncryptionParameters(
                                true,
                                -1,
                                -1,
                                "",
                                true,
                                100) : null,
                        mediaOptions.videoParams.mirror,
                        callRoute.getRouteMode(),
                        callRoute.getLocalHole(),
                        callRoute.getRemoteHole(),
                        mediaOptions.audioParams.enableAutoGain,
                        mediaOptions.audioParams.enableNoiseSuppression);
        RtcLog.debug(TAG, "PeerConnectionClient.PeerConnectionParameters:" + peerConnectionParameters);
        peerConnectionClient = new PeerConnectionClient(RtcConfig.appContext, eglBase, peerConnectionParameters, this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        peerConnectionClient.createPeerConnectionFactory(options);
        videoCapturer = createVideoCapturer(mediaOptions.videoParams.source);
        // Uses the five-argument createPeerConnection, which also takes secondaryRenderers.
        peerConnectionClient.createPeerConnection(localRenderers, primaryRenderers, secondaryRenderers, videoCapturer, mediaOptions);
        peerConnectionClient.setAutoBitrateEnabled(mediaOptions.videoParams.enableAutoBitrate);
        peerConnectionClient.setAdaptiveResolutionEnabled(mediaOptions.videoParams.enableAdaptiveResolution);
        peerConnectionClient.setAutoGainEnabled(mediaOptions.audioParams.enableAutoGain);
        peerConnectionClient.setNoiseSuppressionEnabled(mediaOptions.audioParams.enableNoiseSuppression);
        peerConnectionClient.setVideoEnabled(true, 1000);
    }

    /**
     * Rebinds only after init; before it, the call logs and returns without touching the holders.
     */
    public void setRenderers(SurfaceViewRenderer localRenderer, SurfaceViewRenderer primaryRenderer) {
        if (!isInitialized()) {
            RtcLog.wtf(TAG, "has not been init");
            return;
        }
        bindRenderers(localRenderer, primaryRenderer);
    }

    /**
     * Unlike setRenderers, this binds even when not initialized, which still needs eglBase from an
     * init since the last release.
     */
    public void setRenderersWithLocal(SurfaceViewRenderer localRenderer, SurfaceViewRenderer primaryRenderer, SurfaceViewRenderer secondRenderer) {
        if (!isInitialized()) {
            RtcLog.debug(TAG, "has not been init");
        }
        bindThreeRenderers(localRenderer, primaryRenderer, secondRenderer);
    }

    /**
     * Binds the local renderer before the primary one; a null argument releases that holder.
     */
    public final void bindRenderers(SurfaceViewRenderer localRenderer, SurfaceViewRenderer primaryRenderer) {
        bindRenderer(localRenderer, localRenderers);
        bindRenderer(primaryRenderer, primaryRenderers);
    }

    public final void bindThreeRenderers(SurfaceViewRenderer localRenderer, SurfaceViewRenderer primaryRenderer, SurfaceViewRenderer secondararyRenderer) {
        bindRenderer(localRenderer, localRenderers);
        bindRenderer(primaryRenderer, primaryRenderers);
        bindRenderer(secondararyRenderer, secondaryRenderers);
    }

    /**
     * Handles three cases. Null releases the holder and leaves it empty. The renderer already held
     * is left as it is, so repeated calls do not initialize it again. Any other renderer replaces
     * the old one, which is released first, and is initialized on the current EGL context.
     */
    public final void bindRenderer(SurfaceViewRenderer surfaceRenderer, RendererHolder rendererHolder) {
        if (surfaceRenderer == null) {
            rendererHolder.release();
        } else if (surfaceRenderer != rendererHolder.getRenderer()) {
            rendererHolder.release();
            surfaceRenderer.init(eglBase.getEglBaseContext(), null);
            // The first scaling type applies when the video and view orientations match, the
            // second when they do not.
            surfaceRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            surfaceRenderer.setEnableHardwareScaler(false);
            rendererHolder.setRenderer(surfaceRenderer);
        }
    }

    /**
     * Replaces audioManager with a new instance on every call and starts it with the
     * echo-cancellation flag; device changes are routed to onAudioManagerDevicesChanged.
     */
    public final void initAudioManager(boolean enableAec) {
        audioManager = AppRTCAudioManager.create(RtcConfig.appContext);
        RtcLog.debug(TAG, "Starting the audio manager...");
        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
                    @Override
                    public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice,
                                  Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                        RtcLog.debug(TAG, "AAAAAA onAudioDeviceChanged audioDevice:" + audioDevice + " availableAudioDevices" + availableAudioDevices);
                        WebrtcClient.this.onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
                    }
                },enableAec);
    }

    /**
     * Calls the no-argument start on the existing manager; does nothing before init or after
     * release.
     */
    public void startAudioManager() {
        if (audioManager != null) {
            audioManager.start();
        }
    }

    public void stopAudioManager() {
        if (audioManager != null) {
            audioManager.stop();
        }
    }

    /**
     * Only logs; the selected device is not acted on here.
     */
    public final void onAudioManagerDevicesChanged(final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        RtcLog.debug(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", " + "selected: " + device);
    }

    @Nullable
    public final VideoCapturer createVideoCapturer(MediaOptions.VideoSource videoSource) {
        VideoCapturer videoCapturer;
        if (videoSource == MediaOptions.VideoSource.VIDEO_SOURCE_SCREEN) {
            // When onServiceConnected has already stored a capturer, that one is returned instead
            // of a second being created; with neither a stored capturer nor a connected service,
            // this logs and returns null.
            if (this.videoCapturer == null) {
                if (screenCapturerService != null) {
                    return screenCapturerService.createCapturer();
                } else {
                    RtcLog.wtf(TAG, "screenCapturerService mScreenVideoCapturer is not ready! please request screen record before call init");
                }
            }
            return this.videoCapturer;
        } else if (videoSource == MediaOptions.VideoSource.VIDEO_SOURCE_NULL) {
            return null;
        }
        if (Camera2Enumerator.isSupported(RtcConfig.appContext)) {
            Logging.d(TAG, "Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(RtcConfig.appContext));
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(false));
        }

        // A null here reaches init, which passes it to createPeerConnection unchanged.
        if (videoCapturer == null) {
            RtcLog.error(TAG, "Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    @Nullable
    public final VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    public void setListener(WebrtcListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the field once into a local, so a release on another thread cannot null it between the
     * check and the call.
     */
    public void changeCaptureFormat(int width, int height, int framerate) {
        PeerConnectionClient pcc = peerConnectionClient;
        if (pcc == null) {
            RtcLog.error(TAG, "changeCaptureFormat when peerConnectionClient is null");
            return;
        }
        pcc.changeCaptureFormat(width, height, framerate);
    }

    /**
     * Static and separate from init: it calls a static method of PeerConnectionClient, so no
     * initialized client is needed to reach it.
     */
    public static void setHeartBeatEnabled(int enable){
        PeerConnectionClient.setDataChannelHeartBeatEnable(enable);
        RtcLog.info(TAG, "setDataChannelHeartBeatEnable enable："+enable);
    }

    /**
     * Blocks the caller for at most timeoutMs until finishGatheringCandidates or onIceConnected
     * counts the latch down. The await result is ignored, so a timeout and a release look the same
     * to the caller. The field is nulled afterwards so that later count-downs find nothing; on
     * interruption the stack trace is printed and the field keeps that latch.
     */
    public final void awaitOfferCandidates(int timeoutMs) {
        try {
            offerLatch = new CountDownLatch(1);
            offerLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
            offerLatch = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wait as awaitOfferCandidates, on answerLatch.
     */
    public final void awaitAnswerCandidates(int timeoutMs) {
        try {
            answerLatch = new CountDownLatch(1);
            answerLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
            answerLatch = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void awaitLatch(int timeoutMs , CountDownLatch latch){
        try {
            latch = new CountDownLatch(1);
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases whichever of the offer and answer waits is pending, and both if both are. Each
     * field is copied to a local so that the null check and countDown use the same latch even if
     * the waiter nulls the field in between.
     */
    public void finishGatheringCandidates() {
        RtcLog.debug(TAG, "finishGatherCandidate ");
        CountDownLatch offer = offerLatch;
        if (offer != null) {
            offer.countDown();
            RtcLog.debug(TAG,"finish offer Candidate");
        }
        CountDownLatch answer = answerLatch;
        if (answer != null) {
            answer.countDown();
            RtcLog.debug(TAG,"finish answer Candidate");
        }
    }

    /**
     * Disables video sending, clears the list returned by getRemoteVideoTracks and marks the call
     * disconnected; when there is no client nothing changes, connected included.
     */
    public void stopSending() {
        if (peerConnectionClient != null) {

            peerConnectionClient.setVideoEnabled(false, 0);

            List<Object> remoteVideoTracks = peerConnectionClient.getRemoteVideoTracks();
            if (remoteVideoTracks.size() > 0) {
                remoteVideoTracks.clear();
            }
            this.connected = false;
        }
    }

    /**
     * Unlike stopSending, this leaves the remote tracks and connected untouched.
     */
    public void setVideoSendEnabled(boolean enable) {
        PeerConnectionClient pcc = peerConnectionClient;
        if (pcc != null) {
            pcc.setVideoEnabled(enable, 1000);
        }
    }

    public void requestKeyFrame() {
        if (peerConnectionClient != null) {
            RtcLog.debug(TAG, "requestKeyFrame");
            peerConnectionClient.requestKeyFrame();
        }
    }

    /**
     * Blocks the calling thread for one second after asking the client to restart; an interruption
     * ends the sleep early and is only printed.
     */
    public void restartForConnectivity() {
        if (peerConnectionClient != null) {
            RtcLog.debug(TAG, "restartForConnectivity");
            peerConnectionClient.restartForConnectivity();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to reset but keeps the client object; release instead closes it and drops it.
     */
    public void resetClient() {
        if (peerConnectionClient != null) {
            peerConnectionClient.reset();
        }
    }

    /**
     * Empties the shared list in place, so a list already returned by createOfferWithIce,
     * createAnswerWithIce or getIceCandidates becomes empty too.
     */
    public void clearIceCandidates() {
        if (iceCandidates != null) {
            iceCandidates.clear();
        }
    }

    /**
     * Tears down in the reverse of init's order: it closes and drops the client, releases the
     * audio manager, drops the capturer, releases the three renderer holders and the EGL context,
     * and finally empties the candidate list. The client, audio manager and EGL context are
     * null-checked, so a repeat call skips them.
     */
    public void release() {
        RtcLog.error(TAG, "deInit.");
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }

        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
        // Only the reference is dropped; the capturer object is not stopped or disposed of here.
        videoCapturer = null;
        localRenderers.release();
        primaryRenderers.release();
        secondaryRenderers.release();
        // The renderers are off the EGL context now; the next init creates a new one.
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        clearIceCandidates();
    }

    /**
     * Falls back to 0 when there is no client.
     */
    public int getBufferedAmountRemain() {
        PeerConnectionClient pcc = peerConnectionClient;
        if (pcc != null) {
            return pcc.getBufferedAmountRemain();
        }
        RtcLog.info(TAG, "getBufferedAmountRemain: peerConnectionClient is null");
        return 0;
    }

    /**
     * Reports CLOSED when there is no client.
     */
    public String getDataChannelState() {
        PeerConnectionClient pcc = peerConnectionClient;
        if (pcc != null) {
            String result = pcc.getDataChannelState();
            RtcLog.info(TAG, "data channel state =" + result);
            return result;
        }
        RtcLog.info(TAG, "data channel state =CLOSED");
        return "CLOSED";
    }

    /**
     * Returns null without a client. Otherwise it starts the connection timer, asks for an offer
     * and waits up to timeoutMs. If the local description is still missing or no candidate has
     * arrived, it waits once more, so the worst case is 2 × timeoutMs, for example 6 seconds for
     * 3000 ms. The result can still hold a null description or an empty list, and its list is the
     * live iceCandidates field, which later callbacks and clearIceCandidates keep changing.
     */
    public Pair<SessionDescription, List<IceCandidate>> createOfferWithIce(int timeoutMs) {
        if (peerConnectionClient == null) {
            RtcLog.error(TAG, "createOfferWithIce when peerConnectionClient is null");
            return null;
        }
        ReportManager.getInstance().connectionTimer.start();
        peerConnectionClient.createOffer();
        awaitOfferCandidates(timeoutMs); // createOffer with ice
        RtcLog.debug(TAG,"wake up ");

        if (getLocalSdp() == null || iceCandidates.isEmpty()){
            RtcLog.error(TAG,"createOfferWithIce getLocalSdp is null.then wait again.");
            awaitOfferCandidates(timeoutMs); // createOffer with ice again
        }
        return new Pair<>(getLocalSdp(), iceCandidates);
    }

    /**
     * Same flow as createOfferWithIce, but the retry loop runs while tryCount is 0, 1 or 2. That
     * allows up to three extra waits after the first, so at most 4 × timeoutMs, for example 8
     * seconds for 2000 ms. The loop ends early once both a description and at least one candidate
     * are present.
     */
    public Pair<SessionDescription, List<IceCandidate>> createAnswerWithIce(int timeoutMs) {
        if (peerConnectionClient == null) {
            RtcLog.error(TAG, "createAnswerWithIce when peerConnectionClient is null");
            return null;
        }
        RtcLog.debug(TAG, "createAnswerWithIce start");
        ReportManager.getInstance().connectionTimer.start();
        peerConnectionClient.createAnswer();
        awaitAnswerCandidates(timeoutMs); // createAnswer with ice

        int tryCount = 0;
        while (tryCount<=2 && (getLocalSdp() == null || iceCandidates.isEmpty())){
            RtcLog.error(TAG,"createAnswerWithIce getLocalSdp is null.then wait again. try count=" + tryCount);
            awaitAnswerCandidates(timeoutMs); // createAnswer with ice again
            tryCount = tryCount + 1;
        }
        RtcLog.debug(TAG, "createAnswerWithIce end");
        return new Pair<>(getLocalSdp(), iceCandidates);
    }

    public List<IceCandidate> getIceCandidates() {
        return iceCandidates;
    }

    /**
     * Null both when there is no client and when the client has no local description yet; the
     * create-with-ice methods treat that null as a reason to wait again.
     */
    public SessionDescription getLocalSdp() {
        PeerConnectionClient pcc = peerConnectionClient;
        if (pcc == null) {
            RtcLog.error(TAG, "getLocalSdp when peerConnectionClient is null");
            return null;
        }
        SessionDescription localDescription = pcc.getLocalDescription();
        if (localDescription == null) {
            RtcLog.error(TAG, "getLocalSdp when sessionDescription is null");
            return null;
        }
        RtcLog.debug(TAG, "getLocalSdp = " + localDescription.toString());
        return localDescription;
    }

    /**
     * 10 × 1024 × 1024 = 10,485,760.
     */
    public static int getMaxBufferedAmount() {
        return (1024 * 10) * 1024;
    }

    public CipherParams getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Returns NORMAL_ERROR without sending when there is no client, and the client's own result
     * code otherwise.
     */
    public SendResultCode sendDataChannelMsg(String data, int dataId) {
        PeerConnectionClient pcc = peerConnectionClient;
        SendResultCode result;
        if (pcc != null) {
            result = pcc.sendDataChannelMsg(data, dataId);
        } else {
            result = SendResultCode.NORMAL_ERROR;
        }
        return result;
    }

    /**
     * Sends through the client's three-argument sendDataChannelMsg with the flags byte first, and
     * falls back to NORMAL_ERROR without a client.
     */
    public SendResultCode sendBinaryDataChannelMsg(byte flags, byte[] data, int dataId) {
        PeerConnectionClient pcc = peerConnectionClient;
        SendResultCode result;
        if (pcc != null) {
            result = pcc.sendDataChannelMsg(flags, data, dataId);
        } else {
            result = SendResultCode.NORMAL_ERROR;
        }
        return result;
    }

    @Override
    public void onConnected() {
        RtcLog.debug(TAG, "onConnected ");
    }

    /**
     * Ends any pending offer or answer wait early, so the create-with-ice methods can return
     * before gathering has finished; it then notifies the listener and marks the call connected.
     */
    @Override
    public void onIceConnected() {
        RtcLog.debug(TAG, "onIceConnected ");
        CountDownLatch offer = offerLatch;
        if (offer != null){
            offer.countDown();
        }
        CountDownLatch answer = answerLatch;
        if (answer != null){
            answer.countDown();
        }
        if (listener != null) {
            listener.onWCIceConnected();
        }
        if (!connected) {
            this.connected = true;
        }
    }

    @Override
    public void onDisconnected() {
        RtcLog.debug(TAG, "onDisconnected");
    }

    /**
     * Forwards a disconnect as onWCIceFailed; connected is not cleared here, only stopSending
     * clears it.
     */
    @Override
    public void onIceDisconnected() {
        RtcLog.debug(TAG, "onIceDisconnected");
        if (listener != null) {
            listener.onWCIceFailed();
        }
    }

    @Override
    public void onPeerConnectionClosed() {
        RtcLog.debug(TAG, "onPeerConnectionClosed");
    }

    @Override
    public void onPeerConnectionStatsReady(String json) {
        if (listener != null) {
            listener.onPeerConnectionStatsReady(json);
        }
    }

    /**
     * Logged, then reported with the code turned into a string and the connection id of the
     * current RtcSession; the listener is not told.
     */
    @Override
    public void onPeerConnectionError(int errorCode, @Nullable String description) {
        RtcLog.debug(TAG, "onPeerConnectionError errorCode = " + errorCode +
                ", description:" + description);
        ReportManager.getInstance().reportError("" + errorCode, description, RtcSession.INSTANCE.getConnectionId());
    }

    @Override
    public void onDataChannelStateChange(String dataChannelState) {
        if (listener != null) {
            listener.onDataChannelStateChange(dataChannelState);
        }
    }

    @Override
    public void onDataChannelBufferedAmountChange(int bufferedAmountLeft) {
        if (listener != null) {
            listener.onDataChannelBufferedAmountChange(bufferedAmountLeft);
        }
    }

    @Override
    public void onDataChannelMessage(String msg) {
        if (listener != null) {
            listener.onReceiveDataChannelMsg(msg);
        }
    }

    @Override
    public void onDataChannelMessage(byte msgType, byte[] data) {
        if (listener != null) {
            listener.onReceiveDataChannelMsg(msgType, data);
        }
    }

    @Override
    public void onLocalDescription(SessionDescription sessionDescription) {
        RtcLog.debug(TAG, "onLocalDescription sdp");
    }

    /**
     * A null candidate is not stored, but the listener is still told; the session timer's elapsed
     * is read only while that timer is running and not stopped.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        RtcLog.debug(TAG, "onIceCandidate candidate:" + candidate);
        if (iceCandidates != null) {
            if (candidate != null)
                iceCandidates.add(candidate);
        }
        if (listener != null) {
            listener.onWCIceChanged();
        }
        if (ReportManager.getInstance().sessionTimer.isRunning() && !ReportManager.getInstance().sessionTimer.isStopped()){
            ReportManager.getInstance().sessionTimer.elapsed();
        }
    }

    /**
     * Removes every stored candidate whose sdp string equals that of one of the removed ones.
     * Removing inside the loop works because the copy-on-write iterator walks a snapshot taken
     * when the loop began.
     */
    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        RtcLog.debug(TAG, "onIceCandidatesRemoved candidates:" + Arrays.toString(candidates));

        for (IceCandidate remainCandidate : iceCandidates) {
            for (IceCandidate candidate : candidates) {
                if (remainCandidate.sdp.equals(candidate.sdp)) {
                    iceCandidates.remove(remainCandidate);
                }
            }
        }
    }

    /**
     * Left empty; stats reach the listener through onPeerConnectionStatsReady instead.
     */
    @Override
    public void onStatsReady(StatsReport[] reports) {

    }

    @Override
    public void onRenegotiationNeeded() {
        RtcLog.debug(TAG, "onRenegotiationNeeded");
        if (listener != null) {
            listener.onWCRenegotiationNeeded();
        }
    }

    /**
     * This notification carries an int state, while onNetworkStateChange below carries an enum
     * state, and each goes to its own listener method.
     */
    @Override
    public void onNetworkStateChangeD(int newNetworkState) {
        RtcLog.debug(TAG, "onVivoNetworkStateChanged newNetworkState:" + newNetworkState);
        if (listener != null) {
            listener.onNetworkStateChangeD(newNetworkState);
        }
    }

    @Override
    public void onNetworkStateChange(PeerConnection.VivoState newState) {
        RtcLog.debug(TAG, "onVivoStateChange newState:" + newState);
        if (listener != null) {
            listener.onWCNetworkStateChange(newState);
        }
    }

    /**
     * Logs when the client is missing but still returns null in that case.
     */
    public PeerConnectionClient getPeerConnectionClient() {
        if (peerConnectionClient == null) {
            RtcLog.error(TAG, "getPeerConnectionClient got null");
        }
        return peerConnectionClient;
    }

    /**
     * Depends only on the client field: true from the moment init assigns it, before the peer
     * connection itself is created, until release.
     */
    public boolean isInitialized() {
        return peerConnectionClient != null;
    }

    /**
     * Only forwards to the listener; nothing in this class is torn down when projection stops.
     */
    public void onMediaProjectionStop() {
        RtcLog.debug(TAG, "onMeidaProjectionStop");
        if (listener != null) {
            listener.onWCMeidaProjectionStop();
        }
    }

    /**
     * Binds the screen capture service with BIND_AUTO_CREATE. The binding completes later:
     * screenCapturerService and videoCapturer are set only when onServiceConnected runs, and
     * createVideoCapturer needs them for the screen source. The cast to LocalBinder requires the
     * service to run in this process.
     */
    public void bindScreenCapturerService() {
        Intent serviceIntent = new Intent(RtcConfig.appContext, ScreenCapturerService.class);
        RtcLog.debug(TAG, "screenCapturerService start bind");
        // kept so that the same connection can be passed to unbindService
        screenServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ScreenCapturerService.LocalBinder binder = (ScreenCapturerService.LocalBinder) service;
                screenCapturerService = binder.getService();
                RtcLog.debug(TAG, "screenCapturerService onServiceConnected");
                videoCapturer = screenCapturerService.createCapturer();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the service reference is cleared; a capturer already stored in
                // videoCapturer remains.
                screenCapturerService = null;
                RtcLog.debug(TAG, "screenCapturerService onServiceDisconnected");
            }
        };
        screenServiceBound = RtcConfig.appContext.bindService(serviceIntent, screenServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only while a successful bind is recorded, using the connection stored by
     * bindScreenCapturerService, and clears the flag so a second call does nothing.
     */
    public void unbindScreenCapturerService() {
        if (screenServiceBound) {
            RtcConfig.appContext.unbindService(screenServiceConnection);
            screenServiceBound = false;
        }
    }
}
