/*
 * Stand-in for WCDB's com.tencent.wcdb.Cursor (the library's native code does not load on a
 * JVM): an Android cursor.
 */
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
