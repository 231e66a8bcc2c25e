package com.vivo.seckeysdk.utils;

/**
 * Failure of a key SDK call; the error code tells which (1xx input, state and network, 1000
 * unknown, negative values come from the platform keystore).
 */
public class SecurityKeyException extends Exception {

    /** Returned by the platform when it holds no key of the version the data was made with. */
    public static final int PLATFORM_KEY_VERSION_NOT_MATCHED = -30;

    private final int errorCode;

    public SecurityKeyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecurityKeyException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Whether code says that the key version of the data and of the device differ. */
    public static boolean keyVersionNotMatched(int code) {
        return code == 153 || code == PLATFORM_KEY_VERSION_NOT_MATCHED;
    }

    @Override
    public String toString() {
        return super.toString() + " (errorCode=" + errorCode + ")";
    }
}
