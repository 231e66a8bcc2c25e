package com.vivo.vcode.interf.exception;

/**
 * Handles an exception caught inside the SDK.
 */
public interface IExceptionHandler {
    void handle(Thread thread, Throwable throwable, boolean isCrash);
}
