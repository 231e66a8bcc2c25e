/*
 * Stand-in for the vendor crash-collector SDK's main-loop guard (not on any registry). Only its
 * class name is read (CrashConstants); nothing installs it, so it has no members.
 */
package com.vivo.ic.crashcollector.compat;

public final class Cockroach {
    private Cockroach() {
    }
}
