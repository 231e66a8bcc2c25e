/*
 * Helpers for a SIP call carried over WebRTC: rewriting SDP between the SIP side and the WebRTC
 * stack, resolving host names, and deleting files by name. extractCandidates splits a remote SDP
 * into a SessionDescription without candidates and a list of IceCandidate objects. On the way it
 * resolves relay host names and saves the rewritten relay lines in static per-media lists.
 * generateSipSdp later reads those same lists when it inserts candidates after each a=rtcp line of
 * an outgoing SDP. The lists and currentSdp are static and cleared at the start of each
 * extractCandidates call, so a second call replaces what the first saved.
 */
package rtc.core;

import android.text.TextUtils;
import android.util.Pair;

import rtc.callback.CipherParams;
import rtc.config.AesGcmUtil;
import rtc.log.RtcLog;
import com.sdk.rtc.sip.net.IpUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class RtcUtils {
    /**
     * Scratch slot for the relay line being rewritten; the lookup thread in extractCandidates
     * writes it, and the loop reads it back after join.
     */
    public static String currentSdp;
    /**
     * Relay candidate lines saved by extractCandidates, with host names replaced by resolved
     * addresses where lookup succeeded, for generateSipSdp to add to the audio group; the video
     * list below works the same way.
     */
    public static final ArrayList<String> replaceAudioSdp = new ArrayList();
    public static final ArrayList<String> replaceVideoSdp = new ArrayList();

    /**
     * Deletes every file under folderPath, at any depth, whose name contains key. Directories are
     * walked but never removed, except when folderPath itself is a non-directory whose name
     * contains key. Returns false only when either argument is empty; otherwise it returns true,
     * including for a missing folder, whatever each delete returned. Example: key "log" on a
     * folder holding a.log and a subfolder x with b.log deletes both files and leaves x.
     */
    public static boolean deleteFilesContaining(String folderPath, String key) {
        boolean result = false;
        if (!TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(key)) {
            File folder = new File(folderPath);
            if (!folder.exists()) {
                return true;
            } else {
                if (folder.isDirectory()) {
                    File[] files = folder.listFiles();
                    if (files != null && files.length != 0) {
                        File[] children = files;
                        int count = files.length;
                        for (int i = 0; i < count; ++i) {
                            File file = children[i];
                            if (file.isFile()) {
                                if (file.getName().contains(key)) {
                                    file.delete();
                                }
                            } else {
                                // The recursive call's result is ignored; each subdirectory is
                                // handled by the same rules.
                                deleteFilesContaining(file.getAbsolutePath(), key);
                            }
                        }
                    } else {
                        result = true;
                    }
                } else if (folder.getName().contains(key)) {
                    folder.delete();
                }

                return true;
            }
        } else {
            return result;
        }
    }

    /**
     * Returns the first address that IpUtils.isIpv4 accepts, in the order getAllByName gives them,
     * and null for an empty domain. getAllByName may block on a DNS lookup; for an IP literal it
     * returns that address without one.
     */
    public static String resolveHostAddress(String domain) {
        if (TextUtils.isEmpty(domain)) {
            RtcLog.error("RTCUtils", "getIpByDomain fail ! domain = " + domain);
            return null;
        } else {
            // falls back to the first resolved address when none passes the IP check
            String firstIpAddr = null;
            try {
                InetAddress[] addresses = InetAddress.getAllByName(domain);
                if (addresses != null && addresses.length > 0) {
                    for(int index = 0; index < addresses.length; ++index) {
                        String addressInfo = addresses[index].getHostAddress();
                        if (IpUtils.isIpv4(addressInfo)) {
                            return addressInfo;
                        }

                        if (index == 0) {
                            firstIpAddr = addressInfo;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                RtcLog.errorWithThrowable("RTCUtils", "getIpByDomain fail ! domain = " + domain, e);
            }

            // Reached whenever no address passed the check, including after an exception, so the
            // value returned may be null.
            RtcLog.error("RTCUtils", "getIpByDomain  fail ! return IPv6");
            return firstIpAddr;
        }
    }

    /**
     * Returns the remote SDP without its a=candidate lines, paired with one IceCandidate for each
     * non-host candidate line. Each candidate's mid is "audio" or "video" from the m= line before
     * it, or "none" before any m= line.
     */
    public static Pair<SessionDescription, List<IceCandidate>> extractCandidates(String remoteOfferStr, SessionDescription.Type type) {
        List<IceCandidate> remoteIceCandidates = new LinkedList();
        // Clearing here means candidates from an earlier SDP never carry over into generateSipSdp.
        replaceAudioSdp.clear();
        replaceVideoSdp.clear();
        RtcLog.debug("RTCUtils", "extractCandidates mReplaceAudioSdp.clear() mReplaceVideoSdp.clear()");
        currentSdp = null;

        String collectionState = "none";
        // At each position an m=audio or m=video marker switches the state, while an a=candidate
        // line captures the text after a= up to CR LF, since dot does not match line terminators;
        // only lines ending in CR LF match.
        Matcher matcher = Pattern.compile("m=audio|m=video|a=(candidate.*)\\r\\n").matcher(remoteOfferStr);

        while (matcher.find()) {
            if (matcher.group(0).equals("m=audio")) {
                collectionState = "audio";
            } else if (matcher.group(0).equals("m=video")) {
                collectionState = "video";
            } else {
                String mSdp = matcher.group(1);
                // continue skips the add at the end of the loop, so host candidates are neither
                // returned nor kept in the offer, which loses every candidate line below.
                if (mSdp.contains("typ host")) {
                    RtcLog.debug("RTCUtils", "ignore:" + mSdp);
                    continue;
                } else if (mSdp.contains("typ relay")) {
                    String[] relayArray = mSdp.split(" ");
                    int length = relayArray.length;
                    int index = 0;

                    while (true) {
                        if (index >= length) {
                            break;
                        }

                        String relay = relayArray[index];
                        // Only the first token containing .com is handled, because of the break
                        // below; a relay line without one passes through unchanged and goes into
                        // neither replace list.
                        if (relay.contains(".com")) {
                            currentSdp = mSdp;
                            // resolve the relay host off the calling thread and wait for the result
                            Thread temp = new Thread(() -> {
                                try {
                                    String address = resolveHostAddress(relay);
                                    // On a failed or empty lookup currentSdp keeps the original
                                    // line, which is then saved and added unchanged.
                                    if (!TextUtils.isEmpty(address)) {
                                        RtcLog.debug("RTCUtils", "need replace : " + RtcUtils.currentSdp + ", " + "relay : " + relay);
                                        // A lambda cannot assign a local variable, so the
                                        // rewritten line returns through the static currentSdp.
                                        RtcUtils.currentSdp = RtcUtils.currentSdp.replaceAll(relay, address);
                                    }
                                } catch (Exception ex) {
                                    RtcLog.debug("RTCUtils", "getHostAddress failed: " + ex.getMessage());
                                }

                            });

                            try {
                                temp.start();
                                temp.join();
                                // This one value, rewritten or original, goes both into the
                                // replace list and, below, into the returned candidates.
                                mSdp = currentSdp;

                                // A relay line seen before any m= line has state "none" and is
                                // saved to neither list.
                                if ("audio".equals(collectionState)) {
                                    replaceAudioSdp.add(mSdp);
                                    RtcLog.debug("RTCUtils", "extractCandidates mReplaceAudioSdp.add mSdp = " + mSdp);
                                } else if ("video".equals(collectionState)) {
                                    replaceVideoSdp.add(mSdp);
                                    RtcLog.debug("RTCUtils", "extractCandidates mReplaceVideoSdp.add mSdp = " + mSdp);
                                }
                            } catch (Exception e) {
                                // If start or join throws, mSdp keeps the original line and
                                // nothing is saved to the replace lists, but the line is still
                                // added as a candidate.
                                RtcLog.debug("RTCUtils", "Thread join fail " + e.getMessage());
                            }

                            RtcLog.debug("RTCUtils", "replaced collectionState : " + collectionState + ", mSdp : " + mSdp);
                            break;
                        }

                        ++index;
                    }
                }

                // sdpMLineIndex is always 0 here, so only sdpMid tells audio and video apart.
                remoteIceCandidates.add(new IceCandidate(collectionState, 0, mSdp));
            }
        }

        RtcLog.debug("RTCUtils", "extractCandidates remoteIceCandidates:" + remoteIceCandidates);
        // Every a=candidate line, host lines included, is removed with its CR LF, so the returned
        // offer holds no candidates; they travel only in the list.
        SessionDescription remoteOffer = new SessionDescription(type, remoteOfferStr.replaceAll("a=candidate.*?\\r\\n", ""));
        return new Pair(remoteOffer, remoteIceCandidates);
    }

    /**
     * Builds the SDP sent over SIP from a local offer and its gathered candidates. Audio and video
     * candidates become a= lines grouped by mid, and the relay lines saved by the last
     * extractCandidates call are added once per media type. The description goes through
     * AesGcmUtil.encryptFingerprint with cipherParams, and each group is then inserted after an
     * a=rtcp line. A null offer gives an empty string.
     */
    public static String generateSipSdp(SessionDescription offerSdp, List<IceCandidate> iceCandidates, CipherParams cipherParams) {
        RtcLog.debug("RTCUtils", "generateSipSdp merger offersdp and iceCandidates,offerSdp. mReplaceAudioSdp.size = " + replaceAudioSdp.size() + ", mReplaceVideoSdp.size = " + replaceVideoSdp.size());
        StringBuffer stringBuffer = new StringBuffer();
        if (offerSdp == null) {
            return stringBuffer.toString();
        } else {
            int mediaIndex = 0;
            String audioSdp = "";
            String videoSdp = "";
            // These flags add the saved relay lines once, right after the first candidate of their
            // media type; with no candidate of that type present, they are never added.
            boolean needReplaceAudio = true;
            boolean needReplaceVideo = true;

            for (IceCandidate candidate : iceCandidates) {
                // sdparta_0 and sdparta_1 count as audio and video mids too; candidates with any
                // other mid are dropped.
                if (candidate.sdpMid.equals("audio") || candidate.sdpMid.equals("sdparta_0")) {
                    // Example: with audio candidates c1 and c2 and one saved audio relay line r,
                    // audioSdp becomes a=c1, a=r, a=c2, each ending in CR LF.
                    audioSdp = audioSdp + "a=" + candidate.sdp + "\r\n";
                    if (needReplaceAudio && replaceAudioSdp != null && !replaceAudioSdp.isEmpty()) {
                        needReplaceAudio = false;

                        for (String localSdp : replaceAudioSdp) {
                            audioSdp = audioSdp + "a=" + localSdp + "\r\n";
                            RtcLog.debug("RTCUtils", "generateSipSdp mReplaceAudioSdp add a = " + localSdp);
                        }
                    }
                }

                // An audio candidate also reaches this check and fails it, so no candidate lands
                // in both groups.
                if (!candidate.sdpMid.equals("video") && !candidate.sdpMid.equals("sdparta_1")) {
                    continue;
                }

                videoSdp = videoSdp + "a=" + candidate.sdp + "\r\n";
                if (needReplaceVideo && replaceVideoSdp != null && !replaceVideoSdp.isEmpty()) {
                    needReplaceVideo = false;

                    for (String localSdp : replaceVideoSdp) {
                        videoSdp = videoSdp + "a=" + localSdp + "\r\n";
                        RtcLog.debug("RTCUtils", "generateSipSdp mReplaceVideoSdp add a = " + localSdp);
                    }
                }
            }

            // Encryption runs on the description before any candidate lines are inserted, so those
            // lines never pass through it.
            String mediaDescriptor = AesGcmUtil.encryptFingerprint(offerSdp.description, cipherParams);
            Pattern p = Pattern.compile("(a=rtcp:.*?\\r\\n)");
            Matcher m = p.matcher(mediaDescriptor);

            // the first rtcp line gets the audio candidates, every later one the video candidates
            while(m.find()) {
                // With a=rtcp lines under m=audio and then m=video, the first gets audioSdp and
                // the second videoSdp; a third media section would also get videoSdp, and an offer
                // without a=rtcp lines gets no candidates.
                switch(mediaIndex) {
                    case 0:
                        // $1 writes the matched a=rtcp line back, and the block follows it;
                        // appendReplacement reads $ and backslash as group references and escapes,
                        // so the block goes in literally only while candidate lines contain
                        // neither.
                        m.appendReplacement(stringBuffer, "$1" + audioSdp);
                        break;
                    default:
                        m.appendReplacement(stringBuffer, "$1" + videoSdp);
                }

                ++mediaIndex;
            }

            // Copies the text after the last a=rtcp line, or the whole description when none
            // matched.
            m.appendTail(stringBuffer);
            return stringBuffer.toString();
        }
    }
}
