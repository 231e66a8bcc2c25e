/*
 * Drives the client's side of the handshake with the NAT server and the peer connection that
 * follows. startBurrow sends a connect message on the main socket, and the receiver routes the
 * server's replies to ackConMsg, ackSubscribeMsg and ackResultMsg. An accepted connect leads to a
 * subscribe for the configured target and starts a ping task. The subscribe reply then picks the
 * route: report failure, fall back to the repeater, dial the peer, listen for it, or both. Peer
 * sockets reuse the local port of the sub socket, and outcomes are reported through
 * NatStateDispatcher.
 */
package com.vivo.nat.client.tcp;

import com.vivo.nat.client.NatClientBootstrap;
import com.vivo.nat.client.callback.NatStateCode;
import com.vivo.nat.client.callback.NatStateDispatcher;
import com.vivo.nat.client.timer.PingTask;
import com.vivo.nat.client.util.Constants;
import com.vivo.nat.client.util.JsonUtils;
import com.vivo.nat.client.util.TCPClientUtils;
import com.vivo.nat.client.util.ThreadDistribution;
import com.vivo.nat.core.model.ConScheme;
import com.vivo.nat.core.model.NatType;
import com.vivo.nat.core.model.nat.NatConAckType;
import com.vivo.nat.core.model.nat.NatMessage;
import com.vivo.nat.core.model.nat.NatMessageBuilder;
import com.vivo.nat.core.model.nat.NatResultType;
import com.vivo.nat.core.model.nat.NatSubAckPayload;
import com.vivo.nat.core.model.nat.NatSubAckType;
import com.vivo.nat.core.model.stun.AddressInfo;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NatLogicHandler {
	
	private static final Logger LOGGER = LogManager.getLogger(NatLogicHandler.class);
	
	private NatLogicHandler() {
		
	}
	
	/**
	 * Any exception while sending is caught here and reported as CON_SEND_ERROR instead of
	 * reaching the caller.
	 */
	public static void startBurrow(NatType type) throws Exception {
		//发送连接消息到natServer
		try {
			sendConMsg(type);
		}catch(Exception e) {
			LOGGER.error("mapp address ack error", e);
			NatStateDispatcher.getInstance().notifyGetConSchemeFailed(NatStateCode.CON_SEND_ERROR, "sendConMsg throw exception");
		}
	}

	
	private static void sendConMsg(NatType type) throws Exception {
		TCPClientUtils.sendMainMsg(NatMessageBuilder.buildConMsg(Constants.REG_INFO.getUserId(), Constants.REG_INFO.getSessionId(), type, Constants.REG_INFO.getPubKey()));
	}
	
	public static void ackConMsg(NatMessage message) throws Exception {
		NatConAckType type = JsonUtils.TO_OBJ(message.getVariableHeader(), NatConAckType.class);
		// Only ACCEPTED moves on; every other acknowledgement is reported as ACK_CON_UNKNOWN.
		switch (type) {
		case ACCEPTED:
			try {
				//订阅对方消息
				sendSubscribeMsg();
				NatStateDispatcher.getInstance().notifyOpcode(true, Constants.REG_INFO.getSessionId());
				// This line is reached only after the subscribe was sent and success was notified.
				// A failed subscribe therefore reports false and leaves the ping task unstarted.
				Constants.PING_TASK = new PingTask(30l).startup();
			}catch(Exception e) {
				LOGGER.error("sendSubscribeMsg error", e);
				NatStateDispatcher.getInstance().notifyOpcode(false, "sendSubscribeMsg error");
			}
			break;
		default:
			NatStateDispatcher.getInstance().notifyGetConSchemeFailed(NatStateCode.ACK_CON_UNKNOWN, "ackConMsg type unknown");
			break;
		}
	}
	
	private static void sendSubscribeMsg() throws Exception {
		TCPClientUtils.sendSubMsg(NatMessageBuilder.buildSubMsg(Constants.REG_INFO.getUserId(), NatClientBootstrap.target, Constants.REG_INFO.getPubKey()));
	}
	
	public static void ackSubscribeMsg(final NatMessage msg) throws Exception {
		NatSubAckType type = JsonUtils.TO_OBJ(msg.getVariableHeader(), NatSubAckType.class);
		// The payload is parsed before the switch even for the failure types, whose branches do
		// not use it.
		NatSubAckPayload payload = JsonUtils.TO_OBJ(msg.getPayload(), NatSubAckPayload.class);
		switch (type) {
		case CLIENT_NOT_EXISTS:
			NatStateDispatcher.getInstance().notifyGetConSchemeFailed(NatStateCode.CLIENT_NOT_EXISTS, "client not exists");
			break;
		case OTHER_SESSION_NOT_EXISTS:
			NatStateDispatcher.getInstance().notifyGetConSchemeFailed(NatStateCode.OTHER_SESSION_NOT_EXISTS, "other session not exist");
			break;
		case NAT_BLOCK:
			NatStateDispatcher.getInstance().notifyRepeater(Constants.REG_INFO.getRepeater());
			break;
		case SUCCESS_WAIT:
			waitAsServer(payload.getMessage());
			break;
		case SUCCESS_BURROW_ONE:
			// The result message is sent after burrow returns. By then the listener is bound and
			// waiting on another thread.
			burrow(payload.getMessage());
			sendBurrowResMsg();
			break;
		case SUCCESS_BURROW_SYMMETRIC:
			// Takes the same path as SUCCESS_BURROW_ONE, since burrowMore only calls burrow.
			burrowMore(payload.getMessage());
			sendBurrowResMsg();
			break;
		case SUCCESS_CONNECT:
			connect(payload.getMessage());
			break;
		default:
		}
	}
	
	public static void sendNatConschemeMsg(ConScheme conScheme) throws Exception {
		TCPClientUtils.sendMainMsg(NatMessageBuilder.buildConschemeMsg(Constants.REG_INFO.getUserId(), conScheme, Constants.REG_INFO.getPubKey()));
	}
	
	private static void burrowMore(AddressInfo hosts) throws Exception{
		burrow(hosts);
	}
	
	private static void connect(AddressInfo hosts) throws Exception {
		LOGGER.info("try to connect to other, hosts:{}", hosts);
		// Two attempts are made. If both throw, the server is told FAILED and the repeater is used
		// instead.
		for (int i = 0; i < 2; i++) {
			try {
				connect2Hosts(hosts);
				LOGGER.info("connect to other success");
				return;
			} catch (Exception e) {
				LOGGER.error("connect to other host:{} failed", hosts);
			}
		}
		TCPClientUtils.sendMainMsg(NatMessageBuilder.buildResultMsg(NatResultType.FAILED));
		NatStateDispatcher.getInstance().notifyRepeater(Constants.REG_INFO.getRepeater());
	}
	
	private static void connect2Hosts(AddressInfo hosts) throws Exception {
		// The sub socket connected to the NAT server is closed and its local port reused, so the
		// peer connection leaves from the same local port. setReuseAddress is set before bind so
		// the port can be bound again soon after the close.
		final Socket socket = TcpSocketFactory.getSubServer(Constants.REG_INFO.getNatServer()).socket();
		int localPort = TcpSocketFactory.getSubServer(Constants.REG_INFO.getNatServer()).getLocalPort();
		//关闭stun挖洞成功socket，在连接其他用户
		socket.close();
		Thread.sleep(1000);
		Socket soc = new Socket();
		soc.setReuseAddress(Boolean.TRUE);
		soc.bind(new InetSocketAddress(localPort));
		// Gives up after 1500 ms if the peer does not accept. On success the connected socket is
		// handed to notifyStun.
		soc.connect(new InetSocketAddress(hosts.getIp(), hosts.getPort()), 1500);
		NatStateDispatcher.getInstance().notifyStun(soc, Constants.REG_INFO.getRepeater());
	}
	
	private static void burrow(AddressInfo hosts) throws Exception {
		//1.尝试挖洞
		try {
			connect2Hosts(hosts);
		}catch(Exception e) {
			//挖洞失败时忽略，继续等待对方连接
		}
		//2.等待其他客户端连接
		waitAsServer(hosts);
	}
	
	private static void sendBurrowResMsg() throws Exception {
		TCPClientUtils.sendMainMsg(NatMessageBuilder.buildBurrowResMsg());
	}
	
	public static void ackBurrowResMsg(NatMessage msg) throws Exception {
	}
	
	/**
	 * Returns as soon as the server socket is bound on the sub socket's old port; the accept
	 * happens on a ThreadDistribution thread.
	 */
	private static void waitAsServer(AddressInfo hosts) throws Exception {
		final Socket socket = TcpSocketFactory.getSubServer(Constants.REG_INFO.getNatServer()).socket();
		int localPort = TcpSocketFactory.getSubServer(Constants.REG_INFO.getNatServer()).getLocalPort();
		//关闭stun挖洞成功socket
		socket.close();
		Thread.sleep(1000);
		//在原stun的本地端口等待其他节点链接
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(Boolean.TRUE);
		server.bind(new InetSocketAddress(localPort));
		ThreadDistribution.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					LOGGER.info("server.accept waiting");
					// Accepts only one peer. The finally block closes the server socket whether
					// accept succeeded or failed.
					final Socket socket = server.accept();
					socket.setKeepAlive(true);
					LOGGER.info("server.accept client connected");
					NatStateDispatcher.getInstance().notifyStun(socket, Constants.REG_INFO.getRepeater());
				} catch (Exception e) {
					e.printStackTrace();
					LOGGER.info("server.accept Exception:{}", e.toString());
				} finally {
					try {
						server.close();
					} catch (Exception e) {
						LOGGER.info("server.close Exception:{}", e.toString());
					}
				}
			}
		});
		LOGGER.info("wait as server, wait for connect!localPort:{}, other:{}", localPort, hosts);
	}

	public static void ackResultMsg(NatMessage message) {
		NatResultType type = JsonUtils.TO_OBJ(message.getVariableHeader(), NatResultType.class);
		// SUCCESS only logs and FAILED falls back to the repeater; any other value does nothing.
		switch(type) {
		case SUCCESS:
			LOGGER.info("ackResultMsg SUCCESS");
			break;
		case FAILED:
			LOGGER.info("ackResultMsg FAILED");
			NatStateDispatcher.getInstance().notifyRepeater(Constants.REG_INFO.getRepeater());
			break;
		}
	}
}
