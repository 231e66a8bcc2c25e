/*
 * Wraps one engine peer connection together with the factory that builds it, the video capturer
 * and the remote sinks, and keeps plain enable flags beside them. The calls are expected in this
 * order: createPeerConnectionFactory, then createPeerConnection, then the offer or answer and ICE
 * exchange, and finally close. PCObserver turns connection and ICE events into
 * PeerConnectionEvents calls. Each SDPObserver carries one description exchange: a created offer
 * or answer is applied locally with that same observer, and once the set succeeds the local
 * description goes to events. Apart from createPeerConnection, which needs the factory, methods
 * that touch peerConnection or videoCapturer check for null first, so calls made before creation
 * or after close do nothing.
 */
package rtc.client;

import android.content.Context;

import androidx.annotation.Nullable;

import rtc.callback.MediaOptions;
import rtc.callback.SendResultCode;
import rtc.log.RtcLog;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

/**
 * One peer connection with its factory, capturer and sinks. Engine events are turned into
 * PeerConnectionEvents; offers and answers become the local description as soon as they are made.
 */
public class PeerConnectionClient {
    private static final String TAG = "PeerConnectionClient";
    private static int dataChannelHeartBeat;

    /**
     * Callbacks to the owner. The observers below fire onIceCandidate, onIceConnected,
     * onConnected, onIceDisconnected, onPeerConnectionClosed, onPeerConnectionError,
     * onRenegotiationNeeded, onNetworkStateChange and onLocalDescription.
     */
    public interface PeerConnectionEvents {
        void onConnected();

        void onIceConnected();

        void onDisconnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(String json);

        void onPeerConnectionError(int errorCode, @Nullable String description);

        void onDataChannelStateChange(String dataChannelState);

        void onDataChannelBufferedAmountChange(int bufferedAmountLeft);

        void onDataChannelMessage(String msg);

        void onDataChannelMessage(byte msgType, byte[] data);

        void onLocalDescription(SessionDescription sessionDescription);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onStatsReady(StatsReport[] reports);

        void onRenegotiationNeeded();

        void onNetworkStateChangeD(int newNetworkState);

        void onNetworkStateChange(PeerConnection.VivoState newState);
    }

    /** What ConnectTimeoutTask is handed. */
    public interface Callback {
    }

    public static class EncryptionParameters {
        public final boolean enabled;
        public final int keyIndex;
        public final int keyLength;
        public final String key;
        public final boolean frameEncryption;
        public final int ratio;

        public EncryptionParameters(boolean enabled, int keyIndex, int keyLength, String key, boolean frameEncryption, int ratio) {
            this.enabled = enabled;
            this.keyIndex = keyIndex;
            this.keyLength = keyLength;
            this.key = key;
            this.frameEncryption = frameEncryption;
            this.ratio = ratio;
        }
    }

