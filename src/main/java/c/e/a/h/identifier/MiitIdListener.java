/*
 * Adapts the OAID SDK's IIdentifierListener callback to an IdentifierMarker: OnSupport passes the
 * supported flag and the IdSupplier straight to the store given at construction.
 */
package c.e.a.h.identifier;

import app.identifier.IdentifierMarker;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitIdListener implements IIdentifierListener {

    /**
     * The OAID SDK's answer goes to this store.
     */
    public final IdentifierMarker store;

    public MiitIdListener(final IdentifierMarker store) {
        this.store = store;
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier supplier) {
        store.onSupport(supported, supplier);
    }
}
