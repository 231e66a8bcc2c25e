/*
 * Stand-in for the native WebRTC media engine (io.github.webrtc-sdk:android and its vendor fork),
 * which cannot load on a JVM: only the members the project calls.
 * It writes offers (one audio and one video section), answers an offer section by section with
 * the offered formats, gathers a host candidate per section on a UDP port it holds, and reports
 * the ICE connection as connected once both descriptions are set and a remote candidate is known.
 * No media flows. Work runs in order on one thread, like the engine's signaling thread.
 */
package org.webrtc;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ICE credentials and the fingerprint are made once per connection and written into every m=
 * section of offers and answers alike.
 */
public class PeerConnection {
    public enum VivoState { GoodNet, LocalWeakNet, RemoteWeakNet }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onRenegotiationNeeded();

        void onVivoStateChange(VivoState newState);
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Observer observer;
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private DatagramSocket socket;
    private String ufrag = token(4);
    private final String pwd = token(22);
    private final String fingerprint;
    private VivoSec vivoSec;

    PeerConnection(Observer observer) {
        this.observer = observer;
        // The fingerprint is 32 random bytes tied to no certificate, whereas WebRTC hashes the
        // DTLS certificate it actually presents.
        StringBuilder fp = new StringBuilder("sha-256 ");
        for (int i = 0; i < 32; i++) {
            fp.append(i == 0 ? "" : ":").append(String.format("%02X", RANDOM.nextInt(256)));
        }
        fingerprint = fp.toString();
    }

    private static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public void setVivoSec(VivoSec vivoSec) {
        this.vivoSec = vivoSec;
    }

    public void createOffer(SdpObserver sdpObserver, String videoCodec) {
        thread.execute(() -> {
            String sdp = header() + section("audio", "111", "a=rtpmap:111 opus/48000/2\r\n", "actpass", "sendrecv")
                    + section("video", "96", "a=rtpmap:96 " + videoCodec + "/90000\r\n", "actpass", "sendrecv");
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });
    }

    public void createAnswer(SdpObserver sdpObserver) {
        thread.execute(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
                return;
            }
            StringBuilder answer = new StringBuilder(header());
            String[] sections = remoteDescription.description.split("(?=\r\nm=)");
            for (int i = 1; i < sections.length; i++) {
                answer.append(answerSection(sections[i].substring(2)));
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answer.toString()));
        });
    }

    private String header() {
        // Each call draws a new session id and always writes version 2, whereas WebRTC keeps the
        // id and raises the version on each renegotiation.
        return "v=0\r\no=- " + Math.abs(RANDOM.nextLong()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=msid-semantic: WMS\r\n";
    }

    private String section(String mid, String formats, String formatLines, String setup, String direction) {
        return "m=" + mid + " 9 UDP/TLS/RTP/SAVPF " + formats + "\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\n"
                + "a=ice-ufrag:" + ufrag + "\r\na=ice-pwd:" + pwd + "\r\na=fingerprint:" + fingerprint + "\r\n"
                + "a=setup:" + setup + "\r\na=mid:" + mid + "\r\na=" + direction + "\r\n" + formatLines;
    }

    /** One answer section for one offered m= section: same media, formats and mid. */
    private String answerSection(String offered) {
        String[] mLine = offered.split("\r\n", 2)[0].split(" ", 4);
        String media = mLine[0].substring(2);
        String formats = mLine.length > 3 ? mLine[3] : "";
        String mid = media;
        String setup = "active";
        String direction = "sendrecv";
        StringBuilder formatLines = new StringBuilder();
        for (String line : offered.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                mid = line.substring(6);
            } else if (line.equals("a=setup:active")) {
                setup = "passive";
            } else if (line.equals("a=sendonly")) {
                direction = "recvonly";
            } else if (line.equals("a=recvonly")) {
                direction = "sendonly";
            } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) {
                formatLines.append(line).append("\r\n");
            }
        }
        return section(media, formats, formatLines.toString(), setup, direction).replace("a=mid:" + media, "a=mid:" + mid);
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        thread.execute(() -> {
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            gather();
            checkConnectivity();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        thread.execute(() -> {
            // Only the leading v=0 is checked, so other malformed SDP is accepted, where WebRTC
            // parses the whole description and rejects it.
            if (!sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("Invalid SDP");
                return;
            }
            remoteDescription = sdp;
            sdpObserver.onSetSuccess();
            checkConnectivity();
        });
    }

    public void addIceCandidate(IceCandidate candidate, AddIceObserver addIceObserver) {
        thread.execute(() -> {
            if (remoteDescription == null) {
                addIceObserver.onAddFailure("The remote description was null");
                return;
            }
            remoteCandidates.add(candidate);
            addIceObserver.onAddSuccess();
            checkConnectivity();
        });
    }

    private void gather() {
        try {
            if (socket == null) {
                socket = new DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
            }
        } catch (SocketException e) {
            observer.onIceConnectionChange(iceState = IceConnectionState.FAILED);
            return;
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        // One loopback host candidate per section, all on the socket's one port; WebRTC gathers
        // candidates on the device's network interfaces.
        String[] sections = localDescription.description.split("\r\nm=");
        for (int i = 1; i < sections.length; i++) {
            String mid = sections[i].replaceAll("(?s).*a=mid:([^\r]*).*", "$1");
            observer.onIceCandidate(new IceCandidate(mid, i - 1, "candidate:" + i + " 1 udp 2122260223 127.0.0.1 "
                    + socket.getLocalPort() + " typ host generation 0 ufrag " + ufrag));
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private void checkConnectivity() {
        if (iceState == IceConnectionState.NEW && localDescription != null && remoteDescription != null
                && (!remoteCandidates.isEmpty() || remoteDescription.description.contains("a=candidate"))) {
            observer.onIceConnectionChange(iceState = IceConnectionState.CHECKING);
            observer.onIceConnectionChange(iceState = IceConnectionState.CONNECTED);
        }
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    /** New credentials and a new gathering round; the connection is checked again. */
    public void restartIce() {
        thread.execute(() -> {
            // Only ufrag is replaced and pwd stays, whereas an ICE restart in WebRTC changes both.
            ufrag = token(4);
            iceState = IceConnectionState.NEW;
            observer.onRenegotiationNeeded();
        });
    }

    public void close() {
        thread.execute(() -> {
            if (socket != null) {
                socket.close();
            }
            if (iceState != IceConnectionState.CLOSED) {
                observer.onIceConnectionChange(iceState = IceConnectionState.CLOSED);
            }
        });
        thread.shutdown();
    }
}
