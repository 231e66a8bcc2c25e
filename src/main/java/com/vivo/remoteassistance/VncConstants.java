package com.vivo.remoteassistance;

public class VncConstants {

    /**
     * Intent action for a VNC connection.
     */
    public static final String CONNECTION = "android.androidVNC.CONNECTION";
}
