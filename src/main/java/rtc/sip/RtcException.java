/*
 * Checked exception that carries a CallErrorCode.CallErrorType plus text; the constructors that
 * take no text get it from CallErrorCode.getDescription.
 */
package rtc.sip;

import rtc.core.CallErrorCode;

public class RtcException extends Exception {
    public CallErrorCode.CallErrorType mErrorCodes;
    public String mErrorText;

    public RtcException(CallErrorCode.CallErrorType errorCodes) {
        this(errorCodes, CallErrorCode.getDescription(errorCodes));
    }

    public RtcException(CallErrorCode.CallErrorType errorType, String errorText) {
        mErrorCodes = errorType;
        mErrorText = errorText;
    }

    public RtcException(CallErrorCode.CallErrorType errorCodes, Throwable throwable) {
        this(errorCodes, CallErrorCode.getDescription(errorCodes), throwable);
    }

    public RtcException(CallErrorCode.CallErrorType errorType, String errorText, Throwable throwable) {
        mErrorCodes = errorType;
        mErrorText = errorText;
        // The cause is attached through initCause because this constructor does not pass it to
        // super, and its stack trace is printed as soon as the exception is constructed.
        initCause(throwable);
        throwable.printStackTrace();
    }
}
