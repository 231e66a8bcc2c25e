package com.vivo.vcodeimpl.identifier;

/**
 * Ids from the device maker's identifier service. That service is part of the maker's system
 * image and is not on this device, so it gives no ids; the manager then keeps the ids it stored
 * before.
 */
public class VivoIdentifierImpl extends CustomIdentifierImpl {
}
