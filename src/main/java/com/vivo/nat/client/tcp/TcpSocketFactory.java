/*
 * Opens and caches TCP connections to the NAT server, one main and one sub connection per server
 * address. The main connection also starts a TcpClientReceiver for that address. The local port
 * each socket was given is kept so peer sockets can reuse it. shutdown closes every cached socket
 * and empties the cache.
 */
package com.vivo.nat.client.tcp;

import com.vivo.nat.client.util.NoLockConcurrentHashMap;
import com.vivo.nat.client.util.SocketLifeCycle;
import com.vivo.nat.core.model.stun.AddressInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcpSocketFactory extends SocketLifeCycle{
	
	private static final Logger LOGGER = LogManager.getLogger(TcpSocketFactory.class);
	
	private static volatile Map<String, TcpSocketFactory> factorys = new NoLockConcurrentHashMap<>();
	
	private Socket socket;
	
	private SocketType type;
	
	private int localPort;
	
	private TcpSocketFactory(AddressInfo info, SocketType type) {
		this.type = type;
		startup(info);
	}
	
	public static TcpSocketFactory getMainServer(final AddressInfo info) {
		return getInstance(info, SocketType.MAINSOCKET);
	}

	public static TcpSocketFactory getSubServer(final AddressInfo info) {
		return getInstance(info, SocketType.SUBSOCKET);
	}
		
	private static TcpSocketFactory getInstance(final AddressInfo info, SocketType type) {
		// The key is the IP, port and socket type run together, so main and sub sockets to the
		// same server are cached separately.
		String key = new StringBuilder(info.getIp()).append(info.getPort()).append(type.name()).toString();
		if (factorys.get(key) == null) {
			synchronized(factorys) {
				if (factorys.get(key) == null) {
					TcpSocketFactory factory = new TcpSocketFactory(info, type);
					// A factory whose connect failed is returned without being cached, with
					// localPort left at 0. The next call for that key then tries to connect again.
					if (!factory.socket.isConnected()) {
						return factory;
					}
					factorys.put(key, factory);
				}
			}
		}
		return factorys.get(key);
	}
	
	public Socket socket() {
		return socket;
	}

	public int getLocalPort() {
		return localPort;
	}


	@Override
	protected void startup(AddressInfo info) {
		try {
			socket = new Socket();
			socket.setReuseAddress(Boolean.TRUE);
			socket.connect(new InetSocketAddress(info.getIp(), info.getPort()));
			// Kept so NatLogicHandler can bind this port again after the socket is closed.
			localPort = socket.getLocalPort();
			if (type == SocketType.MAINSOCKET) {
				//启动对natServer的socket监听
				TcpClientReceiver.getInstance(info);
			}
		} catch (Exception e) {
			// Connection errors are logged, not thrown; getInstance finds them through
			// isConnected.
			LOGGER.error("tcp socket bind :{} {} error", info.getIp(), info.getPort(), e);
		}
	}
	
	public static void shutdown() {
		for (TcpSocketFactory socketFactory : factorys.values()) {
			socketFactory.destroy();
		}
		factorys.clear();
	}

	@Override
	protected void destroy() {
		if (this != null) {
			close();
			try {
				// Close errors are ignored so shutdown goes on with the remaining factories.
				socket.close();
			} catch (IOException e) {
			}
		}
	}
	
	protected enum SocketType{
		MAINSOCKET,
		SUBSOCKET
	}
}
