package com.vivo.vcodeimpl.db.interf;

/**
 * Picks and holds the store of one kind of event; a subclass names it in createStore or openDb
 * (one hook, two spellings).
 */
public abstract class BaseDbManager<E extends DbEntity> {
    private volatile DbOperator<E> store;

    public DbOperator<E> createStore() {
        return openDb();
    }

    public DbOperator<E> openDb() {
        return createStore();
    }

    public DbOperator<E> getStore() {
        if (store == null) {
            synchronized (this) {
                if (store == null) {
                    store = createStore();
                }
            }
        }
        return store;
    }

    public int getCount(String moduleId) {
        return getStore().getCount(moduleId);
    }
}
