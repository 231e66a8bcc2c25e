package com.vivo.nat.core.util;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaUtils {

    /**
     * "BC" is the Bouncy Castle provider name, and every Cipher, Signature, KeyPairGenerator and
     * key factory here asks for it by name.
     */
    private static final String PROVIDER = "BC";

    /**
     * NONE mode with PKCS#1 v1.5 padding: each doFinal handles at most one RSA block, hence the
     * segmenting below.
     */
    public static final String RSA_NONE_PKCS1PADDING = "RSA/NONE/PKCS1Padding";

    static {
        // This must stay above PEM_READER. Static initializers run in text order, and the reader's
        // constructor throws if "BC" is not registered yet.
        Security.addProvider(new BouncyCastleProvider());
    }


    private static final OpenSSLPEMReader PEM_READER = new OpenSSLPEMReader(PROVIDER);

    /**
     * 私钥进行签名
     * @param data
     * @param privateKey
     * @param algorithm
     * @param params
     * @return
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws InvalidKeySpecException
     * @throws InvalidAlgorithmParameterException
     */
    private static byte[] sign(byte[] data, byte[] privateKey, String algorithm, AlgorithmParameterSpec params)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException,
            InvalidKeySpecException, InvalidAlgorithmParameterException {
        // privateKey is raw PKCS#8 DER bytes, not Base64 or PEM text.
        PrivateKey pk = PEM_READER.readRSAPrivateKey(privateKey);

        Signature signature = Signature.getInstance(algorithm, PROVIDER);
        // Optional parameters are applied before initSign; null leaves the algorithm's defaults.
        if (params != null) {
            signature.setParameter(params);
        }

        signature.initSign(pk);

        signature.update(data);

        return signature.sign();
    }

    /**
     * 私钥进行签名
     * @param data
     * @param privateKey
     * @param algorithm
     * @return
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws InvalidKeySpecException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] sign(byte[] data, byte[] privateKey, String algorithm) throws NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException, SignatureException, InvalidKeySpecException,
            InvalidAlgorithmParameterException {

        return sign(data, privateKey, algorithm, null);
    }


    private static boolean verify(byte[] data, byte[] sign, byte[] pubKey, String algorithm,
                                  AlgorithmParameterSpec params) throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeyException, SignatureException, InvalidKeySpecException, InvalidAlgorithmParameterException {

        // pubKey is raw X.509 DER bytes, not Base64 or PEM text.
        PublicKey pk = PEM_READER.readRSAPublicKey(pubKey);

        Signature signature = Signature.getInstance(algorithm, PROVIDER);
        if (params != null) {
            signature.setParameter(params);
        }

        signature.initVerify(pk);
        signature.update(data);

        // A mismatched signature returns false, while a malformed one may throw SignatureException
        // instead.
        return signature.verify(sign);
    }


    /**
     * 公钥进行验签
     * @param data
     * @param sign
     * @param pubKey
     * @param algorithm
     * @return
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws InvalidKeySpecException
     * @throws InvalidAlgorithmParameterException
     */
    public static boolean verify(byte[] data, byte[] sign, byte[] pubKey, String algorithm)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException,
            InvalidKeySpecException, InvalidAlgorithmParameterException {

        return verify(data, sign, pubKey, algorithm, null);
    }

    /**
     * 解密 私钥解密
     *
     * @param data
     * @param privateKey
     * @param algorithm
     * @return
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeySpecException
     */
    public static byte[] decryptByPrivateKey(byte[] data, byte[] privateKey, String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
        // Any null argument yields an empty array instead of an exception.
        if (data == null || privateKey == null || algorithm == null){
            return new byte[0];
        }
        // 获得私钥对象
        PrivateKey pk = PEM_READER.readRSAPrivateKey(privateKey);
        Cipher cipher = Cipher.getInstance(algorithm, PROVIDER);
        // 初始化模式:解密模式
        cipher.init(Cipher.DECRYPT_MODE, pk);
        return doFinalSegment(data, cipher);
    }

    /**
     * 公钥加密
     *
     * @param data
     * @param publicKeyByte
     * @param algorithm
     * @return
     */
    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKeyByte, String algorithm) {
        try {
            // Null arguments yield an empty array. Every other failure in this block is wrapped
            // with the algorithm name.
            if (data == null || publicKeyByte == null || algorithm == null){
                return new byte[0];
            }
            //获得公钥对象
            PublicKey publicKey = PEM_READER.readRSAPublicKey(publicKeyByte);
            Cipher cipher = Cipher.getInstance(algorithm, PROVIDER);
            //初始化模式:加密模式
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return doFinalSegment(data, cipher);
        } catch (Exception ex) {
            throw new RuntimeException("rsa公钥加密失败" + algorithm, ex);
        }
    }

    /**
     * Splits the input into chunks of the cipher's block size and concatenates the results. With a
     * block size of 245, 600 bytes go as 245 + 245 + 110. Decryption splits the same way, so each
     * ciphertext chunk must be exactly one encrypted block.
     */
    private static byte[] doFinalSegment(byte[] data, Cipher cipher) {
        try {
            int inputLen = data.length;
            int blockSize = cipher.getBlockSize();
            byte[] resultBytes = null;
            // Input that fits in one block takes a single doFinal call.
            if (inputLen <= blockSize) {//数据长度小于等于块长度的情况下
                try {
                    resultBytes = cipher.doFinal(data);
                } catch (BadPaddingException e) {
                    throw new RuntimeException(e);
                }
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int offSet = 0;
                int i = 0;
                byte[] cache;
                // 对数据分段加解密
                while (inputLen - offSet > 0) {
                    if (inputLen - offSet > blockSize) {
                        cache = cipher.doFinal(data, offSet, blockSize);
                    } else {
                        cache = cipher.doFinal(data, offSet, inputLen - offSet);
                    }
                    out.write(cache, 0, cache.length);
                    i++;
                    // The offset is derived from the segment count and always advances by one full
                    // block.
                    offSet = i * blockSize;
                }
                resultBytes = out.toByteArray();
            }
            return resultBytes;
        } catch (Exception ex) {
            // Padding, block-size and key errors all surface as one unchecked exception.
            throw new RuntimeException("分段执行加解密操作失败，原因：", ex);
        }
    }

    /**
     * rsa密钥类型
     */
    public enum KeyType {
        PUBLIK_KEY, PRIVATGE_KEY
    }

    /**
     * 生成密钥对
     *
     * @return
     */
    public static Map<KeyType, String> createKeyPairs() throws Exception {
        // Produces 2048-bit keys, Base64 encoded with line breaks. They come from the X.509 and
        // PKCS#8 encodings, which the byte[] readers accept once decoded.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", PROVIDER);
        generator.initialize(2048, new SecureRandom());
        KeyPair pair = generator.generateKeyPair();
        PublicKey pubKey = pair.getPublic();
        PrivateKey privKey = pair.getPrivate();
        byte[] publicKeyBytes = pubKey.getEncoded();
        byte[] privateKeyBytes = privKey.getEncoded();
        String publicKeyStr = Base64Utils.encodeToString(publicKeyBytes);
        String privateKeyStr = Base64Utils.encodeToString(privateKeyBytes);
        Map<KeyType, String> map = new HashMap<>();
        map.put(KeyType.PUBLIK_KEY, publicKeyStr);
        map.put(KeyType.PRIVATGE_KEY, privateKeyStr);
        return map;
    }

    //测试代码
    public static void main(String[] args) throws Exception {
        String data = "gvoipheqrnvonqeerveqerovijohepo34djfpoiqefoijndfncvpoijsandoiphqwjfpdpfsajf哈哈哈kjfsaoidjfpoieqeapjf测试一下测试测试jfoidsajpfojsadfpsajdiofj;;fvirejfpdf34132409uvadfjvfa;lndv测试kfja;dsjfpoqeijfpoqewjifpoqwejfjdvfjaoisdjfpoqewjfpoqewijfpoqewjr3094i90e3ui9401jfikdasjfoiejwqmveokvnpoidajf测试数据......end结束";
        //生成公钥和私钥
        Map<KeyType, String> mapKey = createKeyPairs();
        System.out.println("私钥:" + mapKey.get(KeyType.PRIVATGE_KEY));
        System.out.println("公钥:" + mapKey.get(KeyType.PUBLIK_KEY));
        //还原私钥
        byte[] privateKeyBytes = Base64Utils.decodeFromString(mapKey.get(KeyType.PRIVATGE_KEY));
        //还原公钥
        byte[] publicKeyBytes = Base64Utils.decodeFromString(mapKey.get(KeyType.PUBLIK_KEY));
        // The sample text is longer than one RSA block, so this round trip goes through the
        // segmented path.
        byte[] encryData = encryptByPublicKey(data.getBytes("utf-8"), publicKeyBytes, RSA_NONE_PKCS1PADDING);
        byte[] decryData = decryptByPrivateKey(encryData, privateKeyBytes, RSA_NONE_PKCS1PADDING);
        String decryDataStr = new String(decryData, "utf-8");
        System.out.println(decryDataStr);
    }
}
