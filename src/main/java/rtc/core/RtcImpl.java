/*
 * Acts as a process-wide bridge between a SIP signaling client and a WebRTC client: it registers a
 * SIP account, sends or answers INVITEs whose bodies carry the local SDP and ICE candidates, and
 * applies the peer's SDP and candidates to the peer connection. Signaling, WebRTC and custom media
 * callbacks all arrive on this one instance, update the shared call state in mSipConnectionState
 * and are passed on to the app's SipCallback or WebrtcCallback. ICE changes are throttled and
 * handed to a background HandlerThread, which later sends a re-INVITE, ends candidate gathering or
 * uploads stats over HTTP. Calls are expected in order: init first, then sipRegister, then
 * setWebrtc before invite or accept, because each step sets the fields the next one reads.
 */
package rtc.core;

import android.app.Application;
import android.gov.nist.core.filtering.LogFilteringSipFromTo;
import gov.nist.javax.sip.message.SIPResponse;
import javax.sip.message.Request;
import javax.sip.message.Response;
import android.os.FtBuild;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import rtc.callback.CipherParams;
import rtc.callback.RtcSession;
import rtc.callback.CallState;
import rtc.callback.CallRoute;
import rtc.callback.MediaOptions;
import rtc.callback.SipCallback;
import rtc.callback.WebrtcCallback;
import rtc.callback.SendResultCode;
import rtc.report.ReportManager;
import rtc.report.MainThreadDispatcher;
import rtc.sip.RtcException;
import rtc.sip.SipErrorInfo;
import rtc.sdk.core.sip.status.CallInfo;
import rtc.sdk.core.sip.client.SignalingClient;
import rtc.sdk.core.sip.util.MessageUtils;
import rtc.sdk.core.util.ThreadUtils;
import rtc.log.RtcLog;
import rtc.client.AppUtils;
import rtc.client.PeerConnectionClient;
import rtc.client.WebrtcClient;

import com.vivo.librtcsdk.api.RtcSurfaceView;
import com.vivo.librtcsdk.api.SipAccountConfig;
import com.vivo.librtcsdk.bean.AVUploadData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request.Builder;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.vivo.CustomWebRtcCallBack;
import org.webrtc.vivo.CustomWebRtcCallBackManager;

/**
 * A single-element enum, so there is exactly one instance. The four listener interfaces all
 * resolve to the same fields, which is how signaling events and media events see each other's
 * state.
 */
public enum RtcImpl implements SignalingClient.SignalingListener, SignalingClient.CallEventListener, WebrtcClient.WebrtcListener, CustomWebRtcCallBack {

    INSTANCE;
    public final static String TAG = "RTCImpl";

    /**
     * Timestamp in epoch milliseconds of the last call to highFrequence that was not throttled. It
     * is static, so every caller shares one window.
     */
    public static long lastHighFrequenceTime = 0;

    /**
     * Returns true and leaves the timestamp alone when less than interval ms have passed since the
     * last accepted call. Example with interval 2000: last=1000, now=2500 gives diff 1500 and
     * returns true; at now=3100 diff is 2100, so it returns false and stores 3100.
     */
    public static boolean highFrequence(int interval) {
        long start = System.currentTimeMillis();
        // A diff of 0 (same millisecond) or a negative diff (clock moved back) fails the diff > 0
        // test, so such a call is accepted and resets the window.
        long diff = start - lastHighFrequenceTime;
        //todo: 考虑是否需要log上报？
        if (diff > 0 && diff < interval) {
            RtcLog.warn(TAG, "highFrequence 高频执行，" + diff);
            return true;
        }
        // Only an accepted call moves the timestamp, so during a burst the window is measured from
        // the first accepted call, not from the latest one.
        lastHighFrequenceTime = start;
        return false;
    }

    /**
     * Static pass-through to WebrtcClient; the flag is an int and is forwarded unchanged.
     */
    public static void setDataChannelHeartBeatEnable(int enable) {
        WebrtcClient.setHeartBeatEnabled(enable);
        RtcLog.info(TAG,"setDataChannelHeartBeatEnable enable:" + enable);
    }

    /**
     * Gives callers the WebRTC client's buffered-amount limit, so they can size data-channel sends
     * before calling sendDataChannelMsg.
     */
    public static int getMaxDatachannelSendData() {
        return WebrtcClient.getMaxBufferedAmount();
    }

    /**
     * Background looper created in init; every message posted to iceHandler runs here, off the
     * thread that raised the event.
     */
    public HandlerThread iceHandlerThread ;
    public Handler iceHandler ;
    /**
     * Message codes for iceHandler: ICE_CANDIATE_UPDATE leads to reInvite, UPLOAD_AV_LOG carries
     * stats JSON in msg.obj, and ICE_CANDIATE_FINISH ends candidate gathering.
     */
    public final int ICE_CANDIATE_UPDATE = 100;
    public final int UPLOAD_AV_LOG = 101;
    public final int ICE_CANDIATE_FINISH = 102;
    /**
     * App-side media listener; every WebRTC event method checks it for null before forwarding.
     */
    public WebrtcCallback iWebrtcCallBack;
    /**
     * Taken from webrtcClient in setWebrtc. accept, the remote-SDP handlers and the enable/disable
     * helpers all work through it.
     */
    public PeerConnectionClient peerConnectionClient;
    /**
     * Shared call state. It starts at PENDING, goes to CONNECTING on ringing or an incoming call,
     * to SIGNALING_CONNECTED once SIP is established, to SIPANDMEDIA_CONNECTED when ICE connects,
     * and to DISCONNECTED on hangup or error. reInvite and the re-INVITE detection read it.
     */
    public CallState mSipConnectionState = CallState.PENDING;//Sip连接状态

    //true代表register消息成功收到过200 ok，为true时才能启动invite流程
    public Boolean isRegisterSuccess = false;
    /**
     * App listener for SIP events. Most forwarding methods check it for null before use.
     */
    public SipCallback mSipCallBack;
    /**
     * Identifies the current dialog for every signaling call. invite sets it to a millisecond
     * timestamp, and onCallArrivedEvent sets it to the incoming job id.
     */
    public String mJobId;//每次会话的id
    //构建SDP必备参数
    public HashMap<String, Object> localConfigMap = new HashMap<>();
    /**
     * Filled only by invite, so a non-empty map marks this side as the caller when reInvite picks
     * which parameters to resend.
     */
    public HashMap<String, Object> remoteConfigMap = new HashMap<>();
    /**
     * Set in init and cleared to null in deInit; most media methods call it without checking for
     * null.
     */
    public WebrtcClient webrtcClient;
    /**
     * Created in sipRegister and closed and nulled by sipUnregister and deInit. accept, sendSdpAck
     * and cancelCall return early when it is null.
     */
    public SignalingClient mSignalingClient;
    /**
     * True means the next ICE change starts the 500 ms ICE_CANDIATE_FINISH timer. onWCIceChanged
     * clears it, and finishGatherCandidate sets it again.
     */
    public static boolean canAcceptCandidates = true;
    //保存remote的sdp
    public Pair<SessionDescription, List<IceCandidate>> remotePair;
    //是否处于re-invite流程中，true代表是。默认为false
    public boolean isReinvite = false;

    /**
     * Set by cancelCall. invite and an incoming ACK clear it. While it is true, reInvite refuses
     * to send.
     */
    public boolean isSendCancelCall;

