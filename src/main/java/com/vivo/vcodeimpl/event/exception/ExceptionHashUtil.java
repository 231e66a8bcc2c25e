/*
 * Builds a stable hash for an exception: formatThrowable turns the innermost cause of a throwable
 * into text and hashString keys that text through CryptoUtil's HMAC-SHA256. With trimming on, each
 * stack line keeps only its source location and UidRecord details are masked, so runs that differ
 * only in those values hash the same. hashThrowable chains the two steps, while throwableToString
 * is a separate readable dump that is never hashed.
 */
package com.vivo.vcodeimpl.event.exception;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.security.CryptoUtil;

/**
 * Tools used to calculate hash value.
 */
public class ExceptionHashUtil {
    public static final String logTag = RuleUtil.genTag(ExceptionHashUtil.class);

    /**
     * Calculate hash of the root cause of the specified throwable,
     * with stack lines trimmed and UidRecord details masked.
     * @param throwable throwable object of target exception
     * @return hash string
     */
    public static String hashThrowable(Throwable throwable) {
        // Null input gets the same fixed fallback hash as a failed HMAC, so callers always receive
        // a non-null string.
        if (throwable == null) {
            LogUtil.e(logTag, "invalid parameter in computeHash(Throwable)");
            return "00000000000000000000000000000000";
        }

        return hashString(formatThrowable(throwable, true));
    }

    public static String throwableToString(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(throwable);
        sb.append("\n");
        for (StackTraceElement element : throwable.getStackTrace()) {
            sb.append("\tat ");
            sb.append(element);
            sb.append("\n");
        }

        // Suppressed throwables and the direct cause are shown only by their toString, without
        // their own stack traces, and deeper causes are not listed.
        if (throwable.getSuppressed().length > 0) {
            sb.append("\n");
            sb.append("Suppressed: ");
            sb.append("\n");
            for (Throwable item : throwable.getSuppressed()) {
                sb.append("\t");
                sb.append(item);
            }
        }

        Throwable cause = throwable.getCause();
        if (cause != null) {
            sb.append("\n");
            sb.append("Caused by: ");
            sb.append("\n");
            sb.append("\t");
            sb.append(cause);
            sb.append("\n");
        }

        return sb.toString();
    }

    public static String hashString(String key) {
        if (key == null) {
            LogUtil.e(logTag, "invalid parameter in computeHash(String)");
            return "00000000000000000000000000000000";
        }
        String ret = CryptoUtil.hmacSha256("<HMAC_KEY>", key);
        // TextUtils.isEmpty covers both a null and an empty HMAC result.
        return TextUtils.isEmpty(ret) ? "00000000000000000000000000000000" : ret;
    }

    public static String formatThrowable(Throwable throwable, boolean trim) {
        if (throwable == null) {
            return null;
        }
        // Recursion stops at the first throwable with no cause, so only the root cause's message
        // and frames are formatted.
        Throwable cause = throwable.getCause();
        if (cause != null) {
            return formatThrowable(cause, trim);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(throwable);
        sb.append("\n");
        for (StackTraceElement element : throwable.getStackTrace()) {
            String text = element.toString();
            if (trim) {
                text = trimStackLine(text);
            }
            sb.append(text).append("\n");
        }
        // The greedy pattern runs to the last closing brace on a line, so "UidRecord{a b} x}"
        // becomes "UidRecord{...}".
        return trim ? sb.toString().replaceAll("UidRecord\\{.*\\}", "UidRecord{...}") : sb.toString();
    }

    // Keeps only the part of a stack line starting at "(", i.e. the source location.
    public static String trimStackLine(String line) {
        if (line == null) {
            return line;
        }
        // For example "a.B.c(B.java:10)" becomes "(B.java:10)"; a line with no parenthesis is
        // returned unchanged.
        int index = line.indexOf("(");
        if (index != -1) {
            line = line.substring(index).trim();
        }
        return line;
    }
}
