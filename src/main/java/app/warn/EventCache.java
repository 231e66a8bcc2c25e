/*
 * Writes CacheEntry rows to the database on one worker looper, choosing per entry between an
 * immediate insert and a batched, delayed one. add2 posts the entry to CacheHandler.
 * Non-persistent entries are inserted at once, while persistent ones join pending, and a FLUSH_ALL
 * message is rescheduled so that one batch is written after FLUSH_DELAY_MS of quiet. The pending
 * list is shared state, read and written by the handler cases, which all run on that looper;
 * count, loadAll and delete run synchronously on the caller's thread.
 */
package app.warn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.db.DbEntity;
import app.db.DbHelper;
import app.handler.NamedHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Inserts cache entries into the database on the thread of the given looper.
 */
public final class EventCache {

    /**
     * Each new persistent entry restarts this 10-second wait, so a burst of adds ends in one batch
     * insert.
     */
    public static final long FLUSH_DELAY_MS = TimeUnit.SECONDS.toMillis(10);
    @Deprecated
    public static EventCache instance = null;

    public final DbHelper db;
    public final Handler handler;

    public List<CacheEntry> pending = new ArrayList<>();

    public EventCache(DbHelper db, Looper workerLooper) {
        this.db = db;
        this.handler = new CacheHandler(workerLooper);
        // Only the first EventCache constructed is kept here; later instances leave it unchanged.
        if (instance == null) {
            instance = this;
        }
    }

    public boolean add2(CacheEntry entry) {
        // Returns true as soon as the message is queued; the result of the insert is not reported
        // back to the caller.
        Message.obtain(handler, CacheHandler.ACTION_ADD_ENTRY, entry).sendToTarget();
        return true;
    }

    public int count(String tableName) {
        return db.count(tableName).execute();
    }
    public List<DbEntity> loadAll(String table) {
        return db.query(table, 1000).execute();
    }
    public int delete(List<DbEntity> entities) {
        return db.delete(entities).execute();
    }

    public boolean scheduleFlush(long delayMs) {
        // Dropping any queued flush before sending a new one keeps at most one FLUSH_ALL waiting,
        // so repeated calls push the flush later instead of running it several times.
        if (handler.hasMessages(CacheHandler.FLUSH_ALL)) {
            handler.removeMessages(CacheHandler.FLUSH_ALL);
        }
        Message msg = Message.obtain(handler, CacheHandler.FLUSH_ALL, null);
        return handler.sendMessageDelayed(msg, delayMs);
    }
    public void cancelFlush() {
        if (handler.hasMessages(CacheHandler.FLUSH_ALL)) {
            handler.removeMessages(CacheHandler.FLUSH_ALL);
        }
    }

    public class CacheHandler extends NamedHandler<Object> {

        private static final int ACTION_ADD_ENTRY = 1;
        private static final int ACTION_ADD_LIST = 2;
        private static final int FLUSH_ALL = 3;

        public CacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public boolean onHandle(int what, Object data) {
            switch (what) {
                case FLUSH_ALL : {
                    // With an empty list nothing is written and the case returns false.
                    boolean ok = pending != null && pending.size() > 0;
                    if (ok) {
                        // Copying and then clearing means each entry is written by only one flush;
                        // if the insert fails, the entries are not put back. Any non-negative
                        // return from the helper counts as success.
                        final List<CacheEntry> memory = new ArrayList<>(pending);
                        pending.clear();

                        final List<DbEntity> db = new ArrayList<>(memory.size());
                        for (CacheEntry e : memory) {
                            db.add(e.buildEntity());
                        }
                        final int ret = EventCache.this.db.insertAll(db).execute();
                        ok = ret >= 0;
                        // The entities built for the insert are recycled once it completes, so
                        // they must not be used after this call.
                        releaseAll(db);
                    }
                    return ok;
                }
                case ACTION_ADD_ENTRY:{
                    final CacheEntry entry = (CacheEntry) data;
                    if (entry.isPersistent()) {
                        // delay & batch flush
                        final boolean ok = pending.add(entry);
                        scheduleFlush(FLUSH_DELAY_MS);
                        return ok;
                    } else {
                        // Non-persistent entries bypass pending and go straight to a single-row
                        // insert.
                        final DbEntity e = entry.buildEntity();
                        final int ret = EventCache.this.db.insert(e).execute();
                        e.recycle();
                        return ret >= 0;
                    }
                }
                case ACTION_ADD_LIST: {
                    final List<CacheEntry> entries = (List<CacheEntry>) data;
                    List<DbEntity> db = null;

                    boolean ok = false;
                    // Persistent entries are queued as in ACTION_ADD_ENTRY, while the others are
                    // gathered into one list that is created lazily, so no list is allocated when
                    // every entry is persistent.
                    for (CacheEntry e : entries) {
                        if (e.isPersistent()) {
                            // delay & batch flush
                            ok = pending.add(e);
                        } else {
                            if (db == null) {
                                db = new ArrayList<>(entries.size());
                            }
                            db.add(e.buildEntity());
                        }
                    }
                    // A flush is scheduled only when at least one persistent entry was queued.
                    if (ok) {
                        scheduleFlush(FLUSH_DELAY_MS);
                    }
                    if (db != null && db.size() > 0) {
                        final int ret = EventCache.this.db.insertAll(db).execute();
                        ok = ret >= 0;
                        releaseAll(db);
                    }
                    return ok;

                }
            }
            return false;
        }

        public final void releaseAll(List<DbEntity> entites) {
            for (DbEntity e : entites) {
                e.recycle();
            }
        }

        @Override
        public String getTag() {
            return "CacheHandler";
        }

        @Override
        public boolean isTimingEnabled() {
            return false;
        }
    }
}
