package app.crypto.entry.exception;

/**
 * Thrown when the header bytes of an entry are short, inconsistent or fail their CRC.
 */
public class InvalidHeaderException extends RuntimeException {

    public InvalidHeaderException(String message) {
        super(message);
    }
}
