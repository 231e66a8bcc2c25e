package app.crypto.entry.exception;

/**
 * Thrown when the protocol version at offsets 10-11 names no known entry layout.
 */
public class UnsupportedVersionException extends RuntimeException {

    public UnsupportedVersionException(String message) {
        super(message);
    }
}
