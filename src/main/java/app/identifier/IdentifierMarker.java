package app.identifier;

/**
 * Marker type with no members; implementing it adds no behavior.
 */
public interface IdentifierMarker {
}
