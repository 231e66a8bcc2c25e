package com.vivo.security.utils;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

public class AESUtils {

    /** A new random AES key of bits length, as Base64 text. */
    public static String generateKey(int bits) throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(bits);
        return Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
    }
}
