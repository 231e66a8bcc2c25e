/*
 * Bundles the settings for one media session: video and audio parameters, plus a security flag
 * that starts false and a security object that is set separately. The nested parameter classes
 * give every field a default in their no-argument constructors, so a caller changes only what
 * differs.
 */
package rtc.callback;

import org.webrtc.VivoSec;

public class MediaOptions {
    public VideoParams videoParams;
    public AudioParams audioParams;
    public boolean secEnabled = false;
    public VivoSec vivoSec;

    public MediaOptions(VideoParams videoParams, AudioParams audioParams) {
        this.videoParams = videoParams;
        this.audioParams = audioParams;
    }

    public static class AudioParams {
        public int channelCount;
        public String codec;
        public boolean enableEchoCancel;
        public boolean enableAutoGain;
        public boolean enableNoiseSuppression;

        public AudioParams() {
            AudioSource source = MediaOptions.AudioSource.AUDIO_SOURCE_MIC;
            this.channelCount = 0;
            // Audio defaults to the opus codec, with echo cancellation, automatic gain and noise
            // suppression all on.
            this.codec = "opus";
            this.enableEchoCancel = true;
            this.enableAutoGain = true;
            this.enableNoiseSuppression = true;
        }
    }

    public static class VideoParams {
        public VideoSource source;
        public int width;
        public int height;
        public int fps;
        public int rotation;
        public String codec;
        public boolean enableHardwareEncode;
        public boolean enableHardwareDecode;
        public boolean mirror;
        public boolean enableAutoBitrate;
        public boolean enableAdaptiveResolution;

        public VideoParams() {
            this.source = MediaOptions.VideoSource.VIDEO_SOURCE_FRONT_CAMERA;
            // Default capture is portrait 720 by 1280 at 30 frames per second from the front
            // camera, unrotated and unmirrored. It uses H265 with hardware encoding and decoding,
            // and automatic bitrate and adaptive resolution are on.
            this.width = 720;
            this.height = 1280;
            this.fps = 30;
            this.rotation = 0;
            this.codec = "H265";
            this.enableHardwareEncode = true;
            this.enableHardwareDecode = true;
            this.mirror = false;
            this.enableAutoBitrate = true;
            this.enableAdaptiveResolution = true;
        }
    }

    public static enum AudioSource {
        AUDIO_SOURCE_NULL,
        AUDIO_SOURCE_MIC;

        private AudioSource() {
        }
    }

    public static enum VideoSource {
        VIDEO_SOURCE_NULL,
        VIDEO_SOURCE_SCREEN,
        VIDEO_SOURCE_FRONT_CAMERA,
        VIDEO_SOURCE_BACK_CAMERA;

        private VideoSource() {
        }
    }
}
