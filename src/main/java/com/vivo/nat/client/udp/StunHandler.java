/*
 * Works out the client's NAT type with a chain of STUN requests over one UDP socket, using the
 * server and change address in Constants.REG_INFO, which must be set first. Each step returns a
 * NatType or calls the next one. The choice depends on whether a reply came, since
 * UdpClientUtils.send returns null after all retries fail, or on which mapped address came back.
 */
package com.vivo.nat.client.udp;

import com.vivo.nat.client.model.UdpReqFactory;
import com.vivo.nat.client.util.Constants;
import com.vivo.nat.client.util.UdpClientUtils;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.dispatcher.StunAddress;
import com.vivo.nat.core.model.stun.AddressInfo;
import com.vivo.nat.core.model.stun.StunMessage;
import com.vivo.nat.core.model.stun.StunMsgBuilder;

import java.net.DatagramSocket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StunHandler {

    private static final Logger LOGGER = LogManager.getLogger(StunHandler.class);

    public static NatType handle(DatagramSocket socket, AddressInfo localHosts) throws Exception {
        StunAddress stunServer = Constants.REG_INFO.getStunServer();
        //send binding request to server,get xor mapp
        UdpReqFactory reqFactory = UdpReqFactory.newBuilder()
                .setSocket(socket)
                .setSendAddress(stunServer.toMainAddress())
                .setMessage(StunMsgBuilder.buildMappAddressRequest())
                .build();
        StunMessage stunMessage = UdpClientUtils.send(reqFactory);
        // No reply means BLOCK. A mapped address equal to the local one means no translation, so
        // step2 runs; otherwise step3 keeps the mapped address for a later comparison.
        return stunMessage == null ? NatType.BLOCK : localHosts.equals(stunMessage.getAddress()) ? step2(socket) : step3(socket, stunMessage.getAddress());
    }

    private static NatType step2(DatagramSocket socket) throws Exception {
        StunAddress stunServer = Constants.REG_INFO.getStunServer();
        AddressInfo changeAddress = Constants.REG_INFO.getStunChangeAddress();
        // The listen address makes the reply count only if it comes from the change address.
        UdpReqFactory reqFactory = UdpReqFactory.newBuilder()
                .setSocket(socket)
                .setSendAddress(stunServer.toMainAddress())
                .setMessage(StunMsgBuilder.buildChangeAddressRequest(changeAddress))
                .setListenAddress(changeAddress.toInetAddress())
                .build();
        StunMessage stunMessage = UdpClientUtils.send(reqFactory);
        // Without translation, an answer from the other address means OPEN, and silence means
        // SYMMETRICWALL.
        return stunMessage == null ? NatType.SYMMETRICWALL : NatType.OPEN;
    }

    private static NatType step3(DatagramSocket socket, AddressInfo mappAddress) throws Exception {
        StunAddress stunServer = Constants.REG_INFO.getStunServer();
        AddressInfo changeAddress = Constants.REG_INFO.getStunChangeAddress();
        UdpReqFactory reqFactory = UdpReqFactory.newBuilder()
                .setSocket(socket)
                .setSendAddress(stunServer.toMainAddress())
                .setMessage(StunMsgBuilder.buildChangeAddressRequest(changeAddress))
                .setListenAddress(changeAddress.toInetAddress())
                .build();
        StunMessage stunMessage = UdpClientUtils.send(reqFactory);
        // An answer from the change address through the NAT means FULLCONENAT; otherwise step4
        // checks whether the mapping depends on the destination.
        return stunMessage == null ? step4(socket, mappAddress) : NatType.FULLCONENAT;
    }

    private static NatType step4(DatagramSocket socket, AddressInfo mappAddress) throws Exception {
        AddressInfo changeAddress = Constants.REG_INFO.getStunChangeAddress();
        // This request goes straight to the change address rather than the main server, so the NAT
        // must map a second destination.
        UdpReqFactory reqFactory = UdpReqFactory.newBuilder()
                .setSocket(socket)
                .setSendAddress(changeAddress.toInetAddress())  //send to server2 address
                .setMessage(StunMsgBuilder.buildChangeIpRequest())
                .build();
        StunMessage stunMessage = UdpClientUtils.send(reqFactory);
        if (stunMessage != null) {
            AddressInfo newAddress = stunMessage.getAddress();
            // The same mapped address for both destinations leads to the port test in step5; a
            // different one means SYMMETRICNAT.
            return mappAddress.equals(newAddress) ?
                    step5(socket) : NatType.SYMMETRICNAT;
        } else {
            LOGGER.info("can't receive server2 ack");
        }
        // Reached when the change address does not answer, so handle returns null here instead of
        // a NatType.
        return null;
    }

    private static NatType step5(DatagramSocket socket) throws Exception {
        StunAddress stunServer = Constants.REG_INFO.getStunServer();
        UdpReqFactory reqFactory = UdpReqFactory.newBuilder()
                .setSocket(socket)
                .setSendAddress(stunServer.toMainAddress())
                .setListenAddress(stunServer.toOtherPortAddress())
                .setMessage(StunMsgBuilder.buildChangePortRequest())
                .build();
        StunMessage stunMessage = UdpClientUtils.send(reqFactory);
        // The reply must come from the server's other port: a reply means RESTRICTNAT, and none
        // means PORTCONENAT.
        return stunMessage == null ? NatType.PORTCONENAT : NatType.RESTRICTNAT;
    }

}
