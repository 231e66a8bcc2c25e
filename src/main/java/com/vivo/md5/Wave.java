/*
 * Builds a signature for a set of string values: the values are joined, each preceded by ":", the
 * joined string is hashed by a native routine, and the result is returned as the URL-encoded text
 * "2|" plus the hash. The list entry points sort their values and copy them into an array, then
 * pass it to the array signers. signDecodedArgs URL-decodes each value before joining, and
 * signEncodedArgs does not. signUrlQuery pulls parameter values out of a query string and takes
 * the decoded path. The static initializer loads the native library and sets loaded, and waveHash
 * checks that flag before calling into native code.
 */
package com.vivo.md5;

import android.content.Context;

import logging.LogHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class Wave {
    /**
     * Only the static initializer sets this to true, and only after loadLibrary succeeds.
     */
    public static boolean loaded = false;

    /**
     * The native library provides this method, so calling it while the library is not linked
     * throws UnsatisfiedLinkError.
     */
    native public static long waveStringNet(Context context, String str);

    // Returns -1 when the native library could not be loaded.
    public static long waveHash(Context context, String str) {
        if (!loaded) {
            // When this returns -1, the signers still produce a signature, but it encodes "2|-1".
            return -1;
        }
        return waveStringNet(context, str);
    }

    public static String signEncodedList(Context context, ArrayList<String> arrayList) {
        if (arrayList.size() <= 0) {
            return "";
        }
        // The sort changes the caller's list in place. It makes the signature independent of input
        // order, so ["b","a"] is joined as ":a:b".
        Collections.sort(arrayList);
        String[] args = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            args[i] = arrayList.get(i);
        }
        return signEncodedArgs(context, args);
    }

    public static String signDecodedList(Context context, ArrayList<String> arrayList) {
        if (arrayList.size() <= 0) {
            return "";
        }
        Collections.sort(arrayList);
        String[] args = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            args[i] = arrayList.get(i);
        }
        return signDecodedArgs(context, args);
    }

    // Signs the values of the query parameters in the given URL or query string.
    public static String signUrlQuery(Context context, String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        int i = 0;
        String query = str;
        if (str.contains("?")) {
            // The split keeps empty parts, so index 1 is the text between the first "?" and any
            // second "?". For "p?x=1&y=2" this is "x=1&y=2".
            query = str.split("\\?", -1)[1];
        }
        String[] pairs = query.split("&");
        while (i < pairs.length) {
            // A pair with no "=" or an empty value is skipped, because split drops trailing empty
            // strings and "x=" gives ["x"]. Extra "=" cut the value short: "x=a=b" contributes
            // only "a".
            String[] pair = pairs[i].split("=");
            if (pair.length > 1) {
                String value = pair[1];
                if (pair[1] == null) {
                    value = "";
                }
                arrayList.add(value);
            }
            i++;
        }
        // Keys are discarded. Only the values are signed, after they are sorted.
        return signDecodedList(context, arrayList);
    }

    /**
     * Null elements become "", and every other element becomes its toString().
     */
    public static String[] toStringArray(Object[] objArr) {
        String[] strings = new String[objArr.length];
        for (int i = 0; i < objArr.length; i++) {
            Object value = objArr[i];
            if (value == null) {
                value = "";
            }
            strings[i] = value.toString();
        }
        return strings;
    }

    public static String signEncodedArgs(Context context, Object[] objArr) {
        if (objArr == null) {
            return "";
        }
        try {
            String[] stringArray = toStringArray(objArr);
            StringBuffer stringBuffer = new StringBuffer();
            if (stringArray != null) {
                for (String arg : stringArray) {
                    String value = arg;
                    if (arg == null) {
                        value = "";
                    }
                    stringBuffer.append(":");
                    stringBuffer.append(value.toString());
                }
            }
            // For {"a","b"}, the native code hashes ":a:b". URLEncoder turns the "|" into "%7C".
            // Any exception makes the method return "".
            return URLEncoder.encode("2|" + waveHash(context, stringBuffer.toString()), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String signDecodedArgs(Context context, Object[] objArr) {
        if (objArr == null) {
            return "";
        }
        try {
            String[] stringArray = toStringArray(objArr);
            StringBuffer stringBuffer = new StringBuffer();
            if (stringArray != null) {
                for (String arg : stringArray) {
                    String value = arg;
                    if (arg == null) {
                        value = "";
                    }
                    stringBuffer.append(":");
                    // Each value is decoded as UTF-8 form encoding, so "a%20b", "a+b" and "a b"
                    // all sign the same. A malformed escape throws, which makes the method return
                    // "".
                    stringBuffer.append(URLDecoder.decode(value.toString(), "utf-8"));
                }
            }
            return URLEncoder.encode("2|" + waveHash(context, stringBuffer.toString()), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        try {
            // Throwable is caught, so a failed library load leaves loaded false instead of failing
            // class initialization.
            System.loadLibrary("vivo_account_wave");
            loaded = true;
            LogHelper.info("loadvivo_account_wave", "load success");
        } catch (Throwable th) {
            LogHelper.error("loadvivo_account_wave", "", th);
            loaded = false;
        }
    }
}
