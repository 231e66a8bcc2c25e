package seckey.client.core.util;

import android.util.Base64;

/**
 * Text form of the key SDK's binary data: Base64 without line breaks.
 */
public class DataCodec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
