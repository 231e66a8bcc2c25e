/*
 * Stand-in for the OAID SDK's id holder (com.bun.miitmdid). Called members only.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getUDID();

    String getOAID();

    String getVAID();

    String getAAID();
}
