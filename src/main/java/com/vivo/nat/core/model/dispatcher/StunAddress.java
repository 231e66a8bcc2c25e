/*
 * Describes one server by its ip and two ports, and turns either port into an InetSocketAddress
 * that sockets can use.
 */
package com.vivo.nat.core.model.dispatcher;

import java.net.InetSocketAddress;

/**
 * 穿透服务地址
 */
public class StunAddress {

    /** ip */
    private String ip;

    /** 主要端口 */
    private int mainPort;

    /** 其他端口 */
    private int otherPort;

    public StunAddress() {
    }

    public StunAddress(String ip, int mainPort, int otherPort) {
        super();
        this.ip = ip;
        this.mainPort = mainPort;
        this.otherPort = otherPort;
    }

    public String getIp() {
        return ip;
    }

    public int getMainPort() {
        return mainPort;
    }

    public int getOtherPort() {
        return otherPort;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMainPort(int mainPort) {
        this.mainPort = mainPort;
    }

    public void setOtherPort(int otherPort) {
        this.otherPort = otherPort;
    }

    /**
     * The InetSocketAddress constructor resolves ip when it is a host name. A null ip, as left by
     * the no-argument constructor, throws IllegalArgumentException, and so does a port outside 0
     * to 65535.
     */
    public InetSocketAddress toMainAddress() {
        return new InetSocketAddress(ip, mainPort);
    }

    public InetSocketAddress toOtherPortAddress() {
        return new InetSocketAddress(ip, otherPort);
    }

}
