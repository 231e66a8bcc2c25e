package rtc.callback;

import java.util.HashMap;

import rtc.core.CallErrorCode;
import com.sdk.rtc.sip.call.CallInfo;

/**
 * Listener for SIP and call events. Only the last four methods have defaults; every other method
 * must be implemented.
 */
public interface SipCallback {

    void onSipNotify(int status, String userId);

    void onSipFailure(CallErrorCode.CallErrorType type, String userId);

    void onSipRejected(CallErrorCode.CallErrorType type, String userId);

    void onSipTimeout(CallErrorCode.CallErrorType type, String userId);

    void onCallFailure(CallInfo callInfo, CallErrorCode.CallErrorType type, String userId);

    void onCallOutgoing(CallInfo callInfo, CallErrorCode.CallErrorType type, String userId);

    void onIncomingCall(CallInfo callInfo);

    void onCallEnd(CallErrorCode.CallErrorType type, String userId);

    void onCallDisconnected(CallInfo callInfo, CallErrorCode.CallErrorType type, String userId);

    void onCallInfoReceived(String sender, String info, HashMap<String, String> headers);

    void onMessageReceived(String sender, String message);

    void onSipStatus(int status, String userId);

    void onSipConnected();

    /**
     * Each default does nothing, so implementers override only the events they need.
     */
    default void onSipEnded(){

    }

    default void onSipCancelled(){

    }

    default void onSipReady(){

    }

    default void onSipDisconnected(){

    }

}
