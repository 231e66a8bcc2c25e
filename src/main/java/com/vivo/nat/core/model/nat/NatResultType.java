package com.vivo.nat.core.model.nat;

/** Outcome of a hole punching, carried in RESULT and RESULTACK. */
public enum NatResultType {
    SUCCESS,
    FAILED
}
