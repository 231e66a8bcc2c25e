/*
 * Suppresses repeats of a string tag within a time window. acquire adds each new tag to a set, and
 * a delayed Handler message clears it after the given delay. Both paths lock the set because the
 * caller's thread and the Handler's thread can differ.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashSet;

public class DuplicateFilter {
    private static final DuplicateFilter INSTANCE = new DuplicateFilter();
    private final Handler handler;
    private final HashSet<String> pendingTags = new HashSet<>();

    public static DuplicateFilter getInstance() {
        return INSTANCE;
    }

    private DuplicateFilter() {
        // Handler without an explicit Looper binds to the Looper of the thread that first loads
        // this class, and throws if that thread has none.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                synchronized (DuplicateFilter.this.pendingTags) {
                    if (message.obj instanceof String) {
                        DuplicateFilter.this.pendingTags.remove(message.obj);
                    }
                }
                // Returning false passes the message on to Handler's own handleMessage, which does
                // nothing here.
                return false;
            }
        });
    }

    // Returns true for a new tag and forgets it after the delay; a repeated tag within the delay is cleared and returns false.
    public boolean acquire(String str, int i) {
        synchronized (this.pendingTags) {
            if (this.pendingTags.contains(str)) {
                this.pendingTags.remove(str);
                return false;
            }
            this.pendingTags.add(str);
            Message obtain = Message.obtain(this.handler);
            obtain.obj = str;
            // The delay is in milliseconds: after acquire("x", 1000), another acquire("x", 1000)
            // within that second returns false.
            this.handler.sendMessageDelayed(obtain, (long) i);
            return true;
        }
    }
}
