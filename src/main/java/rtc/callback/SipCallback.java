/*
 * Declares the events of the SIP layer: open, close, message and reconfigure replies, registration
 * progress, outgoing and incoming call stages, cancellations, disconnects from either side, sent
 * digits and incoming messages. Outcome events report a CallErrorCode.CallErrorType with text, and
 * several also carry the CallInfo of their call.
 */
package rtc.callback;

import java.util.HashMap;

import rtc.core.CallErrorCode;
import rtc.sdk.core.sip.status.CallInfo;

/**
 * Listener for SIP and call events, as RtcImpl raises them. Every method must be implemented;
 * device.callback.NoOpCallback implements all of them empty.
 */
public interface SipCallback {

    void onOpenReply(CallInfo callInfo, CallErrorCode.CallErrorType type, String text);

    void onCloseReply(CallErrorCode.CallErrorType type, String text);

    void onConnectivity(CallInfo callInfo);

    void onRegistering();

    /**
     * An arriving call hands over the peer, an SDP string and the headers as a HashMap.
     */
    void onCallArrived(String peer, String sdp, HashMap<String, String> headers);

    void onCallOutgoingConnected();

    void onCallOutgoingPeerRinging();

    void onCallIncomingConnected();

    void onCallIncomingCanceled(int code, String reason);

    void onCallPeerDisconnect(int code, String reason);

    void onCallLocalDisconnected();

    void onCallError(CallErrorCode.CallErrorType type, String text);

    void onCallSentDigits(CallErrorCode.CallErrorType type, String text);

    void onMessageArrived(String messageText, String sdp);

    void onMessageReply(CallErrorCode.CallErrorType type, String text);

    void onError(CallInfo callInfo, CallErrorCode.CallErrorType type, String text);

    void onReconfigureReply(CallInfo callInfo, CallErrorCode.CallErrorType type, String text);
}
