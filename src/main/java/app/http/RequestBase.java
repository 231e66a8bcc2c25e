/*
 * Declares an empty abstract base type with no members.
 */
package app.http;

public abstract class RequestBase {
}
