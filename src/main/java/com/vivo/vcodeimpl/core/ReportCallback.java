/*
 * Callbacks for report, event result, finish and release.
 */
package com.vivo.vcodeimpl.core;

public interface ReportCallback {
    void onReport(String moduleId,String path,boolean zip);
    void onEvent(String result);
    void onFinish();
    void release();
}
