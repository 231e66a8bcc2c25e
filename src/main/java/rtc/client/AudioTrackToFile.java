/*
 * Records decoded playback audio from the WebRTC audio device module into a raw 16-bit PCM file in
 * the external Downloads directory. start() checks storage and sets the recording flag, and the
 * first sample buffer after that opens a timestamped file. Each later buffer is handed to the
 * executor, which appends it while holding the shared lock. stop() clears the flag, closes and
 * drops the stream and resets the byte count, so the next buffer after another start() opens a new
 * file. The lock guards the flag, the stream and the counter, which the audio callback thread and
 * the executor both touch.
 */
package rtc.client;

import android.media.AudioFormat;
import android.os.Environment;

import androidx.annotation.Nullable;

import rtc.log.RtcLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.webrtc.audio.JavaAudioDeviceModule;

public class AudioTrackToFile implements JavaAudioDeviceModule.AudioTrackSamplesReadyCallback {
    @Nullable
    public OutputStream outputStream;
    public final Object lock = new Object();
    public final ExecutorService executor;
    /**
     * Set by start() and cleared by stop(). Buffers that arrive while it is false are ignored and
     * do not open a file.
     */
    public boolean recording;
    /**
     * Counts the bytes appended to the current file. It is reset to zero when a file is opened and
     * on stop().
     */
    public long bytesWritten;

    public AudioTrackToFile(ExecutorService executor) {
        RtcLog.debug("AudioTrackToFile", "ctor");
        this.executor = executor;
    }

    /**
     * True only when the primary external storage state is MEDIA_MOUNTED, which means it is
     * mounted with read and write access.
     */
    public final boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean start() {
        RtcLog.debug("AudioTrackToFile", "start");
        if (!isExternalStorageMounted()) {
            RtcLog.error("AudioTrackToFile", "Writing to external media is not possible");
            return false;
        }
        synchronized (lock) {
            recording = true;
        }
        return true;
    }

    public void stop() {
        RtcLog.debug("AudioTrackToFile", "stop");
        synchronized (lock) {
            recording = false;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    RtcLog.error("AudioTrackToFile", "Failed to close file with saved input audio: " + e);
                }
                outputStream = null;
            }
            bytesWritten = 0;
        }
    }

    @Override
    public void onWebRtcAudioTrackSamplesReady(final JavaAudioDeviceModule.AudioSamples samples) {
        // Only 16-bit PCM is accepted, because the bytes are written as they come and the file
        // name states 16 bits.
        if (samples.getAudioFormat() != AudioFormat.ENCODING_PCM_16BIT) {
            RtcLog.error("AudioTrackToFile", "Invalid audio format");
            return;
        }
        final OutputStream target;
        synchronized (lock) {
            if (!recording) {
                return;
            }
            if (outputStream == null) {
                // The file name takes the sample rate and channel count of the first buffer, and
                // later buffers are appended to the same file. If opening fails the stream stays
                // null, the queued task returns early, and the next buffer tries to open the file
                // again.
                openOutputFile(samples.getSampleRate(), samples.getChannelCount());
                bytesWritten = 0;
            }
            target = outputStream;
        }

        executor.execute(() -> {
            // Write under the lock and only to the stream that was open when the buffer arrived,
            // so a buffer queued before stop() is dropped rather than written to a later file.
            synchronized (lock) {
                OutputStream stream = this.outputStream;
                if (stream == null || stream != target) {
                    return;
                }
                try {
                    // Set a limit on max file size.
                    if (bytesWritten < 58348800L) {
                        // The limit is checked before each write, so a file can pass it by up to
                        // one buffer. After that, buffers are dropped until stop().
                        stream.write(samples.getData());
                        bytesWritten += samples.getData().length;
                    }
                } catch (IOException e) {
                    RtcLog.error("AudioTrackToFile", "Failed to write audio to file: " + e.getMessage());
                }
            }
        });
    }

    public final void openOutputFile(int sampleRate, int channelCount) {
        // After the local-time prefix in the pattern shown, 48000 Hz with one channel gives
        // "tracked_audio_16bits_48000Hz_mono.pcm". Any channel count other than 1 is labelled
        // stereo.
        final String outputFileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss-").format(new Date())
                + "tracked_audio_16bits_" + String.valueOf(sampleRate) + "Hz"
                + ((channelCount == 1) ? "_mono" : "_stereo") + ".pcm";
        final String outputFile = Environment.getExternalStorageDirectory().getPath()
                + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + outputFileName;
        final File file = new File(outputFile);
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            RtcLog.error("AudioTrackToFile", "Failed to open audio output file: " + e.getMessage());
        }
        RtcLog.debug("AudioTrackToFile", "Opened file for tracking audio: " + outputFile);
    }
}
