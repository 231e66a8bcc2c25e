/*
 * Receives native-crash notifications and logs them under the tag "NE" with an empty message; the
 * callback given at construction is stored in a final field.
 */
package com.vivo.ic.crashcollector;

import com.vivo.ic.crashcollector.utils.OnNeListener;
import com.vivo.ic.crashcollector.utils.CollectorUtils;

public final class NativeCrashListener implements OnNeListener {
    public final CrashCollector.CrashCallback callback;

    public NativeCrashListener(CrashCollector.CrashCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onNativeCrash(String dumpAddr) {
        CollectorUtils.log("NE", "");
    }
}
