/*
 * Immutable-by-convention value returned by UpdateKeyTask: success with keyData set, or failure
 * with error set and keyData null.
 */
package seckey.update;

import com.vivo.seckeysdk.utils.SecurityKeyException;

public class UpdateKeyResult {
    public boolean success;
    public byte[] keyData;
    public SecurityKeyException error;

    public UpdateKeyResult() {
    }

    public boolean isSuccess() {
        return this.success;
    }

    public byte[] getKeyData() {
        return this.keyData;
    }

    public SecurityKeyException getError() {
        return this.error;
    }

    /**
     * Callers pass keyData only on success and error only on failure.
     */
    public UpdateKeyResult(boolean success, byte[] keyData, SecurityKeyException error) {
        this.success = success;
        this.keyData = keyData;
        this.error = error;
    }
}
