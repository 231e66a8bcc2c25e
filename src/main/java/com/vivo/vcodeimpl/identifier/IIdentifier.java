package com.vivo.vcodeimpl.identifier;

import android.content.Context;

/**
 * A source of the device's anonymous ids (VAID, OAID, AAID, GUID); null for an id it has not.
 */
public interface IIdentifier {
    void init(Context context);

    String getVAID();

    String getOAID();

    String getAAID();

    String getGUID();

    void setSupport(boolean isSupport);

    void setVAID(String vaid);

    void setOAID(String oaid);

    void setAAID(String aaid);

    void setGUID(String guid);

    void setGaid(String gaid);
}
