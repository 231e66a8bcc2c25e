/*
 * Returns a new Logger on every call and ignores the object passed in.
 */
package org.jalmelio;

// logging factory
public class LoggerFactory {
    public static Logger getLogger(Object object) {
        return new Logger();
    }
}
