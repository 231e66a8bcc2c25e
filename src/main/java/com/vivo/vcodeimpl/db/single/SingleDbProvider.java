/*
 * Picks the storage backend for single-event records and exposes it through a process-wide
 * singleton manager. createStore reads DbBackendSwitch. It returns the WCDB or SQLCipher provider
 * when encryption is on, and the plain SQLite provider otherwise. Each returned provider comes
 * from that provider's own getInstance.
 */
package com.vivo.vcodeimpl.db.single;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.BaseDbManager;
import com.vivo.vcodeimpl.db.interf.DbBackendSwitch;
import com.vivo.vcodeimpl.db.interf.DbOperator;
import com.vivo.vcodeimpl.db.sqlcipher.single.SqlCipherSingleDbProvider;
import com.vivo.vcodeimpl.db.sqlite.single.SqliteSingleDbProvider;
import com.vivo.vcodeimpl.db.wcdb.single.WcdbSingleDbProvider;

public class SingleDbProvider extends BaseDbManager<SingleDbEntity> {
    public static final String TAG = RuleUtil.genTag(SingleDbProvider.class);

    /**
     * Private, so SingleDbProviderHolder.INSTANCE is the only instance.
     */
    private SingleDbProvider() {
    }

    /**
     * 获取db实例
     */
    public static SingleDbProvider getInstance() {
        return SingleDbProviderHolder.getInstance();
    }

    @Override
    public DbOperator<SingleDbEntity> createStore() {
        DbOperator<SingleDbEntity> singleDbStore = null;
        LogUtil.d(TAG, "start init single db");
        // The encryption switch decides first; useWcdb is consulted only inside the encrypted
        // branch.
        if (DbBackendSwitch.useEncryptedDb()) {
            if (DbBackendSwitch.useWcdb()) {
                LogUtil.d(TAG, "start init single wcdb db!");
                singleDbStore = WcdbSingleDbProvider.getInstance();
            } else {
                LogUtil.d(TAG, "start init single sqlcipher db!");
                singleDbStore = SqlCipherSingleDbProvider.getInstance();
            }
        } else {
            LogUtil.d(TAG, "start init single db sqlite db!");
            singleDbStore = SqliteSingleDbProvider.getInstance();
        }
        return singleDbStore;
    }


    /**
     * 单例持有者，整个进程唯一
     */
    public static class SingleDbProviderHolder {
        /**
         * The JVM creates this once, when the holder class is first loaded, so getInstance needs
         * no synchronization.
         */
        public static final SingleDbProvider INSTANCE = new SingleDbProvider();

        public static SingleDbProvider getInstance() {
            return INSTANCE;
        }
    }

}
