/*
 * Picks the storage backend for file-upload records and exposes it through a process-wide
 * singleton manager. createStore reads DbBackendSwitch. With encryption on, it returns the WCDB
 * store or the SQLCipher store; otherwise it returns the plain SQLite FileDbDao. Each store it
 * returns is itself fetched through that store's own getInstance.
 */
package com.vivo.vcodeimpl.db.file;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.BaseDbManager;
import com.vivo.vcodeimpl.db.interf.DbBackendSwitch;
import com.vivo.vcodeimpl.db.interf.DbOperator;
import com.vivo.vcodeimpl.db.sqlcipher.fileevent.SqlCipherFileDbStore;
import com.vivo.vcodeimpl.db.sqlite.file.FileDbDao;
import com.vivo.vcodeimpl.db.wcdb.file.FileDbStore;

public class FileDbProvider extends BaseDbManager<FileDbEntity> {
    public static final String TAG = RuleUtil.genTag(FileDbProvider.class);

    /**
     * Private, so the holder's INSTANCE stays the only instance in the process.
     */
    private FileDbProvider() {
    }

    /**
     * 获取db实例
     */
    public static FileDbProvider getInstance() {
        return FileDbProviderHolder.getInstance();
    }

    @Override
    public DbOperator<FileDbEntity> createStore() {
        DbOperator<FileDbEntity> fileDbStore = null;
        LogUtil.d(TAG, "start init file db");
        // The encryption switch is checked first, so useWcdb only matters when encryption is on.
        if (DbBackendSwitch.useEncryptedDb()) {
            if (DbBackendSwitch.useWcdb()) {
                LogUtil.d(TAG, "start init file wcdb db!");
                fileDbStore = FileDbStore.getInstance();
            } else {
                LogUtil.d(TAG, "start init file sqlcipher db!");
                fileDbStore = SqlCipherFileDbStore.getInstance();
            }
        } else {
            LogUtil.d(TAG, "start init file sqlite db!");
            fileDbStore = FileDbDao.getInstance();
        }
        return fileDbStore;
    }

    /**
     * 单例持有者，整个进程唯一
     */
    public static class FileDbProviderHolder {
        /**
         * Created when the holder class is first loaded, which the JVM does once and
         * thread-safely, so getInstance needs no locking.
         */
        public static final FileDbProvider INSTANCE = new FileDbProvider();

        public static FileDbProvider getInstance() {
            return INSTANCE;
        }
    }
}
