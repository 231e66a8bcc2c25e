/*
 * Reads framed messages from the NAT server's main socket on one background thread and passes each
 * decoded message to NatLogicHandler by message type. One receiver exists per server address.
 * getInstance creates it with a double-checked lookup under a lock on the map, and the constructor
 * starts listening straight away. shutdown destroys every receiver and empties the map.
 */
package com.vivo.nat.client.tcp;

import com.vivo.nat.client.util.NoLockConcurrentHashMap;
import com.vivo.nat.client.util.SocketLifeCycle;
import com.vivo.nat.core.model.nat.NatDecoder;
import com.vivo.nat.core.model.nat.NatMessage;
import com.vivo.nat.core.model.stun.AddressInfo;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcpClientReceiver extends SocketLifeCycle{
	
	private static final Logger LOGGER = LogManager.getLogger(TcpClientReceiver.class);
	
	private static volatile Map<String, TcpClientReceiver> factorys = new NoLockConcurrentHashMap<>();
	
	/**
	 * A single thread means frames are read and handled one at a time, in arrival order.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	
	private TcpClientReceiver(AddressInfo info) {
		startup(info);
	}
	
	
	/**
	 * The second null check inside the lock keeps two racing callers from both creating a receiver
	 * for the same key.
	 */
	protected static TcpClientReceiver getInstance(final AddressInfo info) {
		String key = new StringBuilder(info.getIp()).append(info.getPort()).toString();
		if (factorys.get(key) == null) {
			synchronized(factorys) {
				if (factorys.get(key) == null) {
					factorys.put(key, new TcpClientReceiver(info));
				}
			}
		}
		return factorys.get(key);
	}
	
	
	@Override
	public void startup(final AddressInfo info) {
		run();
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					tcpListeningImpl(info);
				} catch (Exception e) {
					LOGGER.error("tcp server :{} {} listen error,", info.getIp(), info.getPort(), e);
				}
			}
		});
	}
	
	private void tcpListeningImpl(AddressInfo info) throws Exception {
		// Each frame is a 4-byte length and that many bytes of JSON, as TCPClientUtils.write sends.
		java.io.DataInputStream inputStream = new java.io.DataInputStream(
				TcpSocketFactory.getMainServer(info).socket().getInputStream());
		while (running()) {
			// readInt takes four bytes, high byte first, so 00 00 00 0C allocates a 12-byte frame.
			// End of stream throws here and leaves the loop; the task in startup logs it, and
			// listening ends.
			byte[] frame = new byte[inputStream.readInt()];
			inputStream.readFully(frame);
			try {
				// A message that fails to decode or handle is logged, and the loop goes on to the
				// next frame.
				handle(NatDecoder.decode(frame));
			} catch (Exception e) {
				LOGGER.error("tcp server :{} {} handle message error,", info.getIp(), info.getPort(), e);
			}
		}
	}


	private static void handle(NatMessage message) throws Exception {
		// Only CONNACK, SUBACK, RESULT and RESULTACK are passed on. The other listed types are
		// dropped, and unlisted ones are logged.
		switch (message.getHeader().getType()) {
			case CONNACK:
				NatLogicHandler.ackConMsg(message);
				break;
			case SUBACK:
				NatLogicHandler.ackSubscribeMsg(message);
				break;
			case BURROWRES:
				break;
			case RESULT:
				NatLogicHandler.ackBurrowResMsg(message);
				break;
			case RESULTACK:
				NatLogicHandler.ackResultMsg(message);
				break;
			case PINGREQ:
				break;
			case PINGRESP:
				break;
			case CONNECT:
				break;
			case DISCONNECT:
				break;
			case PUBLISH:
				break;
			case PUBACK:
				break;
			case SUBSCRIBE:
				break;		
			default:
				LOGGER.info("client receive from other socket:{}", message);
				break;
		}
	}
	
	public static void shutdown() {
		for (TcpClientReceiver receiver : factorys.values()) {
			receiver.destroy();
		}
		factorys.clear();
	}

	@Override
	public void destroy() {
		if (this != null) {
			close();
			executorService.shutdown();
		}
	}
}
