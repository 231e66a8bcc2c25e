/*
 * Stand-in for the SIP registrar/proxy that the server's SipInfo names, for tests and runs on this
 * machine: a registrar with digest auth for one account and a caller on 127.0.0.1, over the same
 * JAIN-SIP stack (javax.sip:jain-sip-ri). It registers and unregisters the account's contact,
 * calls it with an SDP offer (ACKs the answer), answers its re-INVITEs, and ends calls with BYE or
 * CANCEL. What happens is put on `events` as text ("REGISTER 401", "INVITE 200", ...).
 */
package sipserver;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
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
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.DigestServerAuthenticationHelper;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

public class LoopbackSipServer implements SipListener {
    public static final String HOST = "127.0.0.1";
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    public final int port;
    private final String user;
    private final String password;
    private final SipStack sipStack;
    private final SipProvider provider;
    private final AddressFactory addressFactory;
    private final HeaderFactory headerFactory;
    private final MessageFactory messageFactory;
    private final DigestServerAuthenticationHelper digest = new DigestServerAuthenticationHelper();
    private volatile Address contact;
    private volatile ClientTransaction invite;
    private volatile Dialog dialog;
    public volatile String offer;
    public volatile String answer;

    /** A registrar for the one account, on a free UDP port of 127.0.0.1. */
    public LoopbackSipServer(String user, String password) throws Exception {
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getByName(HOST))) {
            port = free.getLocalPort();
        }
        this.user = user;
        this.password = password;
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "loopback-sip-server-" + port);
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        sipStack = new SipStackImpl(properties);
        addressFactory = new AddressFactoryImpl();
        headerFactory = new HeaderFactoryImpl();
        messageFactory = new MessageFactoryImpl();
        ListeningPoint listeningPoint = sipStack.createListeningPoint(HOST, port, "udp");
        provider = sipStack.createSipProvider(listeningPoint);
        provider.addSipListener(this);
        sipStack.start();
    }

    public void stop() {
        sipStack.stop();
    }

    /** The next event, or null after the timeout. */
    public String nextEvent(long timeoutMs) throws InterruptedException {
        return events.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Calls the registered contact from `caller` with the SDP offer. */
    public void call(String caller, String sdp) throws Exception {
        offer = sdp;
        Address from = addressFactory.createAddress("sip:" + caller + "@" + HOST);
        Address to = addressFactory.createAddress("sip:" + user + "@" + HOST);
        Request request = messageFactory.createRequest(contact.getURI(), Request.INVITE, provider.getNewCallId(),
                headerFactory.createCSeqHeader(1L, Request.INVITE), headerFactory.createFromHeader(from, "caller"),
                headerFactory.createToHeader(to, null),
                new ArrayList<>(Collections.singletonList(headerFactory.createViaHeader(HOST, port, "udp", null))),
                headerFactory.createMaxForwardsHeader(70));
        request.addHeader(headerFactory.createContactHeader(addressFactory.createAddress("sip:" + caller + "@" + HOST + ":" + port)));
        request.setContent(sdp, headerFactory.createContentTypeHeader("application", "sdp"));
        invite = provider.getNewClientTransaction(request);
        dialog = invite.getDialog();
        invite.sendRequest();
    }

    /** Ends the connected call; a cause goes in a Reason header. */
    public void bye(Integer cause) throws Exception {
        Request bye = dialog.createRequest(Request.BYE);
        if (cause != null) {
            bye.addHeader(headerFactory.createReasonHeader("SIP", cause, "ended"));
        }
        dialog.sendRequest(provider.getNewClientTransaction(bye));
    }

    /** Cancels the call that is still ringing. */
    public void cancel() throws Exception {
        provider.getNewClientTransaction(invite.createCancel()).sendRequest();
    }

    private void respond(RequestEvent event, Response response) throws Exception {
        ServerTransaction transaction = event.getServerTransaction();
        if (transaction == null) {
            transaction = provider.getNewServerTransaction(event.getRequest());
        }
        transaction.sendResponse(response);
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            switch (request.getMethod()) {
                case Request.REGISTER:
                    Response response;
                    if (request.getHeader("Proxy-Authorization") == null) {
                        response = messageFactory.createResponse(Response.PROXY_AUTHENTICATION_REQUIRED, request);
                        digest.generateChallenge(headerFactory, response, HOST);
                    } else if (!digest.doAuthenticatePlainTextPassword(request, password)) {
                        response = messageFactory.createResponse(Response.FORBIDDEN, request);
                    } else {
                        response = messageFactory.createResponse(Response.OK, request);
                        ExpiresHeader expires = request.getExpires();
                        boolean unregister = expires != null && expires.getExpires() == 0;
                        // This stub keeps one contact for the account with no expiry timer, so
                        // each REGISTER replaces the last and a binding only goes away on a
                        // request with Expires 0. A registrar that follows the SIP standard keeps
                        // each registered contact as its own binding and drops it once its expiry
                        // passes.
                        contact = unregister ? null : ((ContactHeader) request.getHeader(ContactHeader.NAME)).getAddress();
                        if (!unregister) {
                            response.addHeader(request.getHeader(ContactHeader.NAME));
                            response.addHeader(expires);
                        }
                        events.add(unregister ? "UNREGISTER 200" : "REGISTER 200");
                        respond(event, response);
                        return;
                    }
                    events.add("REGISTER " + response.getStatusCode());
                    respond(event, response);
                    break;
                case Request.INVITE:
                    Response ok = messageFactory.createResponse(Response.OK, request);
                    ok.addHeader(headerFactory.createContactHeader(addressFactory.createAddress("sip:caller@" + HOST + ":" + port)));
                    ok.setContent(offer, headerFactory.createContentTypeHeader("application", "sdp"));
                    events.add("re-INVITE");
                    respond(event, ok);
                    break;
                case Request.BYE:
                    respond(event, messageFactory.createResponse(Response.OK, request));
                    events.add("BYE " + request.getHeader("Reason"));
                    break;
                case Request.ACK:
                    break;
                default:
                    respond(event, messageFactory.createResponse(Response.NOT_IMPLEMENTED, request));
            }
        } catch (Exception e) {
            events.add("error " + e);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
        if (response.getStatusCode() == Response.TRYING) {
            return;
        }
        events.add(cseq.getMethod() + " " + response.getStatusCode());
        try {
            if (Request.INVITE.equals(cseq.getMethod()) && response.getStatusCode() == Response.OK) {
                answer = new String(response.getRawContent());
                event.getDialog().sendAck(event.getDialog().createAck(cseq.getSeqNumber()));
            }
        } catch (Exception e) {
            events.add("error " + e);
        }
    }

    @Override
    public void processTimeout(TimeoutEvent timeoutEvent) {
        events.add("timeout");
    }

    @Override
    public void processIOException(IOExceptionEvent exceptionEvent) {
        events.add("io error");
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
    }
}
