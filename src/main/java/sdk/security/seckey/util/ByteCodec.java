package sdk.security.seckey.util;

import android.util.Base64;

public class ByteCodec {

    /** Key data as the key server sends it: Base64. */
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
