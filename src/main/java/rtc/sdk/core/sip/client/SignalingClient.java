/*
 * Runs a SIP user agent on a JAIN-SIP stack that is built anew for each registration. register
 * starts the stack, sends REGISTER and keeps refreshing it; invite, accept, reInvite and hangup
 * drive calls; close unregisters and shuts down. Outgoing work is queued on a single-thread
 * worker, while processRequest, processResponse and processTimeout share the calls map and
 * registration state with it. Calls are keyed by job id, and an incoming call's job id is its
 * Call-ID, which jobIdOf finds again. Results go back through SignalingListener for registration
 * and messages, and through the CallEventListener it returns for each job id.
 */
package rtc.sdk.core.sip.client;

import android.content.Context;
import android.gov.nist.core.filtering.LogFilteringSipFromTo;
import android.text.TextUtils;

import rtc.callback.CipherParams;
import rtc.config.AesGcmUtil;
import rtc.core.CallErrorCode.CallErrorType;
import rtc.log.RtcLog;
import rtc.sdk.core.sip.status.CallInfo;
import rtc.sip.RtcException;
import rtc.sip.SipAccountManager;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.Transaction;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ReasonHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;

/**
 * SIP user agent over the JAIN-SIP stack: registers the account (digest auth when challenged),
 * takes and places calls, and ends them. Requests go out on one worker thread; events come back
 * on the stack's threads.
 */
public class SignalingClient implements SipListener {
    private static final String TAG = "SignalingClient";

    /** Registration, connectivity and arriving calls or messages. */
    public interface SignalingListener {
        void onOpenReply(String jobId, CallInfo callInfo, CallErrorType type, String text);

        void onCloseReply(String jobId, CallErrorType type, String text);

        void onConnectivityEvent(String jobId, CallInfo callInfo);

        void onErrorEvent(String jobId, CallInfo callInfo, CallErrorType type, String text);

        void onReconfigureReply(String jobId, CallInfo callInfo, CallErrorType type, String text);

        void onRegisteringEvent(String jobId);

        void onCallArrivedEvent(String jobId, String peer, String sdp, HashMap<String, String> headers);

        void onMessageArrivedEvent(String jobId, String messageText, String sdp);

        void onMessageReply(String jobId, CallErrorType type, String text);

        /**
         * Every per-call event in this class is routed through the object this returns for the job
         * id.
         */
        CallEventListener getConnectionByJobId(String jobId);
    }

    /** Events of one call. */
    public interface CallEventListener {
        void onCallOutgoingConnectedEvent(String jobId, String sdp, HashMap<String, String> headers, HashMap<String, Object> messages);

        void onCallOutgoingPeerRingingEvent(String jobId);

        void onCallIncomingConnectedEvent(String jobId, HashMap<String, Object> messages);

        void onCallIncomingCanceledEvent(String jobId, int code, String reason);

        void onCallPeerDisconnectEvent(String jobId, int code, String reason);

        void onCallLocalDisconnectedEvent(String jobId);

        void onCallErrorEvent(String jobId, CallErrorType type, String text);

        void onCallSentDigitsEvent(String jobId, CallErrorType type, String text);
    }

    /** One call: its dialog and the INVITE transaction still waiting for an answer. */
    private static class Call {
        /**
         * The SIP Call-ID that jobIdOf matches against arriving messages to find this call's job
         * id.
         */
        final String callId;
        Dialog dialog;
        /**
         * An incoming INVITE still waiting for accept or hangup to answer it; null once answered.
         */
        ServerTransaction pendingInvite;
        /**
         * Our INVITE until a 2xx arrives; hangup uses it to choose CANCEL over BYE.
         */
        ClientTransaction outgoingInvite;

        Call(String callId) {
            this.callId = callId;
        }
    }

