package app.db;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Segments of one key that are being uploaded, those handed back to be uploaded again, and the
 * last segment read, from which the next query resumes.
 */
public final class SegmentState {
    private final List<EventRecord> uploading = new ArrayList<>();
    private final ArrayDeque<EventRecord> cached = new ArrayDeque<>();
    private EventRecord lastSegment;

    public boolean addUploading(EventRecord record) {
        if (uploading.contains(record)) {
            return false;
        }
        lastSegment = record;
        return uploading.add(record);
    }

    public boolean removeUploading(EventRecord record) {
        return uploading.remove(record);
    }

    public boolean addCached(EventRecord record) {
        return cached.offer(record);
    }

    public EventRecord pollCached() {
        return cached.poll();
    }

    public EventRecord getLastSegment() {
        return lastSegment;
    }

    /** Whether another uploading or cached segment still hangs on the given head row. */
    public boolean containsHead(CacheItem head) {
        if (head == null) {
            return false;
        }
        for (EventRecord record : uploading) {
            if (record.head != null && record.head.getId() == head.getId()) {
                return true;
            }
        }
        for (EventRecord record : cached) {
            if (record.head != null && record.head.getId() == head.getId()) {
                return true;
            }
        }
        return false;
    }
}
