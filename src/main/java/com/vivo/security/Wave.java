/*
 * Computes the same request signature as SecuritySignature but reports bad input by logging and
 * returning an empty string, and it needs a non-null Context for any signature. Values from a URL
 * query, a post map or a cookie map are collected and then sorted by getMValue. getSign joins them
 * with ':', strips four-byte UTF-8 characters and passes the text to a native routine, whose
 * number is returned URL-encoded after "2|". A malformed percent escape makes a helper return
 * null, which the public methods turn into "". Nothing is kept between calls.
 */
package com.vivo.security;

import android.content.Context;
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

public class Wave {
    private static final String TAG = "Account.Wave";
    private static final int VERSION = 2;

    /**
     * Needs a non-empty url and a Context. Post values are not decoded, so getPValue cannot return
     * null here, and the url's values are appended before the sort.
     */
    public static String getValueForPostRequest(Context context, String url, HashMap<String, String> postParams) {
        String s;
        if (!TextUtils.isEmpty(url) && context != null) {
            if (postParams == null) {
                Log.e("Account.Wave", "postParams is null", new Throwable());
                s = "";
            } else {
                ArrayList<String> urlParams = parseUrl(url);
                if (urlParams == null) {
                    // Null means parseUrl met a malformed escape; returning "" matches the other
                    // failure paths.
                    return "";
                }
                ArrayList<String> paramList = getPValue(postParams, false);
                if (urlParams != null && !urlParams.isEmpty()) {
                    paramList.addAll(urlParams);
                }

                s = getMValue(context, paramList);
            }
        } else {
            Log.e("Account.Wave", "url or context is empty ", new Throwable());
            s = "";
        }

        return s;
    }

    public static String getValueForGetRequest(Context context, String url) {
        String mValue;
        if (!TextUtils.isEmpty(url) && context != null) {
            // A malformed escape makes parseUrl return null, which getMValue turns into "".
            mValue = getMValue(context, parseUrl(url));
        } else {
            Log.e("Account.Wave", "url is empty ", new Throwable());
            mValue = "";
        }

        return mValue;
    }

    /**
     * The Context is not checked here; getSign returns "" for a null Context after the values are
     * gathered. Cookie values are decoded, and a bad escape in any one of them gives "".
     */
    public static String getValueForCookies(Context context, HashMap<String, String> cookiesParams) {
        String s;
        if (cookiesParams == null) {
            Log.e("Account.Wave", "cookiesParams is null", new Throwable());
            s = "";
        } else {
            ArrayList<String> paramList = getPValue(cookiesParams, true);
            s = getMValue(context, paramList);
        }

        return s;
    }

