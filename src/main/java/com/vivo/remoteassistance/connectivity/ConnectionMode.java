package com.vivo.remoteassistance.connectivity;

/** How the helper reaches this screen's server: a P2P socket from hole punching, or the repeater. */
public enum ConnectionMode {
    STUN,
    REPEATER
}
