/*
 * Encrypts or decrypts the value of each a=fingerprint line in an SDP string with AES-GCM, using
 * the key, IV and AAD from the given CipherParams, with the ciphertext carried as Base64. Both
 * methods walk the lines with the same regex and rebuild the SDP through appendReplacement and
 * appendTail, copying all other text unchanged. A null params returns the input as it is.
 */
package rtc.config;

import rtc.callback.AesGcmCrypto;
import rtc.callback.CipherParams;
import rtc.log.RtcLog;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AesGcmUtil {

    public static String decryptFingerprint(String sdp, CipherParams params) {
        if (null != params) {
            RtcLog.error("AesGcmUtil", "AesGcmEncrypt 开始解密");
            // The lazy match stops at the first CRLF, so each match is one whole fingerprint line
            // with its line ending. Lines ending in a bare LF do not match.
            Matcher matcher = Pattern.compile("(a=fingerprint:.*?\\r\\n)").matcher(sdp);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String fp = matcher.group(0);
                // Strips the 14-character "a=fingerprint:" prefix and the trailing CRLF. For
                // "a=fingerprint:abc\r\n" (length 19), substring(14) gives "abc\r\n" and the end
                // index 19 - 16 = 3 leaves "abc".
                String fingerPrintContent = fp.substring(14);
                fingerPrintContent = fingerPrintContent.substring(0, fp.length() - 16);
                RtcLog.error("AesGcmUtil", "解密 fingerPrintContent:" + fingerPrintContent);

                // A plain value (sha-256 or any "hash value" pair) returns the original sdp whole,
                // discarding any replacements already made.
                if (!fingerPrintContent.startsWith("sha-256") && !fingerPrintContent.contains(" ")){
                    // Only values that look like Base64 ciphertext reach this point. The plaintext
                    // bytes are turned back into text with the platform default charset and
                    // written in as the new value.
                    byte[] decodes = Base64.getDecoder().decode(fingerPrintContent);
                    byte[] plains = AesGcmCrypto.decrypt(decodes, params.key, params.iv, params.aad);
                    RtcLog.info("AesGcmUtil", "解密 aesDecrypt:" + new String(plains));
                    matcher.appendReplacement(sb, "a=fingerprint:" + new String(plains) + "\r\n");
                }else {
                    return sdp;
                }
            }
            matcher.appendTail(sb);
            sdp = sb.toString();
        }
        return sdp;
    }

    public static String encryptFingerprint(String sdp, CipherParams params) {
        if (null != params) {
            RtcLog.error("AesGcmUtil", "AesGcmEncrypt 开始加密");
            Matcher matcher = Pattern.compile("(a=fingerprint:.*?\\r\\n)").matcher(sdp);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String fp = matcher.group(0);
                // Same prefix and CRLF stripping as in decryptFingerprint; "a=fingerprint:abc\r\n"
                // yields "abc".
                String fingerPrintContent = fp.substring(14);
                fingerPrintContent = fingerPrintContent.substring(0, fp.length() - 16);
                RtcLog.error("AesGcmUtil", "加密 fingerPrintContent:" + fingerPrintContent);
                byte[] plains = fingerPrintContent.getBytes();
                byte[] encodes = AesGcmCrypto.encrypt(plains, params.key, params.iv, params.aad);
                // An empty ciphertext stops the whole pass and returns the original SDP, which
                // drops any replacements already made for earlier lines.
                if (encodes.length == 0) {
                    return sdp;
                }
                // The standard Base64 alphabet contains no "$" or "\", so appendReplacement
                // inserts the value literally.
                String aesEncrypt = Base64.getEncoder().encodeToString(encodes);
                RtcLog.error("AesGcmUtil", "加密 aesEncrypt:" + aesEncrypt);

                matcher.appendReplacement(sb, "a=fingerprint:" + aesEncrypt + "\r\n");
            }
            matcher.appendTail(sb);
            sdp = sb.toString();
        }
        return sdp;
    }

}
