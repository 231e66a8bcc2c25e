/* Stand-in for the vendor crash-collector SDK's helpers (not on any registry). */
package com.vivo.ic.crashcollector.utils;

import android.content.Context;

import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.model.CollectorInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class CollectorUtils {
    private CollectorUtils() {
    }

    /** The collector's folder in the app's files (made when missing): crash files, ANR timestamp and logs. */
    public static String getBaseDir() {
        File dir = new File(CrashCollector.getInstance().getContext().getFilesDir(), "crash");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    /** One id per kind of fault: the same process, fault type and stack give the same id. */
    public static String getExceptionId(CollectorInfo info) {
        return md5(info.processName + "|" + info.crashInfo + "|" + info.stackId);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    public static void log(String type, String msg) {
        Logger.debug("CrashCollector", type + " " + msg);
    }
}
