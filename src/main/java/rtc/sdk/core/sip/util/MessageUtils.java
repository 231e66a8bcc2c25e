/*
 * Turns a JAIN SIP message into text pieces: the start line, every header and the raw body, each
 * method working alone and returning null for a null message.
 */
package rtc.sdk.core.sip.util;

import java.util.Iterator;

import javax.sip.header.Header;
import javax.sip.message.Message;

/**
 * Text parts of a SIP message for reports. A null message gives null.
 */
public class MessageUtils {

    public static String getStartLine(Message message) {
        if (message == null) {
            return null;
        }
        String text = message.toString();
        // The start line ends at the first CRLF, so "INVITE sip:a@b SIP/2.0\r\nVia: ..." yields
        // "INVITE sip:a@b SIP/2.0"; with no CRLF the whole text is returned.
        int end = text.indexOf("\r\n");
        return end < 0 ? text : text.substring(0, end);
    }

    public static String getHeaders(Message message) {
        if (message == null) {
            return null;
        }
        StringBuilder headers = new StringBuilder();
        // Header names are walked in the message's own order, and every value under a name is
        // appended with no separator added here.
        for (Iterator<?> names = message.getHeaderNames(); names.hasNext(); ) {
            for (Iterator<?> values = message.getHeaders((String) names.next()); values.hasNext(); ) {
                Header header = (Header) values.next();
                headers.append(header.toString());
            }
        }
        return headers.toString();
    }

    public static String getBody(Message message) {
        if (message == null || message.getRawContent() == null) {
            return null;
        }
        // Decodes with the platform default charset; a message with no raw content gives null
        // rather than an empty string.
        return new String(message.getRawContent());
    }
}
