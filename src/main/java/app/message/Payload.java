package app.message;

import java.io.Serializable;

/**
 * Marker type; every message payload must be Serializable.
 */
public interface Payload extends Serializable {
}
