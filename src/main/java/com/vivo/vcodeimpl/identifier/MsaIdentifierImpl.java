package com.vivo.vcodeimpl.identifier;

/**
 * Ids from the MSA OAID SDK (com.bun.miitmdid), chosen only when that SDK is on the class path.
 * The SDK is not served to this build, so it gives no ids.
 */
public class MsaIdentifierImpl extends CustomIdentifierImpl {
}
