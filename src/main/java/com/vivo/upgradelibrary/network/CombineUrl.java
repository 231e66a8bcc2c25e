/*
 * Appends a parameter map to a base URL as a URL-encoded query string. Pairs follow the map's
 * iteration order, which a HashMap does not fix.
 */
package com.vivo.upgradelibrary.network;

import android.text.TextUtils;

import com.vivo.upgradelibrary.log.LogPrinter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CombineUrl {
    public final static String TAG = "CombineUrl";
    private String mUrlStr = null;
    private Map<String,String> mParams = null;
    private String mEncodeType = "UTF-8";

    public CombineUrl(String urlStr,Map<String,String> params){
        mUrlStr = urlStr;
        mParams = params;
    }

    public String getCombineUrl(){
        // An empty map is allowed and returns the URL unchanged.
        if(TextUtils.isEmpty(mUrlStr) || mParams == null){
            throw new IllegalArgumentException(" url and params can't be null");
        }
        String url = combineUrl();
        return url;
    }

    private String combineUrl(){
        StringBuilder builder = new StringBuilder(mUrlStr);
        try {
            Set<Map.Entry<String,String>> entrys = mParams.entrySet();
            Iterator<Map.Entry<String,String>> iterator = entrys.iterator();
            while (iterator.hasNext()){
                Map.Entry<String,String> item = iterator.next();
                String key = item.getKey();
                String value = item.getValue();
                if(key != null){
                    key = URLEncoder.encode(key,mEncodeType);
                }

                if(value != null){
                    value = URLEncoder.encode(value,mEncodeType);
                }

                // A null key or value is appended as the text "null" by StringBuilder.
                builder.append("&").append(key).append("=").append(value);
            }
        } catch (UnsupportedEncodingException e) {
            LogPrinter.print(TAG,"not support encoding type",mEncodeType);
        }

        String url = builder.toString();

        // 原地址不带查询串时，把第一个 & 换成 ?
        if(!url.contains("?")){
            url = url.replaceFirst("&","?");
        }

        return url;
    }

}
