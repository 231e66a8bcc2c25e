/*
 * Reports a WebRTC candidate timeout to the shared RtcImpl instance when run, but only if the call
 * is still CONNECTING or SIGNALING_CONNECTED. In any other state it does nothing, and it does not
 * keep the callback passed to its constructor.
 */
package rtc.client;

import rtc.callback.CallState;
import rtc.core.CallErrorCode;
import rtc.core.RtcImpl;
import rtc.log.RtcLog;

public class ConnectTimeoutTask implements Runnable {

    public ConnectTimeoutTask(PeerConnectionClient.Callback peerConnectionEvents) {
    }

    @Override
    public void run() {
        RtcImpl rtcCall = RtcImpl.INSTANCE;
        if (rtcCall.getSipConnectionState() == CallState.CONNECTING || rtcCall.getSipConnectionState() == CallState.SIGNALING_CONNECTED){
            RtcLog.debug("PeerConnectionClient", "connect maybe failed, call error!!!");
            rtcCall.callError(CallErrorCode.CallErrorType.ERROR_CONNECTION_WEBRTC_CANDIDATES_TIMED_OUT, CallErrorCode.getDescription(CallErrorCode.CallErrorType.ERROR_CONNECTION_WEBRTC_CANDIDATES_TIMED_OUT));
        }
    }
}
