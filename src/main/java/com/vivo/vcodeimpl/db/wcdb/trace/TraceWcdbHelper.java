package com.vivo.vcodeimpl.db.wcdb.trace;

import com.vivo.vcodeimpl.db.sqlite.trace.TraceSqliteHelper;

/**
 * Trace events in the WCDB database. Its native library does not load on this device, so the store
 * is the SQLite one over its own file; DbBackendSwitch does not pick it.
 */
public class TraceWcdbHelper extends TraceSqliteHelper {
    private static final TraceWcdbHelper INSTANCE = new TraceWcdbHelper();

    private TraceWcdbHelper() {
        super("VCodeTraceEvent_wcdb.db");
    }

    public static TraceWcdbHelper getInstance() {
        return INSTANCE;
    }
}
