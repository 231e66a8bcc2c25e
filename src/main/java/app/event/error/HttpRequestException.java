/*
 * Checked exception for a failed HTTP upload, carrying an integer failure code and the request URL
 * besides the message. Each static factory picks one of the eight code constants and formats a
 * message around the URL and any lengths, status or elapsed time. Callers can branch on getCode()
 * instead of parsing the text. Formatting uses the default locale, so digits in the message may
 * follow the device language.
 */
package app.event.error;

import java.util.Locale;

public class HttpRequestException extends Exception{
  /**
   * Failure codes 1 to 8, one per factory below. getCode() returns one of these when the instance
   * comes from a factory.
   */
  public static final int EXCEPTION_NET_UNAVAILABLE = 1;
  public static final int EXCEPTION_NET_NO_MATCH = 2;
  public static final int EXCEPTION_COMPRESS = 3;
  public static final int EXCEPTION_ENCRYPT = 4;
  public static final int EXCEPTION_ENCRYPT_LENGTH = 5;
  public static final int EXCEPTION_HTTP_CODE = 6;
  public static final int EXCEPTION_HTTP_IO_EXCEPTION = 7;
  public static final int EXCEPTION_HTTP_ERROR = 8;

  public final int code;
  public final String url;

  public HttpRequestException(int code, String url, String msg) {
    // Delegates with a null cause, so getCause() returns null.
    this(code, url, msg, null);
  }

  public HttpRequestException(int code, String url, String msg,  Throwable throwable) {
    super(msg, throwable);
    this.code = code;
    this.url = url;
  }
  public int getCode() {
    return code;
  }

  public String getUrl() {
    return url;
  }

  public static HttpRequestException noNetwork(String url) {
    return new HttpRequestException(EXCEPTION_NET_UNAVAILABLE, url,
            String.format(Locale.getDefault(), "http request failed, network is unavailable!!! url: %s", url));
  }

  public static HttpRequestException noMatchNetType(String url) {
    return new HttpRequestException(EXCEPTION_NET_NO_MATCH, url,
            String.format(Locale.getDefault(), "http request failed, network is available, but not is wifi!! url: %s", url));
  }
  public static HttpRequestException compressBodyFailed(String url, Throwable throwable) {
    return new HttpRequestException(EXCEPTION_COMPRESS, url,
            String.format(Locale.getDefault(), "http request failed, zip compress exception!! url: %s", url), throwable);
  }
  public static HttpRequestException encryptBodyFailed(String url, Throwable throwable) {
    return new HttpRequestException(EXCEPTION_ENCRYPT, url,
            String.format(Locale.getDefault(), "http request failed, encrypt exception!! url: %s", url), throwable);
  }
  /**
   * Example: byteLength 120 and encryptLength 0 put "before length: 120, after length: 0" into the
   * message.
   */
  public static HttpRequestException encryptBodyLengthFailed(String url, int byteLength,
                                                             int encryptLength) {
    return new HttpRequestException(EXCEPTION_ENCRYPT_LENGTH, url,
            String.format(Locale.getDefault(),"http request failed, before length: %d, after length: %d, url: %s. ",
                    byteLength,
                    encryptLength, url));
  }
  /**
   * useTime is elapsed milliseconds, printed with an ms suffix. The HTTP status appears only in
   * the message, while getCode() returns 6.
   */
  public static HttpRequestException errorHttpCode(String url, int responseCode, long useTime,
                                                   Throwable throwable) {
    return new HttpRequestException(EXCEPTION_HTTP_CODE,url,
            String.format(Locale.getDefault(), "http request failed, httpCode: %d, useTime: %d ms, url: %s",
                    responseCode, useTime, url), throwable);
  }
  /**
   * Code 7 is for an IOException, and code 8 in requestHttpThrowError is for an Error. Both
   * messages carry the elapsed time.
   */
  public static HttpRequestException requestHttpFailed(String url, long useTime,
                                                               Throwable throwable) {
    return new HttpRequestException(EXCEPTION_HTTP_IO_EXCEPTION, url,
            String.format(Locale.getDefault(),"http request failed, has a IOException, useTime: %d ms, url: %s",
                    useTime, url),throwable);
  }
  public static HttpRequestException requestHttpThrowError(String url, long useTime,
                                                               Throwable throwable) {
    return new HttpRequestException(EXCEPTION_HTTP_ERROR, url,
            String.format(Locale.getDefault(),"http request failed, has a Error, useTime: %d ms, url: %s",
                    useTime, url),throwable);
  }
}
