/*
 * Each method body here is empty and keeps no state, so any event a subclass does not override is
 * ignored without error, including error and disconnect events such as onCallError and
 * onCallPeerDisconnect.
 */
package device.callback;

import java.util.HashMap;

import rtc.callback.SipCallback;
import rtc.core.CallErrorCode;
import rtc.sdk.core.sip.status.CallInfo;

/**
 * SipCallback with empty bodies, so a listener overrides only the events it needs.
 */
public class NoOpCallback implements SipCallback {
    @Override
    public void onOpenReply(CallInfo callInfo, CallErrorCode.CallErrorType type, String text) {
    }

    @Override
    public void onCloseReply(CallErrorCode.CallErrorType type, String text) {
    }

    @Override
    public void onConnectivity(CallInfo callInfo) {
    }

    @Override
    public void onRegistering() {
    }

    /**
     * The incoming peer, SDP and headers are dropped here; a subclass has to override this to act
     * on an incoming call.
     */
    @Override
    public void onCallArrived(String peer, String sdp, HashMap<String, String> headers) {
    }

    @Override
    public void onCallOutgoingConnected() {
    }

    @Override
    public void onCallOutgoingPeerRinging() {
    }

    @Override
    public void onCallIncomingConnected() {
    }

    @Override
    public void onCallIncomingCanceled(int code, String reason) {
    }

    @Override
    public void onCallPeerDisconnect(int code, String reason) {
    }

    @Override
    public void onCallLocalDisconnected() {
    }

    /**
     * Call errors are ignored unless overridden, so a listener that needs to see failures must
     * override this and onError.
     */
    @Override
    public void onCallError(CallErrorCode.CallErrorType type, String text) {
    }

    @Override
    public void onCallSentDigits(CallErrorCode.CallErrorType type, String text) {
    }

    @Override
    public void onMessageArrived(String messageText, String sdp) {
    }

    @Override
    public void onMessageReply(CallErrorCode.CallErrorType type, String text) {
    }

    @Override
    public void onError(CallInfo callInfo, CallErrorCode.CallErrorType type, String text) {
    }

    @Override
    public void onReconfigureReply(CallInfo callInfo, CallErrorCode.CallErrorType type, String text) {
    }
}
