/*
 * Stand-in for a class of the Android port of the JAIN-SIP stack that javax.sip:jain-sip-ri lacks:
 * it holds the From and To addresses the SIP log masks (null clears one).
 */
package android.gov.nist.core.filtering;

public class LogFilteringSipFromTo {
    private static volatile String sipFrom;
    private static volatile String sipTo;

    public static void setSipFrom(String from) {
        sipFrom = from;
    }

    public static void setSipTo(String to) {
        sipTo = to;
    }

    /** The text with the held addresses masked. */
    public static String filter(String text) {
        for (String address : new String[] {sipFrom, sipTo}) {
            if (text != null && address != null && !address.isEmpty()) {
                text = text.replace(address, "***");
            }
        }
        return text;
    }
}
