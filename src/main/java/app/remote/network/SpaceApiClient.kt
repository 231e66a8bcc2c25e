/*
 * Keeps one OkHttp WebSocket to a desk server for a device and turns its traffic into a stream of
 * SocketEvent values. connect stores the session fields, builds the URL and opens the socket. The
 * inner listener reacts to opens, messages, closes and failures, and handleReceived routes each
 * parsed SocketMessage by its action. A connectSuccess action records the connection id and
 * version and starts a 5-second ping loop that runs while the connected flag is true. Outgoing
 * messages all pass through sendBody, numbered from one shared counter, and disconnect sends a
 * close message before cancelling the socket.
 */
package app.remote.network

import android.text.TextUtils
import app.call.Logger
import app.remote.info.ActionMessage
import app.remote.info.DataInfo
import app.remote.info.MessageData
import app.remote.network.info.RemoteErrorEvent
import app.remote.info.SocketMessage
import device.message.BaseMessage
import device.message.CloseMessage
import device.message.PingMessage
import app.util.SystemUtil
import com.google.gson.Gson
import com.vivo.remoteplugin.MainApplication
import com.vivo.remoteplugin.R
import java.io.IOException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import org.greenrobot.eventbus.EventBus
import rtc.callback.RtcSession
import vivo.util.VLog

/**
 * Counters and flags are plain vars touched from OkHttp callback threads and from coroutines in
 * mScope; only connected and messageSeq are atomic.
 */
class SpaceApiClient(private val mScope:CoroutineScope,private val mOkHttpClient: OkHttpClient){
    /**
     * Counts consecutive reconnects after failures; onOpen resets it to 0, and so does giving up.
     */
    private var reconnectAttempts = 0
    /**
     * Counts connectSuccess messages, not socket opens; it feeds the retry query parameter,
     * canRetry and the choice between Opened and Reconnected.
     */
    private var connectCount = 0
    private var heartbeatJob: Job? = null
    /**
     * Shared by pings, close and action messages, so each outgoing message gets the next number,
     * starting at 1.
     */
    private val messageSeq = AtomicLong(0)
    private var callSocket: WebSocket? = null
    private val gson = Gson()
    /**
     * Set by onOpen and cleared by onClosing and by the error and close actions; the heartbeat
     * loop stops once it reads false.
     */
    private val connected = AtomicBoolean(false)
    /**
     * Set only by disconnect; while it is true, onFailure returns without reconnecting or
     * emitting.
     */
    private var closing = false

    /**
     * No replay and no buffer: emit suspends until every current collector takes the event, and
     * events emitted while nobody collects are dropped.
     */
    private val responseFlow = MutableSharedFlow<SocketEvent>()

    fun startHeartbeat() {
        // Cancelling first keeps a single ping loop even if connectSuccess arrives again after a
        // reconnect.
        heartbeatJob?.cancel()
        heartbeatJob = mScope.launch {
            withContext(Dispatchers.IO) {
                while (connected.get()) {
                    sendBody(
                        PingMessage(
                            sessionInfo.deviceNo,
                            messageSeq.incrementAndGet().toString(),
                            System.currentTimeMillis().toString(),
                            sessionInfo.connectionId
                        )
                    )
                    delay(5000)
                }
            }
        }
    }

    /**
     * Each call replaces callSocket with a new socket but returns the same flow, so collectors
     * from the first call also see events from reconnects.
     */
    fun connect(deviceNo: String,
                deviceToken: String,
                mConnectionCode: String,
                targetNo: String): SharedFlow<SocketEvent> {
        val httpUrl: HttpUrl = buildUrl(deviceNo, mConnectionCode, targetNo)
        // Stored before the socket opens so that onFailure can reconnect with the same values.
        sessionInfo.deviceToken = deviceToken
        sessionInfo.deviceNo = deviceNo
        sessionInfo.connectionCode = mConnectionCode
        sessionInfo.targetNo = targetNo

        val requestBuilder = Request.Builder().url(httpUrl)
        requestBuilder.addHeader("deviceToken", deviceToken)
        requestBuilder.addHeader("Accept-Language", "zh-cn")
        val request = requestBuilder.build()
        // OkHttp opens the socket asynchronously; the outcome reaches listener, not this method.
        callSocket = mOkHttpClient.newWebSocket(request, listener)
        return responseFlow
    }

    private fun buildUrl(
        deviceNo: String,
        connectionCode: String,
        controlDeviceNo: String
    ): HttpUrl {
        // The desk server; the system property "remoteplugin.desk.url" points the app at another one.
        val server = System.getProperty(DESK_URL_SETTING, "https://cooperation-prd.example").toHttpUrl()
        // Only the scheme, host and port of the server URL are used; any path it carries is
        // replaced.
        return  HttpUrl.Builder().apply {
            scheme(server.scheme)
            host(server.host)
            port(server.port)
            // addPathSegments splits on slashes, so a deviceNo containing '/' yields extra path
            // segments.
            addPathSegments("ws/v1/servicename/custom-desk/id/$deviceNo")
            addQueryParameter("deviceType", "2")

            // retry carries the number of connectSuccess messages so far, e.g. 0 on the first
            // connect and 1 after one success.
            addQueryParameter("retry", connectCount.toString())
            addQueryParameter("connectionCode", connectionCode)
            addQueryParameter("controlDeviceNo", controlDeviceNo)
        }.build()
    }

