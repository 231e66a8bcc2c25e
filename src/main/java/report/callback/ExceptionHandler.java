/*
 * Rethrows a result's exception when Logger.isDebug() is true and logs it otherwise; with no
 * exception, a non-empty message is logged only when debug logging is enabled.
 */
package report.callback;

import android.text.TextUtils;

import app.log.Logger;

public class ExceptionHandler {

    public void handleResult(final ReportResult result) {
        Exception exception = result.getException();
        if (exception != null) {
            if (Logger.isDebug()) {
                throw (RuntimeException) exception;
            } else {
                Logger.error("ExceptionCallback", "exception: " + exception);
            }
        } else {
            String msg = result.getMsg();
            if (Logger.debugEnabled && !TextUtils.isEmpty(msg)) {
                Logger.info("ExceptionCallback", msg);
            }
        }
    }
}
