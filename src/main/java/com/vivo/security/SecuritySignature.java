/*
 * Builds a signature string for an HTTP request from parameter values. Each of the three public
 * entry points gathers values from a URL query, a post-parameter map or a cookie map. getMValue
 * sorts the values, getSign joins them and passes the joined text to a native routine, and the
 * resulting number is returned as the URL-encoded text "2|<number>". Only values take part: keys
 * serve just to detect repeats in the query, and the sort makes the result independent of map
 * iteration order. Bad input raises JVQException code 501, while failures during signing give an
 * empty string.
 */
package com.vivo.security;

import android.text.TextUtils;
import android.util.Log;

import com.vivo.security.ic.VLog;
import com.vivo.security.jni.SecurityCryptor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SecuritySignature {
    private static final int VERSION = 2;

    /**
     * Needs a non-empty url and a non-null map. Post values are used as given, without URL
     * decoding, and the url's query values are appended after them; their position does not matter
     * because getMValue sorts the list.
     */
    public static String getValueForPostRequest(String url, HashMap<String, String> postParams) throws JVQException {
        if (!TextUtils.isEmpty(url) && postParams != null) {
            ArrayList<String> urlParams = parseUrl(url);
            ArrayList<String> paramList = getPValue(postParams, false);
            if (urlParams != null && !urlParams.isEmpty()) {
                paramList.addAll(urlParams);
            }

            return getMValue(paramList);
        } else {
            throw new JVQException("invalid input params!", 501);
        }
    }

    /**
     * Signs only the query values of the url; a query with no '=' collects nothing, so the result
     * is an empty string.
     */
    public static String getValueForGetRequest(String url) throws JVQException {
        if (TextUtils.isEmpty(url)) {
            throw new JVQException("invalid input params!", 501);
        } else {
            return getMValue(parseUrl(url));
        }
    }

    /**
     * Cookie values are URL-decoded before signing, unlike post values; an empty map gives an
     * empty string.
     */
    public static String getValueForCookies(HashMap<String, String> cookiesParams) throws JVQException {
        if (cookiesParams == null) {
            throw new JVQException("invalid input params!", 501);
        } else {
            ArrayList<String> paramList = getPValue(cookiesParams, true);
            return getMValue(paramList);
        }
    }

    // Collects the query values of the url; a repeated key removes the value recorded for it.
    private static ArrayList<String> parseUrl(String url) {
        ArrayList<String> arrayList = new ArrayList<>();
        String keyUrl = "";
        if (url.contains("?")) {
            try {
                keyUrl = url.split("\\?")[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a '?' the whole string is read as a query, so "a=1" works as well as a full
            // URL.
            keyUrl = url;
        }

        if (!TextUtils.isEmpty(keyUrl) && keyUrl.contains("=")) {
            String[] pamas = keyUrl.split("&");
            HashMap<String, String> recordMap = new HashMap<>();

            for(int i = 0; i < pamas.length; ++i) {
                // split drops trailing empty strings: "k=" becomes ["k"] and takes the length-1
                // branch, "k=v=w" keeps only "v", and "=v" has the key "".
                String[] args = pamas[i].split("=");
                if (args.length > 1) {
                    if (TextUtils.isEmpty(args[1])) {
                        args[1] = "";
                    }

                    // Example "a=1&b=2&a=3": "1" and "2" are added, then the second a removes "1"
                    // and records "3", leaving ["2"]. A third a would try to remove "3", which is
                    // not in the list, so ["2"] remains. remove drops the first equal string,
                    // which may belong to another key.
                    if (recordMap.containsKey(args[0])) {
                        arrayList.remove(recordMap.get(args[0]));
                    } else {
                        try {
                            arrayList.add(URLDecoder.decode(args[1], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // The map holds the latest decoded value even on a repeat, so the next
                        // repeat of the key removes that value.
                        recordMap.put(args[0], URLDecoder.decode(args[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (args.length == 1) {
                    if (recordMap.containsKey(args[0])) {
                        arrayList.remove(recordMap.get(args[0]));
                    } else {
                        try {
                            // A key with no value contributes an empty string.
                            arrayList.add(URLDecoder.decode("", "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    recordMap.put(args[0], "");
                }
            }

            recordMap.clear();
        } else {
            VLog.e("MobileAgentManager", "keyUrl is empty");
        }

        return arrayList;
    }

    /**
     * Copies every map value in iteration order, turning null into "". The caller sorts the list
     * afterwards, so that order has no effect.
     */
    private static ArrayList<String> getPValue(HashMap<String, String> params, boolean isDecode) {
        ArrayList<String> list = new ArrayList<>();
        if (params != null && !params.isEmpty()) {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

            while(iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String val = entry.getValue();
                if (val == null) {
                    val = "";
                }

                if (isDecode) {
                    try {
                        val = URLDecoder.decode(val, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                list.add(val);
            }
        }

        return list;
    }

    private static String getMValue(ArrayList<String> list) {
        String md5 = "";
        if (list != null && list.size() > 0) {
            // Sorts in place by String natural order (UTF-16 code units, case-sensitive), which
            // changes the caller's list; for example ["b","A","a"] becomes ["A","a","b"]. A null
            // or empty list returns "" without calling getSign.
            Collections.sort(list);
            String[] values = new String[list.size()];

            for(int i = 0; i < list.size(); ++i) {
                values[i] = list.get(i);
            }

            // The String[] is passed as the varargs array itself, so each value becomes one
            // element of inputs.
            Object[] data = values;
            md5 = getSign(data);
        }

        return md5;
    }

    private static String getSign(Object... inputs) {
        String s;
        if (inputs == null) {
            Log.e("MobileAgentManager", "getSign  params contains null!");
            s = "";
        } else {
            try {
                StringBuffer sb = new StringBuffer();
                if (inputs != null) {
                    Object[] items = inputs;
                    int count = inputs.length;

                    for(int index = 0; index < count; ++index) {
                        Object input = items[index];
                        if (input == null) {
                            input = "";
                        }

                        // Each value is prefixed by ':', so ["A","b"] becomes ":A:b". An empty
                        // value still adds its separator, which keeps ["","x"] distinct from
                        // ["x"].
                        sb.append(":").append(input.toString());
                    }
                }

                // Four-byte UTF-8 characters are removed before the native call.
                String digest = getUtf8StringOnly(sb.toString());
                long result = SecurityCryptor.nativeWaveStringNet(digest);
                // URLEncoder turns '|' into %7C, so a native result of 12345 returns "2%7C12345"
                // and -7 returns "2%7C-7".
                s = URLEncoder.encode("2|" + result, "utf-8");
            } catch (Exception e) {
                // Any failure here, including in the native call, yields "" rather than an
                // exception.
                e.printStackTrace();
                s = "";
            }
        }

        return s;
    }

    // Drops four-byte UTF-8 sequences (characters outside the BMP) from the string.
    public static String getUtf8StringOnly(String string) {
        String s;
        try {
            List<Byte> list = new ArrayList<>();
            byte[] bytes = string.getBytes("utf-8");
            int len = bytes.length;

            for(int i = 0; i < len; ++i) {
                byte b = bytes[i];
                // (b & 248) == 240 matches a byte of the form 11110xxx, the lead of a four-byte
                // sequence; it and the next three bytes are skipped. Example: "a" + U+1F600 + "b"
                // encodes as 61 F0 9F 98 80 62 and comes back as "ab". A lead byte with fewer than
                // four bytes left is kept.
                if ((b & 248) == 240 && len - i >= 4) {
                    i += 3;
                } else {
                    list.add(b);
                }
            }

            byte[] myBytes = new byte[list.size()];

            for(int i = 0; i < myBytes.length; ++i) {
                myBytes[i] = list.get(i);
            }

            s = new String(myBytes, "utf-8");
        } catch (Exception e) {
            // On any failure the error is logged and the result is "".
            Log.e("MobileAgentManager", e.getMessage(), new Throwable());
            s = "";
        }

        return s;
    }
}