    suspend fun emitState(state: SocketEvent) {
        // canRetry is written onto the event itself; Opened and Reconnected are single objects, so
        // their flag holds the value from the latest emit. With connectCount 2 it is true, with 0
        // or 1 false.
        state.canRetry = connectCount > 1
        Logger.info("emit websocket state: $state, retry: ${state.canRetry}")
        responseFlow.emit(state)
    }

    inner class WebSocketListener : okhttp3.WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            VLog.d("WebSocketService", "onOpen $response")
            // A successful open restores the full reconnect budget for later failures.
            reconnectAttempts = 0
            connected.set(true)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            try {
                // Texts containing ping are kept out of the log but are still parsed.
                if (!text.contains("ping"))
                    VLog.d("WebSocketService", "onMessage $text")
                val data = gson.fromJson(text, SocketMessage::class.java)
                handleReceived(data)
            } catch (e: Exception) {
                Logger.error("parse message failed: ${e.message}", e)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            VLog.d("WebSocketService", "onClosing $reason")
            // Clearing the flag lets the heartbeat loop end after its current delay.
            connected.compareAndSet(true, false)
            mScope.launch {
                emitState(SocketEvent.Closing(code, reason))
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            VLog.d("WebSocketService", "onClosed $reason")
            mScope.launch {
                emitState(SocketEvent.Closed(code, reason))
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            VLog.d("WebSocketService", "onFailure $response$t")
            if (closing) {
                return
            }
            // Timeouts and IO errors reconnect, giving up after more than five attempts
            when (t) {
                is TimeoutException -> {
                    // Runs in mScope so the 2-second delay does not block OkHttp's thread. Counts
                    // 0 to 5 each trigger a reconnect, six in a row; on the seventh failure the
                    // time_out text is emitted as SocketCloseEvent and the count returns to 0.
                    mScope.launch {
                        if (reconnectAttempts > 5) {
                            mScope.launch {
                                val errorReason = MainApplication.getAppContext().getString(R.string.time_out)
                                emitState(SocketEvent.SocketCloseEvent(errorReason))
                            }
                            reconnectAttempts = 0
                        } else {
                            delay(2000)
                            Logger.debug("reconnect to websocket: $connectCount")
                            reconnectAttempts += 1
                            connect(
                                sessionInfo.deviceNo,
                                sessionInfo.deviceToken,
                                sessionInfo.connectionCode,
                                sessionInfo.targetNo
                            )
                        }
                    }
                }
                is IOException -> {
                    // Same budget and delay as the timeout branch; both branches share
                    // reconnectAttempts.
                    mScope.launch {
                        if (reconnectAttempts > 5) {
                            mScope.launch {
                                val errorReason = MainApplication.getAppContext().getString(R.string.time_out)
                                emitState(SocketEvent.SocketCloseEvent(errorReason))
                            }
                            reconnectAttempts = 0
                        } else {
                            delay(2000)
                            Logger.debug("reconnect to websocket: $connectCount")
                            reconnectAttempts += 1
                            connect(
                                sessionInfo.deviceNo,
                                sessionInfo.deviceToken,
                                sessionInfo.connectionCode,
                                sessionInfo.targetNo
                            )
                        }
                    }
                }
                else -> {
                    // Any other failure ends the session without reconnecting; a null message
                    // gives an empty reason.
                    mScope.launch {
                        val errorReason = t.message?:""
                        emitState(SocketEvent.SocketCloseEvent(errorReason))
                    }
                }
            }
        }
    }

    private fun handleReceived(message: SocketMessage) {
        if (message.action!="pong"){
            Logger.verbose("收消息 devuser on message arrived action = : " + message.action + " + data = " + " + " + message.data)
        }


        VLog.e("xxxxx", "data+$message")
        // Each branch emits from its own coroutine, and the SocketTextEvent below is launched
        // separately, so the code fixes no order between the state event and the text event for
        // one message.
        when (message.action) {
            "error" -> {
                // connected is cleared at once. Only when data is present is it parsed as
                // DataInfo, posted to EventBus, the socket disconnected and Closed emitted with
                // the server's code.
                connected.set(false)
                mScope.launch {
                    val data = message.data
                    if (data != null) {
                        val dataInfo = gson.fromJson(data, DataInfo::class.java)
                        val errorEvent = RemoteErrorEvent(dataInfo.code, dataInfo.description)
                        EventBus.getDefault().post(errorEvent)
                        disconnect()
                        emitState(SocketEvent.Closed(dataInfo.code, dataInfo.description))
                    }
                }
            }
            "connectSuccess" -> {
                sessionInfo.apiVersion = message.version
                // Stored before the heartbeat starts because every ping carries the connection id.
                sessionInfo.connectionId = message.connectionId.toString()
                startHeartbeat()
                // Whether Opened or Reconnected is emitted depends on connectCount as read when
                // this coroutine runs, while the increment below runs on the calling thread.
                mScope.launch {
                    if (connectCount > 1) {
                        emitState(SocketEvent.Reconnected)
                    } else {
                        emitState(SocketEvent.Opened)
                    }
                }
                connectCount++
            }
            "close" -> {
                // Closed(-1, "") and disconnect follow only when the message has data.
                connected.set(false)
                mScope.launch {
                    val data = message.data
                    if (data != null) {
                        emitState(SocketEvent.Closed(-1, ""))
                        disconnect()
                    }
                }
            }
        }
        // Every action except pong, including error and close, is also forwarded whole to
        // collectors.
        if (!TextUtils.equals(message.action, "pong")) {
            VLog.e("xxxxx", "data.action${message.action}")
            mScope.launch {
                emitState(SocketEvent.SocketTextEvent(message))
            }
        }
    }

    /**
     * The heartbeat stops and closing is set before the close message goes out, so failures caused
     * by the teardown are ignored.
     */
    fun disconnect() {
        heartbeatJob?.cancel()
        closing = true
        sendBody(
            CloseMessage(
                sessionInfo.deviceNo,
                sessionInfo.targetNo,
                messageSeq.incrementAndGet().toString(),
                System.currentTimeMillis().toString(),
                sessionInfo.connectionId
            )
        )
        // The short pause lets the queued close message be written before cancel, which discards
        // messages still queued.
        try {
            Thread.sleep(100)
        } catch (e: Exception) {
        }
        callSocket?.cancel()
    }

    /**
     * Wraps the payload with the session's version, device, target and connection id; fields not
     * yet filled by connect and connectSuccess go out as their defaults.
     */
    fun sendSpaceRequest(spaceWsRequestData: MessageData) {
        sendBody(
            ActionMessage(
                MessageConstants.messageKey, spaceWsRequestData,
                sessionInfo.apiVersion,
                messageSeq.incrementAndGet().toString(),
                System.currentTimeMillis().toString(),
                sessionInfo.deviceNo,
                sessionInfo.targetNo,
                "pc",
                sessionInfo.connectionId
            )
        )
    }

    /**
     * Does nothing while no socket exists; send only queues the text and returns at once, and its
     * result is not used here.
     */
    private fun <T : BaseMessage> sendBody(body: T) {
        val json = gson.toJson(body)
        VLog.e("xxxx", "-发送消息-devuser ----SpaceWsRequestBodyBase-- $json")
        callSocket?.send(json)
    }

    private val sessionInfo: SessionInfo = SessionInfo()

    private val listener = WebSocketListener()

    /**
     * Holds the current session values; connect overwrites the first four on every call, including
     * reconnects.
     */
    private class SessionInfo {
        var deviceToken: String = ""
        var connectionCode: String = ""
        var deviceNo: String = ""
        var targetNo: String = ""
        var apiVersion: String = "v1"

        var connectionId: String = ""
            set(value) {
                RtcSession.INSTANCE.connectionId = value
                field = value
            }

        // Computed on the first read only, and that read also copies the value into
        // RtcSession.INSTANCE.
        val vaid: String? by lazy {
            SystemUtil.getVaid().apply {
                RtcSession.INSTANCE.vaid = this
            }
        }
    }

    companion object {
        const val DESK_URL_SETTING = "remoteplugin.desk.url"
    }

    /**
     * Events delivered to collectors of the flow returned by connect; canRetry is set by emitState
     * just before each emit.
     */
    sealed class SocketEvent {
        var canRetry: Boolean = false
        object Opened : SocketEvent() {
            override fun toString(): String {
                return "OPENED"
            }
        }

        data class Closing(val code: Int, val reason: String) : SocketEvent() {
            override fun toString(): String {
                return "CLOSING(code=$code, reason=$reason)"
            }
        }

        data class Closed(val code: Int, val reason: String) : SocketEvent() {
            override fun toString(): String {
                return "CLOSED(code=$code, reason=$reason)"
            }
        }

        /**
         * Emitted when the client stops after failures, carrying the time_out text or the
         * throwable's message.
         */
        data class SocketCloseEvent(val reason: String) : SocketEvent() {
            override fun toString(): String {
                return "FAILED(reason=$reason)"
            }
        }

        object Reconnected : SocketEvent() {
            override fun toString(): String {
                return "RECONNECTED"
            }
        }

        data class SocketTextEvent(val response: SocketMessage) : SocketEvent() {
            override fun toString(): String {
                return "SPACEACTION(response=$response)"
            }
        }
    }

}