    private final AddressFactory addressFactory;
    private final HeaderFactory headerFactory;
    private final MessageFactory messageFactory;
    /**
     * With one thread, register, invite, accept, reInvite, hangup, close and scheduled refreshes
     * run strictly in submission order and never overlap.
     */
    private final ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(1);
    /**
     * Maps job id to call. It is concurrent because the worker adds entries while the stack
     * threads read and remove them.
     */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private SignalingListener listener;
    private HashMap<String, Object> params;
    private SipStack sipStack;
    private SipProvider sipProvider;
    private AuthenticationHelper authHelper;
    /**
     * A time-based id chosen at register; the open, close and registration error replies all carry
     * it.
     */
    private String registerJobId;
    /**
     * One Call-ID serves every REGISTER of this registration, including refreshes and the
     * unregister in close, while registerCSeq grows across them.
     */
    private String registerCallId;
    private long registerCSeq = 1;
    /**
     * Only onRegisterResult changes registered. Once closing is true, the next REGISTER result
     * becomes the close reply and refreshes stop.
     */
    private boolean registered;
    private boolean closing;
    private String transport;
    private String localIp;
    private int localPort;
    private CipherParams cipherParams;

    public SignalingClient() throws RtcException {
        // Together with the shutdown in close, this drops a refresh that is still scheduled, so no
        // REGISTER goes out after close.
        worker.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        // The stack's classes are made directly, not through SipFactory's Class.forName, so they
        // come from the same class loader as this class wherever it runs.
        try {
            addressFactory = new AddressFactoryImpl();
            headerFactory = new HeaderFactoryImpl();
            messageFactory = new MessageFactoryImpl();
        } catch (Exception e) {
            throw new RtcException(CallErrorType.ERROR_SIGNALING_INIT_FAILED, e);
        }
    }

    public void setCipherParams(CipherParams cipherParams) {
        this.cipherParams = cipherParams;
    }

    public void updateAes(String jobId, String key, String iv, String version) {
        // Stored only in params, which register sets; before register the key and IV are dropped.
        if (params != null) {
            params.put("aes-gcm-key", key);
            params.put("aes-gcm-iv", iv);
        }
        if (version != null) {
            // This is a JVM system property, so it applies to the whole process, not just this
            // client.
            System.setProperty("vivo.sip.aesVersion", version);
        }
    }

    private String param(String key) {
        // Missing keys read as an empty string. params comes from register, so calling this
        // earlier throws.
        Object value = params.get(key);
        return value == null ? "" : value.toString();
    }

    private String domain() {
        return param("pref_proxy_domain");
    }

    /** Host and port of the server requests go to: the proxy, else the domain. */
    private String[] server() {
        // pref_domain_proxy wins when it is non-empty. For example, "proxyhost:5080" gives host
        // proxyhost and port 5080, while "proxyhost" alone gives port 5060.
        String server = TextUtils.isEmpty(param("pref_domain_proxy")) ? domain() : param("pref_domain_proxy");
        String[] hostPort = server.split(":");
        return new String[] {hostPort[0], hostPort.length > 1 ? hostPort[1] : "5060"};
    }

    public void register(SignalingListener listener, Context context, HashMap<String, Object> params) {
        this.listener = listener;
        this.params = params;
        // Set before the task is queued, so the close and error replies use the same id as the
        // open reply.
        registerJobId = Long.toString(System.currentTimeMillis());
        worker.execute(() -> {
            try {
                // The stack must exist before a REGISTER can be built, and the registering notice
                // goes out before the send so it comes before any reply. Any failure here,
                // including name resolution or socket errors, stops the stack and ends in an open
                // reply with ERROR_SIGNALING_TRANSPORT.
                startStack();
                listener.onRegisteringEvent(registerJobId);
                sendRegister(expiry());
            } catch (Exception e) {
                RtcLog.errorWithThrowable(TAG, "register failed", e);
                stopStack();
                listener.onOpenReply(registerJobId, CallInfo.RCConnectivityStatusNone, CallErrorType.ERROR_SIGNALING_TRANSPORT, String.valueOf(e.getMessage()));
            }
        });
    }