    /**
     * Stats upload endpoint set through setUploadAVLogUrl; while it is empty, uploadAVLog returns
     * without sending.
     */
    public String mUploadAVLogUrl;//驻馆地址
    /**
     * One HTTP client reused for every stats upload, so connection pooling is shared across
     * uploads.
     */
    public OkHttpClient okHttpClient = new OkHttpClient();


    /**
     * Passes new AES key material for the current mJobId to the signaling client; before
     * sipRegister it does nothing.
     */
    public void sipUpdateAES(String key, String aesIv, String aesVersion) {
        if (mSignalingClient != null) {
            mSignalingClient.updateAes(mJobId, key, aesIv, aesVersion);
        }
    }

    /**
     * With a live client, the state moves to SIPDISCONNECTING and the client is closed and
     * dropped. Without one, the state goes straight to DISCONNECTED and onCloseReply is called
     * directly with SUCCESS, so the app callback still fires.
     */
    public void sipUnregister() {
        RtcLog.warn(TAG, "do real sipUnregister");
        if (mSignalingClient != null) {
            setSipConnectionState(CallState.SIPDISCONNECTING);
            mSignalingClient.close();
            mSignalingClient = null;
        } else {
            setSipConnectionState(CallState.DISCONNECTED);
            onCloseReply("", CallErrorCode.CallErrorType.SUCCESS, CallErrorCode.getDescription(CallErrorCode.CallErrorType.SUCCESS));
        }
    }

