package com.vivo.vcodeimpl.identifier;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Ids from the MSA OAID SDK (com.bun.miitmdid), chosen only when that SDK is on the class path.
 * The SDK answers later through its listener; until then, or when it says ids are not supported,
 * there are none.
 */
public class MsaIdentifierImpl extends CustomIdentifierImpl {
    private volatile IdSupplier supplier;

    @Override
    public void init(Context context) {
        JLibrary.InitEntry(context);
        MdidSdkHelper.InitSdk(context, true, (supported, idSupplier) -> supplier = supported ? idSupplier : null);
    }

    @Override
    public String getVAID() {
        IdSupplier s = supplier;
        return s == null ? null : s.getVAID();
    }

    @Override
    public String getOAID() {
        IdSupplier s = supplier;
        return s == null ? null : s.getOAID();
    }

    @Override
    public String getAAID() {
        IdSupplier s = supplier;
        return s == null ? null : s.getAAID();
    }
}
