/*
 * Stand-in for the native WebRTC media engine (io.github.webrtc-sdk:android and its vendor fork),
 * which cannot load on a JVM: only the members the project calls.
 */
package org.webrtc.vivo;

public class CustomWebRtcCallBackManager {
    private static final CustomWebRtcCallBackManager INSTANCE = new CustomWebRtcCallBackManager();
    private CustomWebRtcCallBack callBack;

    public static CustomWebRtcCallBackManager getInstance() {
        return INSTANCE;
    }

    public void setCustomWebRtcCallBack(CustomWebRtcCallBack callBack) {
        this.callBack = callBack;
    }
}
