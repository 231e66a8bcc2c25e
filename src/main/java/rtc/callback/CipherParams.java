/*
 * Groups an IV, a key and aad bytes into one value that can be passed around.
 */
package rtc.callback;

public class CipherParams {

    public byte[] iv;

    public byte[] key;

    public byte[] aad;
}
