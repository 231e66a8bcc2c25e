/*
 * Abstract base that keeps only a volatile running flag: run sets it, close clears it, and running
 * reads it. Subclasses supply startup and destroy.
 */
package com.vivo.nat.client.util;

import com.vivo.nat.core.model.stun.AddressInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class SocketLifeCycle {

    protected static final Logger LOGGER = LogManager.getLogger(SocketLifeCycle.class.getName());

    private volatile boolean isRunning = Boolean.FALSE;

    protected abstract void startup(AddressInfo addressInfo);

    protected abstract void destroy();

    protected void run() {
        this.isRunning = Boolean.TRUE;
    }

    protected boolean running() {
        return isRunning;
    }

    protected void close() {
        this.isRunning = Boolean.FALSE;
    }
}
