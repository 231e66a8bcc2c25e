package com.vivo.vcodecommon.cache;

/**
 * A stored value of type T: read, write, clear.
 */
public interface ICache<T> {
    T read();

    void write(T value);

    void clear();
}
