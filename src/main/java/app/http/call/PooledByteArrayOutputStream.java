/*
 * A ByteArrayOutputStream whose backing arrays are borrowed from a BufferPool and handed back when
 * the stream grows or closes, so that later streams can reuse them. The pool keeps each free array
 * in two lists, one in the order it was returned and one sorted by length. Lookups take the
 * smallest array that fits, and whenever the total pooled length exceeds the limit, the oldest
 * arrays are dropped.
 */
package app.http.call;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    public final BufferPool pool;

    public PooledByteArrayOutputStream(BufferPool pool, int size) {
        this.pool = pool;
        // Start from a pooled buffer of at least 256 bytes.
        this.buf = this.pool.getBuf(Math.max(size, 256));
    }

    public final void ensureCapacity(int bytesNeeded) {
        if (count + bytesNeeded <= buf.length) return;
        // Asks for double the needed size to spare later copies: with count 300 and 100 more
        // bytes, it requests 800, and the pool may hand back an even larger array.
        byte[] newbuf = pool.getBuf((count + bytesNeeded) * 2);
        System.arraycopy(buf, 0, newbuf, 0, count);
        // The old array goes back to the pool only after its bytes have been copied out.
        pool.returnBuf(buf);
        buf = newbuf;
    }

    @Override
    synchronized public void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    synchronized public void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        buf = null;
        super.close();
    }

    /**
     * After close, buf is null and returnBuf ignores null, so an array is never returned twice.
     */
    @Override
    public void finalize() {
        // ensure recycling
        pool.returnBuf(buf);
    }

    public static class BufferPool {
        /**
         * Both lists hold the same arrays; this one is oldest first, and trim uses that order.
         */
        public final List<byte[]> freeBuffers = new ArrayList<byte[]>();
        public final List<byte[]> sizeSorted = new ArrayList<byte[]>(32);
        /**
         * Sum of the lengths of all pooled arrays, compared against limit.
         */
        public int currentSize = 0;
        public final static Comparator<byte[]> bySize = new Comparator<byte[]>() {
            public int compare(byte[] o1, byte[] o2) {
                return o1.length - o2.length;
            }
        };

        public final int limit;

        public BufferPool(int limit) {
            this.limit = limit;
        }

        public synchronized byte[] getBuf(int minSize) {
            // Go from smallest to biggest looking for a match.
            for (int i = 0; i < sizeSorted.size(); i++) {
                byte[] buf = sizeSorted.get(i);
                if (buf.length >= minSize) {
                    currentSize -= buf.length;
                    sizeSorted.remove(i);
                    // List.remove uses array equals, which is identity, so only this exact array
                    // leaves.
                    freeBuffers.remove(buf);
                    return buf;
                }
            }
            // A fresh array does not count toward currentSize until it is returned.
            return new byte[minSize];
        }

        public synchronized void returnBuf(byte[] returned) {
            if (returned == null) return;
            // Arrays longer than limit are let go rather than pooled.
            if (returned.length > limit) return; // Too big to keep in the pool.

            freeBuffers.add(returned);
            int idx = Collections.binarySearch(sizeSorted, returned, bySize);
            if (idx < 0) {
                // binary search returns at index (-<would be at> - 1). so, invert here.
                idx = -idx - 1;
            }
            sizeSorted.add(idx, returned);
            currentSize += returned.length;
            trim();
        }

        public final synchronized void trim() {
            // Evicts by age, not size: with limit 1000 and a 600-byte array already pooled,
            // returning a 500-byte one makes 1100, so the 600-byte array is removed, leaving 500.
            while (currentSize > limit) {
                byte[] trimMe = freeBuffers.remove(0);
                sizeSorted.remove(trimMe);
                currentSize -= trimMe.length;
            }
        }
    }
}
