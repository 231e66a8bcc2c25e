/*
 * Tracks whether an A2DP Bluetooth audio device is connected and tells the owning
 * AppRTCAudioManager to re-evaluate its audio devices when that changes. start() checks
 * permissions, fetches the default adapter, requests an A2DP profile proxy and registers a
 * receiver for A2DP connection and playing-state broadcasts. The proxy arrives later through
 * BluetoothProfileListener, which stores it and calls updateDevice() to pick the connected device.
 * The shared state field is checked first by both callbacks, and stop() returns it to
 * UNINITIALIZED after releasing the receiver and the proxy. Methods that call checkIsOnMainThread
 * must run on the main thread.
 */
package com.vivo.librtcsdk.webrtchelper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.Nullable;

import rtc.client.AppUtils;
import rtc.log.RtcLog;

import java.util.List;
import java.util.Set;

import org.webrtc.ThreadUtils;

public class AppRTCBluetoothManager {
    public final Context context;
    public final AppRTCAudioManager audioManager;
    /**
     * Lifecycle state: UNINITIALIZED before start() succeeds and after stop(), and otherwise set
     * by start(), updateDevice(), the receiver and the profile listener.
     */
    public BluetoothState state;
    public final BluetoothProfile.ServiceListener serviceListener;
    @Nullable
    public BluetoothAdapter bluetoothAdapter;
    @Nullable
    public BluetoothA2dp a2dpProfile;
    @Nullable
    public BluetoothDevice headsetDevice;
    public final BroadcastReceiver a2dpStateReceiver;
    /**
     * Reset to zero when a device connects or starts playing.
     */
    public int retryCount;

    public static AppRTCBluetoothManager create(Context context, AppRTCAudioManager audioManager) {
        RtcLog.debug("AppRTCBluetoothManager", "create" + AppUtils.getDebugInfo());
        return new AppRTCBluetoothManager(context, audioManager);
    }

    public AppRTCBluetoothManager(Context context, AppRTCAudioManager audioManager) {
        RtcLog.debug("AppRTCBluetoothManager", "ctor");
        // Fails fast if called off the main thread; state is read and written here and in the
        // callbacks without locking.
        ThreadUtils.checkIsOnMainThread();
        this.context = context;
        this.audioManager = audioManager;
        getAudioManager(context);
        this.state = AppRTCBluetoothManager.BluetoothState.UNINITIALIZED;
        // Both callbacks are created once and reused across start()/stop() cycles, so stop()
        // unregisters the same receiver instance that start() registered.
        this.serviceListener = new BluetoothProfileListener();
        this.a2dpStateReceiver = new BluetoothA2dpBroadcastReceiver();
        new Handler(Looper.getMainLooper());
    }

    public AppRTCBluetoothManager.BluetoothState getState() {
        ThreadUtils.checkIsOnMainThread();
        RtcLog.debug("AppRTCBluetoothManager", "getState:" + this.state);
        return this.state;
    }

    @Nullable
    public AudioManager getAudioManager(Context context) {
        // Looks up the platform AudioManager by the service name "audio", the value of
        // Context.AUDIO_SERVICE.
        return (AudioManager) context.getSystemService("audio");
    }

