/*
 * Holds one message string, set at construction and read back through the getter; passing null
 * leaves it null.
 */
package org.apache.logging.log4j;

public class NatLogEvent {
    private String strMsg = "";

    public NatLogEvent(String str) {
        this.strMsg = str;
    }

    public String getStrMsg() {
        return this.strMsg;
    }
}
