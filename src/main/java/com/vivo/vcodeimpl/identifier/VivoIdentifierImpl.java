package com.vivo.vcodeimpl.identifier;

import android.content.Context;

/**
 * Ids from the device maker's identifier service (com.vivo.identifier.IdentifierManager); the
 * manager keeps the ids it stored before when one comes back empty.
 */
public class VivoIdentifierImpl extends CustomIdentifierImpl {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String getVAID() {
        return com.vivo.identifier.IdentifierManager.getVAID(context);
    }

    @Override
    public String getOAID() {
        return com.vivo.identifier.IdentifierManager.getOAID(context);
    }

    @Override
    public String getAAID() {
        return com.vivo.identifier.IdentifierManager.getAAID(context);
    }

    @Override
    public String getGUID() {
        return com.vivo.identifier.IdentifierManager.getGUID(context);
    }
}
