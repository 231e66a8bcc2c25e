/*
 * Runs as a foreground service for the invitee side of a remote-assistance call, but only when
 * RemoteAssistantManager already holds an invitee session; otherwise it stops itself at once.
 * onCreate takes that session, builds the window helper, registers the screen and traffic
 * receivers, registers this service with the manager and then calls onInvited. Connection-state
 * and message handlers then drive the floating bar, the drawing board, touch injection and extra
 * watchers that start once connected. Screen-off events and privacy flags pause or resume the
 * session, and active screen recording finishes it. onDestroy undoes the registrations only when
 * onCreate got past the session check, which the initialized flag records.
 */
package com.vivo.remoteplugin;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.widget.Toast;

import rtc.callback.RtcSdk;
import app.call.RuntimeMethodMarker;
import app.call.ConnectionState;
import app.call.RemoteAssistantManager;
import app.call.SpaceInviteeSession;
import screen.capture.SecureModeMonitor;
import screen.capture.VirtualDisplayHelper;
import app.call.handler.CallHandler;
import app.remote.info.WsRtcStatus;
import app.display.ContextExtKtKt;
import app.remote.window.AssistWindowHelper;
import app.display.metrics.DisplayUtils;
import app.resources.observer.ScreenRecordingObserver;
import app.util.DeviceInfoManager;
import app.util.NotificationHelper;

import com.vivo.remoteplugin.core.message.Message;
import com.vivo.remoteplugin.receiver.NetworkChangeReceiver;
import com.vivo.remoteplugin.receiver.TrafficWarningReceiver;

import org.greenrobot.eventbus.EventBus;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import java.util.Map;

import vivo.util.VLog;

/**
 * The CoroutineScope contract is met by delegating to scope, so the cancel(this) call in onDestroy
 * cancels that main scope. The SecureStateListener callback is onStateChanged, which is fed by
 * connectionManager.
 */
public final class SpaceInviteeService extends Service implements CoroutineScope, SecureModeMonitor.SecureStateListener {

    private static final String TAG = "RemoteAssistantService";

    /**
     * Null until onCreate passes the session check. Every use null-checks it, so commands, draw
     * messages and configuration changes that arrive before then are dropped.
     */
    public AssistWindowHelper assistant;
    /**
     * Set only after startForeground and initVirtualDisplay have run in onCreate. onDestroy relies
     * on it to skip unregistering receivers that were never registered, because unregisterReceiver
     * throws for an unknown receiver.
     */
    public boolean initialized;

    /**
     * Created lazily by registerNetworkReceiver on the first connected event. A non-null value
     * also marks it as registered, and onDestroy unregisters it only in that case.
     */
    public NetworkChangeReceiver networkReceiver;

    /**
     * Created lazily on the first connected event. A non-null value both prevents a second
     * registration and tells onDestroy to unregister it from the content resolver.
     */
    public ScreenRecordingObserver screenObserver;

    /**
     * Copied from the manager in onCreate. While it is null, screen events, privacy changes and
     * recording alerts have no effect on the call.
     */
    public SpaceInviteeSession session;

    /**
     * The application context, replaced on flip devices by a default-display context. Each read
     * goes through a null check that throws, so onCreate must have set it first.
     */
    public Context mContext = null;

    public final CoroutineScope scope = CoroutineScopeKt.MainScope();
    /**
     * Last isWideScreen result for mContext. onConfigurationChanged compares against it so that it
     * acts only when that result flips.
     */
    public boolean privacyMode;

    /**
     * initVirtualDisplay is called in onCreate, and applyFilterLayers is called each time the
     * operate dialog is shown.
     */
    public final VirtualDisplayHelper dialogHelper = new VirtualDisplayHelper();

    /**
     * Registered on connect and unregistered on finish. While registered it delivers
     * onStateChanged.
     */
    public final SecureModeMonitor connectionManager = new SecureModeMonitor();

    public final TrafficWarningReceiver trafficReceiver = new TrafficWarningReceiver();

