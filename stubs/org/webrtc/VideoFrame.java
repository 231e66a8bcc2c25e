/*
 * Stand-in for the native WebRTC media engine (io.github.webrtc-sdk:android and its vendor fork),
 * which cannot load on a JVM: only the members the project calls.
 * Frames carry no pixels here: nothing is captured or rendered.
 */
package org.webrtc;

public class VideoFrame {
}
