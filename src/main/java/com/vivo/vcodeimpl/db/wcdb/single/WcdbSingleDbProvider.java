package com.vivo.vcodeimpl.db.wcdb.single;

import com.vivo.vcodeimpl.db.sqlite.single.SqliteSingleDbProvider;

/**
 * Single events in the WCDB database. Its native library does not load on this device, so the store
 * is the SQLite one over its own file; DbBackendSwitch does not pick it.
 */
public class WcdbSingleDbProvider extends SqliteSingleDbProvider {
    private static final WcdbSingleDbProvider INSTANCE = new WcdbSingleDbProvider();

    private WcdbSingleDbProvider() {
        super("VCodeSingleEvent_wcdb.db");
    }

    public static WcdbSingleDbProvider getInstance() {
        return INSTANCE;
    }
}