    /**
     * 初始化webrtc客户端与ice处理线程
     */
    public void init(Application application) {
        // The application context goes into RtcConfig first, because sipRegister later passes
        // RtcConfig.appContext to the signaling client.
        RtcConfig.appContext = application.getApplicationContext();
        ReportManager.getInstance().init(application);
        // Registers this instance as both the WebRTC listener and the custom WebRTC callback, so
        // media events flow into the methods further down.
        webrtcClient = WebrtcClient.getInstance();
        webrtcClient.setListener(this);
        CustomWebRtcCallBackManager.getInstance().setCustomWebRtcCallBack(this);
        // The looper is started before the Handler is built on it; getLooper on an unstarted
        // thread would not return a usable looper.
        iceHandlerThread = new HandlerThread("iceHandlerThread");
        iceHandlerThread.start();
        iceHandler = new Handler(iceHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // After an ICE change, closes the reporting session and notifies listener code
                    // 2, marks the WebRTC client disconnected, then renegotiates through reInvite
                    // with fresh candidates.
                    case ICE_CANDIATE_UPDATE:
                        ReportManager.getInstance().reportSessionEnd(RtcSession.INSTANCE.getConnectionId());
                        MainThreadDispatcher.getInstance().notifyListener(2);
                        webrtcClient.onDisconnected();
                        reInvite();
                        break;
                    // The blocking HTTP upload runs here, on the background thread, because
                    // onPeerConnectionStatsReady only enqueues it.
                    case UPLOAD_AV_LOG:
                        uploadAVLog((String) msg.obj);
                        break;
                    // Fires 500 ms after the first candidate change. It closes the reporting
                    // session, then finishGatherCandidate lets the WebRTC client stop gathering.
                    case ICE_CANDIATE_FINISH:
                        ReportManager.getInstance().reportSessionEnd(RtcSession.INSTANCE.getConnectionId());
                        MainThreadDispatcher.getInstance().notifyListener(2);
                        finishGatherCandidate();
                        break;
                }
            }
        };
    }

    /**
     * SIP协议注册
     *
     * @param sipAccountConfig
     *                sip注册对象
     */
    public void sipRegister(SipAccountConfig sipAccountConfig) {

        // A null config logs and returns, so no signaling client is created and localConfigMap
        // keeps its previous contents.
        if (sipAccountConfig == null) {
            RtcLog.error(TAG, "sipRegister sipAccountConfig == null!");
            return;
        }

        // The log filter gets only the local user as sender; any previous receiver is cleared
        // until setWebrtc supplies a route.
        LogFilteringSipFromTo.setSipFrom(sipAccountConfig.getUserName());
        LogFilteringSipFromTo.setSipTo(null);
        try {
            mSignalingClient = new SignalingClient();
        } catch (RtcException e) {
            e.printStackTrace();
            RtcLog.wtf(TAG, "mSignalingClient create error");
        }
        // Keys consumed by SignalingClient: credentials, proxy domains, transport, and a register
        // expiry of 120 seconds.
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("jain-sip-logging-enabled", false);
        params.put("pref_sip_user", sipAccountConfig.getUserName());
        params.put("pref_sip_password", sipAccountConfig.getPasswd());
        params.put("signaling-secure", false);
        params.put("pref_proxy_domain", sipAccountConfig.getDomain());
        params.put("pref_domain_proxy", sipAccountConfig.getDomainProxy());
        params.put("pref_transport_type", sipAccountConfig.getTransport());
        //默认register消息超时时间120s
        params.put("signaling-register-expiry",120);

        // AES-GCM parameters are added only when a cipher key is set; the IV and AAD are copied
        // even if they are null.
        if (sipAccountConfig.getCipherKey() != null) {
            params.put("aes-gcm-key", sipAccountConfig.getCipherKey());
            params.put("aes-gcm-iv", sipAccountConfig.getIv());
            params.put("aes-gcm-aad", sipAccountConfig.getAad());
        }
        //rtpproxy通过appid进行传递
        RtcConfig.appId = sipAccountConfig.getRtpProxy();
        //stun通过appkey进行传递
        RtcConfig.appKey = sipAccountConfig.getStunAddr();

        if (sipAccountConfig.getAesVersion() != null) {
            // Exposes the AES version as a JVM-wide system property, which stays set for later
            // registrations.
            System.setProperty("vivo.sip.aesVersion", sipAccountConfig.getAesVersion());
        }
        // The registration parameters, password included, become the callee-side parameter set
        // that reInvite resends with a new SDP.
        localConfigMap = params;
        // This instance is the listener, so replies come back through onOpenReply,
        // onRegisteringEvent and onErrorEvent.
        mSignalingClient.register(this, RtcConfig.appContext, params);
    }

    /**
     * Uses the current time in milliseconds as a decimal string; for example 1234567890123 ms
     * becomes "1234567890123". Two invites in the same millisecond get the same id.
     */
    public final String generateJobId() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * SIP协议呼叫邀请（系统内部发送）
     */
    public void invite(SipAccountConfig sipAccountConfig) {

        // isRegisterSuccess only becomes true after onOpenReply reports SUCCESS, so invite does
        // nothing until registration succeeds.
        if (isRegisterSuccess) {
            try {
                RtcLog.info(TAG, "the invite method is excuting code.");
                HashMap<String, Object> params;
                params = new HashMap<>(10);
                // The SIP user comes from the stored registration map, not from the argument; a
                // missing user is only logged.
                String sUserName = (String) localConfigMap.getOrDefault("pref_sip_user", null);
                if(!TextUtils.isEmpty(sUserName)) {
                    params.put("pref_sip_user", sUserName);
                }else{
                    RtcLog.error(TAG, "username is null.");
                }

                params.put("signaling-secure", false);
                params.put("pref_proxy_domain", sipAccountConfig.getDomain());
                params.put("pref_domain_proxy", sipAccountConfig.getDomainProxy());
                params.put("pref_transport_type", sipAccountConfig.getTransport());
                params.put("username", "sip:" + sipAccountConfig.getUserName() + "@" + sipAccountConfig.getDomain());
                // This is the same map object as params, so the signaling-sdp entry added below
                // also lands in remoteConfigMap, and reInvite later overwrites it.
                remoteConfigMap = params;

                // Asks the WebRTC client for a local offer and its candidates; 2000 is passed as
                // the wait argument.
                Pair<SessionDescription, List<IceCandidate>> pair = webrtcClient.createOfferWithIce(2000);
                SessionDescription sdp = null;
                if (pair != null && pair.first != null) {
                    sdp = pair.first;
                    // Merges the offer, its candidates and the connection info into the single SDP
                    // string that becomes the INVITE body.
                    String sSDP = RtcUtils.generateSipSdp(sdp, pair.second, webrtcClient.getConnectionInfo());
                    if(!TextUtils.isEmpty(sSDP)) {
                        params.put("signaling-sdp", sSDP);
                    }else{
                        RtcLog.error(TAG, "sSDP is null.");
                    }
                    // A new job id is made only after an offer exists, so a failed offer leaves
                    // mJobId at the previous call's value.
                    mJobId = generateJobId();
                    RtcLog.debug(TAG, "start invite request");
                    // Clears any earlier cancel, so reInvite works again for this new call.
                    isSendCancelCall = false;
                    mSignalingClient.invite(mJobId, params);
                } else {
                    RtcLog.wtf(TAG, "sdp got null!");
                }
            } catch (Exception e) {
                // Any failure is only printed; no callback tells the app that the invite was not
                // sent.
                e.printStackTrace();
            }
        } else {
            RtcLog.error(TAG, "Please register first !!!");
        }
    }

    /**
     * 接受回复,即sip200ok
     */
    public void accept() {

        // remotePair is stored by onCallArrivedEvent; accept has to follow an incoming call for it
        // to be set.
        if (remotePair == null) {
            RtcLog.wtf(TAG, "remotePair is null");
        }

        if (mSignalingClient == null) {
            RtcLog.warn(TAG, "ignore illegal state to accept,check your code:" + mSipConnectionState);
            return;
        }
            // The remote offer has to be applied before any candidates are added and before an
            // answer is created from it.
            peerConnectionClient.setRemoteDescription(remotePair.first);

            if(remotePair.second.size() != 0) {
                for (IceCandidate iceCandidate : remotePair.second) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }else{
                RtcLog.warn(TAG, "remote ice candidate is null!");
            }

            // Builds the local answer plus candidates after the remote offer is in place, then
            // merges them into one SIP SDP body.
            Pair<SessionDescription, List<IceCandidate>> pair = webrtcClient.createAnswerWithIce(2000);
            SessionDescription sdp = null;
            String sSDP = null;

            if (pair != null && pair.first != null) {
                sdp = pair.first;
                sSDP = RtcUtils.generateSipSdp(sdp, pair.second, webrtcClient.getConnectionInfo());
            } else {
                RtcLog.error(TAG, "createAnswer fail");
            }
            HashMap<String, Object> params;
            params = new HashMap<>();
            // If no answer SDP could be built, the 200 OK is still sent, only without the
            // signaling-sdp entry.
            if(!TextUtils.isEmpty(sSDP)) {
                params.put("signaling-sdp", sSDP);
            }else{
                RtcLog.error(TAG, "local sdp got null!");
            }

            if(mSignalingClient != null ) {
                // Uses the mJobId stored by onCallArrivedEvent, so the answer goes to the dialog
                // that rang.
                mSignalingClient.accept(mJobId, params);
            }else{
                RtcLog.warn(TAG, "accept call when mSignalingClient is null");
            }
    }

    /**
     * Reports whether setWebrtc has stored a peer connection client; every media toggle below
     * checks this first.
     */
    public final boolean hasPeerConnectionClient(){
        if(peerConnectionClient == null){
            peerConnectionClient = peerConnectionClient;
        }
        return peerConnectionClient != null;
    }

    /**
     * Sends an answer SDP inside a 200 OK for the current mJobId. onCallArrivedEvent uses it for
     * re-INVITEs and passes is_reinvite=true.
     */
    public final void sendSdpAck(String sdp, boolean isReinvite) {
        if (mSignalingClient == null) {
            RtcLog.warn(TAG, "ignore illegal state to accept acksdp,check your code:" + mSipConnectionState);
            return;
        }

        HashMap<String, Object> params;
        params = new HashMap<>();
        params.put("is_reinvite", isReinvite);
        if (sdp != null) {
            params.put("signaling-sdp", sdp);
        } else {
            RtcLog.error(TAG, "local sdp got null!");
        }
        // A null SDP is logged but the accept still goes out, without a body entry.
        mSignalingClient.accept(mJobId, params);
    }



    public void setSipCallBack(SipCallback callback) {
        mSipCallBack = callback;
    }

    /**
     * 设置当前通话状态
     *
     * @param state CallState
     */
    public void setSipConnectionState(CallState state) {
        // Only stores and logs the state; no listener is told about the change here.
        RtcLog.debug(TAG, "setSipConnectionState=" + state);
        mSipConnectionState = state;

    }

    /**
     * Forwards the new capture width, height and frame rate to the WebRTC client.
     */
    public void changeCaptureFormat(int width, int height, int frameRate) {
        webrtcClient.changeCaptureFormat(width, height, frameRate);
    }

    /**
     * Return current call state
     *
     * @return CallState
     */
    public CallState getSipConnectionState() {
        return mSipConnectionState;
    }

    public boolean isWebrtcInit() {
        return webrtcClient.isInitialized();
    }


    /**
     * Closes signaling without passing through SIPDISCONNECTING, and clears both parameter maps,
     * so reInvite cannot resend afterwards. It then releases and nulls webrtcClient and
     * peerConnectionClient, so init and setWebrtc are needed again before any media call.
     */
    public void deInit() {

        RtcLog.error(TAG, "deInit");
        if (mSignalingClient != null) {
            mSignalingClient.close();
            mSignalingClient = null;
        }

        localConfigMap.clear();
        remoteConfigMap.clear();

        webrtcClient.release();
        webrtcClient = null;
        peerConnectionClient = null;
        setSipConnectionState(CallState.PENDING);
    }

    /**
     * @param status CallErrorType
     * @param info   String
     *               通话过程中的异常回调
     */
    public void callError(CallErrorCode.CallErrorType status, String info) {
        // Reports the error name against the current connection id with no SIP details, marks the
        // call DISCONNECTED, then notifies the app.
        RtcLog.debug(TAG, "CallError called with status = [" + status + "], text = [" + info + "]");
        ReportManager.getInstance().reportErrorWithSipInfo(status.name(),RtcSession.INSTANCE.getConnectionId(),(SipErrorInfo) null);
        setSipConnectionState(CallState.DISCONNECTED);
        if (mSipCallBack != null) {
            mSipCallBack.onCallError(status, info);
        }
    }

    public void requestKeyFrame() {
        // Forwards a key-frame request to the WebRTC client.
        webrtcClient.requestKeyFrame();
    }

    /**
     * @param CancelCode int
     *                    在通话中主动挂断
     */
    public void cancelCall(int CancelCode) {
        // Without a signaling client there is no dialog to hang up, so this only logs.
        if (mSignalingClient == null) {
            RtcLog.warn(TAG, "ignore illegal state to cancelcall,check your code:" + mSipConnectionState);

            return;
        }
        //是否是手动取消rtc请求
        isSendCancelCall = true;
        // The reason text is the JAIN SIP standard phrase for the code; for example 486 yields
        // Busy Here.
        mSignalingClient.hangup(mJobId, CancelCode, SIPResponse.getReasonPhrase(CancelCode));
    }

    /**
     * finish gather candidate for commit bag
     */
    public void finishGatherCandidate() {

        // Reopens the gate first, so the next ICE change after this point starts a new 500 ms
        // finish timer.
        canAcceptCandidates = true;
        if (webrtcClient != null) {
            RtcLog.debug(TAG, "finishGatherCandidate ");
            webrtcClient.finishGatheringCandidates();
        }
    }

    /**
     * 设置webrtc参数与渲染view
     */
    public void setWebrtc(MediaOptions mediaOptions, RtcSurfaceView localRender, RtcSurfaceView remoteRender, CallRoute route) {
        // Delegates with null cipher parameters, so the signaling client's cipher settings stay as
        // they are.
        setWebrtc(mediaOptions, localRender, remoteRender, route, null);
    }

    /**
     * cipherParams可为null的设置方法
     * @param mediaOptions
     * @param localRender
     * @param remoteRender
     * @param route
     * @param cipherParams
     */
    public void setWebrtc(MediaOptions mediaOptions, RtcSurfaceView localRender, RtcSurfaceView remoteRender, CallRoute route, CipherParams cipherParams) {
        // An already initialised client is only logged; init still runs again below.
        if (webrtcClient != null && webrtcClient.isInitialized()) {
            RtcLog.wtf(TAG, "webrtcClient already init");
        }
        // Cipher parameters reach signaling only when a client exists; the WebRTC client gets them
        // either way.
        if (cipherParams != null) {
            if (mSignalingClient != null) {
                mSignalingClient.setCipherParams(cipherParams);
            }
        }
        // A route sets both log-filter parties; without one both are cleared.
        if (route != null) {
            LogFilteringSipFromTo.setSipFrom(route.getSipFrom());
            LogFilteringSipFromTo.setSipTo(route.getSipTo());
        } else {
            LogFilteringSipFromTo.setSipFrom(null);
            LogFilteringSipFromTo.setSipTo(null);
        }

        // peerConnectionClient is read after init, because init is what creates it; accept, the
        // remote-SDP handlers and the toggles depend on this.
        webrtcClient.init(mediaOptions, localRender, remoteRender, route, cipherParams);
        peerConnectionClient = webrtcClient.getPeerConnectionClient();

        RtcLog.debug(TAG, "setWebrtc is excute.");
    }

    /**
     * Four-view variant with an extra pure local view; it delegates with null cipher parameters.
     */
    public void setWebrtc(MediaOptions mediaOptions, RtcSurfaceView localRender, RtcSurfaceView remoteRender, RtcSurfaceView pureLocalView, CallRoute route) {
        setWebrtc(mediaOptions, localRender, remoteRender, pureLocalView, route, null);
    }
    /**
     * Unlike the route-only overload, this one leaves the log filter untouched and calls
     * initWithThreeRenderers.
     */
    public void setWebrtc(MediaOptions mediaOptions, RtcSurfaceView localRender, RtcSurfaceView remoteRender, RtcSurfaceView pureLocalView, CallRoute route, CipherParams cipherParams) {
        if (webrtcClient != null && webrtcClient.isInitialized()) {
            RtcLog.debug(TAG, "webrtcClient already init");
        }
        if (cipherParams != null) {
            if (mSignalingClient != null) {
                mSignalingClient.setCipherParams(cipherParams);
            }
        }
        // The peer connection client is fetched again after init, the same as in the other
        // overload.
        webrtcClient.initWithThreeRenderers(mediaOptions, localRender, remoteRender, pureLocalView, route, cipherParams);
        peerConnectionClient = webrtcClient.getPeerConnectionClient();

        RtcLog.debug(TAG, "setWebrtc is excute.");
    }

    /**
     * Swaps only the pure local and remote views on the existing WebRTC client.
     */
    public void updateSurfaceView(RtcSurfaceView pureLocalView, RtcSurfaceView pureRemoteView){
        webrtcClient.setRenderers(pureLocalView, pureRemoteView);
    }
    /**
     * Swaps all three render targets at once.
     */
    public void updateSurfaceView(RtcSurfaceView localRender, RtcSurfaceView remoteRender, RtcSurfaceView pureLocalView){
        webrtcClient.setRenderersWithLocal(localRender, remoteRender, pureLocalView);
    }

    /**
     * 设置视频view是否显示
     */
    public void setLocalVideoEnabled(boolean enabled) {
        // Each toggle and getter returns early without a peer connection client, and the getters
        // then return false. A false result can therefore mean either disabled or not set up.
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return;
        }
        peerConnectionClient.setLocalVideoEnabled(enabled);
    }

    /**
     * Reads the current local video flag from the peer connection client.
     */
    public boolean getLocalVideoEnabled() {
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return false;
        }
        return peerConnectionClient.isLocalVideoEnabled();
    }

    /**
     * Enables or disables local audio on the peer connection client.
     */
    public void setLocalAudioEnabled(boolean enabled) {
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return;
        }
        peerConnectionClient.setLocalAudioEnabled(enabled);
    }

    public boolean getLocalAudioEnabled() {
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return false;
        }
        return peerConnectionClient.isLocalAudioEnabled();
    }

    /**
     * Enables or disables remote video on the peer connection client.
     */
    public void setRemoteVideoEnabled(boolean enabled) {
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return;
        }
        peerConnectionClient.setRemoteVideoEnabled(enabled);
    }

    public boolean getRemoteVideoEnabled() {
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return false;
        }
        return peerConnectionClient.isRemoteVideoEnabled();
    }

    public void setRemoteAudioEnabled(boolean enabled) {
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return;
        }
        // Acts only when the requested value differs from the current one, so repeated calls do
        // not restart the audio manager.
        if (getRemoteAudioEnabled() != enabled) {
            if (enabled) {
                webrtcClient.stopAudioManager();
            } else {
                webrtcClient.startAudioManager();
            }
            peerConnectionClient.setRemoteAudioEnabled(enabled);
        }
    }

    public boolean getRemoteAudioEnabled() {
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return false;
        }
        return peerConnectionClient.isRemoteAudioEnabled();
    }

    /**
     * Runs only while the call is at least signaling-connected and not cancelled locally; for
     * example a CONNECTING or DISCONNECTED call is skipped.
     */
    public final void reInvite() {
        if((mSipConnectionState == CallState.SIGNALING_CONNECTED || mSipConnectionState == CallState.SIPANDMEDIA_CONNECTED) &&
                !isSendCancelCall) {
            RtcLog.debug(TAG, "reInvite" + " mSipConnectionState:" + mSipConnectionState + " jobId:" + mJobId);
        }else{
            RtcLog.error(TAG, "ignore doReInvite" + " mSipConnectionState:" + mSipConnectionState + " jobId:" + mJobId);
            return;
        }

        try {
            // Builds the new SDP from the current local description and the current candidate
            // list, so it reflects any network change that triggered this.
            List<IceCandidate> iceCandidate = webrtcClient.getIceCandidates();
            String sSDP = RtcUtils.generateSipSdp(webrtcClient.getLocalSdp(), iceCandidate, webrtcClient.getConnectionInfo());
            if(TextUtils.isEmpty(sSDP)){
                RtcLog.error(TAG,"reInvite sSDP is null.");
                return;
            }
            //已经发起了candidate更新，把2s更新一次的定时取消
            iceHandler.removeMessages(ICE_CANDIATE_UPDATE);

            // A non-empty remoteConfigMap means this side placed the call and resends its INVITE
            // parameters. Otherwise the registration map is reused as callee. Either map keeps the
            // new SDP.
            if (remoteConfigMap != null && remoteConfigMap.size() > 0) {
                RtcLog.debug(TAG, "reInvite caller");
                remoteConfigMap.put("signaling-sdp", sSDP);
                mSignalingClient.reInvite(mJobId, remoteConfigMap);
            } else if (localConfigMap != null && localConfigMap.size() > 0 ) {
                RtcLog.debug(TAG, "reInvite callee");
                localConfigMap.put("signaling-sdp", sSDP);
                mSignalingClient.reInvite(mJobId, localConfigMap);
            } else {
                RtcLog.error(TAG, "reInvite failed");
            }
        } catch (Exception e) {
            // Failures are only printed, and the pending update timer has already been removed by
            // then.
            e.printStackTrace();
        }
    }

    /* Begin for sip listening callback*/

    /**
     * 注销 sip协议关闭
     *
     * @param sJobID     String
     * @param statusCode CallErrorType
     * @param statusText String
     */
    @Override
    public void onCloseReply(String sJobID, CallErrorCode.CallErrorType statusCode, String statusText) {
        // Marks the call DISCONNECTED, then tells the app; this is also reached directly from
        // sipUnregister when there is no client.
        RtcLog.warn(TAG, "SipSignalingClient.SignalingClientListener onCloseReply() called with: "
                + "jobId = [" + sJobID + "], status = [" + statusCode + "], text = [" + statusText + "]");
        setSipConnectionState(CallState.DISCONNECTED);
        if (mSipCallBack != null) {
            mSipCallBack.onCloseReply(statusCode, statusText);
        }
    }

    /**
     * 注册
     *
     * @param sJobID       String
     * @param sIsConnected CallInfo
     * @param statusCode   CallErrorType
     * @param statusText   String
     */
    @Override
    public void onOpenReply(String sJobID, CallInfo sIsConnected, CallErrorCode.CallErrorType statusCode, String statusText) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientListener onOpenReply() called with: "
                + "jobId = [" + sJobID + "], connectivityStatus = [" + sIsConnected +
                "], status = [" + statusCode + "], text = [" + statusText + "]");
        //只要SUCCESS就把isRegisterSuccess置为true
        if (statusCode == CallErrorCode.CallErrorType.SUCCESS ) {
            // Only sets the flag to true; a later failed reply does not clear it.
            isRegisterSuccess = true;
        }
        if (mSipCallBack != null) {
            mSipCallBack.onOpenReply(sIsConnected, statusCode, statusText);
        }
    }

    /**
     * 连接状态回调
     *
     * @param sJobID         String
     * @param sIsConnectedCI CallInfo
     */
    @Override
    public void onConnectivityEvent(String sJobID, CallInfo sIsConnectedCI) {
        // The app is told about every connectivity change before the media side is restarted.
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientListener onConnectivityEvent() called with: "
                + "jobId = [" + sJobID + "], connectivityStatus = [" + sIsConnectedCI + "]");

        if (mSipCallBack != null) {
            mSipCallBack.onConnectivity(sIsConnectedCI);
        }

        //只要返回了不为None枚举，就重新发起ice的flow流程更新一下新的网络结构
        if (sIsConnectedCI != CallInfo.RCConnectivityStatusNone && webrtcClient != null) {
            // Moves the state back to signaling-only while ICE restarts; onWCIceConnected moves it
            // forward again.
            if (mSipConnectionState == CallState.SIPANDMEDIA_CONNECTED) {
                setSipConnectionState(CallState.SIGNALING_CONNECTED);
            }
            // Old candidates are dropped first, so the restart gathers and sends only ones for the
            // new network.
            webrtcClient.clearIceCandidates();
            webrtcClient.restartForConnectivity();
        }
    }

    /**
     * 呼叫回调：呼出呼叫
     *
     * @param sJobId              String
     * @param encodeSDP           String
     * @param statusRC            HashMap
     * @param requestResponseData HashMap
     */
    @Override
    public void onCallOutgoingConnectedEvent(String sJobId, String encodeSDP, HashMap<String, String> statusRC, HashMap<String, Object> requestResponseData) {
        // A 200 OK that arrives while already connected answers a re-INVITE, so the initial-call
        // handling below is skipped.
        if(mSipConnectionState == CallState.SIPANDMEDIA_CONNECTED || mSipConnectionState == CallState.SIGNALING_CONNECTED) {
            RtcLog.debug(TAG, "SipSignalingClient.SignalingClientCallListener onCallOutgoingConnectedEvent when connected,ignore re-invite");
            return;
        }
        //代表sip连接成功，当前为SignalingConnected状态
        setSipConnectionState(CallState.SIGNALING_CONNECTED);

        // Reads the 200 OK from the ok_response key. A missing key or a non-Response value gives
        // null, which is passed on to MessageUtils and the report.
        Object responseObject = requestResponseData != null && requestResponseData.containsKey("ok_response") ? requestResponseData.get("ok_response") : null;
        Response sipOkResponse = responseObject instanceof Response ? (Response) responseObject : null;
        ReportManager.getInstance().reportCallTerminated(RtcSession.INSTANCE.getConnectionId(),MessageUtils.getStartLine((javax.sip.message.Message) sipOkResponse), MessageUtils.getHeaders(sipOkResponse),MessageUtils.getBody(sipOkResponse));

        // Reuses the same variable for the ACK request under ack_request, with the same null
        // fallback.
        responseObject = requestResponseData != null && requestResponseData.containsKey("ack_request") ? requestResponseData.get("ack_request") : null;
        Request sipAckRequest = responseObject instanceof Request ? (Request) responseObject : null;
        // Reports event code 10015 with the ACK's start line, headers and body.
        ReportManager.getInstance().reportEventWithSip("10015",RtcSession.INSTANCE.getConnectionId(),MessageUtils.getStartLine(sipAckRequest), MessageUtils.getHeaders(sipAckRequest),MessageUtils.getBody(sipAckRequest));
        RtcLog.debug(TAG, "onCallOutgoingConnectedEvent, connectionid:" + RtcSession.INSTANCE.getConnectionId());
        if (mSipCallBack != null) {
            mSipCallBack.onCallOutgoingConnected();
        }
        // Parses the peer's answer into SDP and candidates; the description is applied before the
        // candidates, and setWebrtc must have run first.
        Pair<SessionDescription, List<IceCandidate>> pair = RtcUtils.extractCandidates(encodeSDP, SessionDescription.Type.ANSWER);
        RtcLog.debug(TAG, "onCallOutgoingConnectedEvent get remote sdp:" + pair.first);
        RtcLog.debug(TAG, "onCallOutgoingConnectedEvent get remote ice:" + pair.second);
        peerConnectionClient.setRemoteDescription(pair.first);
        for (IceCandidate iceCandidate : pair.second) {
            peerConnectionClient.addRemoteIceCandidate(iceCandidate);
        }
    }

    /**
     * 呼叫回调：进入呼叫——被叫院回铃
     *
     * @param sJobId String
     */
    @Override
    public void onCallOutgoingPeerRingingEvent(String sJobId) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientCallListener onCallOutgoingPeerRingingEvent() called with: jobId = [" + sJobId + "]");
        // A ringing peer moves the call to CONNECTING.
        setSipConnectionState(CallState.CONNECTING);
        mSipCallBack.onCallOutgoingPeerRinging();
    }

    /**
     * 呼叫回调：进入呼叫——被叫院接听
     *
     * @param sJobId String
     */
    @Override
    public void onCallIncomingConnectedEvent(String sJobId, HashMap<String, Object> requestResponseData) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientCallListener onCallIncomingConnectedEvent() called with: jobId = [" + sJobId + "]");
        // isReinvite is set by onCallArrivedEvent when a re-INVITE was answered, so this ACK
        // belongs to it and is ignored. The flag stays set until a fresh call arrives.
        if(isReinvite){
            RtcLog.debug(TAG, "SipSignalingClient.SignalingClientCallListener re-invite ack,ignore");
            return;
        }
        // Keeps the state at media-connected if ICE already came up before the ACK.
        if(mSipConnectionState != CallState.SIPANDMEDIA_CONNECTED) {
            setSipConnectionState(CallState.SIGNALING_CONNECTED);
        }
        Object request = null;
        Request sipRequest = null;
        // Takes the ACK from the request key, or null if it is absent or of another type, and
        // reports it as event 10016.
        if (requestResponseData != null) {
            if (requestResponseData.containsKey("request")) {
                request = requestResponseData.get("request");
                if (request instanceof Request) {
                    sipRequest = (Request) request;
                }
            }
        }
        ReportManager.getInstance().reportEventWithSip("10016",RtcSession.INSTANCE.getConnectionId(),MessageUtils.getStartLine(sipRequest), MessageUtils.getHeaders(sipRequest),MessageUtils.getBody(sipRequest));

        //如果ackIncomingCallSuccess消息成功，那么重置isSendCancelCall为false
        isSendCancelCall = false;
        if (mSipCallBack != null) {
            mSipCallBack.onCallIncomingConnected();
        }
    }

    /**
     * 呼叫回调：来电被取消
     *
     * @param sJobId String
     */
    @Override
    public void onCallIncomingCanceledEvent(String sJobId, int statusCode, String reasonText) {
        RtcLog.debug(TAG, "onCallIncomingCanceledEvent, code:" + statusCode + ",reason:" + reasonText);
        // Passes the cancel code and reason to the app; the call state is not changed here.
        if (mSipCallBack != null) {
            mSipCallBack.onCallIncomingCanceled(statusCode, reasonText);
        }
    }

    /**
     * 呼叫回调：通话中——对端挂断
     *
     * @param sJobId String
     */
    @Override
    public void onCallPeerDisconnectEvent(String sJobId, int statusCode, String reasonText) {
        RtcLog.debug(TAG, "onCallPeerDisconnectEvent, code:" + statusCode + ",reason:" + reasonText);

        // Marks the call DISCONNECTED before the app is notified, so the callback already sees the
        // new state.
        setSipConnectionState(CallState.DISCONNECTED);
        if (mSipCallBack != null) {
            mSipCallBack.onCallPeerDisconnect(statusCode, reasonText);
        }
    }

    /**
     * 呼叫回调：通话中——主动关闭通话
     *
     * @param sJobId String
     */
    @Override
    public void onCallLocalDisconnectedEvent(String sJobId) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientCallListener onCallLocalDisconnectedEvent() called with: jobId = [" + sJobId + "]");
        // Here the app is notified before the state changes, so getSipConnectionState inside the
        // callback still returns the old state.
        if (mSipCallBack != null) {
            mSipCallBack.onCallLocalDisconnected();
        }
        setSipConnectionState(CallState.DISCONNECTED);
    }

    /**
     * 呼叫回调：呼叫出错
     *
     * @param sJobId     String
     * @param statusCode CallErrorType
     * @param statusText String
     */
    @Override
    public void onCallErrorEvent(String sJobId, CallErrorCode.CallErrorType statusCode, String statusText) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientCallListener onCallErrorEvent() called with: jobId = [" + sJobId + "], status = [" + statusCode + "], text = [" + statusText + "]");
        // Same order as callError: state first, then the app callback, but without an error
        // report.
        setSipConnectionState(CallState.DISCONNECTED);
        if (mSipCallBack != null) {
            mSipCallBack.onCallError(statusCode, statusText);
        }
    }

    /**
     * 在通话中收到
     *
     * @param sJobId           String
     * @param digitsStatus     CallErrorType
     * @param digitsStatusText String
     */
    @Override
    public void onCallSentDigitsEvent(String sJobId, CallErrorCode.CallErrorType digitsStatus, String digitsStatusText) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientCallListener onCallSentDigitsEvent() called with:"
                + " jobId = [" + sJobId + "], statusCode = [" + digitsStatus + "], statusText = [" + digitsStatusText + "]");
        // Forwards the digits result straight to the app.
        mSipCallBack.onCallSentDigits(digitsStatus,digitsStatusText);
    }

    /**
     * 通话中收到信息的回调接口
     *
     * @param sJobId       String
     * @param messageText  String
     * @param textEncodeSDP String
     */
    @Override
    public void onMessageArrivedEvent(String sJobId, String messageText, String textEncodeSDP) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientListener onMessageArrivedEvent() called with: "
                + "jobId = [" + sJobId + "], peer = [" + messageText + "], messageText = [" + textEncodeSDP + "]");
        // Passes arrived message text and its body straight to the app.
        if (mSipCallBack != null) {
            mSipCallBack.onMessageArrived(messageText, textEncodeSDP);
        }
    }

    @Override
    public void onMessageReply(String sJobId, CallErrorCode.CallErrorType statusCode, String statusText) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientListener onMessageReply() called with: "
                + "jobId = [" + sJobId + "], status = [" + statusCode + "], text = [" + statusText + "]");
        // Passes the reply status for a sent message to the app.
        if (mSipCallBack != null) {
            mSipCallBack.onMessageReply(statusCode, statusText);
        }
    }

    @Override
    public void onErrorEvent(String sJobId, CallInfo connectivityStatus, CallErrorCode.CallErrorType statusCode, String statusText) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientListener onErrorEvent() called with: jobId = [" + sJobId + "], connectivityStatus = [" + connectivityStatus + "], status = [" + statusCode + "], text = [" + statusText + "]");
        // Do not close webrtc when sip error.
        if (mSipCallBack != null) {
            mSipCallBack.onError(connectivityStatus, statusCode, statusText);
        }
    }

    @Override
    public void onReconfigureReply(String sJobId, CallInfo connectivityStatus, CallErrorCode.CallErrorType statusCode, String statusText) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientListener onReconfigureReply() called with: jobId = [" + sJobId + "], connectivityStatus = [" + connectivityStatus + "], status = [" + statusCode + "], text = [" + statusText + "]");
        // Passes a reconfigure result straight to the app.
        if (mSipCallBack != null) {
            mSipCallBack.onReconfigureReply(connectivityStatus, statusCode, statusText);
        }
    }

    @Override
    public void onCallArrivedEvent(String sJobId, String peer, String encodeSDP, HashMap<String, String> headerInfo) {
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientListener onCallArrivedEvent() called with: jobId = [" + sJobId + "], peer = [" + peer + "], customHeaders = [" + headerInfo + "]");
        //收到呼叫后对sdp进行分离，获取sdp和candidate等信息
        remotePair = RtcUtils.extractCandidates(encodeSDP, SessionDescription.Type.OFFER);

        // The offer is split into SDP and candidates before the state check, so remotePair always
        // holds the latest offer, including a re-INVITE.
        RtcLog.debug(TAG, "onCallArrivedEvent get remote ice:" + remotePair.second);
        // An INVITE during an established call is a re-INVITE: it is answered here at once instead
        // of being offered to the app.
        if(mSipConnectionState == CallState.SIPANDMEDIA_CONNECTED || mSipConnectionState == CallState.SIGNALING_CONNECTED){
            RtcLog.debug(TAG,"SipSignalingClient.SignalingClientListener  re-invite accept it. mJobId:" + mJobId + " jobId:" + sJobId);
            // Applies the new remote offer and candidates in the same order as accept does.
            peerConnectionClient.setRemoteDescription(remotePair.first);
            if(remotePair.second.size() != 0) {
                for (IceCandidate iceCandidate : remotePair.second) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }else{
                RtcLog.warn(TAG, "remote ice candidate is null!");
            }
            //拼接本地SDP
            String sdp = RtcUtils.generateSipSdp(webrtcClient.getLocalSdp(), webrtcClient.getIceCandidates(), webrtcClient.getConnectionInfo());
            // Answers with the current local SDP and candidates, then sets isReinvite so the
            // following ACK is ignored.
            sendSdpAck(sdp, true);
            isReinvite = true;
        }else {

            // A fresh call: CONNECTING, its job id is kept for accept and hangup, and the app
            // decides whether to accept.
            setSipConnectionState(CallState.CONNECTING);
            mJobId = sJobId;
            if (mSipCallBack != null) {
                mSipCallBack.onCallArrived(peer, encodeSDP, headerInfo);
            }
            //reset一下
            isReinvite = false;
        }
    }

    @Override
    public void onRegisteringEvent(String sJobId) {
        // Tells the app that registration is in progress.
        RtcLog.debug(TAG, "SipSignalingClient.SignalingClientListener onRegisteringEvent() called with: jobId = [" + sJobId + "]");
        if (mSipCallBack != null) {
            mSipCallBack.onRegistering();
        }
    }

    /**
     * Webrtc ICE连接成功回调
     */
    @Override
    public void onWCIceConnected() {
        //webrtc连接稳定后置上标志为连接成功
        setSipConnectionState(CallState.SIPANDMEDIA_CONNECTED);
        // The state becomes media-connected before the app is told, so the callback already sees
        // it.
        if (iWebrtcCallBack != null) {
            iWebrtcCallBack.onWebrtcConnected();
        }
    }

    /**
     * Webrtc ICE连接失败回调
     */
    @Override
    public void onWCIceFailed() {
        // An ICE failure is passed to the app through onWebrtcReady.
        if (iWebrtcCallBack != null) {
            iWebrtcCallBack.onWebrtcReady();
        }
    }

    /**
     * Webrtc 网络状态变化回调
     */
    @Override
    public void onWCNetworkStateChange(PeerConnection.VivoState vivoState) {
        // Maps three known states to strings; any other value is passed as null.
        if (iWebrtcCallBack != null) {

            String sVivoState = null;
            if (vivoState == PeerConnection.VivoState.GoodNet) {
                sVivoState = "GoodNet";
            } else if (vivoState == PeerConnection.VivoState.LocalWeakNet) {
                sVivoState = "LocalWeakNet";
            } else if (vivoState == PeerConnection.VivoState.RemoteWeakNet) {
                sVivoState = "RemoteWeakNet";
            }
            iWebrtcCallBack.onWebrtcError(sVivoState);
        }
    }

    /**
     * Webrtc 需要重新协商回调
     */
    @Override
    public void onWCRenegotiationNeeded() {
        // Renegotiation requests are only logged; re-INVITEs are driven by ICE changes instead.
        RtcLog.warn(TAG, "onWCRenegotiationNeeded: ");
    }

    /**
     * Webrtc ice变化回调
     */
    @Override
    public void onWCIceChanged() {
        RtcLog.debug(TAG, "onWCIceChanged");
        // Two timers: a re-INVITE 2000 ms later, but not if another change was accepted within the
        // last 2000 ms, and a single end-of-gathering timer 500 ms after the first change.
        if (iceHandler!=null && !highFrequence(2000)) {
            iceHandler.sendEmptyMessageDelayed(ICE_CANDIATE_UPDATE, 2000);
        }
        //首次收到candidate时，延时结束收集
        if(iceHandler!=null && canAcceptCandidates) {
            // The gate closes at once, so further changes do not queue more finish timers until
            // finishGatherCandidate reopens it.
            canAcceptCandidates = false;
            RtcLog.debug(TAG, "FirstGetCandidate");
            iceHandler.sendEmptyMessageDelayed(ICE_CANDIATE_FINISH, 500);
        }
    }

    /**
     * 录屏停止回调
     */
    @Override
    public void onWCMeidaProjectionStop() {
        // A stopped screen capture is passed to the app as a closed WebRTC session.
        if (iWebrtcCallBack != null) {
            iWebrtcCallBack.onWebrtcClosed();
        }
    }

    @Override
    public void onNetworkStateChangeD(int newState) {
        RtcLog.error(TAG, "kite====onNetworkStateChangeD newState = " + newState);
        // Delivery is moved to the thread used by ThreadUtils.post instead of the caller's thread;
        // newState is captured as an effectively final value.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (iWebrtcCallBack != null) {
                    iWebrtcCallBack.onNetworkStateChangeD(newState);
                }
            }
        });
    }

    /**
     * 收到DataChannel文本消息
     */
    @Override
    public void onReceiveDataChannelMsg(String data){
        if (iWebrtcCallBack != null) {
            // Passes a text message from the data channel to the app.
            iWebrtcCallBack.onReceiveDataChannelMsg(data);
        }
    }
    @Override
    public void onReceiveDataChannelMsg(byte dataType, byte[] data) {
        if (iWebrtcCallBack != null) {
            // Binary messages keep their one-byte type tag alongside the payload.
            iWebrtcCallBack.onReceiveDataChannelMsg(dataType, data);
        }
    }
    @Override
    public void onDataChannelBufferedAmountChange(int previousAmount){
        if(iWebrtcCallBack != null){
            // Passes the previous buffered amount to the app, so it can pace further sends.
            iWebrtcCallBack.onDataChannelBufferedAmountChange(previousAmount);
        }
    }
    @Override
    public void onDataChannelStateChange(String state){
        if(iWebrtcCallBack != null){
            // Passes the data channel state string to the app.
            iWebrtcCallBack.onDataChannelStateChange(state);
        }
    }

    /**
     * 发送DataChannel文本消息
     */
    public SendResultCode sendDataChannelMsg(String disconnect, int waitCount) {
        // Without a WebRTC client the text send reports NORMAL_ERROR.
        if (webrtcClient != null) {
            return webrtcClient.sendDataChannelMsg(disconnect,waitCount);
        }else{
            //webrtcClient==null的状态，需要被接口屏蔽掉的
            return SendResultCode.NORMAL_ERROR;
        }
    }

    /**
     * The binary send reports SEND_BUDGET_NOT_ENOUGH instead when there is no WebRTC client.
     */
    public SendResultCode sendDataChannelMsgEx(byte dataType, byte[] data, int waitCount) {
        if (webrtcClient != null) {
            return webrtcClient.sendBinaryDataChannelMsg(dataType, data, waitCount);
        }else{
            //webrtcClient==null的状态，需要被接口屏蔽掉的
            return SendResultCode.SEND_BUDGET_NOT_ENOUGH;
        }
    }

    /**
     * Without a WebRTC client the remaining budget is 0, so callers treat it as full.
     */
    public int getBufferedAmountRemain() {

        if (webrtcClient != null) {
            return webrtcClient.getBufferedAmountRemain();
        }
        RtcLog.info(TAG, "getBufferedAmountRemain : webrtcClient is null");
        return 0;
    }

    /**
     * Without a WebRTC client the state reads as CLOSED.
     */
    public String getDataChannelState() {
        if (webrtcClient != null) {
            String state = webrtcClient.getDataChannelState();
            RtcLog.info(TAG, "datachannel state =" + state);
            return state;
        }
        RtcLog.info(TAG, "datachannel state =" + "closed");
        return "CLOSED";
    }

    /**
     * Capture is reset through the WebRTC client; nothing happens when it is null.
     */
    public void releaseCapture(){
        if(webrtcClient != null) {
            webrtcClient.resetClient();
        }
    }

    /**
     * The flag is forwarded as the video-send switch.
     */
    public void resetEnableStatsEvents(boolean enableStatsEvents){
        if(webrtcClient != null) {
            webrtcClient.setVideoSendEnabled(enableStatsEvents);
        }
    }

    /**
     * Stops the capture source but leaves the peer connection in place.
     */
    public void stopVideoSource() {
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return;
        }
        peerConnectionClient.stopVideoSource();
    }

    /**
     * Restarts the capture source on the same peer connection client.
     */
    public void startVideoSource() {
        if (!hasPeerConnectionClient()) {
            RtcLog.error(TAG, "peerConnectionClient is null.");
            return;
        }
        peerConnectionClient.startVideoSource();
    }

    /**
     * Stops sending and releases only an initialised client, then blocks the caller for 100 ms.
     * Unlike deInit it keeps the webrtcClient reference.
     */
    public void unSetWebrtc() {
        if (webrtcClient != null && webrtcClient.isInitialized()) {
            webrtcClient.stopSending();
            webrtcClient.release();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setWebrtcCallBack(WebrtcCallback iWebrtcCallBack) {
        // Replaces the media listener; passing null silences every WebRTC event forward.
        this.iWebrtcCallBack = iWebrtcCallBack;
    }

    @Override
    public void onPeerConnectionStatsReady(String info) {
        // Stats are queued as UPLOAD_AV_LOG so the HTTP call runs on the background thread; before
        // init they are dropped.
        if(iceHandler != null) {
            Message msg = new Message();
            msg.what = UPLOAD_AV_LOG;
            msg.obj = info;
            iceHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStartDecodeFirstFrame() {
        // First-frame decode start is reported as event 10029 and notified to listeners with code
        // 4.
        ReportManager.getInstance().reportConnectionEvent("10029",RtcSession.INSTANCE.getConnectionId());
        MainThreadDispatcher.getInstance().notifyListener(4);
    }

    @Override
    public void onFinishDecodeFirstFrame() {
        // First-frame decode end is reported as event 10030 with listener code 5.
        ReportManager.getInstance().reportConnectionEvent("10030",RtcSession.INSTANCE.getConnectionId());
        MainThreadDispatcher.getInstance().notifyListener(5);
    }

    @Override
    public SignalingClient.CallEventListener getConnectionByJobId(String key) {
        // Returns this for every key, so all job ids share this instance's single call state.
        return this;
    }

    //设置平台提供的上传webrtc统计信息的驻馆地址
    public void setUploadAVLogUrl(String url) {
        // Stores the endpoint that uploadAVLog posts to.
        mUploadAVLogUrl = url;
    }

    /**
     * Returns early unless the session has both a connection id and a vaid, the build is not
     * marked overseas, an upload URL is set and the package is one of the two known ones.
     */
    public final void uploadAVLog(String json) {
        if (TextUtils.isEmpty(RtcSession.INSTANCE.getConnectionId()) || TextUtils.isEmpty(RtcSession.INSTANCE.getVaid())) {
            RtcLog.error(TAG, "uploadAVLog, vaid or connectionid is null. please run RTCConfig.setConnectionId() or RTCConfig.setVaid().");
            return;
        } else {
            RtcLog.debug(TAG, "uploadAVLog upload data, connectionid:" + RtcSession.INSTANCE.getConnectionId());
        }
        if (FtBuild.isOverSeas()) {
            RtcLog.info(TAG, "uploadAVLog fail: isOverSeas true!");
            return;
        }
        if (TextUtils.isEmpty(mUploadAVLogUrl)) {
            RtcLog.error(TAG, "uploadAVLog fail: mUploadAVLogUrl is empty!");
            return;
        }
        try {

            //设置携带的数据
            AVUploadData uploadData = new AVUploadData();
            uploadData.setVaid(RtcSession.INSTANCE.getVaid());
            uploadData.setConnectionId(RtcSession.INSTANCE.getConnectionId());
            String pkgname = AppUtils.getPackageName();
            // The business name depends on the app package; any other package aborts the upload
            // after logging.
            switch (pkgname) {
                case "com.vivo.remoteassistant":
                    uploadData.setBizName("STD2122");
                    break;
                case "com.vivo.remotecontrol":
                    uploadData.setBizName("pcrc");
                    break;
                default:
                    RtcLog.error(TAG, "uploadAVLog onPeerConnectionStatsReady, wrong packagname:" + AppUtils.getPackageName());
                    return;
            }
            uploadData.setTerminalType("android");

            // Gson needs a TypeToken to recover the generic list type; the stats JSON must be an
            // array of DataBean objects.
            Type type = new TypeToken<List<AVUploadData.DataBean>>() {}.getType();
            List<AVUploadData.DataBean> dataList = new Gson().fromJson(json, type);
            uploadData.setData(dataList);

            //转换为json
            json = new Gson().toJson(uploadData);

            // Posts the wrapped JSON synchronously; try-with-resources closes the response, and
            // only its summary is logged.
            Builder builder = new Builder();
            builder.url(mUploadAVLogUrl);
            builder.post(RequestBody.create(MediaType.parse("application/json"), json));
            okhttp3.Request request = builder.build();
            try (okhttp3.Response response = okHttpClient.newCall(request).execute()) {
                RtcLog.debug(TAG, "uploadAVLog onPeerConnectionStatsReady upload result :" + response + "; json:" + json);
            }

        } catch (Exception e) {
            // Parse, network and HTTP client failures all end here and are only logged.
            RtcLog.errorWithThrowable(TAG, "uploadAVLog onPeerConnectionStatsReady exception:", e);
        }
    }
}
