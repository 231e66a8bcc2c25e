/*
 * Base class for a remote assistance session. It keeps the session state in a StateFlow and hands
 * received messages out through a SharedFlow. It also turns WebRTC and fold-state callbacks into
 * calls to its finish methods. Every ending goes through finishSession: it emits Finish, pauses 20
 * ms, calls release, then emits Idle. onError publishes Error first, and finishAssistance cancels
 * the SIP call first. The constructor registers a fold listener that release removes, and all
 * coroutines run on one MainScope.
 */
package app.call

import android.content.Context
import androidx.annotation.CallSuper
import app.call.api.ApiHolder
import app.remote.network.SpaceApiClient
import app.remote.info.MessageGsonAdapter
import app.remote.info.ReceivedMessage
import app.display.metrics.DisplayUtils
import app.display.metrics.ToastUtils
import app.util.DeviceInfoManager
import app.util.MessageTypeRegistry
import com.google.gson.GsonBuilder
import com.vivo.remoteplugin.MainApplication
import com.vivo.remoteplugin.R
import com.vivo.remoteplugin.core.message.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import rtc.callback.RtcSdk
import rtc.callback.WebrtcCallback
import vivo.util.VLog

abstract class AssistSession(protected val mConnectParams: Connection) {

    protected var state = 0
    protected val scope: CoroutineScope = MainScope()
    protected val context: Context by lazy { MainApplication.getAppContext() }
    /**
     * Created lazily on first use and bound to the session's MainScope.
     */
    protected val spaceClient: SpaceApiClient by lazy { ApiHolder.create(scope) }

    private val flipListener = object : DeviceInfoManager.FoldStateListener {
        override fun onFoldStateChanged(oldState: Int, newState: Int) {
            Logger.debug("flip old state: $oldState, new state: $newState")
            // Only a change from 1 to 0 ends the assistance, with actively left at true, so the
            // SIP cancel is sent with 603.
            if (oldState == 1 && newState == 0) {
                finishAssistance()
            }
        }
    }

    /**
     * Starts at Idle; finishSession compares these values by their ConnectionState ordering.
     */
    protected val sessionStateFlow = MutableStateFlow<ConnectionState>(ConnectionState.Idle.INSTANCE)
    protected val readyStateFlow = MutableStateFlow<ConnectionState>(ConnectionState.OperateStatus(false))
    /**
     * No replay or buffer is configured, so emit suspends until every collector takes the message,
     * and a message emitted with no collector is lost.
     */
    protected val messageChannel = MutableSharedFlow<Message>()
    protected val gson by lazy {
        // The JSON field "type" selects the Message subclass: "1" through "6" and "100" map to the
        // registered types.
        val adapterFactory = MessageTypeRegistry.of(Message::class.java, "type", true)
        adapterFactory.register(Message.Info::class.java, "1")
        adapterFactory.register(Message.Touch::class.java, "2")
        adapterFactory.register(Message.KeyEvent::class.java, "3")
        adapterFactory.register(Message.Draw::class.java, "4")
        adapterFactory.register(Message.Cmd::class.java, "5")
        adapterFactory.register(Message.Notify::class.java, "6")
        adapterFactory.register(Message.Verify::class.java, "100")
        val gson = GsonBuilder()
            .registerTypeAdapterFactory(adapterFactory)
            .create()
        // The inner gson, which knows the Message subtypes, is passed into MessageGsonAdapter. The
        // returned instance adds that adapter for ReceivedMessage.
        gson.newBuilder()
            .registerTypeAdapter(ReceivedMessage::class.java, MessageGsonAdapter(gson = gson)).create()
    }

