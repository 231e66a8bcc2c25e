/*
 * Receives the result of adding one remote ICE candidate to a peer connection and logs either
 * success or the failure reason next to that candidate. Only the candidate is stored; the client
 * argument is not kept.
 */
package rtc.client;

import rtc.log.RtcLog;

import org.webrtc.AddIceObserver;
import org.webrtc.IceCandidate;

public class RemoteIceObserver implements AddIceObserver {
    /**
     * Kept so that each log line can name the candidate its result refers to.
     */
    public final IceCandidate candidate;

    public RemoteIceObserver(PeerConnectionClient peerConnectionClient, IceCandidate iceCandidate) {
        this.candidate = iceCandidate;
    }

    @Override
    public void onAddFailure(String reason) {
        RtcLog.debug("PeerConnectionClient", "AddIceObserver addRemoteIceCandidate remote Candidate " + candidate
                + " addition failed: " + reason);
    }

    @Override
    public void onAddSuccess() {
        RtcLog.debug("PeerConnectionClient", "AddIceObserver addRemoteIceCandidate remote Candidate " + candidate
                + " successfully added.");
    }
}
