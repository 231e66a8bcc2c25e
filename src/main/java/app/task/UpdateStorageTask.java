/*
 * Applies one stored EventRecord change through the context's storage, then lowers the context's
 * sending count by one.
 */
package app.task;

import app.db.EventRecord;
import app.log.Logger;
import app.config2.ObjectPool;

public class UpdateStorageTask extends Task<EventRecord, Object> {
    /**
     * Non-null result, so a following task's run does not stop on null params; it is returned for
     * a null record too.
     */
    public static final Object DONE = new Object();

    public UpdateStorageTask(ObjectPool<Task<EventRecord, Object>> objectPool) {
        super(objectPool, "v-update");
    }

    @Override
    public Object process(EventRecord eventRecord) {
        if (Logger.verbose) {
            Logger.info("UpdateStorageTask", "apply:" + (eventRecord != null ? eventRecord.id : "@null"));
        }
        // A null record skips storage and the counter.
        if (eventRecord != null) {
            boolean isDelete = false;
            String operation = "update";
            if (eventRecord.isDelete()) {
                isDelete = true;
                operation = "delete";
            }
            int delete = isDelete ? this.context.getStorage().insertRecord(this.appId, eventRecord) : this.context.getStorage().updateRecord(this.appId, eventRecord);
            // Only a successful delete adds its count to the param cache's delete delay and
            // commits it; a failure is only logged, and only in verbose mode.
            if (delete > 0) {
                if (isDelete) {
                    this.paramCache.addDeleteDelay(delete).commitAll();
                }
            } else if (Logger.verbose) {
                Logger.error("UpdateStorageTask", operation + " data failed!! ");
            }
            // Decremented once for each non-null record, whether or not storage succeeded.
            int decrementAndGet = this.context.getSendingCount().decrementAndGet();
            if (Logger.verbose) {
                Logger.debug("UpdateStorageTask", "delay upload finished ,Decrement one sending delay , current : " + decrementAndGet);
            }
        }
        return DONE;
    }
}
