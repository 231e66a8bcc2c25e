package app.identifier;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Receives the OAID SDK's answer, handed on by MiitIdListener.
 */
public interface IdentifierMarker {
    void onSupport(boolean supported, IdSupplier supplier);
}
