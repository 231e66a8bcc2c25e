/* Stand-in for the vendor crash-collector SDK's feature switches (not on any registry): ANR reading is on. */
package com.vivo.ic.crashcollector.switches;

public final class SwitchManager {
    private static final SwitchManager INSTANCE = new SwitchManager();
    public volatile boolean anrEnabled = true;

    public static SwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean isAnrEnabled() {
        return anrEnabled;
    }
}
