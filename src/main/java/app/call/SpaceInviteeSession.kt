/*
 * Runs the invitee side of a call. onInvited registers a SIP account built from the connection's
 * SipInfo, and a successful registration reply opens the space websocket, whose events
 * SocketCollector handles. An incoming SIP call is accepted after media setup, and the connected
 * callback starts video and marks the session Connected. shouldRegister is shared between
 * registration and release, so unregistering happens only after a registration attempt. Failures
 * are reported through onError with numeric codes: SDK error ordinal plus 5000, 5997 to 5999 when
 * the SDK gives no error type, 7000 for some peer disconnects, and 8000 for a socket close.
 */
package app.call

import android.content.Intent
import app.remote.network.SpaceApiClient.SocketEvent
import app.remote.info.CallConnectedEvent
import app.remote.info.ReceivedMessage
import app.remote.info.SipInfo
import app.remote.info.SipKey
import device.callback.NoOpCallback
import app.call.handler.CallHandler
import com.vivo.librtcsdk.api.SipAccountConfig
import com.vivo.librtcsdk.webrtchelper.ScreenCapturerService
import com.vivo.remoteplugin.core.message.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import rtc.callback.RtcSdk
import rtc.core.CallErrorCode
import rtc.sdk.core.sip.status.CallInfo
import java.util.concurrent.atomic.AtomicBoolean

class SpaceInviteeSession(params: Connection) : AssistSession(params) {
    /**
     * Built on first use from the inherited spaceClient, so touching sessionHandler or any call
     * control method creates it.
     */
    private val handler by lazy { CallHandler(spaceClient) }
    private val sipCallback = SipCallback()
    /**
     * Flipped to true once, by compareAndSet in applyAccountConfig, and never reset, so a second
     * registration attempt on the same session does nothing.
     */
    private val shouldRegister = AtomicBoolean(false)

    val sessionHandler get() = handler

    /**
     * Runs the base release first, then drops the SDK callbacks, the SIP registration and the
     * screen capture, and finally disconnects the socket.
     */
    override fun release() {
        super.release()
        RtcSdk.setWebrtcCallback(null)
        if (shouldRegister.get()) {
            RtcSdk.sipUnregister()
            RtcSdk.setSipCallback(null)
        }
        if (MultiMediaManager.INSTANCE.isInitialized()) {
            val intent = Intent(
                context, ScreenCapturerService::class.java
            ).apply { action = ScreenCapturerService.forceStopAction }
            context.startService(intent)
            MultiMediaManager.INSTANCE.releaseMediaSource()
        }

        // The disconnect is only queued on the Main dispatcher, so release returns before it runs.
        scope.launch(Dispatchers.Main) { spaceClient.disconnect() }
    }

    /**
     * The cast requires mConnectParams to be a DefaultConnection; any other subtype throws
     * ClassCastException inside the launched coroutine.
     */
    fun onInvited() = scope.launch {
        val sipInfo = (mConnectParams as Connection.DefaultConnection).sipInfo
        applyAccountConfig(sipInfo)
    }

    fun beginCall() {
        handler.begin()
    }

    fun finishCall() {
        handler.finish()
    }

    fun pauseCall() {
        handler.pause()
    }

    fun resumeCall() {
        handler.resume()
    }

    private fun applyAccountConfig(sipInfo: SipInfo) {
        val accountConfig = SipAccountConfig(
            sipInfo.sipTransport,
            sipInfo.sipAccount,
            sipInfo.sipPassword,
            sipInfo.sipDomain,
            sipInfo.sipDomainProxy,
            sipInfo.stunAddr
        )
        // Sets the SIP callback before registering, so the registration reply reaches
        // SipCallback.onOpenReply.
        if (shouldRegister.compareAndSet(false, true)) {
            RtcSdk.setSipCallback(sipCallback)
            RtcSdk.sipRegister(accountConfig)
        }
    }

    fun operateStatus(status: Boolean) {
        scope.launch { readyStateFlow.emit(ConnectionState.OperateStatus(status)) }
    }

    /**
     * Media is initialised before sipAccept, with a 50 ms pause between the two, all inside one
     * coroutine so the order holds.
     */
    fun acceptCall(reomteSip: String, localSip: String, sipKey: SipKey) {
        scope.launch {
            MultiMediaManager.INSTANCE.initMedia(reomteSip, localSip, sipKey)
            delay(50)
            Logger.debug("accept call!")
            RtcSdk.sipAccept()
        }
    }

    /**
     * Suspends while the socket flow is collected, and returns at once if openSpaceWebSocket gives
     * null.
     */
    suspend fun startSocket(connection: Connection.DefaultConnection) {
        openSpaceWebSocket(connection)?.collect(SocketCollector())
    }

    inner class SocketCollector : FlowCollector<SocketEvent> {
        override suspend fun emit(event: SocketEvent) {
            when (event) {
                is SocketEvent.SocketTextEvent -> {
                    when (event.response.action) {
                        "connectSuccess" -> {
                            Logger.info("invitee on websocket opened, retry: ${event.canRetry}")
                            // Each (re)opened socket makes the handler retry.
                            handler.retry()
                        }

                        "msg" -> {
                            event.response.data?.let {
                                try {
                                    val message =
                                        gson.fromJson(it, Message::class.java)
                                    val observeMessage = ReceivedMessage(message)
                                    // Every parsed message is forwarded, and every kind except
                                    // Draw also resets the handler; JSON that fails to parse is
                                    // logged and dropped.
                                    messageChannel.emit(observeMessage.message)
                                    if (observeMessage.message !is Message.Draw) {
                                        handler.reset()
                                    }
                                } catch (e: Exception) {
                                    Logger.error("invitee parse message json failed", e)
                                }
                            }
                        }

                        "error", "close" -> finishSession()
                    }
                }

                is SocketEvent.SocketCloseEvent -> onError(8000)

                else -> {}
            }
        }
    }

