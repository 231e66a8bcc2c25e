/*
 * Provides the single TraceDbManager and, when the trace database is opened, picks the storage
 * backend for trace events from the DbBackendSwitch flags. The instance is created the first time
 * InstanceHolder is touched, and class initialization guarantees it is constructed only once.
 */
package com.vivo.vcodeimpl.db.trace;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.BaseDbManager;
import com.vivo.vcodeimpl.db.interf.DbBackendSwitch;
import com.vivo.vcodeimpl.db.interf.DbOperator;
import com.vivo.vcodeimpl.db.sqlcipher.trace.TraceSqlcipherHelper;
import com.vivo.vcodeimpl.db.sqlite.trace.TraceSqliteHelper;
import com.vivo.vcodeimpl.db.wcdb.trace.TraceWcdbHelper;

/**
 * trace Db管理对象
 *
 */
public class TraceDbManager extends BaseDbManager<TraceDbEntity> {

    public static final String TAG = RuleUtil.genTag(TraceDbManager.class);

    public static class InstanceHolder {
        public static final TraceDbManager INSTANCE = new TraceDbManager();

        public static TraceDbManager getInstance() {
            return INSTANCE;
        }
    }

    private TraceDbManager() {
        // empty default constructor
    }

    public static TraceDbManager getInstance() {
        return TraceDbManager.InstanceHolder.getInstance();
    }

    @Override
    public DbOperator<TraceDbEntity> openDb() {
        LogUtil.d(TAG, "start init trace db");


        DbOperator<TraceDbEntity> operator;
        // Encryption is checked first. With it off, plain SQLite is used whatever the WCDB switch
        // says. With it on, WCDB is preferred and SQLCipher is the fallback.
        if (DbBackendSwitch.isEncryptEnabled()) {
            if (DbBackendSwitch.isWcdbEnabled()) {
                LogUtil.d(TAG, "start init trace wcdb db!");
                operator = TraceWcdbHelper.getInstance();
            } else {
                LogUtil.d(TAG, "start init trace sqlcipher db!");
                operator = TraceSqlcipherHelper.getInstance();
            }
        } else {
            LogUtil.d(TAG, "start init trace sqlite db!");
            operator = TraceSqliteHelper.getInstance();
        }

        return operator;
    }
}
