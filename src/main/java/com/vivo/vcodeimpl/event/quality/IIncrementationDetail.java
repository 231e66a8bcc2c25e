package com.vivo.vcodeimpl.event.quality;

/**
 * A quality counter of named details: counts each key under a code; false when refused.
 */
public interface IIncrementationDetail {
    boolean onIncrease(int code, String[] keys);
}
