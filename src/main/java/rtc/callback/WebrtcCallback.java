/*
 * Declares WebRTC session events: lifecycle and errors, network state, and data channel buffering,
 * state and messages, either as text or as typed binary.
 */
package rtc.callback;

public interface WebrtcCallback {
    void onWebrtcReady();
    void onWebrtcConnected();
    void onWebrtcClosed();
    void onWebrtcError(String error);
    void onNetworkStateChangeD(int state);
    void onDataChannelBufferedAmountChange(int amount);
    void onDataChannelStateChange(String state);
    void onReceiveDataChannelMsg(String msg);
    void onReceiveDataChannelMsg(byte type, byte[] data);
}
