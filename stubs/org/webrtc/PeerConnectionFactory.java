/*
 * Stand-in for the native WebRTC media engine (io.github.webrtc-sdk:android and its vendor fork),
 * which cannot load on a JVM: only the members the project calls.
 */
package org.webrtc;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
    }

    private final Options options;

    public PeerConnectionFactory(Options options) {
        this.options = options;
    }

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public void dispose() {
    }
}
