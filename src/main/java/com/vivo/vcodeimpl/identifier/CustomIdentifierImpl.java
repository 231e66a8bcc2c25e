/*
 * Keeps ids handed in through the setters and gives them back only while support is true. Every
 * getter goes through ifSupported, so turning support off hides the stored ids without clearing
 * them, and turning it back on shows them again.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

/**
 * Ids the app set itself (TrackerConfig.setCustomIdentifier); none while it says ids are not
 * supported.
 */
public class CustomIdentifierImpl implements IIdentifier {
    /**
     * Starts false, so every getter returns null until setSupport(true) is called, even for ids
     * already set.
     */
    private boolean support;
    private String vaid;
    private String oaid;
    private String aaid;
    private String guid;
    private String gaid;

    /**
     * Does nothing, because ids reach this class only through the setters.
     */
    @Override
    public void init(Context context) {
    }

    private String ifSupported(String id) {
        return support ? id : null;
    }

    @Override
    public String getVAID() {
        return ifSupported(vaid);
    }

    @Override
    public String getOAID() {
        return ifSupported(oaid);
    }

    @Override
    public String getAAID() {
        return ifSupported(aaid);
    }

    @Override
    public String getGUID() {
        return ifSupported(guid);
    }

    /**
     * The interface declares setGaid but no getter, so this is reachable only through this class's
     * type.
     */
    public String getGaid() {
        return ifSupported(gaid);
    }

    @Override
    public void setSupport(boolean isSupport) {
        support = isSupport;
    }

    @Override
    public void setVAID(String vaid) {
        this.vaid = vaid;
    }

    @Override
    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    @Override
    public void setAAID(String aaid) {
        this.aaid = aaid;
    }

    @Override
    public void setGUID(String guid) {
        this.guid = guid;
    }

    @Override
    public void setGaid(String gaid) {
        this.gaid = gaid;
    }
}
