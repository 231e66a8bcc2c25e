/*
 * Computes an MD5 fingerprint of an APK's first signing certificate on a worker thread and
 * delivers it to a listener on the caller's looper. The constructor stores the file, looper and
 * listener in static fields. run() reads the certificates through the AndroidManifest.xml entry,
 * hex-encodes the MD5 of the first certificate's encoding, and posts the string through an
 * InternalHandler built on that looper. After calling the listener, the handler clears the shared
 * statics and releases its singleton, so one request must finish before the next is constructed.
 */
package com.vivo.upgradelibrary.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*** 功能作用：获取apk文件的签名信息
 */

public class ApkSignatureThread extends Thread{
    // apk 签名信息接听
    public interface ApkSignatureListener {
        void OnSignatureListener(String signatureStr);
    }

    private static File sApkFile = null;
    private static Looper sLooper = null;
    private static ApkSignatureListener sApkSignatureListener = null;

    /**
     * newInstance reads sLooper when the singleton first creates the handler, so the constructor
     * must have set it before run() posts a result.
     */
    private static Singleton<InternalHandler> sSingletonInternalHandler = new Singleton<InternalHandler>() {
        @Override
        protected InternalHandler newInstance() {
            return new InternalHandler(sLooper);
        }
    };

    public ApkSignatureThread(Looper looper, String apkPath , ApkSignatureListener listener) {
        // sApkFile is assigned inside the condition, before the listener check. A null looper or
        // listener, an empty path or a missing file all end in a NullPointerException that carries
        // the path.
        if (looper == null || TextUtils.isEmpty(apkPath) || !((sApkFile = new File(apkPath)).exists()) || listener == null) {
            throw new NullPointerException("ApkSignatureThread looper params can not be null and apk file should be exists, apkpath is:" + apkPath);
        }

        sLooper = looper;
        sApkSignatureListener = listener;
    }

    /**
     * Leaves the static fields as they are; getSignaturesFromApk and toCharsString don't read
     * them, so they work on an instance built this way.
     */
    public ApkSignatureThread() {
    }

    @Override
    public void run() {
        // May be null, and the listener then receives null.
        String result = getSignaturesFromApk(sApkFile);
        sendMessageToCallerThread(result);
        sApkFile = null;
    }

    private void sendMessageToCallerThread(String messagaeObj) {
        Handler handler = sSingletonInternalHandler.getInstance();
        Message message = handler.obtainMessage();
        message.obj = messagaeObj;
        // A delay of 0 posts at once; the message is handled on sLooper's thread, not on this
        // worker.
        handler.sendMessageDelayed(message, 0);
    }


    public String getSignaturesFromApk(File apkFile) {
        String signatureStr = null;

        // apkFile must be non-null: a null here throws outside the try below.
        if (!apkFile.exists()) {
            return null;
        }

        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkFile);

            // certs are in the AndroidManifest.xml
            JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
            byte[] readBuffer = new byte[8192];

            // If the APK has no manifest entry, je is null, loadCertificates returns null and the
            // result stays null.
            Certificate[] certs = loadCertificates(jarFile, je, readBuffer);
            if (certs != null && certs.length >= 1) {
                // Only the first certificate counts, and the result is 32 lowercase hex
                // characters.
                signatureStr = getMd5FromBytes(certs[0].getEncoded());
            }

        } catch (Exception e) {
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                }
            }
        }
        // Null when the file is gone, cannot be opened or read, has no manifest entry, or carries
        // no certificates.
        return signatureStr;
    }

    /**
     * 调用apk文件的AndroidManifest.xml 获取文件证书
     * @param jarFile
     * @param je
     * @param readBuffer
     * @return
     */
    private Certificate[] loadCertificates(JarFile jarFile, JarEntry je,
            byte[] readBuffer) {
        // We must read the stream for the JarEntry to retrieve
        // its certificates.
        if (jarFile == null || je == null) {
            return null;
        }
        Certificate[] certificates = null;
        InputStream is = null;
        try {
            is = jarFile.getInputStream(je);
            // JarFile checks an entry's signature only as its stream is read to the end, and
            // getCertificates returns null before that, so the bytes are read into readBuffer and
            // discarded.
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            if (je != null) {
                certificates = je.getCertificates();
            }
        } catch (IOException e) {
            // An IOException during the read returns null, because certificates is still unset at
            // that point.
            return certificates;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return certificates;
    }

    /**
     * 将 bytes[] 进行md5加密
     * @param bytes
     * @return
     */
    private String getMd5FromBytes(byte[] bytes) {
        String digestString = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // bytes must be non-null; the caller passes the certificate's encoded form.
        int len = bytes.length;
        digest.update(bytes, 0, len);
        byte[] mdFiveSum = digest.digest();
        digestString = toCharsString(mdFiveSum);
        return digestString;
    }

    /**
     * Each byte gives its high nibble, then its low nibble. For 0xA5 (-91), b >> 4 sign-extends to
     * -6, and & 0xf gives 10, so 'a'; b & 0xf gives 5, so '5'; the result is "a5". An empty array
     * gives "".
     */
    public static String toCharsString(byte[] sigBytes) {
        final int len = sigBytes.length;
        // each byte becomes two lowercase hex characters
        final char[] chars = new char[len * 2];
        final char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        for (int i = 0; i < len; i++) {
            final byte b = sigBytes[i];
            final int bi = 0xf & (b >> 4);
            chars[2 * i] = hex[bi];
            final int bj = 0xf & b;
            chars[2 * i + 1] = hex[bj];
        }
        return new String(chars);
    }

    private static class InternalHandler extends Handler {

        private InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Runs on sLooper's thread. The listener runs before the statics are cleared, so if it
            // constructs a new ApkSignatureThread, that instance's looper, listener and file are
            // cleared right after it returns.
            sApkSignatureListener.OnSignatureListener((String) message.obj);

            sApkFile = null;
            sLooper = null;
            sApkSignatureListener = null;

            sSingletonInternalHandler.releaseInstance();
        }
    }
}
