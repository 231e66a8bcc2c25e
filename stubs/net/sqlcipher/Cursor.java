/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (the library's native code does not load on a
 * JVM): an Android cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
