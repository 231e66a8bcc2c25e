package com.vivo.vcodeimpl.event.session;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Session rule: a session is over when more than the session timeout has passed since it ended.
 */
public final class SessionUtil {
    private SessionUtil() {
    }

    public static boolean isSessionExpired(long now, long lastEnd) {
        return lastEnd <= 0 || now - lastEnd > TrackerConfigImpl.getInstance().getSessionTimeoutMillis();
    }
}