    inner class SipCallback : NoOpCallback() {
        override fun onCallArrived(
            remoteSip: String?, localSip: String?, sipHead: HashMap<String, String>?
        ) {
            scope.launch {
                Logger.info("onCallArrivedEvent")
                delay(100)
                // The !! throws if the SDK passes a null remoteSip. For "sip:abc@host", index1 is
                // 3 + 1 = 4 and index2 is 7, so the account is "abc".
                if (remoteSip!!.contains("sip:") && remoteSip.contains("@")) {
                    // the account is the part between "sip:" and "@"
                    val index1 = remoteSip.indexOf(':') + 1
                    val index2 = remoteSip.indexOf('@')
                    val sipAccount = remoteSip.substring(index1, index2)
                    // If the params are not a DefaultConnection, the call is neither accepted nor
                    // rejected here.
                    if (mConnectParams is Connection.DefaultConnection)
                        acceptCall(
                            sipAccount,
                            mConnectParams.sipInfo.sipAccount,
                            mConnectParams.sipKey
                        )
                }
            }
        }

        override fun onOpenReply(
            callInfo: CallInfo?, errorcode: CallErrorCode.CallErrorType?, errorReason: String?
        ) {
            Logger.info("mSipConnectCallback invitee onOpenReply status: $errorcode, text: $errorReason")
            scope.launch {
                if (errorcode == CallErrorCode.CallErrorType.SUCCESS) {
                    // Waiting(301) is emitted before the socket starts, because startSocket then
                    // keeps this coroutine suspended while it collects.
                    sessionStateFlow.emit(ConnectionState.Waiting(301))
                    (mConnectParams as? Connection.DefaultConnection)?.let { startSocket(it) }
                } else {
                    // The SDK error type becomes ordinal + 5000, so ordinal 3 gives 5003; a null
                    // type gives 5998.
                    errorcode?.let { onError(it.ordinal + 5000) } ?: onError(5998)
                }
            }
        }

        override fun onError(
            callInfo: CallInfo?, errorcode: CallErrorCode.CallErrorType?, errorReason: String?
        ) {
            Logger.info("mSipConnectCallback onErrorEvent status: $callInfo, error: $errorcode, text: $errorReason")
            scope.launch {
                // Finish is emitted before the error code is reported; a null error type gives
                // 5997.
                sessionStateFlow.emit(ConnectionState.Finish.INSTANCE)
                errorcode?.let { onError(it.ordinal + 5000) } ?: onError(5997)
            }
        }

        override fun onCallIncomingConnected() {
            scope.launch {
                Logger.info("onCallIncomingConnectedEvent")
                // The WebRTC callback is set before the video source starts, then the handler
                // begins before Connected is emitted.
                RtcSdk.setWebrtcCallback(webrtcCallback)
                RtcSdk.startVideoSource()
                handler.begin()
                sessionStateFlow.emit(ConnectionState.Connected.INSTANCE)
                // The floating bar (pause, share, end) shows while the call is connected.
                operateStatus(true)
                EventBus.getDefault().post(CallConnectedEvent())
            }
        }

        override fun onCallPeerDisconnect(eventcode: Int, eventReason: String?) {
            Logger.debug("mSipConnectCallback onCallPeerDisconnectedEvent, code: $eventcode, reason: $eventReason")
            // Code 200 ends the session; 486 or 102 report 7000, but only when state is above 0
            // and without a coroutine; any other code is only logged.
            if (eventcode == 200) scope.launch { finishSession() }
            else if ((eventcode == 486 || eventcode == 102) && state > 0) onError(7000)
        }

        override fun onCloseReply(errorcode: CallErrorCode.CallErrorType?, errorReason: String?) {
            Logger.info("mSipConnectCallback invitee onCloseReply status: $errorcode, text: $errorReason")
            scope.launch { finishSession() }
        }

        override fun onCallError(
            errorcode: CallErrorCode.CallErrorType?, errorReason: String?
        ) {
            Logger.info("mSipConnectCallback onCallErrorEvent, status: $errorcode, text: $errorReason")
            // A null error type gives 5999.
            scope.launch { errorcode?.let { onError(it.ordinal + 5000) } ?: onError(5999) }
        }

        override fun onCallIncomingCanceled(operation: Int, eventReason: String?) {
            scope.launch {
                Logger.info("mSipConnectCallback onCallIncomingCanceledEvent: $operation, reason: $eventReason")
                val stateCode: Int
                // Both branches use 400 as the base: any operation other than 480 emits
                // Waiting(400), while 480 emits Waiting(252) and also cancels the call with that
                // operation code. Either way the session finishes 50 ms later.
                if (operation != 480) {
                    stateCode = 400
                    sessionStateFlow.emit(ConnectionState.Waiting(stateCode))
                } else {
                    stateCode = 400
                    sessionStateFlow.emit(ConnectionState.Waiting(stateCode - 148))
                    RtcSdk.sipCancelCall(operation)
                }

                delay(50)
                finishSession()
            }
        }
    }
}
