package com.vivo.vcodeimpl.db.sqlcipher.single;

import com.vivo.vcodeimpl.db.sqlite.single.SqliteSingleDbProvider;

/**
 * Single events in the SQLCipher (encrypted) database. Its native library does not load on this device, so the store
 * is the SQLite one over its own file; DbBackendSwitch does not pick it.
 */
public class SqlCipherSingleDbProvider extends SqliteSingleDbProvider {
    private static final SqlCipherSingleDbProvider INSTANCE = new SqlCipherSingleDbProvider();

    private SqlCipherSingleDbProvider() {
        super("VCodeSingleEvent_sqlcipher.db");
    }

    public static SqlCipherSingleDbProvider getInstance() {
        return INSTANCE;
    }
}
