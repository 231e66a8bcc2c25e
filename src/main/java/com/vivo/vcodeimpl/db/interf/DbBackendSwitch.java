package com.vivo.vcodeimpl.db.interf;

/**
 * Which database backs the stores. The encrypted (SQLCipher) and WCDB backends need native
 * libraries this device does not load, so the stores use Android's SQLite.
 */
public final class DbBackendSwitch {
    private DbBackendSwitch() {
    }

    public static boolean useEncryptedDb() {
        return false;
    }

    public static boolean useWcdb() {
        return false;
    }

    public static boolean isEncryptEnabled() {
        return useEncryptedDb();
    }

    public static boolean isWcdbEnabled() {
        return useWcdb();
    }
}