    // Collects the decoded query values of the url; a repeated key removes the value recorded for it.
    private static ArrayList<String> parseUrl(String url) {
        ArrayList<String> arrayList = new ArrayList<>();
        String keyUrl = "";
        if (url.contains("?")) {
            try {
                // Only the text between the first and second '?' is kept; a url ending in '?'
                // throws on the index, is caught, and gives an empty list.
                keyUrl = url.split("\\?")[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            keyUrl = url;
        }

        if (!TextUtils.isEmpty(keyUrl) && keyUrl.contains("=")) {
            String[] pamas = keyUrl.split("&");
            HashMap<String, String> recordMap = new HashMap<>();

            for(int i = 0; i < pamas.length; ++i) {
                // split drops trailing empty parts, so "k=" goes to the length-1 branch and adds
                // "", while "k=v=w" keeps only "v".
                String[] args = pamas[i].split("=");
                if (args.length > 1) {
                    if (TextUtils.isEmpty(args[1])) {
                        args[1] = "";
                    }

                    String value = args[1];

                    try {
                        // A malformed percent escape is logged and null is returned, so the public
                        // method gives "".
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        Log.e("Account.Wave", "malformed escape in url value", e);
                        return null;
                    }

                    // Decoding comes first so the list and recordMap hold the same form of each
                    // value. Example "a=x&b=y&a=z": x and y are added, then the second a removes x
                    // and records z, leaving [y]. A third a tries to remove z, which is absent, so
                    // [y] remains.
                    if (recordMap.containsKey(args[0])) {
                        arrayList.remove(recordMap.get(args[0]));
                    } else {
                        arrayList.add(value);
                    }

                    // The latest value is recorded even on a repeat, so the next repeat of the key
                    // targets it.
                    recordMap.put(args[0], value);
                } else if (args.length == 1) {
                    if (recordMap.containsKey(args[0])) {
                        arrayList.remove(recordMap.get(args[0]));
                    } else {
                        arrayList.add("");
                    }

                    recordMap.put(args[0], "");
                }
            }

            recordMap.clear();
        } else {
            VLog.e("Account.Wave", "keyUrl is empty");
        }

        return arrayList;
    }

    /**
     * Returns every map value in iteration order, with null turned into "". With isDecode, a
     * malformed escape in any value discards the whole list and returns null.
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
                    } catch (IllegalArgumentException e) {
                        Log.e("Account.Wave", "malformed escape in value", e);
                        return null;
                    }
                }

                list.add(val);
            }
        }

        return list;
    }

    private static String getMValue(Context context, ArrayList<String> list) {
        String md5 = "";
        if (list != null && list.size() > 0) {
            // The sort changes the passed list; a null or empty list returns "" without calling
            // getSign.
            Collections.sort(list);
            String[] values = new String[list.size()];

            for(int i = 0; i < list.size(); ++i) {
                values[i] = list.get(i);
            }

            // The array is passed as the varargs array, giving one element per value.
            Object[] data = values;
            md5 = getSign(context, data);
        }

        return md5;
    }

    private static ArrayList<String> checkList(ArrayList<String> list, boolean isDecode) {
        ArrayList<String> sortList = new ArrayList<>();

        for(int i = 0; i < list.size(); ++i) {
            try {
                String value = list.get(i);
                if (TextUtils.isEmpty(value)) {
                    sortList.add("");
                } else if (isDecode) {
                    sortList.add(URLDecoder.decode(value, "UTF-8"));
                } else {
                    sortList.add(value);
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("Account.Wave", "UnsupportedEncodingException while getM2");
            }
        }

        return sortList;
    }

    private static String getSign(Context context, Object... inputs) {
        String s;
        // A null Context yields "", even though the context is not otherwise read here.
        if (context != null && inputs != null) {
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

                        // Each value is prefixed with ':', so ["a","b"] gives ":a:b", and an empty
                        // value still leaves its separator.
                        sb.append(":").append(input.toString());
                    }
                }

                String digest = getUtf8StringOnly(sb.toString());
                long result = SecurityCryptor.nativeWaveStringNet(digest);
                // '|' is encoded as %7C, so a native result of 42 returns "2%7C42"; any exception
                // here gives "".
                s = URLEncoder.encode("2|" + result, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                s = "";
            }
        } else {
            Log.e("Account.Wave", "getSign  params contains null!");
            s = "";
        }

        return s;
    }

    // Drops four-byte UTF-8 sequences (characters outside the BMP) from the string.
    private static String getUtf8StringOnly(String string) {
        String s;
        try {
            List<Byte> list = new ArrayList<>();
            byte[] bytes = string.getBytes("utf-8");
            int len = bytes.length;

            for(int i = 0; i < len; ++i) {
                byte b = bytes[i];
                // A lead byte of the form 11110xxx and the three bytes after it are dropped when
                // four bytes remain. For example 61 F0 9F 98 80 62 becomes 61 62, which is "ab". A
                // lead byte too near the end is kept.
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
            // A failure is logged and gives "", and that empty text still goes to the native call.
            Log.e("Account.Wave", e.getMessage(), new Throwable());
            s = "";
        }

        return s;
    }
}