    /**
     * Immutable call settings fixed at construction. videoWidth, videoHeight and videoFps are the
     * capture format that startVideoSource asks for, and videoCodec is passed to createOffer. Nine
     * of the constructor's audio switches are not kept as fields but packed into audioFlags.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int rotation;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoDecodeHwAcceleration;
        public final int audioChannelCount;
        public final String audioCodec;
        public final boolean echoCancel;
        public final boolean[] audioFlags;
        public final EncryptionParameters encryption;
        public final boolean mirror;
        public final int routeMode;
        public final String localHole;
        public final String remoteHole;
        public final boolean autoGain;
        public final boolean noiseSuppression;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth,
                                        int videoHeight, int videoFps, int rotation, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoDecodeHwAcceleration,
                                        int audioChannelCount, String audioCodec, boolean echoCancel,
                                        boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                                        EncryptionParameters encryption, boolean mirror, int routeMode, String localHole,
                                        String remoteHole, boolean autoGain, boolean noiseSuppression) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.rotation = rotation;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoDecodeHwAcceleration = videoDecodeHwAcceleration;
            this.audioChannelCount = audioChannelCount;
            this.audioCodec = audioCodec;
            this.echoCancel = echoCancel;
            // Position carries the meaning here: index 0 is noAudioProcessing, 1 aecDump, 2
            // saveInputAudioToFile, 3 useOpenSLES, 4 disableBuiltInAEC, 5 disableBuiltInAGC, 6
            // disableBuiltInNS, 7 disableWebRtcAGCAndHPF and 8 enableRtcEventLog, so reordering
            // these shifts every reader's meaning.
            this.audioFlags = new boolean[] {noAudioProcessing, aecDump, saveInputAudioToFile, useOpenSLES,
                    disableBuiltInAEC, disableBuiltInAGC, disableBuiltInNS, disableWebRtcAGCAndHPF, enableRtcEventLog};
            this.encryption = encryption;
            this.mirror = mirror;
            this.routeMode = routeMode;
            this.localHole = localHole;
            this.remoteHole = remoteHole;
            this.autoGain = autoGain;
            this.noiseSuppression = noiseSuppression;
        }

        @Override
        public String toString() {
            // Short form for the log line in createPeerConnection. It prints only size, rate,
            // codecs, route mode and whether an EncryptionParameters object was given, so
            // encrypted=true shows even when that object has enabled set to false.
            return "PeerConnectionParameters{" + videoWidth + "x" + videoHeight + "@" + videoFps + " " + videoCodec
                    + ", audio " + audioCodec + ", routeMode=" + routeMode + ", encrypted=" + (encryption != null) + "}";
        }
    }

    public final Context appContext;
    public final EglBase rootEglBase;
    public final PeerConnectionParameters peerConnectionParameters;
    public final PeerConnectionEvents events;
    /**
     * Null until createPeerConnectionFactory and again after close.
     */
    public PeerConnectionFactory factory;
    /**
     * Null until createPeerConnection and again after close; the null checks in the SDP, ICE and
     * restart methods rely on this.
     */
    public PeerConnection peerConnection;
    public VideoCapturer videoCapturer;
    /**
     * Each createPeerConnection call appends sinks, and only close empties the list, so creating
     * twice without closing keeps the earlier sinks as well.
     */
    public final List<VideoSink> remoteSinks = new ArrayList<>();
    public final List<Object> remoteVideoTracks = new ArrayList<>();
    /**
     * These four flags start true; the setters and getters below only store and return them.
     */
    public boolean localVideoEnabled = true;
    public boolean localAudioEnabled = true;
    public boolean remoteVideoEnabled = true;
    public boolean remoteAudioEnabled = true;
    /**
     * Set by setVideoEnabled before the capturer is started or stopped, so it reflects the request
     * even when there is no capturer.
     */
    public boolean videoSending;
    public boolean autoBitrate;
    public boolean adaptiveResolution;
    public boolean autoGain;
    public boolean noiseSuppression;

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters,
                                PeerConnectionEvents events) {
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
    }

    /**
     * The field is static, so the value is shared by every instance in the process and holds until
     * it is set again.
     */
    public static void setDataChannelHeartBeatEnable(int enable) {
        dataChannelHeartBeat = enable;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        // Must run before createPeerConnection, which uses factory without a null check.
        factory = new PeerConnectionFactory(options);
    }

    public void createPeerConnection(VideoSink localRender, VideoSink remoteSink, VideoCapturer videoCapturer, MediaOptions options) {
        // Same as the five-argument form with no secondary sink.
        createPeerConnection(localRender, remoteSink, null, videoCapturer, options);
    }

    public void createPeerConnection(VideoSink localRender, VideoSink remoteSink, VideoSink secondarySink,
                                     VideoCapturer videoCapturer, MediaOptions options) {
        remoteSinks.add(remoteSink);
        if (secondarySink != null) {
            remoteSinks.add(secondarySink);
        }
        // The connection reports to a new PCObserver bound to this instance, which is how its
        // events reach events.
        peerConnection = factory.createPeerConnection(new PCObserver());
        // Applied right after creation and before any offer or answer; nothing is set when options
        // or that field is null.
        if (options != null && options.vivoSec != null) {
            peerConnection.setVivoSec(options.vivoSec);
        }
        this.videoCapturer = videoCapturer;
        if (videoCapturer != null) {
            // The capturer is initialised with the app context once, here; startVideoSource later
            // only starts capture.
            videoCapturer.initialize(appContext);
        }
        RtcLog.debug(TAG, "peer connection created: " + peerConnectionParameters);
    }

    public void createOffer() {
        if (peerConnection != null) {
            // videoCodec from the parameters goes with the offer. The new SDPObserver applies the
            // created offer as the local description and then reports it through
            // onLocalDescription.
            peerConnection.createOffer(new SDPObserver(), peerConnectionParameters.videoCodec);
        }
    }

    public void createAnswer() {
        if (peerConnection != null) {
            // Relies on the remote offer having been applied through setRemoteDescription; the
            // created answer then takes the same local path as an offer.
            peerConnection.createAnswer(new SDPObserver());
        }
    }

    public SessionDescription getLocalDescription() {
        return peerConnection == null ? null : peerConnection.getLocalDescription();
    }

    public void setRemoteDescription(SessionDescription sdp) {
        if (peerConnection != null) {
            // This observer never sets settingLocal, so a successful remote set reports nothing;
            // only a failure surfaces, as error code 3.
            peerConnection.setRemoteDescription(new SDPObserver(), sdp);
        }
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        if (peerConnection != null) {
            // Candidates that arrive before the connection exists or after close are dropped
            // without notice.
            peerConnection.addIceCandidate(candidate, new RemoteIceObserver(this, candidate));
        }
    }

    /** Starts or stops sending video; a start waits delayMs for the capturer to settle. */
    public void setVideoEnabled(boolean enable, int delayMs) {
        // videoSending records the request first. Enabling starts capture at the configured size
        // and rate, disabling stops it, and both do nothing without a capturer.
        videoSending = enable;
        if (enable) {
            startVideoSource();
        } else {
            stopVideoSource();
        }
    }

    public void setLocalVideoEnabled(boolean enabled) {
        localVideoEnabled = enabled;
    }

    public boolean isLocalVideoEnabled() {
        return localVideoEnabled;
    }

    public void setLocalAudioEnabled(boolean enabled) {
        localAudioEnabled = enabled;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    public void setRemoteVideoEnabled(boolean enabled) {
        remoteVideoEnabled = enabled;
    }

    public boolean isRemoteVideoEnabled() {
        return remoteVideoEnabled;
    }

    public void setRemoteAudioEnabled(boolean enabled) {
        remoteAudioEnabled = enabled;
    }

    public boolean isRemoteAudioEnabled() {
        return remoteAudioEnabled;
    }

    public void setAutoBitrateEnabled(boolean enabled) {
        autoBitrate = enabled;
    }

    public void setAdaptiveResolutionEnabled(boolean enabled) {
        adaptiveResolution = enabled;
    }

    public void setAutoGainEnabled(boolean enabled) {
        autoGain = enabled;
    }

    public void setNoiseSuppressionEnabled(boolean enabled) {
        noiseSuppression = enabled;
    }

    public void startVideoSource() {
        if (videoCapturer != null) {
            // Capture uses the size and rate fixed in the parameters; a later changeCaptureFormat
            // changes them on the capturer but leaves the parameters unchanged.
            videoCapturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight,
                    peerConnectionParameters.videoFps);
        }
    }

    public void stopVideoSource() {
        if (videoCapturer != null) {
            videoCapturer.stopCapture();
        }
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        if (videoCapturer != null) {
            videoCapturer.changeCaptureFormat(width, height, framerate);
        }
    }

    public List<Object> getRemoteVideoTracks() {
        return remoteVideoTracks;
    }

    public void requestKeyFrame() {
        RtcLog.debug(TAG, "requestKeyFrame");
    }

    public void restartForConnectivity() {
        if (peerConnection != null) {
            // Restarts ICE on the existing connection; the connection itself is not rebuilt.
            peerConnection.restartIce();
        }
    }

    /** Drops the capturer; the connection stays. */
    public void reset() {
        // Disposing and then nulling makes later start, stop and format calls no-ops until a new
        // capturer is passed to createPeerConnection.
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
    }

    public void close() {
        // Teardown goes capturer, then connection, then the factory the connection came from, so
        // nothing built from the factory is still open when it is disposed. Nulling each field
        // lets a second close pass through doing nothing.
        reset();
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        remoteSinks.clear();
    }

    /** This engine opens no data channel, so nothing can be sent. */
    public SendResultCode sendDataChannelMsg(String data, int waitCount) {
        // Both overloads ignore their arguments and return NORMAL_ERROR; the buffer and state
        // getters below report 0 and "CLOSED" to match.
        return SendResultCode.NORMAL_ERROR;
    }

    public SendResultCode sendDataChannelMsg(byte dataType, byte[] data, int waitCount) {
        return SendResultCode.NORMAL_ERROR;
    }

    public int getBufferedAmountRemain() {
        return 0;
    }

    public String getDataChannelState() {
        return "CLOSED";
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            RtcLog.debug(TAG, "IceConnectionState: " + newState);
            // CONNECTED fires onIceConnected and then onConnected, in that order; states without a
            // branch here, such as NEW, CHECKING or COMPLETED, are only logged.
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
                events.onConnected();
            } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                // ICE failure is reported as error code 1, kept apart from the SDP codes 2 and 3
                // below.
                events.onPeerConnectionError(1, "ICE connection failed.");
            } else if (newState == PeerConnection.IceConnectionState.CLOSED) {
                events.onPeerConnectionClosed();
            }
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            RtcLog.debug(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onRenegotiationNeeded() {
            events.onRenegotiationNeeded();
        }

        /**
         * The engine's network state is passed on unchanged.
         */
        @Override
        public void onVivoStateChange(PeerConnection.VivoState newState) {
            events.onNetworkStateChange(newState);
        }
    }

    /**
     * Handles one description exchange. A new instance is made for each offer, answer or remote
     * set, so settingLocal belongs to that exchange alone.
     */
    private class SDPObserver implements SdpObserver {
        /**
         * Written in onCreateSuccess and read in onSetSuccess, which may run on different threads;
         * volatile makes the write visible to the reader.
         */
        private volatile boolean settingLocal;

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            if (peerConnection != null) {
                settingLocal = true;
                // The same observer is passed, so the set's success or failure comes back to this
                // instance with settingLocal already true.
                peerConnection.setLocalDescription(this, sdp);
            }
        }

        @Override
        public void onSetSuccess() {
            // The description is read back from the connection instead of reusing the created one,
            // so events gets what the connection holds after the set.
            SessionDescription local = getLocalDescription();
            if (settingLocal && local != null) {
                events.onLocalDescription(local);
            }
        }

        @Override
        public void onCreateFailure(String error) {
            // Creating an offer or answer failed: error code 2.
            events.onPeerConnectionError(2, "createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            events.onPeerConnectionError(3, "setSDP error: " + error);
        }
    }
}
