/*
 * Holds one chat line with its direction, timestamp and text.
 */
package com.vivo.remoteassistance.model;

public class ChatMsg {
    public int type;
    public long timestamp;
    public String content;

    /**
     * Values for type. The constructor does not check them.
     */
    public static int MSG_USER_SEND = 0;
    public static int MSG_USER_RECV = 1;
    public ChatMsg(int type, long timestamp, String content) {
        this.type = type;
        this.timestamp = timestamp;
        this.content = content;
    }
}
