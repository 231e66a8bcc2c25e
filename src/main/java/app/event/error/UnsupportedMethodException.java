/*
 * Unchecked exception whose message names the method, e.g. "method: flush, unsupported!!!".
 */
package app.event.error;

public class UnsupportedMethodException extends RuntimeException{
  public UnsupportedMethodException(String methodName) {
    super("method: "+methodName+", unsupported!!!");
  }
}
