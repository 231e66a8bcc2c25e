package app.warn;

import app.db.DbEntity;
import app.event.AnalyticsEvent;
import app.log.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Base for one stored record: it is written under key into tableName, getType supplies the stored
 * text and toEvents turns loaded rows back into events.
 */
public abstract class CacheEntry implements WarnSource {

    public final EventCache manager;
    public final boolean persistent;
    public final String key;
    public final String tableName;

    public CacheEntry(EventCache manager, boolean persistent, String key, String tableName) {
        this.manager = manager;
        this.persistent = persistent;
        this.key = key;
        this.tableName = tableName;
    }

    public boolean isPersistent() {
        return persistent;
    }
    public final DbEntity buildEntity() {
        final DbEntity entity = DbEntity.obtain();
        entity.setKey(key);
        entity.setTable(tableName);
        entity.setData(getType());
        return entity;
    }
    @Override
    public final boolean commitAll() {
        // This only queues the entry on the cache's worker looper. The true returned by add2 does
        // not mean the row has been written.
        return manager.add2(this);
    }

    @Override
    public List<AnalyticsEvent> query(boolean delete) {
        // load all and transform
        final List<DbEntity> entities = manager.loadAll(tableName);
        final List<AnalyticsEvent> result;
        // An empty table gives an empty list, never null.
        if (entities.size() > 0) {
            result = toEvents(entities);
            // delete after read ok
            if (delete) {
                // toEvents has already copied the row data, so the rows read are deleted and the
                // entities recycled below. They must not be touched after that loop.
                final int deleted = manager.delete(entities);
                if (deleted != entities.size() && Logger.DEBUG) {
                    Logger.warn("DBWarn", "post() & query entity & delete entity failed!!");
                }
                for (DbEntity tmp : entities) {
                    tmp.recycle();
                }
            }
        } else {
            result = null;
        }
        return result != null ? result : Collections.<AnalyticsEvent>emptyList();
    }
    public abstract List<AnalyticsEvent> toEvents(List<DbEntity> data);
    /**
     * @return the data stored with the entity
     */
    public abstract String getType();
}
