/*
 * Call audio routing on the main thread. start saves the current mode and speakerphone state,
 * switches to communication mode, starts the Bluetooth manager and picks an output; stop restores
 * the saved values, and release also drops the listener. updateAudioDeviceState rebuilds the
 * available outputs and reports to the listener only when they change. Every method checks the
 * main thread, directly or through start and stop, so the fields need no locking.
 */
package com.vivo.librtcsdk.webrtchelper;

import android.content.Context;
import android.media.AudioManager;

import rtc.log.RtcLog;

import java.util.HashSet;
import java.util.Set;

import org.webrtc.ThreadUtils;

/**
 * Puts the device's audio in communication mode for a call and picks the output: a connected A2DP
 * device, else a wired headset, else the speaker. Runs on the main thread.
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    public final AudioManager audioManager;
    public final AppRTCBluetoothManager bluetoothManager;
    public AudioManagerEvents audioManagerEvents;
    public boolean running;
    /**
     * This holds MODE_INVALID until start saves the real mode; stop restores whatever is held
     * here.
     */
    public int savedAudioMode = AudioManager.MODE_INVALID;
    public boolean savedIsSpeakerPhoneOn;
    public boolean echoCancel;
    public AudioDevice selectedAudioDevice = AudioDevice.NONE;
    public final Set<AudioDevice> audioDevices = new HashSet<>();

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public AppRTCAudioManager(Context context) {
        ThreadUtils.checkIsOnMainThread();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bluetoothManager = AppRTCBluetoothManager.create(context, this);
    }

    public void start(AudioManagerEvents events, boolean enableAec) {
        audioManagerEvents = events;
        echoCancel = enableAec;
        start();
    }

    public void start() {
        ThreadUtils.checkIsOnMainThread();
        // Without this guard, a second start would save MODE_IN_COMMUNICATION as the mode to
        // restore, and stop could not bring back the original.
        if (running) {
            return;
        }
        running = true;
        // These are saved before setMode below changes them.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        bluetoothManager.start();
        updateAudioDeviceState();
    }

    public void stop() {
        ThreadUtils.checkIsOnMainThread();
        if (!running) {
            return;
        }
        running = false;
        bluetoothManager.stop();
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
    }

    public void release() {
        stop();
        audioManagerEvents = null;
    }

    /** Picks the output from the devices now present and tells the listener when it changes. */
    public void updateAudioDeviceState() {
        ThreadUtils.checkIsOnMainThread();
        Set<AudioDevice> available = new HashSet<>();
        // Only an A2DP connection counts; other Bluetooth states leave BLUETOOTH out.
        if (bluetoothManager.getState() == AppRTCBluetoothManager.BluetoothState.A2DP_CONNECTED) {
            available.add(AudioDevice.BLUETOOTH);
        }
        if (audioManager.isWiredHeadsetOn()) {
            available.add(AudioDevice.WIRED_HEADSET);
        }
        // The speaker is always added, so a device is always selected; EARPIECE and NONE are never
        // chosen here.
        available.add(AudioDevice.SPEAKER_PHONE);
        // Bluetooth wins over a wired headset, which wins over the speaker: with A2DP and a wired
        // headset both present, BLUETOOTH is selected.
        AudioDevice selected = available.contains(AudioDevice.BLUETOOTH) ? AudioDevice.BLUETOOTH
                : available.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        // This is computed before the fields are overwritten; the first update after construction
        // always counts as changed, because selectedAudioDevice starts as NONE.
        boolean changed = selected != selectedAudioDevice || !available.equals(audioDevices);
        selectedAudioDevice = selected;
        audioDevices.clear();
        audioDevices.addAll(available);
        RtcLog.debug(TAG, "audio device: " + selected + ", available: " + available);
        // After release the listener is null, so changes are still applied but not reported.
        if (changed && audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(selected, available);
        }
    }
}