    private void startStack() throws Exception {
        // An empty transport means udp; a given value is lowercased because the listening point,
        // Via and Contact all use it.
        transport = TextUtils.isEmpty(param("pref_transport_type")) ? "udp" : param("pref_transport_type").toLowerCase();
        String[] server = server();
        // Connecting a UDP socket sends nothing but makes the OS pick the local address that
        // routes to the server; that address becomes the Via and Contact host.
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(InetAddress.getByName(server[0]), Integer.parseInt(server[1]));
            localIp = probe.getLocalAddress().getHostAddress();
        }
        // Port 0 lets the OS pick a free port; the socket closes at once and the number is reused
        // for the stack's listening point.
        try (ServerSocket freePort = new ServerSocket(0)) {
            localPort = freePort.getLocalPort();
        }
        Properties properties = new Properties();
        // The job id makes the stack name differ from one register to the next.
        properties.setProperty("javax.sip.STACK_NAME", "rtc-sip-" + registerJobId);
        // Every request goes to the server's host and port over the chosen transport, whatever its
        // Request-URI.
        properties.setProperty("javax.sip.OUTBOUND_PROXY", server[0] + ":" + server[1] + "/" + transport);
        // Only the Boolean TRUE enables tracing; any other value, including the string "true",
        // leaves it at 0.
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", Boolean.TRUE.equals(params.get("jain-sip-logging-enabled")) ? "32" : "0");
        sipStack = new SipStackImpl(properties);
        ListeningPoint listeningPoint = sipStack.createListeningPoint(localIp, localPort, transport);
        sipProvider = sipStack.createSipProvider(listeningPoint);
        sipProvider.addSipListener(this);
        sipStack.start();
        // processResponse uses this helper to answer 401 and 407 challenges with the account's
        // user, domain and password.
        authHelper = ((SipStackExt) sipStack).getAuthenticationHelper(
                new SipAccountManager(param("pref_sip_user"), domain(), param("pref_sip_password")), headerFactory);
        registerCallId = sipProvider.getNewCallId().getCallId();
    }

    private void stopStack() {
        if (sipStack != null) {
            sipStack.stop();
            sipStack = null;
        }
    }

    private Address userAddress(String user) throws Exception {
        return addressFactory.createAddress(addressFactory.createSipURI(user, domain()));
    }

    private Address contactAddress() throws Exception {
        // Contact is user@localIp:localPort with the transport parameter, so the server sends back
        // to the probed address and the listening port.
        SipURI contact = addressFactory.createSipURI(param("pref_sip_user"), localIp + ":" + localPort);
        contact.setTransportParam(transport);
        return addressFactory.createAddress(contact);
    }

    private Request newRequest(String method, Address to, String callId, long cseq) throws Exception {
        Address from = userAddress(param("pref_sip_user"));
        ViaHeader via = headerFactory.createViaHeader(localIp, localPort, transport, null);
        // From gets a fresh hex tag from nanoTime on each request. To has no tag, because the peer
        // adds it. Max-Forwards is 70.
        Request request = messageFactory.createRequest(to.getURI(), method, headerFactory.createCallIdHeader(callId),
                headerFactory.createCSeqHeader(cseq, method), headerFactory.createFromHeader(from, Long.toHexString(System.nanoTime())),
                headerFactory.createToHeader(to, null), new ArrayList<>(Collections.singletonList(via)),
                headerFactory.createMaxForwardsHeader(70));
        request.addHeader(headerFactory.createContactHeader(contactAddress()));
        return request;
    }

    private void sendRegister(int expires) throws Exception {
        // Post-increment, so the first REGISTER carries CSeq 1, the first refresh 2, and so on.
        // The Request-URI is then reset to the bare domain, because REGISTER is addressed to the
        // registrar rather than to the user.
        Request request = newRequest(Request.REGISTER, userAddress(param("pref_sip_user")), registerCallId, registerCSeq++);
        request.setRequestURI(addressFactory.createSipURI(null, domain()));
        // close passes 0, which asks the server to remove the binding.
        request.addHeader(headerFactory.createExpiresHeader(expires));
        send(request);
    }

    private void send(Request request) throws Exception {
        log("send", request);
        // Each request gets a new client transaction, and its responses reach processResponse.
        ClientTransaction transaction = sipProvider.getNewClientTransaction(request);
        transaction.sendRequest();
    }

    private void setSdp(Message message, Object sdp) throws Exception {
        // A null or empty SDP adds neither a body nor a Content-Type.
        if (sdp != null && !sdp.toString().isEmpty()) {
            ContentTypeHeader type = headerFactory.createContentTypeHeader("application", "sdp");
            message.setContent(sdp.toString(), type);
        }
    }

    private void log(String what, Message message) {
        RtcLog.debug(TAG, what + ": " + LogFilteringSipFromTo.filter(message.toString()));
    }

    /** Places a call to params' "username" with params' "signaling-sdp" as the offer. */
    public void invite(String jobId, HashMap<String, Object> params) {
        worker.execute(() -> {
            try {
                // A missing "username" throws here, and the catch reports that as
                // ERROR_CALL_FAILED for the job.
                Address to = addressFactory.createAddress(params.get("username").toString());
                // Each call gets a new Call-ID and starts at CSeq 1.
                Call call = new Call(sipProvider.getNewCallId().getCallId());
                Request request = newRequest(Request.INVITE, to, call.callId, 1);
                setSdp(request, params.get("signaling-sdp"));
                log("send", request);
                call.outgoingInvite = sipProvider.getNewClientTransaction(request);
                call.dialog = call.outgoingInvite.getDialog();
                // The call is stored before sending, so a response that arrives at once on a stack
                // thread already finds it through jobIdOf.
                calls.put(jobId, call);
                call.outgoingInvite.sendRequest();
            } catch (Exception e) {
                RtcLog.errorWithThrowable(TAG, "invite failed", e);
                listener.getConnectionByJobId(jobId).onCallErrorEvent(jobId, CallErrorType.ERROR_CALL_FAILED, String.valueOf(e.getMessage()));
            }
        });
    }

    /** Answers the call's waiting INVITE (a new call or a re-INVITE) with 200 and the SDP. */
    public void accept(String jobId, HashMap<String, Object> params) {
        worker.execute(() -> {
            Call call = jobId == null ? null : calls.get(jobId);
            // A second accept, or an accept for an outgoing call, finds no pending INVITE and only
            // logs.
            if (call == null || call.pendingInvite == null) {
                RtcLog.error(TAG, "accept: no waiting INVITE for " + jobId);
                return;
            }
            try {
                Response ok = messageFactory.createResponse(Response.OK, call.pendingInvite.getRequest());
                ok.addHeader(headerFactory.createContactHeader(contactAddress()));
                setSdp(ok, params.get("signaling-sdp"));
                log("send", ok);
                call.pendingInvite.sendResponse(ok);
                // Cleared so that hangup no longer treats the call as unanswered and sends BYE
                // instead.
                call.pendingInvite = null;
            } catch (Exception e) {
                RtcLog.errorWithThrowable(TAG, "accept failed", e);
                listener.getConnectionByJobId(jobId).onCallErrorEvent(jobId, CallErrorType.ERROR_CALL_FAILED, String.valueOf(e.getMessage()));
            }
        });
    }

    /** Sends the call's new SDP in an INVITE inside its dialog. */
    public void reInvite(String jobId, HashMap<String, Object> params) {
        worker.execute(() -> {
            Call call = jobId == null ? null : calls.get(jobId);
            // Only a Confirmed dialog may carry a re-INVITE; in any other state the request is
            // logged and dropped with no reply to the listener.
            if (call == null || call.dialog == null || call.dialog.getState() == null
                    || !"Confirmed".equals(call.dialog.getState().toString())) {
                RtcLog.error(TAG, "reInvite: no confirmed dialog for " + jobId);
                return;
            }
            try {
                // The dialog fills in the Call-ID, tags, route and next CSeq.
                Request request = call.dialog.createRequest(Request.INVITE);
                setSdp(request, params.get("signaling-sdp"));
                log("send", request);
                call.dialog.sendRequest(sipProvider.getNewClientTransaction(request));
            } catch (Exception e) {
                RtcLog.errorWithThrowable(TAG, "reInvite failed", e);
                // A failure is reported as a reconfigure reply, not as a call error, and the call
                // stays in the map.
                listener.onReconfigureReply(jobId, CallInfo.forTransport(transport), CallErrorType.ERROR_CALL_FAILED, String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Ends the call: an unanswered incoming call is refused with the code, a connected one gets
     * a BYE whose Reason carries the code, an unanswered outgoing one is cancelled.
     */
    public void hangup(String jobId, int code, String reason) {
        worker.execute(() -> {
            Call call = jobId == null ? null : calls.get(jobId);
            if (call == null) {
                RtcLog.error(TAG, "hangup: no call " + jobId);
                return;
            }
            try {
                // Incoming and still ringing: the code becomes the final response when it lies in
                // 300 to 699, otherwise 603 DECLINE is sent. For example, 486 goes out as 486 and
                // 200 becomes 603. The call is removed and reported at once.
                if (call.pendingInvite != null && call.dialog != null && call.dialog.getState() != null
                        && "Early".equals(call.dialog.getState().toString())) {
                    Response refuse = messageFactory.createResponse(code >= 300 && code < 700 ? code : Response.DECLINE,
                            call.pendingInvite.getRequest());
                    log("send", refuse);
                    call.pendingInvite.sendResponse(refuse);
                    calls.remove(jobId);
                    listener.getConnectionByJobId(jobId).onCallLocalDisconnectedEvent(jobId);
                } else if (call.outgoingInvite != null && (call.dialog == null || call.dialog.getState() == null
                        || "Early".equals(call.dialog.getState().toString()))) {
                    // Outgoing and unanswered: CANCEL goes out and the call stays in the map until
                    // the 487 to the INVITE arrives, which processResponse turns into the local
                    // disconnect.
                    send(call.outgoingInvite.createCancel());
                } else if (call.dialog != null) {
                    // Connected: the BYE's Reason header carries the code and reason. Removal and
                    // the local disconnect wait for the BYE's response or timeout.
                    Request bye = call.dialog.createRequest(Request.BYE);
                    ReasonHeader reasonHeader = headerFactory.createReasonHeader("SIP", code, reason == null ? "" : reason);
                    bye.addHeader(reasonHeader);
                    log("send", bye);
                    call.dialog.sendRequest(sipProvider.getNewClientTransaction(bye));
                }
            } catch (Exception e) {
                // On any failure the call is dropped and reported as locally disconnected anyway,
                // so the caller is not left waiting for an answer.
                RtcLog.errorWithThrowable(TAG, "hangup failed", e);
                calls.remove(jobId);
                listener.getConnectionByJobId(jobId).onCallLocalDisconnectedEvent(jobId);
            }
        });
    }

    /**
     * Unregisters, then stops the stack; the close reply follows the server's answer. The client
     * takes no requests after this.
     */
    public void close() {
        worker.execute(() -> {
            // Set on the worker before the unregister, so the REGISTER result is treated as the
            // close reply.
            closing = true;
            if (!registered || sipProvider == null) {
                stopStack();
                // With nothing to unregister, the reply is immediate and reports SUCCESS.
                listener.onCloseReply(registerJobId, CallErrorType.SUCCESS, "not registered");
                return;
            }
            try {
                sendRegister(0);
            } catch (Exception e) {
                stopStack();
                listener.onCloseReply(registerJobId, CallErrorType.ERROR_SIGNALING_TRANSPORT, String.valueOf(e.getMessage()));
            }
        });
        // Runs right after queueing. The close task still runs, but the executor rejects any later
        // invite, accept, reInvite, hangup or close with RejectedExecutionException.
        worker.shutdown();
    }

    private String jobIdOf(Message message) {
        // Searches the active calls one by one for the Call-ID. An unknown Call-ID, such as a new
        // incoming INVITE's, is returned as it is, and that is the key incoming calls are stored
        // under.
        String callId = ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
        for (Map.Entry<String, Call> entry : calls.entrySet()) {
            if (entry.getValue().callId.equals(callId)) {
                return entry.getKey();
            }
        }
        return callId;
    }

    private String body(Message message) {
        // The raw bytes become a String in the platform charset and pass through
        // AesGcmUtil.decryptFingerprint with the current cipher params; a message without a body
        // gives null.
        return message.getRawContent() == null ? null : AesGcmUtil.decryptFingerprint(new String(message.getRawContent()), cipherParams);
    }

    /** The message's X- headers by name. */
    private HashMap<String, String> customHeaders(Message message) {
        HashMap<String, String> headers = new HashMap<>();
        for (Iterator<?> names = message.getHeaderNames(); names.hasNext(); ) {
            String name = (String) names.next();
            // Only these two exact prefixes match. The value is the header text after the first
            // colon, trimmed: "X-Room: 42" gives 42 under the key X-Room.
            if (name.startsWith("X-") || name.startsWith("x-")) {
                String header = message.getHeader(name).toString();
                headers.put(name, header.substring(header.indexOf(':') + 1).trim());
            }
        }
        return headers;
    }

    private void respond(ServerTransaction transaction, int code) throws Exception {
        Response response = messageFactory.createResponse(code, transaction.getRequest());
        log("send", response);
        transaction.sendResponse(response);
    }

    @Override
    public void processRequest(RequestEvent requestEvent) {
        Request request = requestEvent.getRequest();
        log("received", request);
        String jobId = jobIdOf(request);
        Call call = calls.get(jobId);
        try {
            ServerTransaction transaction = requestEvent.getServerTransaction();
            // An ACK has no transaction of its own; every other request that arrives without one
            // gets a new server transaction so it can be answered.
            if (transaction == null && !Request.ACK.equals(request.getMethod())) {
                transaction = sipProvider.getNewServerTransaction(request);
            }
            switch (request.getMethod()) {
                case Request.INVITE:
                    // Any entry in calls means a call is under way, so a new INVITE gets 486 Busy
                    // Here and no call is created.
                    if (call == null && !calls.isEmpty()) {
                        // A new caller while a call is up: the line is busy.
                        respond(transaction, Response.BUSY_HERE);
                        break;
                    }
                    if (call == null) {
                        call = new Call(jobId);
                        calls.put(jobId, call);
                        // The To tag set on 180 Ringing gives the incoming dialog its local tag
                        // and leaves it in the Early state that hangup checks for.
                        Response ringing = messageFactory.createResponse(Response.RINGING, request);
                        ((ToHeader) ringing.getHeader(ToHeader.NAME)).setTag(Long.toHexString(System.nanoTime()));
                        transaction.sendResponse(ringing);
                    }
                    // A re-INVITE on a known call skips ringing, but its transaction is kept for
                    // accept and the listener is told again, as for a new call.
                    call.pendingInvite = transaction;
                    call.dialog = transaction.getDialog();
                    String peer = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI().toString();
                    listener.onCallArrivedEvent(jobId, peer, body(request), customHeaders(request));
                    break;
                case Request.ACK:
                    // The ACK arrives after a 2xx to any INVITE, including a re-INVITE, and is
                    // passed on under "request".
                    HashMap<String, Object> ack = new HashMap<>();
                    ack.put("request", request);
                    listener.getConnectionByJobId(jobId).onCallIncomingConnectedEvent(jobId, ack);
                    break;
                case Request.BYE:
                    // 200 goes out before the call is removed. Without a Reason header the event
                    // reports 200 and "OK".
                    respond(transaction, Response.OK);
                    calls.remove(jobId);
                    ReasonHeader byeReason = (ReasonHeader) request.getHeader(ReasonHeader.NAME);
                    listener.getConnectionByJobId(jobId).onCallPeerDisconnectEvent(jobId,
                            byeReason == null ? Response.OK : byeReason.getCause(), byeReason == null ? "OK" : byeReason.getText());
                    break;
                case Request.CANCEL:
                    // The CANCEL itself is answered with 200, then the waiting INVITE gets 487.
                    // The event fires even when no INVITE is pending.
                    respond(transaction, Response.OK);
                    if (call != null && call.pendingInvite != null) {
                        respond(call.pendingInvite, Response.REQUEST_TERMINATED);
                        calls.remove(jobId);
                    }
                    ReasonHeader cancelReason = (ReasonHeader) request.getHeader(ReasonHeader.NAME);
                    listener.getConnectionByJobId(jobId).onCallIncomingCanceledEvent(jobId,
                            cancelReason == null ? Response.REQUEST_TERMINATED : cancelReason.getCause(),
                            cancelReason == null ? "Request Terminated" : cancelReason.getText());
                    break;
                case Request.MESSAGE:
                    respond(transaction, Response.OK);
                    listener.onMessageArrivedEvent(jobId, body(request), null);
                    break;
                default:
                    // Any other method gets 501.
                    respond(transaction, Response.NOT_IMPLEMENTED);
            }
        } catch (Exception e) {
            RtcLog.errorWithThrowable(TAG, "processRequest failed", e);
        }
    }

    @Override
    public void processResponse(ResponseEvent responseEvent) {
        Response response = responseEvent.getResponse();
        log("received", response);
        ClientTransaction transaction = responseEvent.getClientTransaction();
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        int code = response.getStatusCode();
        String text = code + " " + response.getReasonPhrase();
        String jobId = jobIdOf(response);
        try {
            // A challenge is answered only once, when the challenged request carried no
            // credentials; handleChallenge builds a new transaction with them added. A second 401
            // or 407 falls through, so a REGISTER then ends as
            // ERROR_REGISTER_AUTHENTICATION_FAILED.
            if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED) && transaction != null
                    && transaction.getRequest().getHeader("Authorization") == null
                    && transaction.getRequest().getHeader("Proxy-Authorization") == null) {
                ClientTransaction retry = authHelper.handleChallenge(response, transaction, sipProvider, 5);
                Call challenged = calls.get(jobId);
                // The resent INVITE has a new transaction, so the call switches to it; otherwise
                // CANCEL and the later failure check would look at the old one.
                if (Request.INVITE.equals(method) && challenged != null && challenged.outgoingInvite == transaction) {
                    challenged.outgoingInvite = retry;
                    challenged.dialog = retry.getDialog();
                }
                retry.sendRequest();
                return;
            }
            // Provisional responses are dropped, except 180 and 183 to an INVITE, which become the
            // ringing event.
            if (code < 200 && !(Request.INVITE.equals(method) && (code == Response.RINGING || code == Response.SESSION_PROGRESS))) {
                return;
            }
            switch (method) {
                case Request.REGISTER:
                    // Below 300 is success; 401, 403 and 407 are authentication failures, and any
                    // other final code is a plain registration failure, so 404 gives
                    // ERROR_REGISTER_FAILED.
                    onRegisterResult(code < 300 ? CallErrorType.SUCCESS
                            : code == Response.UNAUTHORIZED || code == Response.FORBIDDEN || code == Response.PROXY_AUTHENTICATION_REQUIRED
                            ? CallErrorType.ERROR_REGISTER_AUTHENTICATION_FAILED : CallErrorType.ERROR_REGISTER_FAILED, text);
                    break;
                case Request.INVITE:
                    if (code < 200) {
                        listener.getConnectionByJobId(jobId).onCallOutgoingPeerRingingEvent(jobId);
                    } else if (code < 300) {
                        Dialog dialog = responseEvent.getDialog();
                        // A 2xx to the INVITE is acknowledged here with the response's CSeq
                        // number, before the listener is told.
                        Request ack = dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber());
                        dialog.sendAck(ack);
                        Call call = calls.get(jobId);
                        if (call != null) {
                            call.dialog = dialog;
                            // Cleared so a later hangup sends BYE rather than CANCEL, and so later
                            // INVITE failures on this call are not treated as call failures.
                            call.outgoingInvite = null;
                        }
                        HashMap<String, Object> messages = new HashMap<>();
                        messages.put("ok_response", response);
                        messages.put("ack_request", ack);
                        listener.getConnectionByJobId(jobId).onCallOutgoingConnectedEvent(jobId, body(response), customHeaders(response), messages);
                    } else if (code == Response.REQUEST_TERMINATED) {
                        calls.remove(jobId);
                        listener.getConnectionByJobId(jobId).onCallLocalDisconnectedEvent(jobId);
                    } else if (calls.containsKey(jobId) && calls.get(jobId).outgoingInvite != null) {
                        calls.remove(jobId);
                        listener.getConnectionByJobId(jobId).onCallErrorEvent(jobId, CallErrorType.ERROR_CALL_FAILED, text);
                    }
                    break;
                case Request.BYE:
                    // Any final answer to our BYE ends the call.
                    calls.remove(jobId);
                    listener.getConnectionByJobId(jobId).onCallLocalDisconnectedEvent(jobId);
                    break;
                case Request.MESSAGE:
                    listener.onMessageReply(jobId, code < 300 ? CallErrorType.SUCCESS : CallErrorType.ERROR_CALL_FAILED, text);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            RtcLog.errorWithThrowable(TAG, "processResponse failed", e);
        }
    }

    /**
     * The outcome of a REGISTER: the open reply (the first time), the close reply when
     * unregistering, or an error when a refresh fails. A success schedules the refresh at 80% of
     * the expiry.
     */
    private void onRegisterResult(CallErrorType type, String text) {
        // During close, any result, success or not, ends the registration, stops the stack and
        // becomes the close reply.
        if (closing) {
            registered = false;
            stopStack();
            listener.onCloseReply(registerJobId, type, text);
            return;
        }
        // True when this result answers a refresh rather than the first REGISTER.
        boolean refresh = registered;
        registered = type == CallErrorType.SUCCESS;
        if (registered) {
            // Expiry is in seconds, so the default 120 gives 120 × 800 = 96,000 ms.
            worker.schedule(this::refreshRegistration, expiry() * 800L, TimeUnit.MILLISECONDS);
        }
        // The first result, success or failure, becomes the open reply. After that only a failed
        // refresh is reported, and since registered is then false, no further refresh is
        // scheduled.
        if (!refresh) {
            listener.onOpenReply(registerJobId, registered ? CallInfo.forTransport(transport) : CallInfo.RCConnectivityStatusNone, type, text);
        } else if (!registered) {
            listener.onErrorEvent(registerJobId, CallInfo.RCConnectivityStatusNone, type, text);
        }
    }

    private int expiry() {
        // A value that is present must be an Integer, or the cast throws; when it is absent the
        // expiry is 120 seconds.
        return params.containsKey("signaling-register-expiry") ? (Integer) params.get("signaling-register-expiry") : 120;
    }

    /** Registers again before the binding expires; only a failure is reported. */
    private void refreshRegistration() {
        // Checked again when the task runs, because close or a failed refresh may have come in
        // between.
        if (registered && !closing) {
            try {
                sendRegister(expiry());
            } catch (Exception e) {
                RtcLog.errorWithThrowable(TAG, "refresh failed", e);
                onRegisterResult(CallErrorType.ERROR_SIGNALING_TRANSPORT, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void processTimeout(TimeoutEvent timeoutEvent) {
        // Handles both sides; the request's method decides what timed out.
        Transaction transaction = timeoutEvent.isServerTransaction() ? timeoutEvent.getServerTransaction() : timeoutEvent.getClientTransaction();
        Request request = transaction.getRequest();
        String jobId = jobIdOf(request);
        switch (request.getMethod()) {
            case Request.REGISTER:
                // Goes through onRegisterResult, so a timeout during close still produces the
                // close reply.
                onRegisterResult(CallErrorType.ERROR_REGISTER_TIMEOUT, "408 Request Timeout");
                break;
            case Request.INVITE:
                // Only our own unanswered INVITE ends the call; a timed-out server INVITE
                // transaction is ignored.
                if (!timeoutEvent.isServerTransaction()) {
                    calls.remove(jobId);
                    listener.getConnectionByJobId(jobId).onCallErrorEvent(jobId, CallErrorType.ERROR_CALL_TIMEOUT, "408 Request Timeout");
                }
                break;
            case Request.BYE:
                // A BYE that gets no answer still ends the call locally.
                calls.remove(jobId);
                listener.getConnectionByJobId(jobId).onCallLocalDisconnectedEvent(jobId);
                break;
            default:
                break;
        }
    }

    @Override
    public void processIOException(IOExceptionEvent exceptionEvent) {
        // Transport errors are reported against the registration job, and the calls stay in the
        // map.
        listener.onErrorEvent(registerJobId, CallInfo.RCConnectivityStatusNone, CallErrorType.ERROR_SIGNALING_TRANSPORT,
                "I/O error with " + exceptionEvent.getHost() + ":" + exceptionEvent.getPort());
    }

    /**
     * Ended transactions and dialogs need no handling here; calls leave the map through the paths
     * above.
     */
    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
    }
}