    /**
     * Thin public wrapper so receiver registration and removal go through one method each.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        this.context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        this.context.unregisterReceiver(receiver);
    }

    /**
     * Profile 2 is BluetoothProfile.A2DP; the return value only says whether the bind request was
     * accepted, and the proxy itself comes later through the listener. Requires bluetoothAdapter
     * to be non-null, which start() checks before calling.
     */
    public boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        return this.bluetoothAdapter.getProfileProxy(context, listener, profile);
    }

    /**
     * Only checks the thread and logs; it returns true and changes no state.
     */
    public boolean startA2dpAudio() {
        ThreadUtils.checkIsOnMainThread();
        RtcLog.debug("AppRTCBluetoothManager", "startA2dpAudio done: BT state=" + this.state);
        return true;
    }

    /**
     * Only checks the thread and logs the current state; stop(), the receiver and
     * onServiceDisconnected call it before they change device state.
     */
    public void stopScoAudio() {
        ThreadUtils.checkIsOnMainThread();
        RtcLog.debug("AppRTCBluetoothManager", "stopScoAudio done: BT state=" + this.state);
    }

    @SuppressLint("MissingPermission")
    public void start() {
        ThreadUtils.checkIsOnMainThread();
        RtcLog.debug("AppRTCBluetoothManager", "start");
        // Checks run in order: permission, then that start() has not already run, then adapter
        // presence, then the proxy request. Any failure leaves state UNINITIALIZED, so the
        // callbacks stay inert and stop() skips unregistering.
        if (!this.hasBluetoothPermission(this.context)) {
            RtcLog.warn("AppRTCBluetoothManager", "Process (pid=" + Process.myPid() + ") lacks BLUETOOTH permission");
        } else if (this.state != AppRTCBluetoothManager.BluetoothState.UNINITIALIZED) {
            RtcLog.warn("AppRTCBluetoothManager", "Invalid BT state");
        } else {
            // Clears leftovers so a restarted manager does not reuse a proxy or device from the
            // previous session.
            this.a2dpProfile = null;
            this.headsetDevice = null;
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (this.bluetoothAdapter == null) {
                RtcLog.warn("AppRTCBluetoothManager", "Device does not support Bluetooth");
            } else {
                this.logAdapterState(this.bluetoothAdapter);
                // If the proxy request is refused, the receiver is never registered and state
                // stays UNINITIALIZED.
                if (!this.getProfileProxy(this.context, this.serviceListener, 2)) {
                    RtcLog.error("AppRTCBluetoothManager", "BluetoothAdapter.getProfileProxy(HEADSET) failed");
                } else {
                    IntentFilter bluetoothHeadsetFilter = new IntentFilter();
                    bluetoothHeadsetFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                    bluetoothHeadsetFilter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
                    // Registered only on the success path; stop() relies on state having left
                    // UNINITIALIZED to know this receiver needs unregistering.
                    this.registerReceiver(this.a2dpStateReceiver, bluetoothHeadsetFilter);
                    RtcLog.debug("AppRTCBluetoothManager", "HEADSET profile state: " + this.profileStateName(this.bluetoothAdapter.getProfileConnectionState(2)));
                    RtcLog.debug("AppRTCBluetoothManager", "Bluetooth proxy for headset profile has started");
                    // Leaving UNINITIALIZED is what lets the receiver and the profile listener
                    // act. While the state is UNINITIALIZED the receiver ignores every callback
                    // and the profile listener only closes a proxy that arrives late.
                    this.state = AppRTCBluetoothManager.BluetoothState.A2DP_UNAVAILABLE;
                    RtcLog.debug("AppRTCBluetoothManager", "start done: BT state=" + this.state);
                }
            }
        }
    }

    public void stop() {
        ThreadUtils.checkIsOnMainThread();
        RtcLog.debug("AppRTCBluetoothManager", "stop: BT state=" + this.state);
        // A null adapter means start() never obtained one or stop() already ran, so there is
        // nothing to release.
        if (this.bluetoothAdapter == null) {
        } else {
            this.stopScoAudio();
            // UNINITIALIZED here means start() stopped before registering the receiver, and
            // unregistering a receiver that was never registered would throw
            // IllegalArgumentException.
            if (this.state == AppRTCBluetoothManager.BluetoothState.UNINITIALIZED) {
            } else {
                this.unregisterReceiver(this.a2dpStateReceiver);
                if (this.a2dpProfile != null) {
                    // Releases the A2DP proxy. If it has not arrived yet, onServiceConnected later
                    // sees UNINITIALIZED and closes it there.
                    this.bluetoothAdapter.closeProfileProxy(2, this.a2dpProfile);
                    this.a2dpProfile = null;
                }

                this.bluetoothAdapter = null;
                this.headsetDevice = null;
                // Returning to UNINITIALIZED lets a later start() run again.
                this.state = AppRTCBluetoothManager.BluetoothState.UNINITIALIZED;
                RtcLog.debug("AppRTCBluetoothManager", "stop done: BT state=" + this.state);
            }
        }
    }

    /**
     * Hands device re-evaluation to the owning AppRTCAudioManager; the receiver and the profile
     * listener call this after connection changes.
     */
    public final void updateAudioDeviceState() {
        ThreadUtils.checkIsOnMainThread();
        RtcLog.debug("AppRTCBluetoothManager", "updateAudioDeviceState");
        audioManager.updateAudioDeviceState();
    }

    public boolean hasBluetoothPermission(Context context) {
        // checkPermission returns 0 (PERMISSION_GRANTED) when granted. From API 31 the runtime
        // BLUETOOTH_CONNECT permission is also required, so both must pass for true.
        int permissionState = context.checkPermission("android.permission.BLUETOOTH", Process.myPid(), Process.myUid());
        boolean hasPermission = (permissionState == 0);
        if (!hasPermission) {
            RtcLog.warn("AppRTCBluetoothManager", "hasPermission Process (pid=" + Process.myPid() + ") lacks BLUETOOTH permission");
            return false;
        }
        if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
            hasPermission = false;
            RtcLog.warn("AppRTCBluetoothManager", "hasPermission missing BLUETOOTH_CONNECT PERMISSION");
        }

        return hasPermission;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public void logAdapterState(BluetoothAdapter adapter) {
        // The adapter queries below need the Bluetooth permissions, so nothing is logged without
        // them.
        if (!hasBluetoothPermission(this.context)) {
            return;
        }
        boolean enabled = adapter.isEnabled();
        int state = adapter.getState();
        // Adapter power states 10 to 13 are decoded by the same profileStateName table; for
        // example, 12 logs as ON.
        RtcLog.debug("AppRTCBluetoothManager", "BluetoothAdapter: enabled=" + enabled + ", state=" + this.profileStateName(state));
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        // Only a header line is logged; the individual paired devices are not listed.
        if (!pairedDevices.isEmpty()) {
            RtcLog.debug("AppRTCBluetoothManager", "paired devices:");
        }

    }

    @SuppressLint("MissingPermission")
    public void updateDevice() {
        // Precondition: start() has run and the proxy has arrived; otherwise the call is a silent
        // no-op.
        if (this.state != AppRTCBluetoothManager.BluetoothState.UNINITIALIZED && this.a2dpProfile != null) {
            RtcLog.debug("AppRTCBluetoothManager", "updateDevice");
            if (!this.hasBluetoothPermission(this.context)) {
                return;
            }
            // Reads the live connected list from the proxy, so state reflects the devices
            // connected at this moment.
            List<BluetoothDevice> devices = this.a2dpProfile.getConnectedDevices();
            if (devices.isEmpty()) {
                this.headsetDevice = null;
                this.state = AppRTCBluetoothManager.BluetoothState.A2DP_UNAVAILABLE;
                RtcLog.debug("AppRTCBluetoothManager", "No connected bluetooth headset");
            } else {
                // Only the first connected device is tracked. For example, with two sinks
                // connected, headsetDevice is devices.get(0) and the state is A2DP_CONNECTED.
                this.headsetDevice = devices.get(0);
                this.state = AppRTCBluetoothManager.BluetoothState.A2DP_CONNECTED;
                // These two reads are only logged and do not affect state.
                int bluetoothHeadsetProfileState = this.a2dpProfile.getConnectionState(this.headsetDevice);
                boolean hasAudioContent = this.a2dpProfile.isA2dpPlaying(this.headsetDevice);
                RtcLog.debug("AppRTCBluetoothManager", "Connected bluetooth headset: state=" + this.profileStateName(bluetoothHeadsetProfileState) + ", A2DP audio=" + hasAudioContent);
            }

            RtcLog.debug("AppRTCBluetoothManager", "updateDevice done: BT state=" + this.state);
        }
    }

    /**
     * Maps both profile connection states (0 to 3) and adapter power states (10 to 13) to names;
     * any other value, such as 4 or -1, gives INVALID.
     */
    public final String profileStateName(int state) {
        switch (state) {
            case 0:
                return "DISCONNECTED";
            case 1:
                return "CONNECTING";
            case 2:
                return "CONNECTED";
            case 3:
                return "DISCONNECTING";
            case 10:
                return "OFF";
            case 11:
                return "TURNING_ON";
            case 12:
                return "ON";
            case 13:
                return "TURNING_OFF";
            default:
                return "INVALID";
        }
    }

    /**
     * Link lifecycle as tracked by this manager; UNINITIALIZED means start() has not succeeded
     * since creation or since the last stop().
     */
    public static enum BluetoothState {
        UNINITIALIZED,
        ERROR,
        A2DP_UNAVAILABLE,
        A2DP_AVAILABLE,
        A2DP_DISCONNECTING,
        A2DP_CONNECTING,
        A2DP_CONNECTED;

        private BluetoothState() {
        }
    }

    public class BluetoothA2dpBroadcastReceiver extends BroadcastReceiver {
        public BluetoothA2dpBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving before start() succeeds or after stop() are ignored.
            if (AppRTCBluetoothManager.this.state == AppRTCBluetoothManager.BluetoothState.UNINITIALIZED) {
            } else {
                String action = intent.getAction();
                RtcLog.debug("AppRTCBluetoothManager", "bbbbbb onReceive intent:" + intent.toString());
                // Every extra is logged for debugging only; this does not affect handling.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        RtcLog.debug("AppRTCBluetoothManager", "extras " + key + ":" + bundle.get(key));
                    }
                }

                int state;
                if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                    // A missing STATE extra defaults to 0, so it is handled like a disconnect.
                    state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    RtcLog.debug("AppRTCBluetoothManager", "BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_CONNECTION_STATE_CHANGED, s=" + AppRTCBluetoothManager.this.profileStateName(state) + ", sb=" + this.isInitialStickyBroadcast() + ", BT state: " + AppRTCBluetoothManager.this.state);
                    // Connected (2) and disconnected (0) trigger a device re-evaluation, and
                    // disconnect also calls stopScoAudio first; connecting (1) and disconnecting
                    // (3) are transitional and only logged.
                    if (state == 2) {
                        AppRTCBluetoothManager.this.retryCount = 0;
                        AppRTCBluetoothManager.this.updateAudioDeviceState();
                    } else if (state != 1 && state != 3) {
                        if (state == 0) {
                            AppRTCBluetoothManager.this.stopScoAudio();
                            AppRTCBluetoothManager.this.updateAudioDeviceState();
                        }
                    }
                } else if (action.equals("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED")) {
                    state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    RtcLog.debug("AppRTCBluetoothManager", "BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_AUDIO_STATE_CHANGED, s=" + AppRTCBluetoothManager.this.profileStateName(state) + ", sb=" + this.isInitialStickyBroadcast() + ", BT state: " + AppRTCBluetoothManager.this.state);
                    // Only the move from A2DP_CONNECTING to A2DP_CONNECTED is accepted; a playing
                    // event in any other state is logged as unexpected and leaves state unchanged.
                    if (state == BluetoothA2dp.STATE_PLAYING) {
                        if (AppRTCBluetoothManager.this.state == AppRTCBluetoothManager.BluetoothState.A2DP_CONNECTING) {
                            RtcLog.debug("AppRTCBluetoothManager", "+++ Bluetooth audio A2DP is now connected");
                            AppRTCBluetoothManager.this.state = AppRTCBluetoothManager.BluetoothState.A2DP_CONNECTED;
                            AppRTCBluetoothManager.this.retryCount = 0;
                            AppRTCBluetoothManager.this.updateAudioDeviceState();
                        } else {
                            RtcLog.warn("AppRTCBluetoothManager", "Unexpected state BluetoothA2dp.STATE_AUDIO_CONNECTED");
                        }
                    } else if (state == 1) {
                        RtcLog.debug("AppRTCBluetoothManager", "+++ Bluetooth audio A2DP is now connecting...");
                    } else if (state == BluetoothA2dp.STATE_NOT_PLAYING) {
                        RtcLog.debug("AppRTCBluetoothManager", "+++ Bluetooth audio A2DP is now disconnected");
                        // The sticky broadcast replayed at registration describes an earlier
                        // state, so it returns early and also skips the closing log line.
                        if (this.isInitialStickyBroadcast()) {
                            RtcLog.debug("AppRTCBluetoothManager", "Ignore STATE_AUDIO_DISCONNECTED initial sticky broadcast.");
                            return;
                        }

                        AppRTCBluetoothManager.this.updateAudioDeviceState();
                    }
                }

                RtcLog.debug("AppRTCBluetoothManager", "bbbbbb onReceive done: BT state=" + AppRTCBluetoothManager.this.state);
            }
        }
    }

    public class BluetoothProfileListener implements BluetoothProfile.ServiceListener {
        public BluetoothProfileListener() {
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Only A2DP (profile 2) proxies are handled; other profiles are ignored.
            if (profile == 2) {
                if (AppRTCBluetoothManager.this.state != AppRTCBluetoothManager.BluetoothState.UNINITIALIZED) {
                    RtcLog.debug("AppRTCBluetoothManager", "BluetoothServiceListener.onServiceConnected: BT state=" + AppRTCBluetoothManager.this.state);
                    AppRTCBluetoothManager.this.a2dpProfile = (BluetoothA2dp) proxy;
                    // updateDevice must run before updateAudioDeviceState so the audio manager
                    // sees the new device and state.
                    AppRTCBluetoothManager.this.updateDevice();
                    AppRTCBluetoothManager.this.updateAudioDeviceState();
                    RtcLog.debug("AppRTCBluetoothManager", "onServiceConnected done: BT state=" + AppRTCBluetoothManager.this.state);
                } else {
                    // stop() already ran, so this proxy is no longer wanted and is released here.
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        adapter.closeProfileProxy(profile, proxy);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == 2) {
                if (AppRTCBluetoothManager.this.state != AppRTCBluetoothManager.BluetoothState.UNINITIALIZED) {
                    RtcLog.debug("AppRTCBluetoothManager", "BluetoothServiceListener.onServiceDisconnected: BT state=" + AppRTCBluetoothManager.this.state);
                    // With the proxy gone, the device and state are cleared before the audio
                    // manager re-evaluates.
                    AppRTCBluetoothManager.this.stopScoAudio();
                    AppRTCBluetoothManager.this.a2dpProfile = null;
                    AppRTCBluetoothManager.this.headsetDevice = null;
                    AppRTCBluetoothManager.this.state = AppRTCBluetoothManager.BluetoothState.A2DP_UNAVAILABLE;
                    AppRTCBluetoothManager.this.updateAudioDeviceState();
                    RtcLog.debug("AppRTCBluetoothManager", "onServiceDisconnected done: BT state=" + AppRTCBluetoothManager.this.state);
                }
            }
        }
    }
}
