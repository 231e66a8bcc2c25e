/*
 * A ConcurrentHashMap under another name that adds and overrides nothing.
 */
package com.vivo.nat.client.util;

import java.util.concurrent.ConcurrentHashMap;

public class NoLockConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
}
