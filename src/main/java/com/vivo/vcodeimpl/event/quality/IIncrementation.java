package com.vivo.vcodeimpl.event.quality;

/**
 * A quality counter: adds value under a code; false when the increase is refused.
 */
public interface IIncrementation {
    boolean onIncrease(int code, long value);
}
