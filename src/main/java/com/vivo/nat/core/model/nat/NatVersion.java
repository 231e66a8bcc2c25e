/*
 * Protocol versions a NatConVariableHeader can carry; only one exists.
 */
package com.vivo.nat.core.model.nat;

public enum NatVersion {
    NAT_1_0_0_0
}
