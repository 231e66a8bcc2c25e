/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException: a database error.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String message) {
        super(message);
    }
}
