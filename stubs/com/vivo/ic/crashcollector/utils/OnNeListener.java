/* Stand-in for the vendor crash-collector SDK's native-crash listener type (not on any registry). */
package com.vivo.ic.crashcollector.utils;

public interface OnNeListener {
    void onNativeCrash(String dumpAddr);
}
