/*
 * Asks SystemUtil for the process name using the tracker config's context; SystemUtil caches it
 * after the first lookup.
 */
package com.vivo.vcodecommon;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * The current process's name.
 */
public final class ProcessUtil {
    private ProcessUtil() {
    }

    public static String myProcessName() {
        return SystemUtil.getProcessName(TrackerConfigImpl.getInstance().getContext());
    }
}
