package com.vivo.vcode.exception;

import com.vivo.vcode.impl.registry.TrackerRegistry;
import com.vivo.vcode.interf.exception.IExceptionHandler;

/**
 * Hands an exception the SDK caught to the registry's exception handler.
 */
public final class ExceptionHandlerUtil {
    private ExceptionHandlerUtil() {
    }

    public static void handle(Thread thread, Throwable throwable) {
        IExceptionHandler handler = TrackerRegistry.getExceptionHandler();
        if (handler != null) {
            handler.handle(thread, throwable, false);
        }
    }
}
