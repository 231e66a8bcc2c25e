package com.vivo.vcodeimpl.db.sqlcipher.trace;

import com.vivo.vcodeimpl.db.sqlite.trace.TraceSqliteHelper;

/**
 * Trace events in the SQLCipher (encrypted) database. Its native library does not load on this device, so the store
 * is the SQLite one over its own file; DbBackendSwitch does not pick it.
 */
public class TraceSqlcipherHelper extends TraceSqliteHelper {
    private static final TraceSqlcipherHelper INSTANCE = new TraceSqlcipherHelper();

    private TraceSqlcipherHelper() {
        super("VCodeTraceEvent_sqlcipher.db");
    }

    public static TraceSqlcipherHelper getInstance() {
        return INSTANCE;
    }
}
