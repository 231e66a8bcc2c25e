/*
 * Holds one prepared STUN request over UDP: the socket to use, the message, where to send it, an
 * optional address to listen on, and how many times to retry. Instances are made only through
 * Builder, and each constructed instance is added to a static registry so that shutdown can close
 * every registered socket at once.
 */
package com.vivo.nat.client.model;

import com.vivo.nat.core.model.stun.StunMessage;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class UdpReqFactory {

	/**
	 * Holds every instance built since the last shutdown, in construction order. The constructor
	 * fills it and shutdown empties it.
	 */
	public static final List<UdpReqFactory> factorys = new ArrayList<>();

	private final StunMessage message;

	private final InetSocketAddress sendAddress;

	private final InetSocketAddress listenAddress;

	private final DatagramSocket socket;

	private final int retryTimes;
	
	private UdpReqFactory(DatagramSocket socket, StunMessage message, InetSocketAddress sendAddress,
			InetSocketAddress listenAddress, int retryTimes) {
		this.message = message;
		this.sendAddress = sendAddress;
		this.listenAddress = listenAddress;
		this.socket = socket;
		this.retryTimes = retryTimes;
		// Registering here means an instance is tracked even if the caller drops it, so shutdown
		// still closes its socket.
		factorys.add(this);
	}

	/**
	 * Closes each registered socket, then empties the registry so later builds start from an empty
	 * list.
	 */
	public static void shutdown() {
		for (UdpReqFactory factory : factorys) {
			factory.getSocket().close();
		}
		factorys.clear();
	}
	
	public static Builder newBuilder() {
		return new Builder();
	}

	public StunMessage getMessage() {
		return message;
	}

	public InetSocketAddress getSendAddress() {
		return sendAddress;
	}

	public InetSocketAddress getListenAddress() {
		return listenAddress;
	}

	public DatagramSocket getSocket() {
		return socket;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public static class Builder {
		static final private int DEFAULT_TIMES = 3;
		private StunMessage message;
		private InetSocketAddress sendAddress;
		private InetSocketAddress listenAddress;
		private DatagramSocket socket;
		/**
		 * Starts at 3 unless setRetryTimes is called.
		 */
		private int retryTimes = DEFAULT_TIMES;

		public Builder setSocket(DatagramSocket socket) {
			this.socket = socket;
			return this;
		}

		public Builder setMessage(StunMessage message) {
			this.message = message;
			return this;
		}

		public Builder setSendAddress(InetSocketAddress sendAddress) {
			this.sendAddress = sendAddress;
			return this;
		}

		public Builder setListenAddress(InetSocketAddress listenAddress) {
			this.listenAddress = listenAddress;
			return this;
		}

		public Builder setRetryTimes(int retryTimes) {
			this.retryTimes = retryTimes;
			return this;
		}

		public UdpReqFactory build() throws Exception {
			// listenAddress is optional and may stay null. A missing socket, send address or
			// message fails with a RuntimeException before anything is registered.
			if (socket == null || sendAddress == null || message == null)
				throw new RuntimeException("udp build paramter lost");
			return new UdpReqFactory(this.socket, this.message, this.sendAddress, this.listenAddress, this.retryTimes);
		}
	}

}
