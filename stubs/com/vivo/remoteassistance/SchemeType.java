package com.vivo.remoteassistance;

/** Stand-in for the VNC viewer's connection scheme kinds (the viewer is not in the tree). */
public enum SchemeType {
    SCHEME_STUN,
    SCHEME_REPEATER
}