    /**
     * The call is paused on SCREEN_OFF and resumed only on USER_PRESENT (unlock).
     * SCREEN_ON alone leaves it paused, so the lock screen is never resumed into the call.
     */
    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SpaceInviteeSession spaceInviteeSession;
            // Intents with a null or empty action are ignored.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (Intrinsics.areEqual(action, "android.intent.action.SCREEN_OFF")) {
                SpaceInviteeSession session = SpaceInviteeService.this.session;
                if (session != null) {
                    session.pauseCall();
                    return;
                }
                return;
            }
            if (!Intrinsics.areEqual(action, "android.intent.action.SCREEN_ON")) {
                // USER_PRESENT resumes the call. Any other action, or no session, does nothing.
                if (!Intrinsics.areEqual(action, "android.intent.action.USER_PRESENT") || (spaceInviteeSession = SpaceInviteeService.this.session) == null) {
                    return;
                }
                spaceInviteeSession.resumeCall();
            }
        }
    };

    /**
     * Returning null means the service cannot be bound and only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every configuration change refreshes the window helper. The session handler is reset and
     * capture restarted only when isWideScreen flips. For example, a change from false to true
     * stores true, resets the handler and calls changeCaptureFormat with the current real width,
     * real height and 30.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        AssistWindowHelper assistant = this.assistant;
        if (assistant != null) {
            assistant.refresh();
        }
        boolean privacyMode = this.privacyMode;
        DeviceInfoManager deviceInfoManager = DeviceInfoManager.INSTANCE;
        Context context = this.mContext;
        Context context2 = null;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context = null;
        }
        // The wide-screen state is unchanged, so capture keeps its current format.
        if (privacyMode == deviceInfoManager.isWideScreen(context)) {
            return;
        }
        Context context3 = this.mContext;
        if (context3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
        } else {
            context2 = context3;
        }
        this.privacyMode = DeviceInfoManager.INSTANCE.isWideScreen(context2);
        SpaceInviteeSession spaceInviteeSession = this.session;
        if (spaceInviteeSession != null) {
            CallHandler sessionHandler = spaceInviteeSession.getSessionHandler();
            if (sessionHandler != null) {
                sessionHandler.reset();
            }
        }
        // The size is read for this service's own context, not for mContext.
        Size screenSize = DisplayUtils.getRealSize2(this);
        Intrinsics.checkNotNullExpressionValue(screenSize, "DisplayUtil.getScreenSize(this)");
        RtcSdk.changeCaptureFormat(screenSize.getWidth(), screenSize.getHeight(), 30);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = MainApplication.Companion.getAppContext();
        Context context = null;
        // On flip devices the context is switched to the default display, so isWideScreen and
        // AssistWindowHelper are measured there.
        if (DeviceInfoManager.INSTANCE.isFlip()) {
            Context appContext = this.mContext;
            if (appContext == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mContext");
                appContext = null;
            }
            this.mContext = ContextExtKtKt.createDefaultDisplayContext(appContext);
        }
        DeviceInfoManager deviceInfoManager = DeviceInfoManager.INSTANCE;
        Context context2 = this.mContext;
        if (context2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
        } else {
            context = context2;
        }
        this.privacyMode = deviceInfoManager.isWideScreen(context);
        // No active session means stopSelf runs before startForeground and before initialized is
        // set, so onDestroy skips all unregistering.
        SpaceInviteeSession sessionIfActive = RemoteAssistantManager.INSTANCE.getSpaceInviteeSession();
        if (sessionIfActive == null) {
            VLog.w("RemoteAssistantService", "invitee session is null, stop self!");
            stopSelf();
            return;
        }
        VLog.w("RemoteAssistantService", "start init remote assistant service!");
        // The foreground notification uses a fixed title and empty text.
        startForeground(9988, NotificationHelper.INSTANCE.buildAssistingNotification("客服", ""));
        this.dialogHelper.initVirtualDisplay();
        this.initialized = true;
        this.session = sessionIfActive;
        Context context3 = this.mContext;
        if (context3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context3 = null;
        }
        AssistWindowHelper assistant = new AssistWindowHelper(context3);
        this.assistant = assistant;
        // Receivers and manager registration come before onInvited, so this service's handlers are
        // in place before the session is told of the invitation.
        registerReceivers();
        RemoteAssistantManager.INSTANCE.register(this);
        sessionIfActive.onInvited();
    }

    @Override
    public void onDestroy() {
        // Cleanup depends on initialized, because the receivers and the manager registration exist
        // only after a full onCreate.
        if (this.initialized) {
            unregisterReceiver(this.screenReceiver);
            unregisterReceiver(this.trafficReceiver);
            NetworkChangeReceiver networkChangeReceiver = this.networkReceiver;
            if (networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver);
            }
            NotificationHelper.INSTANCE.cancelRemoteNotification();
            NotificationHelper.INSTANCE.cancelStatusNotification();
            RemoteAssistantManager.INSTANCE.unregister(this);
            ScreenRecordingObserver screenRecordingObserver = this.screenObserver;
            if (screenRecordingObserver != null) {
                getContentResolver().unregisterContentObserver(screenRecordingObserver);
            }
        }
        super.onDestroy();
        // Cancelling through this cancels the main scope and any coroutines launched on it.
        CoroutineScopeKt.cancel(this, null);
        // After cleanup, the application is asked to exit if it has nothing else running.
        MainApplication.Companion.getApp().exitIfIdle();
    }

    @RuntimeMethodMarker
    private final void onAssistWaitingChanged(ConnectionState.Waiting status) {
        VLog.i(TAG, "onAssistWaitingChanged: " + status);
    }

    @RuntimeMethodMarker
    private final void onAssistConnected(ConnectionState.Connected status) {
        VLog.i(TAG, "onAssistConnected: " + status);
        registerScreenRecordObserver();
        this.connectionManager.register(this);
        registerNetworkReceiver();
    }

    @RuntimeMethodMarker
    private final void onAssistError(ConnectionState.Error error) {
        error.getErrorType();
    }

    @RuntimeMethodMarker
    private final void onAssistFinished(ConnectionState.Finish status) {
        Context applicationContext = getApplicationContext();
        Context context = this.mContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context = null;
        }
        Toast.makeText(applicationContext, context.getText(R.string.assistant_finsh), 0).show();
        AssistWindowHelper assistant = this.assistant;
        if (assistant != null) {
            assistant.hideFloatingBar();
        }
        AssistWindowHelper assistant2 = this.assistant;
        if (assistant2 != null) {
            assistant2.clearDrawBoardWindow();
        }
        this.connectionManager.unregister(this);
        stopSelf();
    }

    @RuntimeMethodMarker
    private final void onOperateDialog(ConnectionState.OperateStatus status) {
        if (status.getStatus()) {
            AssistWindowHelper assistant = this.assistant;
            if (assistant != null) {
                assistant.showFloatingBar();
            }
            this.dialogHelper.applyFilterLayers();
            return;
        }
        AssistWindowHelper assistant = this.assistant;
        if (assistant != null) {
            assistant.hideFloatingBar();
        }
    }

    @RuntimeMethodMarker
    private final void onCmdMessageArrived(Message.Cmd message) {
        AssistWindowHelper assistant = this.assistant;
        if (assistant != null) {
            VLog.d("xxxx", "---- " + message.getSubtype());
            // Even subtypes 8 to 14 pass themselves as the draw mode, and each odd subtype just
            // above them (9 to 15) sets -100. For example, 10 sets mode 10 and 11 sets -100.
            // Subtypes 16 and 17 both show the drawing window, 18 clears the board and 19 clears
            // the window. Subtypes 20 and 21 toggle the manager and post the opposite WsRtcStatus
            // value.
            switch (message.getSubtype()) {
                case 8:
                case 10:
                case 12:
                case 14:
                    assistant.setDrawMode2(message.getSubtype());
                    return;
                case 9:
                case 11:
                case 13:
                case 15:
                    assistant.setDrawMode2(-100);
                    return;
                case 16:
                    assistant.showDrawBoardWindow();
                    return;
                case 17:
                    assistant.showDrawBoardWindow();
                    return;
                case 18:
                    assistant.clearDrawBoard();
                    return;
                case 19:
                    assistant.clearDrawBoardWindow();
                    return;
                case 20:
                    RemoteAssistantManager.INSTANCE.setEnabled(true);
                    EventBus.getDefault().post(new WsRtcStatus(false));
                    return;
                case 21:
                    RemoteAssistantManager.INSTANCE.setEnabled(false);
                    EventBus.getDefault().post(new WsRtcStatus(true));
                    return;
                default:
                    VLog.w(TAG, "unknown cmd message!");
                    return;
            }
        }
    }

    @RuntimeMethodMarker
    private final void onDrawMessageArrived(Message.Draw message) {
        dispatchTouch(message, new Function1<MotionEvent, Unit>() {
            @Override
            public Unit invoke(MotionEvent motionEvent) {
                handle(motionEvent);
                return Unit.INSTANCE;
            }

            public final void handle(MotionEvent it) {
                Intrinsics.checkNotNullParameter(it, "it");
                AssistWindowHelper assistant = SpaceInviteeService.this.assistant;
                if (assistant != null) {
                    assistant.dispatchMotionEvent(it);
                }
            }
        });
    }

    /**
     * Idempotent: it returns at once if an observer already exists. Otherwise it watches a system
     * setting URI, including descendant URIs.
     */
    public final void registerScreenRecordObserver() {
        if (this.screenObserver != null) {
            return;
        }
        Context context = this.mContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context = null;
        }
        Function1<Integer, Unit> onChange = new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer num) {
                invoke(num.intValue());
                return Unit.INSTANCE;
            }

            // A state above zero, for example 1, shows the busy notification and calls
            // finishAssistance(false). A state of 0 or below only logs.
            public final void invoke(int state) {
                VLog.i("RemoteAssistantService", "mScreenObserver: onChange " + state);
                // Screen recording started: stop assisting
                if (state > 0) {
                    NotificationHelper.INSTANCE.showNotification(R.string.recording_is_busy);
                    SpaceInviteeSession spaceInviteeSession = SpaceInviteeService.this.session;
                    if (spaceInviteeSession != null) {
                        spaceInviteeSession.finishAssistance(false);
                    }
                }
            }
        };
        ScreenRecordingObserver screenRecordingObserver = new ScreenRecordingObserver(context, onChange);
        this.screenObserver = screenRecordingObserver;
        if (screenRecordingObserver != null) {
            getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_screen_record_switch_setting"), true, screenRecordingObserver);
        }
    }

    /**
     * x and y are read with String.valueOf and then parsed, so both numeric and string values
     * work. For example, "12.5" becomes 12.5f. If either one is missing or cannot be parsed, no
     * event is made.
     */
    public final void dispatchTouch(Message.Touch message, Function1<? super MotionEvent, Unit> listener) {
        long uptimeMillis = SystemClock.uptimeMillis();
        Map<String, Object> params = message.getParams();
        String xText = params != null && params.get("x") != null ? String.valueOf(params.get("x")) : null;
        Float x = xText != null ? StringsKt.toFloatOrNull(xText) : null;
        Map<String, Object> params2 = message.getParams();
        String yText = params2 != null && params2.get("y") != null ? String.valueOf(params2.get("y")) : null;
        Float y = yText != null ? StringsKt.toFloatOrNull(yText) : null;
        if (x == null || y == null) {
            return;
        }
        float xValue = x.floatValue();
        float yValue = y.floatValue();
        int subtype = message.getSubtype();
        // Subtype 1 maps to ACTION_DOWN (0), 2 to ACTION_MOVE (2) and 3 to ACTION_UP (1). Any
        // other subtype makes no event. Both the down time and the event time are the current
        // uptime, with metaState 0.
        MotionEvent event = subtype != 1 ? subtype != 2 ? subtype != 3 ? null : MotionEvent.obtain(uptimeMillis, uptimeMillis, 1, xValue, yValue, 0) : MotionEvent.obtain(uptimeMillis, uptimeMillis, 2, xValue, yValue, 0) : MotionEvent.obtain(uptimeMillis, uptimeMillis, 0, xValue, yValue, 0);
        if (event != null) {
            listener.invoke(event);
        }
    }

    /**
     * Called once from onCreate. The screen receiver takes screen and unlock events, and the
     * traffic receiver takes the data-usage action.
     */
    public final void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(this.screenReceiver, intentFilter);
        // The permission argument means only senders holding that permission can deliver this
        // action to trafficReceiver. The sender is another app, hence exported.
        IntentFilter trafficFilter = new IntentFilter("com.iqoo.secure.action.DATA_USAGE_EXCESS");
        registerReceiver(this.trafficReceiver, trafficFilter, "com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING", null, Context.RECEIVER_EXPORTED);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    /**
     * Bitmask with one or more bits per private-page source. A non-zero value means privacy
     * currently holds the call paused.
     */
    public int privacyFlags;

    // Pauses the call while any private page is shown and resumes it when none is left
    @Override
    public void onStateChanged(int flag, boolean isPrivacy) {
        boolean wasPrivate = this.privacyFlags != 0;
        // Set or clear just this flag's bits. Example: 0b01 plus flag 0b10 gives 0b11, with no
        // transition. Clearing 0b01 leaves 0b10, still private. Clearing 0b10 then gives 0, which
        // calls resumeCall.
        this.privacyFlags = isPrivacy ? flag | this.privacyFlags : (~flag) & this.privacyFlags;
        VLog.d(TAG, "onPagePrivacyStateChanged, flag: " + flag + ", isPrivacy: " + isPrivacy + ", lastState: " + wasPrivate + ", newState: " + Integer.toBinaryString(this.privacyFlags));
        boolean isPrivate = this.privacyFlags != 0;
        // Only a change between zero and non-zero acts. Changes that keep the mask on the same
        // side only log.
        if (wasPrivate == isPrivate) {
            return;
        }
        if (isPrivate) {
            SpaceInviteeSession spaceInviteeSession = this.session;
            if (spaceInviteeSession != null) {
                spaceInviteeSession.pauseCall();
                return;
            }
            return;
        }
        SpaceInviteeSession spaceInviteeSession = this.session;
        if (spaceInviteeSession != null) {
            spaceInviteeSession.resumeCall();
        }
    }

    @SuppressLint({"VSM_Perf_01"})
    public final void registerNetworkReceiver() {
        if (this.networkReceiver != null) {
            return;
        }
        this.networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.networkReceiver, intentFilter);
    }

    /**
     * Holds no state or members. The static initializer creates one instance and discards it.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
