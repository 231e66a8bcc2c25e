/*
 * Stand-in for the native WebRTC media engine (io.github.webrtc-sdk:android and its vendor fork),
 * which cannot load on a JVM: only the members the project calls.
 * The fork's media-encryption keys, handed to the peer connection.
 */
package org.webrtc;

public class VivoSec {
    public final String version;
    public final String key;
    public final String iv;
    public final String aad;

    public VivoSec(String version, String key, String iv, String aad) {
        this.version = version;
        this.key = key;
        this.iv = iv;
        this.aad = aad;
    }
}