    protected val webrtcCallback: WebrtcCallback by lazy {
        object : WebrtcCallback {
            override fun onWebrtcReady() {
                Logger.debug("onIceConnectionError.")
                // This callback reports error 1800 through onError, which then runs finishSession.
                onError(1800)
            }

            override fun onWebrtcConnected() {
                Logger.info("onIceConnected.")
                VLog.e("xxxxx","mWebrtcCallback InviteeSession  onCallIncomingConnectedEvent AssistState.Connected")
            }

            override fun onWebrtcClosed() {
                VLog.e("xxxxx"," mWebrtcCallback onMeidaProjectionStop")
                Logger.debug("onMediaProjectionStop!")
            }

            override fun onReceiveDataChannelMsg(msg: String?) {
                VLog.e("xxxxx"," mWebrtcCallback onReceiveDataChannelMsg")
                Logger.debug("onReceiveDataChannelMsg!")
            }

            override fun onReceiveDataChannelMsg(dataChannelMsg: Byte, params: ByteArray?) {
                VLog.e("xxxxx"," mWebrtcCallback onReceiveDataChannelMsg")
                Logger.debug("onReceiveDataChannelMsg!")
            }

            override fun onDataChannelBufferedAmountChange(previousAmount: Int) {
                VLog.e("xxxxx"," mWebrtcCallback onDataChannelBufferedAmountChange")
                Logger.debug("onDataChannelBufferedAmountChange!")
            }

            override fun onDataChannelStateChange(state: String?) {
                VLog.e("xxxxx"," mWebrtcCallback onDataChannelStateChange" + state)
                Logger.debug("onDataChannelStateChange!$state")
                // A data channel that is closing or closed ends the session directly, without
                // sending a SIP cancel.
                if (state == "CLOSING" || state == "CLOSED") {
                    finishSession()
                }
            }

            override fun onWebrtcError(state: String?) {
                Logger.debug("onNetworkStateChange: $state")
                // Network quality sets the capture size at 30 fps. GoodNet uses the size
                // calculated for 1080, and either weak-net state uses 720 with a toast naming the
                // side that is weak. Any other string changes nothing.
                when (state) {
                    "GoodNet" -> {
                        val size = DisplayUtils.calcSuitableSize(1080)
                        RtcSdk.changeCaptureFormat(
                                size.first,
                                size.second,
                                30
                        )
                    }
                    "RemoteWeakNet" -> {
                        val size = DisplayUtils.calcSuitableSize(720)
                        RtcSdk.changeCaptureFormat(
                                size.first,
                                size.second,
                                30
                        )
                        ToastUtils.showToast(
                                context.getString(R.string.opposite_open_low_resolution)
                        )
                    }
                    "LocalWeakNet" -> {
                        val size = DisplayUtils.calcSuitableSize(720)
                        RtcSdk.changeCaptureFormat(
                                size.first,
                                size.second,
                                30
                        )
                        ToastUtils.showToast(
                                context.getString(R.string.me_open_low_resolution)
                        )
                    }
                }
            }

            override fun onNetworkStateChangeD(state: Int) {
            }
        }
    }

    init {
        DeviceInfoManager.INSTANCE.addFoldListener(flipListener)
    }

    /**
     * Returns a snapshot of the current state, not a stream of updates.
     */
    fun getSessionState() = sessionStateFlow.value

    fun getStateSource(): StateFlow<ConnectionState> = sessionStateFlow

    fun getReadyStateSource(): StateFlow<ConnectionState> = readyStateFlow

    fun getMessageReceiver(): SharedFlow<Message> = messageChannel

    @CallSuper
    open fun release() {
        try {
            DeviceInfoManager.INSTANCE.removeFoldListener(flipListener)
        } catch (e: Exception) {
        }
    }

    fun finishAssistance(actively: Boolean = true) {
        scope.launch {
            // SIP status 603 (Decline) is sent when the user ends the assistance, and 486 (Busy
            // Here) otherwise.
            RtcSdk.sipCancelCall(if (actively) 603 else 486)
            finishSession()
        }
    }

    fun finishSession() {
        Logger.debug("finish session: ${sessionStateFlow.value}")
        VLog.e("xxxxx","AssistSession finishSession" + sessionStateFlow.value)
        // Only states from Connecting up to, but not including, Finish go through teardown, so a
        // session that is already Idle or Finish is left alone.
        if (sessionStateFlow.value >= ConnectionState.Connecting.INSTANCE && sessionStateFlow.value < ConnectionState.Finish.INSTANCE) {
            VLog.e("xxxxx","AssistSession finishSession do ")
            scope.launch {
                    sessionStateFlow.emit(ConnectionState.Finish.INSTANCE)
                // StateFlow keeps only its latest value, so this pause gives collectors a chance
                // to see Finish before release runs and Idle replaces it.
                delay(20)
                release()
                sessionStateFlow.emit(ConnectionState.Idle.INSTANCE)
            }
        }
    }

    fun onError(type: Int) {
        Logger.debug("on error: $type")
        scope.launch {
                // Error is emitted before finishSession so observers get the error code before
                // teardown starts.
                sessionStateFlow.emit(ConnectionState.Error(type))
            finishSession()
        }
    }

    suspend fun openSpaceWebSocket(connection: Connection.DefaultConnection): Flow<SpaceApiClient.SocketEvent> {
        // Moving to Connecting first is what lets a later finishSession pass its state guard.
        sessionStateFlow.emit(ConnectionState.Connecting.INSTANCE)
        // The caller collects the returned socket events; credentials and the target come from the
        // given connection.
        return spaceClient.connect(
                connection.deviceNo,
                connection.deviceToken,
                connection.connectionCode,
                connection.targetNo
        )
    }
}
