/*
 * Stand-in for the OEM framework's keystore result class (ROM only): its six public fields.
 */
package android.security.keymaster;

/**
 * Only stores the six values it is given; the arrays are kept as passed, not copied.
 */
public class VivoSecurityKeyResult {
    public final int resultCode;
    public final byte[] operateData;
    public final int keyVersion;
    public final String uniqueId;
    public final byte[] publicKeyHash;
    public final int needUpdateKey;

    public VivoSecurityKeyResult(int resultCode, byte[] operateData, int keyVersion, String uniqueId,
                                 byte[] publicKeyHash, int needUpdateKey) {
        this.resultCode = resultCode;
        this.operateData = operateData;
        this.keyVersion = keyVersion;
        this.uniqueId = uniqueId;
        this.publicKeyHash = publicKeyHash;
        this.needUpdateKey = needUpdateKey;
    }
}
