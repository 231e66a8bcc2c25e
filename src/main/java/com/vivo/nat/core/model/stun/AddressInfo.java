package com.vivo.nat.core.model.stun;

import java.net.InetSocketAddress;

/** A host and port as the dispatcher, the STUN server and the NAT server hand them on (JSON {ip, port}). */
public class AddressInfo {
    private String ip;
    private int port;

    public AddressInfo() {
    }

    public AddressInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public InetSocketAddress toInetAddress() {
        return new InetSocketAddress(ip, port);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AddressInfo)) {
            return false;
        }
        AddressInfo other = (AddressInfo) o;
        return port == other.port && (ip == null ? other.ip == null : ip.equals(other.ip));
    }

    @Override
    public int hashCode() {
        return (ip == null ? 0 : ip.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
