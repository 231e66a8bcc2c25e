/*
 * Recycles Poolable objects through a few lock-free stacks. Each stack is an AtomicReference to
 * its top node; nodes link through next, and depth holds the stack size at that node. acquire pops
 * from the bucket picked by the calling thread's id and falls back to the factory. release resets
 * an object and pushes it unless that bucket is full. A sentinel built once from the factory is
 * swapped into a bucket while it is being popped or trimmed. Concurrent releases then skip that
 * bucket, and concurrent acquires create fresh objects.
 */
package app.config2;

import java.util.concurrent.atomic.AtomicReference;

public final class ObjectPool<T extends ObjectPool.Poolable<T>> {
    public final int mode;
    public final int stripeCount;
    public final AtomicReference<T>[] buckets;
    public final int maxPerBucket;
    public final Factory<T> factory;
    public final T sentinel;

    public ObjectPool(int maxPerBucket, String progAbsPath, Factory<T> factory) {
        this(0, maxPerBucket, progAbsPath, factory);
    }

    public ObjectPool(int mode, int maxPerBucket, String progAbsPath, Factory<T> factory) {
        // The stripe count is a power of two capped at 4, so selectBucket can mask with
        // stripeCount - 1. With 3 processors: 3*2-1 = 5, highestOneBit gives 4, so 4 buckets. With
        // 1 processor: 1, so a single bucket.
        this.stripeCount = Math.min(Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1), 4);
        this.buckets = new AtomicReference[this.stripeCount];
        this.mode = mode;
        this.maxPerBucket = maxPerBucket;
        this.factory = factory;
        // With a null factory the sentinel is null, so an empty bucket looks the same as a claimed
        // one and acquire returns null.
        this.sentinel = factory != null ? factory.create() : null;

        for(int i = 0; i < this.stripeCount; ++i) {
            this.buckets[i] = new AtomicReference<>(null);
        }

    }

    public final T acquire() {
        AtomicReference<T> bucket = this.selectBucket(0L);
        // The swap claims the bucket. Getting the sentinel back means another thread holds it, so
        // a fresh object is created and the bucket is left for that thread to restore.
        T obj = bucket.getAndSet(this.sentinel);
        if (obj == this.sentinel) {
            return this.factory != null ? this.factory.create() : null;
        } else {
            if (obj == null) {
                bucket.set(null);
                if (this.factory != null) {
                    return this.factory.create();
                }
            } else {
                // Publishing the rest of the stack ends the claim; only then is the popped node
                // detached and marked as no longer pooled.
                bucket.set(obj.next);
                obj.next = null;
                obj.depth = 0;
                // In mode 1 the object remembers who acquired it, so release returns it to that
                // thread's bucket; otherwise release picks by the releasing thread.
                obj.ownerThreadId = this.mode == 1 ? Thread.currentThread().getId() : 0L;
                obj.pooled = false;
                return obj;
            }

            return null;
        }
    }

    public final void release(T obj) {
        // The pooled flag stops an object that is already stacked from being pushed a second time.
        if (obj != null && !obj.pooled) {
            long ownerHash = this.mode == 1 ? obj.ownerThreadId : 0L;
            AtomicReference<T> bucket = this.selectBucket(ownerHash);
            T top = bucket.get();
            if (top == this.sentinel) {
                return;
            }

            int depth = top != null ? top.depth : 0;
            // When the bucket is full, the object is dropped for garbage collection without being
            // reset.
            if (depth >= this.maxPerBucket) {
                return;
            }

            obj.reset();
            obj.ownerThreadId = 0L;
            obj.next = top;
            obj.depth = depth + 1;
            obj.pooled = true;
            if (!bucket.compareAndSet(top, obj)) {
                obj.next = null;
            }

        }
    }

    public void onTrimMemory(int level) {
        // Level 60 and above empties every bucket. Levels 40 to 59 trim each bucket to half of
        // maxPerBucket, e.g. 10 becomes trimTo(5). Lower levels change nothing.
        if (level >= 60) {
            this.clear();
        } else if (level >= 40) {
            this.trimTo(this.maxPerBucket / 2);
        }

    }

    public void clear() {
        this.trimTo(0);
    }

    public final AtomicReference<T> selectBucket(long ownerHash) {
        // A non-positive hash falls back to the current thread id. Example: id 7 with 4 stripes
        // gives 7 & 3 = 3.
        long h = ownerHash > 0L ? ownerHash : Thread.currentThread().getId();
        int idx = (int)(h & (long)(this.stripeCount - 1));
        return this.buckets[idx];
    }

    /**
     * Each bucket is claimed with the sentinel, nodes are unlinked from the top until depth is at
     * most target, and the remaining chain is stored back. A bucket that already held the sentinel
     * is skipped and left as it is.
     */
    public final void trimTo(int target) {
        for(int i = 0; i < this.stripeCount; ++i) {
            T head = this.buckets[i].getAndSet(this.sentinel);
            if (head != null && head != this.sentinel) {
                int depth = head.depth;
                T cur = head;

                while(depth > target) {
                    cur = head.next;
                    head.next = null;
                    head.depth = 0;
                    head.ownerThreadId = 0L;
                    head.pooled = false;
                    depth = cur != null ? cur.depth : 0;
                    head = cur;
                }

                if (cur != null) {
                    int remaining = cur.depth;
                }

                this.buckets[i].set(cur);
            } else if (head == null) {
                this.buckets[i].set(null);
            }
        }

    }

    /**
     * A stack node stored inside the pooled object: while pooled is true, next and depth belong to
     * the pool. release calls reset before pushing the object.
     */
    public abstract static class Poolable<T> {
        public T next = null;
        public int depth = 0;
        public long ownerThreadId = Thread.currentThread().getId();
        public boolean pooled = false;

        public Poolable() {
        }

        public abstract void reset();
    }

    public interface Factory<T> {
        T create();
    }
}
