/*
 * Makes sure storage holds a session entry for the chain's appId before later tasks run. If the
 * entry is missing, it builds one through the converter, inserts it, and records the returned
 * rawId on the delivery. The input passes through unchanged.
 */
package app.task;

import app.config2.ObjectPool;
import app.db.CacheItem;
import app.db.CacheStore;
import app.log.Logger;

/**
 * 数据库中没有该appId的数据时，插入会话初始化数据<br/>
 *
 */
public class DbInitTask extends Task<Object, Object> {

    public DbInitTask(ObjectPool<Task<Object, Object>> pool) {
        super(pool, "v-db-init");
    }

    @Override
    public Object process(Object o) {
        if (Logger.debugEnabled) {
            Logger.info("DBInitTask", "enter apply(), appId: " + appId
                    + ", eventType: " + context.getEventType());
        }
        CacheStore cacheStore = context.getStorage();
        // Only an absent appId triggers an insert, so an existing entry and the rawId already on
        // the delivery are left as they are.
        if (!cacheStore.exists(appId)) {
            CacheItem cacheItem = context.getConfig().getSessionEntity2(
                    config.getCallbacks(), context.getPolicy());

            //会话信息入库 同步返回rawId
            int rawId = cacheStore.insertEntry(appId, cacheItem, context.getPolicy());
            context.getDelivery().setRawId(rawId);
            if (Logger.debugEnabled) {
                Logger.debug("DBInitTask", "appId: " + appId + ", eventType: "
                        + context.getEventType() + ", prepare() rawId: " + rawId);
            }
        }
        return o;
    }

    /**
     * Returns this task to the pool it was constructed with.
     */
    public void recycle() {
        pool.release(this);
    }
}
