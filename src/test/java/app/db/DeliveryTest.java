/*
 * Drives Delivery through its row states, with RemoteDataConfig's retry count set per test. Rows
 * cached after a failed upload are taken out as in flight. They are then either marked sent, which
 * hands them back through the callback, or marked failed and kept pending for retries. Each
 * callback is recorded in heard as "hasMore:firstId", so the order and arguments of all callbacks
 * can be compared as one string.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.config.RemoteDataConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The immediate-upload bookkeeping: rows owed, failed, retried, given up and handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeliveryTest {
    final List<String> heard = new ArrayList<>();

    /**
     * Only the retry count matters here; the other constructor arguments stay null.
     */
    Delivery delivery(int retryTimes) {
        RemoteDataConfig config = new RemoteDataConfig(RuntimeEnvironment.getApplication(), "d", null, null, null, null, null);
        config.setRetryTimes(retryTimes);
        return new Delivery(config);
    }

    List<CacheItem> row(int id) {
        CacheItem item = CacheItem.create();
        item.setId(id);
        return Collections.singletonList(item);
    }

    /**
     * A null item list is recorded as "none", so callbacks that carry no rows still leave an
     * entry.
     */
    void hear(boolean hasMore, List<CacheItem> items) {
        heard.add(hasMore + ":" + (items == null ? "none" : items.get(0).getId()));
    }

    @Test
    public void sentRowsAreHandedBackForDeletion() {
        Delivery delivery = delivery(0);
        delivery.cacheFailed(row(7));
        List<CacheItem> taken = delivery.getCachedItems();
        // Taking the cached rows puts row 7 in flight; a newly built row with the same id also
        // counts as in flight.
        assertTrue(delivery.isInFlight(row(7)));
        delivery.markSent(taken, this::hear);
        assertEquals("[false:7]", heard.toString());
        assertFalse(delivery.isInFlight(row(7)));
    }

    @Test
    public void failedRowsAreRetriedUntilTheRetriesAreSpent() {
        Delivery delivery = delivery(1);
        delivery.cacheFailed(row(3));
        delivery.markFailed(delivery.getCachedItems(), this::hear);
        assertTrue(delivery.isPending(row(3)));
        assertFalse(delivery.isLimited());

        // With retryTimes 1, one failed retry is allowed: this one leaves row 3 pending, and the
        // next one gives it up.
        delivery.markRetryFailed(delivery.getPendingItems(), this::hear);
        assertTrue(delivery.isPending(row(3)));
        delivery.markRetryFailed(delivery.getPendingItems(), this::hear);
        // given up: the delayed upload takes the stored row
        assertFalse(delivery.isPending(row(3)));
        assertTrue(delivery.isLimited());
        // markFailed and the first retry each call back with false and no rows; giving up calls
        // back with true, still with no rows.
        assertEquals("[false:none, false:none, true:none]", heard.toString());
    }
}
