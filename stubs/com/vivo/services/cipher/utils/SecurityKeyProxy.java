/*
 * Stand-in for the OEM ROM's secure-key service (a device part: keystore and TEE, reached by the
 * key SDK through reflection). It keeps the device's keys in memory and does each operation for
 * real: AES (ECB/PKCS5) and RSA-2048 (PKCS#1, SHA256withRSA) in javax.crypto. Level 2 (TEE) starts
 * with a factory key set of version 1 and takes new sets through UPDATE; level 3 (soft) has its
 * own set. INVOKE_CMD answers the trusted app's node and session commands from device state.
 * Operation codes are the key SDK's OperateType ordinals.
 */
package com.vivo.services.cipher.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityKeyProxy {

    public static final int OK = 0;
    /** The key cannot leave the device (secret AES key). */
    public static final int NOT_EXPORTABLE = -16;
    /** The trusted app has no such command. */
    public static final int UNKNOWN_COMMAND = -22;
    /** The device holds no key of the version the data names. */
    public static final int KEY_VERSION_NOT_MATCHED = -30;
    /** No key set at that level. */
    public static final int NO_KEY = -31;
    /** The operation failed: bad data, a wrong key or a signature that does not verify. */
    public static final int OPERATION_FAILED = -32;
    public static final int UNKNOWN_OPERATION = -33;

    private static final int ENCRYPT = 1, DECRYPT = 2, SIGN = 3, VERIFY = 4, UPDATE = 5, GET_UNIQUE_ID = 7,
            EXPORT_KEY = 10, INVOKE_CMD = 11;
    private static final int AES = 1, RSA = 2;

    private static final String UNIQUE_ID = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private static final Map<Integer, KeySet> KEYS = new HashMap<>();
    private static final Map<String, JSONObject> SESSIONS = new HashMap<>();

    /** One level's keys: an AES key (EK) and an RSA pair (SK private, VK public), one version. */
    static final class KeySet {
        final int version;
        final byte[] aesKey;
        final KeyPair rsa;

        KeySet(int version, byte[] aesKey, KeyPair rsa) {
            this.version = version;
            this.aesKey = aesKey;
            this.rsa = rsa;
        }
    }

    static {
        try {
            KEYS.put(2, newKeySet(1));
            KEYS.put(3, newKeySet(1));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Key data as the key distribution server issues it: 1 byte version, 16 bytes AES key, then
     * the RSA private key (PKCS#8).
     */
    public static byte[] encodeKeyData(int version, byte[] aesKey, KeyPair rsa) {
        byte[] privateKey = rsa.getPrivate().getEncoded();
        return ByteBuffer.allocate(17 + privateKey.length).put((byte) version).put(aesKey).put(privateKey).array();
    }

    public static KeyPair newRsaKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static KeySet newKeySet(int version) throws GeneralSecurityException {
        byte[] aesKey = new byte[16];
        new SecureRandom().nextBytes(aesKey);
        return new KeySet(version, aesKey, newRsaKeyPair());
    }

    public String vivoKeystoreGetUniqueID() {
        return UNIQUE_ID;
    }

    public VivoSecurityKeyResult vivoSecurityKeyOperate(int level, int operateType, int cryptType, int keyType,
            String packageName, int keyVersion, String tempPackageName, String publicKey, byte[] data) {
        try {
            synchronized (KEYS) {
                if (operateType == INVOKE_CMD) {
                    return invokeCommand(data);
                }
                if (operateType == UPDATE) {
                    KEYS.put(level, decodeKeyData(data));
                    return result(OK, null, 0, null, null);
                }
                KeySet keys = KEYS.get(level);
                if (keys == null) {
                    return result(NO_KEY, null, 0, null, null);
                }
                switch (operateType) {
                    case GET_UNIQUE_ID:
                        String source = publicKey != null ? publicKey : packageName;
                        byte[] ownerHash = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
                        int versions = keys.version | keys.version << 8 | keys.version << 16;
                        return result(OK, null, versions, level == 2 ? UNIQUE_ID : "0000", ownerHash);
                    case ENCRYPT:
                        return result(OK, cipher(Cipher.ENCRYPT_MODE, cryptType, keys, data), keys.version, null, null);
                    case DECRYPT:
                        if (keyVersion != keys.version) {
                            return result(KEY_VERSION_NOT_MATCHED, null, keys.version, null, null);
                        }
                        return result(OK, cipher(Cipher.DECRYPT_MODE, cryptType, keys, data), keys.version, null, null);
                    case SIGN:
                        Signature signer = Signature.getInstance("SHA256withRSA");
                        signer.initSign(keys.rsa.getPrivate());
                        signer.update(data);
                        return result(OK, signer.sign(), keys.version, null, null);
                    case VERIFY:
                        if (keyVersion != keys.version) {
                            return result(KEY_VERSION_NOT_MATCHED, null, keys.version, null, null);
                        }
                        Signature verifier = Signature.getInstance("SHA256withRSA");
                        verifier.initVerify(keys.rsa.getPublic());
                        verifier.update(data, 0, data.length - 256);
                        boolean valid = verifier.verify(Arrays.copyOfRange(data, data.length - 256, data.length));
                        return result(valid ? OK : OPERATION_FAILED, null, keys.version, null, null);
                    case EXPORT_KEY:
                        if (keyType == 1) {
                            return result(NOT_EXPORTABLE, null, keys.version, null, null);
                        }
                        return result(OK, keys.rsa.getPublic().getEncoded(), keys.version, null, null);
                    default:
                        return result(UNKNOWN_OPERATION, null, 0, null, null);
                }
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            return result(OPERATION_FAILED, null, 0, null, null);
        }
    }

    private static byte[] cipher(int mode, int cryptType, KeySet keys, byte[] data) throws GeneralSecurityException {
        Cipher cipher;
        if (cryptType == AES) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keys.aesKey, "AES"));
        } else if (cryptType == RSA) {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? keys.rsa.getPublic() : keys.rsa.getPrivate());
        } else {
            throw new GeneralSecurityException("crypt type " + cryptType);
        }
        return cipher.doFinal(data);
    }

    private static KeySet decodeKeyData(byte[] data) throws GeneralSecurityException {
        if (data == null || data.length < 18) {
            throw new GeneralSecurityException("key data too short");
        }
        KeyFactory factory = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) factory.generatePrivate(
                new PKCS8EncodedKeySpec(Arrays.copyOfRange(data, 17, data.length)));
        KeyPair pair = new KeyPair(factory.generatePublic(
                new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())), privateKey);
        return new KeySet(data[0] & 0xFF, Arrays.copyOfRange(data, 1, 17), pair);
    }

    /**
     * A trusted-app command: in, big-endian cmd, output limit, payload length, payload; out, TA
     * status, output limit, output length, output.
     */
    private static VivoSecurityKeyResult invokeCommand(byte[] data) throws GeneralSecurityException {
        ByteBuffer in = ByteBuffer.wrap(data);
        int cmd = in.getInt();
        int outLength = in.getInt();
        byte[] payload = new byte[in.getInt()];
        in.get(payload);
        String text = new String(payload, StandardCharsets.UTF_8);
        byte[] out;
        try {
            switch (cmd) {
                case 0x1010:
                    out = digestHex("node/" + UNIQUE_ID + "/" + text).getBytes(StandardCharsets.UTF_8);
                    break;
                case 0x1020:
                    out = session(new JSONObject(text)).getString("sessionID").getBytes(StandardCharsets.UTF_8);
                    break;
                case 0x1026:
                    out = session(new JSONObject(text)).toString().getBytes(StandardCharsets.UTF_8);
                    break;
                default:
                    return result(UNKNOWN_COMMAND, null, 0, null, null);
            }
        } catch (JSONException e) {
            return result(OPERATION_FAILED, null, 0, null, null);
        }
        byte[] response = ByteBuffer.allocate(12 + out.length).putInt(0).putInt(outLength).putInt(out.length).put(out).array();
        return result(OK, response, 0, null, null);
    }

    /** The session between accountID and targetNodeID, opened for one day on first request. */
    private static JSONObject session(JSONObject request) throws JSONException, GeneralSecurityException {
        String key = request.getString("accountID") + "/" + request.optString("targetNodeID");
        JSONObject session = SESSIONS.get(key);
        long now = System.currentTimeMillis() / 1000;
        if (session == null || session.getLong("sessionNotAfter") < now) {
            session = new JSONObject()
                    .put("nodeState", 0)
                    .put("sessionKeyState", 0)
                    .put("sessionID", digestHex("session/" + UNIQUE_ID + "/" + key + "/" + now))
                    .put("sessionNotAfter", now + 86400);
            SESSIONS.put(key, session);
        }
        return session;
    }

    private static String digestHex(String value) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            builder.append(String.format("%02x", digest[i] & 0xFF));
        }
        return builder.toString();
    }

    private static VivoSecurityKeyResult result(int code, byte[] data, int keyVersion, String uniqueId, byte[] hash) {
        return new VivoSecurityKeyResult(code, data, keyVersion, uniqueId, hash, 0);
    }
}
