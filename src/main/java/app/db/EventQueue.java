/*
 * Buffers items in memory as FIFO batches. Each batch holds at most 20 items and, apart from its
 * first item, at most maxMemSize summed size units. push appends to the newest batch or opens a
 * new one. takeBatch removes the oldest batch, and takeAll empties everything in insertion order.
 * count and memSize are running totals kept in step with the batches.
 */
package app.db;

import app.log.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class EventQueue<T> {

    public EventQueue<T>.SegmentQueue segmentQueue = null;

    /**
     * Per-batch size limit read by EventSegment.tryAdd, not a limit on the whole queue.
     */
    public int maxMemSize = 500000;

    /**
     * logTag and name appear only in log messages.
     */
    public String logTag = "EventCache-";

    public String name = "";

    public EventQueue(String cacheName, String tag) {
        name = cacheName;
        logTag = tag;
        segmentQueue = new SegmentQueue();
    }

    public int getMemSize() {
        return segmentQueue.getMemSize();
    }

    public int size() {
        return segmentQueue.getCount();
    }

    public List<T> takeAll() {
        return segmentQueue.drainAll();
    }

    public List<T> takeBatch() {
        return segmentQueue.pollBatch();
    }

    public void push(T e, int memSize) {
        segmentQueue.add(e, memSize);
    }

    public class SegmentQueue {
        public int memSize = 0;

        public int count = 0;

        public ArrayDeque<EventQueue<T>.EventSegment> batches = new ArrayDeque<>();

        public int getCount() {
            return count;
        }

        /**
         * Copies the batches oldest first into one list, then resets both totals to zero.
         */
        public List<T> drainAll() {
            List<T> result = new ArrayList<>(20);
            for (EventQueue<T>.EventSegment b : batches) {
                result.addAll(b.items);
            }
            if (Logger.enabled)
                Logger.debug(logTag,
                        "pop " + count + " cache from app : " + name
                                + "release mem : " + memSize);
            batches.clear();
            memSize = count = 0;
            return result;
        }

        public int getMemSize() {
            return memSize;
        }

        /**
         * The parameter shadows the field, hence this.memSize for the total. With items of size
         * 100000, five fit in one batch (500000), and the sixth would exceed 500000 and so opens a
         * new batch.
         */
        public void add(T t, int memSize) {
            if (batches.isEmpty() || !batches.getLast().tryAdd(t, memSize)) {
                EventQueue<T>.EventSegment batch = new EventQueue
                        .EventSegment(true, 20);
                batch.tryAdd(t, memSize);
                batches.addLast(batch);

                if (Logger.enabled)
                    Logger.debug(logTag, name + " , "
                            + "insert new list, current has  " + batches.size()
                            + " list ");
            }

            count++;
            this.memSize += memSize;

            if (Logger.enabled)
                Logger.debug(logTag, "add event in app : " + name
                        + " , current count : " + count + " , current mem : "
                        + this.memSize);
        }

        public List<T> pollBatch() {
            // The count check guards pop, which would throw on an empty deque; an empty queue
            // yields a new empty list.
            if (count == 0) {
                return new ArrayList<T>(0);
            }
            EventQueue<T>.EventSegment batch = batches.pop();
            count -= batch.items.size();
            memSize -= batch.memSize;

            if (Logger.enabled)
                Logger.debug(logTag,
                        "pop " + batch.items.size() + " cache from app : " + name
                                + " , release mem : " + batch.memSize
                                + " , still has : " + count + " , current mem :"
                                + memSize);
            // Returns the batch's own list, not a copy.
            return batch.items;
        }
    }

    public class EventSegment {
        public final boolean limitMem;

        public final List<T> items;

        public final int maxCount;

        public int memSize = 0;

        public EventSegment(boolean limitMem, int maxCount) {
            this.limitMem = limitMem;
            this.maxCount = maxCount;
            // Initial capacity is capped at 32, so a batch of 20 starts with room for 20.
            items = new ArrayList<>(maxCount >= 32 ? 32 : maxCount);
        }

        /**
         * Refuses when the batch holds maxCount items or, with limitMem, when the sum would exceed
         * maxMemSize. An empty batch takes any size, so a single item of 600000 still fits alone.
         */
        public boolean tryAdd(T t, int memSize) {
            if (items.size() < maxCount) {
                if (limitMem && this.memSize != 0
                        && this.memSize + memSize > maxMemSize) {
                    return false;
                }
                items.add(t);
                this.memSize += memSize;

                if (Logger.enabled)
                    Logger.debug(logTag,
                            " List add one event , current count : "
                                    + items.size()
                                    + " , " + "current memSize : " + this.memSize);

                return true;
            }
            return false;
        }
    }
}
