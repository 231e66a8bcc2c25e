package com.vivo.vcodeimpl.db.interf;

import java.util.List;

/**
 * A store of one kind of event, one table per module.
 */
public interface DbOperator<E extends DbEntity> {
    /** Makes the module's table. */
    void initTable(String moduleId);

    /** Stores one event; false when it was not stored. */
    boolean insert(E entity);

    /** Stores events (of any modules); how many were stored. */
    int insertBatch(List<E> entities);

    /** The module's events due for upload (their delay over), at most one upload's worth. */
    List<E> query(String moduleId);

    /** Removes uploaded events; how many were removed. */
    int delete(String moduleId, List<E> entities);

    /** Writes an event's changed fields back. */
    int update(E entity);

    /** How many events the module has stored. */
    int getCount(String moduleId);
}
