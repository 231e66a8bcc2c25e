/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package app.event.error;

public class AnalyticsException extends RuntimeException{

  public AnalyticsException(String message) {
    super(message);
  }

}
