package com.vivo.security;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>
 * MobileAgent Exception.
 * </p>
 *
 */
public class JVQException extends Exception {
    /**
     * error codes for all cases.
     */
    protected static final int JVQ_ERROR_INVALID_INPUT = 501;

    /**
     * Codes 501 to 504 and 520 are protected, so only this package and subclasses can name them;
     * 505 to 510 are public.
     */
    protected static final int JVQ_ERROR_NOT_INIT = 502;

    protected static final int JVQ_ERROR_INIT_FAILED = 503;

    protected static final int JVQ_ERROR_URL_LEN = 504;

    public static final int JVQ_ERROR_CRYPTO_HEADER = 505;

    public static final int JVQ_ERROR_CRYPTO_BODY = 506;

    public static final int JVQ_ERROR_EK_ENCRYPT_INPUT_LEN = 507;

    public static final int JVQ_ERROR_EK_DECRYPT_INPUT_LEN = 508;

    public static final int JVQ_ERROR_ENCRYPT_TYPE = 509;

    public static final int JVQ_ERROR_ENCRYPT_KEY = 510;

    protected static final int JVQ_ERROR_UNKNOWN = 520;

    private int mErrorCode;

    /**
     * No message is set, so getMessage returns null and only the code identifies the error.
     */
    public JVQException(int errorCode) {
        mErrorCode = errorCode;
    }

    public JVQException(String detailMessage, int errorCode) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public JVQException(Throwable throwable, int errorCode) {
        super(throwable);
        mErrorCode = errorCode;
    }

    public JVQException(String detailMessage, Throwable throwable,
            int errorCode) {
        super(detailMessage, throwable);
        mErrorCode = errorCode;
    }

    /**
     * Get the error code corresponding to the exception.
     *
     * @return the error code which stands for an exception type.
     * @see JVQException#JVQ_ERROR_INVALID_INPUT
     * @see JVQException#JVQ_ERROR_NOT_INIT
     * @see JVQException#JVQ_ERROR_INIT_FAILED
     * @see JVQException#JVQ_ERROR_URL_LEN
     * @see JVQException#JVQ_ERROR_CRYPTO_HEADER
     * @see JVQException#JVQ_ERROR_CRYPTO_BODY
     * @see JVQException#JVQ_ERROR_EK_ENCRYPT_INPUT_LEN
     * @see JVQException#JVQ_ERROR_EK_DECRYPT_INPUT_LEN
     * @see JVQException#JVQ_ERROR_ENCRYPT_TYPE
     * @see JVQException#JVQ_ERROR_ENCRYPT_KEY
     * @see JVQException#JVQ_ERROR_UNKNOWN
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * The code can be replaced after construction, for example while the exception propagates.
     */
    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    @Override
    public void printStackTrace(PrintStream err) {
        // The code is printed before the trace so it shows up even when no message was given.
        err.println("ErrorCode = " + getErrorCode());
        super.printStackTrace(err);
    }

    @Override
    public void printStackTrace(PrintWriter err) {
        err.println("ErrorCode = " + getErrorCode());
        super.printStackTrace(err);
    }

}
