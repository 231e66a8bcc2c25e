/*
 * Lists the stages of a call, from pending through signaling and media connection to disconnected.
 */
package rtc.callback;

public enum CallState {
    PENDING,
    CONNECTING,
    SIGNALING_CONNECTED,
    SIPANDMEDIA_CONNECTED,
    SIPDISCONNECTING,
    DISCONNECTED;

    private CallState() {
    }
}
