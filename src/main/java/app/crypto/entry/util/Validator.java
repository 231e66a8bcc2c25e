/*
 * True only for a non-null, non-empty string; a string of spaces counts as a value.
 */
package app.crypto.entry.util;

public class Validator {

    public static boolean hasValue(String value) {
        return value != null && value.length() > 0;
    }
}
