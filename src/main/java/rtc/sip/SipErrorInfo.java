/*
 * Holds the SIP call id, status code, reason and From/To values of a failed exchange.
 * ReportManager.reportErrorWithSipInfo reads it through the getters and leaves out empty strings
 * and non-positive status codes.
 */
package rtc.sip;

public class SipErrorInfo {
    public String callId;
    public int sipStatusCode;
    public String sipReason;
    public String sipFrom;
    public String sipTo;

    public SipErrorInfo(String callId, int statusCode, String reason, String from, String to) {
        this.callId = callId;
        this.sipStatusCode = statusCode;
        this.sipReason = reason;
        this.sipFrom = from;
        this.sipTo = to;
    }

    public String getCallId() {
        return callId;
    }

    public String getSipFrom() {
        return sipFrom;
    }

    public String getSipReason() {
        return sipReason;
    }

    public int getSipStatusCode() {
        return sipStatusCode;
    }

    public String getSipTo() {
        return sipTo;
    }

    @Override
    public String toString() {
        // From and To are always printed as asterisks so their contents stay out of log output,
        // while the call id and reason are printed unchanged.
        return "SipErrorInfo{" +
                "callId='" + callId + '\'' +
                ", sipStatusCode=" + sipStatusCode +
                ", sipReason='" + sipReason + '\'' +
                ", sipFrom='" + "********" + '\'' +
                ", sipTo='" + "********" + '\'' +
                '}';
    }
}
