/*
 * Mutable pair of a JavaScript callback string and an int request code, kept in public fields with
 * plain getters and setters.
 */
package com.vivo.ic.webview.model;

/**
 * Description: 保存了js事件的回调，以及其请求码
 */
public class PermissionModel {
    public String jsCallback;
    /**
     * Defaults to 0 when never set.
     */
    public int requestCode;

    public String getJsCallback() {
        return jsCallback;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setJsCallback(String jsCallback) {
        this.jsCallback = jsCallback;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
