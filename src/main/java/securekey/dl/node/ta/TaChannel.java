/*
 * Talks to the TA through SecurityKeyProxy.invokeCmd. Each request is framed as a command code, an
 * output size limit and a length-prefixed payload, and each reply is parsed into a TaResult. One
 * channel is shared process-wide: getInstance creates it from a non-null context, while getCurrent
 * only returns it, or null if none was made. Node info sends the raw id bytes, while both sync
 * queries send the same small JSON object and differ only in command code.
 */
package securekey.dl.node.ta;

import android.content.Context;
import android.util.Base64;

import lib.securekey.sdk.util.Logger;

import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;
import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TaChannel {

    public static TaChannel instance = null;

    public final SecurityKeyProxy securityKeyProxy;

    public TaChannel(Context context) {
        securityKeyProxy = new SecurityKeyProxy();
        securityKeyProxy.init(context, null);
    }

    /**
     * Never creates the channel, and returns null before a successful getInstance.
     */
    public static synchronized TaChannel getCurrent() {
        return instance;
    }

    public TaResult requestNodeInfo(String nodeId) {
        return sendCommand(0x1010, nodeId.getBytes());
    }

    public TaResult requestSyncInfo(String accountId, String targetNodeId) {
        return sendJsonCommand(accountId, targetNodeId, 0x1020);
    }

    public TaResult requestSyncInfoV1(String accountId, String targetNodeId) {
        return sendJsonCommand(accountId, targetNodeId, 0x1026);
    }

    public static synchronized TaChannel getInstance(Context context) {
        if (instance == null) {
            // With a null context nothing is created and null is returned, so a later call with a
            // context can still create the channel.
            if (context == null) {
                Logger.error("SK_DL_PW", "input null context");
            } else {
                instance = new TaChannel(context);
            }
        }
        return instance;
    }

    /**
     * True when the named platform class can be loaded by reflection.
     */
    public static boolean isSupported() {
        try {
            Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.error("SK_DL_PW", e.toString());
        }
        return false;
    }

    public static String toBase64(byte[] result) {
        return Base64.encodeToString(result, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public final TaResult sendJsonCommand(String accountId, String targetNodeId, int cmd) {
        JSONObject json = new JSONObject();
        try {
            json.put("accountID", accountId);
            json.put("targetNodeID", targetNodeId);
            // The time is sent as a millisecond string. Put failures are only logged, so a partial
            // object may still be sent.
            json.put("time", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            Logger.debug("SK_DL_PW", "json error", e);
        }
        return sendCommand(cmd, json.toString().getBytes());
    }

    public final TaResult sendCommand(int cmd, byte[] payload) {
        // The reply limit is the larger of 4096 and the payload length, plus 128; a 100-byte
        // payload gives 4224 and a 5000-byte one gives 5128.
        int outLength = Math.max(4096, payload.length) + 128;
        return sendCommandWithSize(cmd, payload, outLength);
    }

    public final TaResult sendCommandWithSize(int cmd, byte[] payload, int outLength) {
        // The buffer is outLength plus 32 bytes, which is at least the payload length plus 160, so
        // the 12-byte header and the payload always fit. A 100-byte payload uses 112 of 4256
        // bytes, and the zeroed rest is sent too.
        int maxLength = outLength + 32;
        ByteBuffer in = ByteBuffer.allocate(maxLength);
        // ByteBuffer writes these ints big-endian.
        in.putInt(cmd);
        in.putInt(outLength);    // max size
        in.putInt(payload.length);
        in.put(payload);
        byte[] inData = in.array();
        VivoSecurityKeyResult result = securityKeyProxy.invokeCmd(-1, inData);
        TaResult r = new TaResult(result);
        Logger.debug("SK_DL_PW", "invoke cmd 0x" + Integer.toHexString(cmd) + " end with " + r.resultCode + "--" + r.taStatus);
        return r;
    }

    public static class TaResult {
        public final int resultCode;
        public final int taStatus;
        public final byte[] payload;

        public TaResult(VivoSecurityKeyResult result) {

            // A nonzero platform result code is kept as is, with status -1 and an empty payload.
            if (0 != result.resultCode) {
                resultCode = result.resultCode;
                taStatus = -1;
                payload = new byte[0];
                return;
            }

            // 12-byte header followed by the payload
            if (result.operateData != null && result.operateData.length >= 12) {
                ByteBuffer out = ByteBuffer.wrap(result.operateData);
                int taStatus = out.getInt();
                int outLength = out.getInt();
                int outLimit = out.getInt();
                // The second header int must be at least the third, and the third must be between
                // 0 and the number of bytes after the header. For 20 bytes of data, a header of
                // (0, 8, 8) copies the 8 bytes, while (0, 4, 8) or (0, 9, 9) is rejected.
                if (outLength >= outLimit && outLimit >= 0 && outLimit <= result.operateData.length - 12) {
                    payload = new byte[outLimit];
                    if (outLimit > 0) {
                        out.get(payload, 0, outLimit);
                    }
                    this.resultCode = result.resultCode;
                    this.taStatus = taStatus;
                    return;
                }
                Logger.error("SK_DL_PW", "invalid TA output: size: " + result.operateData.length
                        + ", header:" + toBase64(Arrays.copyOf(result.operateData, 12)));
            } else {
                Logger.error("SK_DL_PW", "invalid TA output size: " + (result.operateData == null ? "null" : result.operateData.length));
            }
            // Malformed replies are reported with code 190 and no payload.
            this.resultCode = 190;
            this.taStatus = -1;
            this.payload = new byte[0];
        }
    }
}
