package com.vivo.upgradelibrary.utils;

/**
 * Lazy, thread-safe holder of one instance, made by newInstance on the first getInstance.
 * releaseInstance drops it, so the next getInstance makes a new one.
 */
public abstract class Singleton<T> {
    private T mInstance;

    protected abstract T newInstance();

    public final synchronized T getInstance() {
        if (mInstance == null) {
            mInstance = newInstance();
        }
        return mInstance;
    }

    public final synchronized void releaseInstance() {
        mInstance = null;
    }
}
