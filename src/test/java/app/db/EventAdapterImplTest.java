/*
 * Builds an EventAdapterImpl over a debug DAO database named "t" and checks how sessions and their
 * events are stored, read in segments, deleted, handed back and pruned. A session is a protocol-2
 * row stored with insertEntry, and its returned id becomes the seqId of the protocol-1 event rows
 * stored with queryEntries. getRecord returns a session head with its events and takes them out of
 * the count. After that, insertRecord confirms their deletion, or updateRecord puts them back to
 * be read again.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import app.config.RemoteDataConfig;
import app.config2.ProcessInfo;
import app.database.DaoFactory;
import app.http.RequestConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** The event store over its DAO: sessions as heads, events as their children, segments read and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventAdapterImplTest {
    EventAdapterImpl store;
    RemoteDataConfig config;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        DaoFactory factory = new DaoFactory.Builder(context).setDbName("t").enableDebug().build();
        ProcessInfo info = new ProcessInfo(context);
        // RequestConfig is stubbed with a dynamic proxy: getCache answers the DAO factory,
        // getConfig answers the process info, and any other method returns null.
        RequestConfig requestConfig = (RequestConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RequestConfig.class}, (proxy, method, args) ->
                        "getCache".equals(method.getName()) ? factory : "getConfig".equals(method.getName()) ? info : null);
        store = new EventAdapterImpl(context, requestConfig, 102);
        config = new RemoteDataConfig(context, "t", null, null, info, null, null);
    }

    static CacheItem row(int protocol, int seqId, String data, long time) {
        CacheItem item = CacheItem.create();
        item.setProtocol(protocol);
        item.setSeqId(seqId);
        // Session rows get a fixed header, while event rows reuse their data as the header.
        item.setHeader(protocol == 2 ? "0000|000" : data);
        item.setData(data);
        item.setTime(time);
        return item;
    }

    int storeSessionWith(String... events) {
        // The session row is stored with seqId -1; the id it gets links the events built below to
        // it.
        int session = store.insertEntry("t", row(2, -1, "session", System.currentTimeMillis()), config);
        CacheItem[] items = new CacheItem[events.length];
        for (int i = 0; i < events.length; i++) {
            items[i] = row(1, session, events[i], System.currentTimeMillis());
        }
        store.queryEntries("t", Arrays.asList(items));
        return session;
    }

    @Test
    public void segmentIsReadUnderItsSessionAndDeletedAfterUpload() {
        int session = storeSessionWith("a", "b");
        assertEquals(2, store.count("t"));

        // Reading a segment removes its rows from the count, as the assertion below shows, before
        // any upload has confirmed them.
        EventRecord record = store.getRecord("t", 50);
        assertEquals(session, record.head.getId());
        List<CacheItem> items = record.items;
        assertEquals("a", items.get(0).getData());
        assertEquals("b", items.get(1).getData());
        assertEquals(0, store.count("t"));

        // insertRecord returns 2, one for each event, and afterwards no segment is left to read.
        assertEquals(2, store.insertRecord("t", record));
        assertNull(store.getRecord("t", 50));
    }

    @Test
    public void segmentHandedBackIsReadAgain() {
        storeSessionWith("a");
        EventRecord record = store.getRecord("t", 50);
        // updateRecord hands the one event back, so it is counted again and read again with the
        // same data.
        assertEquals(1, store.updateRecord("t", record));
        assertEquals(1, store.count("t"));
        EventRecord again = store.getRecord("t", 50);
        assertNotNull(again);
        assertEquals("a", again.items.get(0).getData());
    }

    @Test
    public void fullStoreIsClearedBeforeTheNextSession() {
        // With a max size of 1000, the store already holds 999 events when the next session is
        // stored, and the count then drops from 999 to 0.
        config.setMaxSize(1000);
        String[] events = new String[999];
        Arrays.fill(events, "e");
        storeSessionWith(events);
        assertEquals(999, store.count("t"));
        storeSessionWith();
        assertEquals(0, store.count("t"));
    }

    @Test
    public void overdueEventsAreDroppedWhenASessionIsStored() {
        int session = store.insertEntry("t", row(2, -1, "session", System.currentTimeMillis()), config);
        // The event timed 1 ms after the epoch is overdue. Storing the next session drops it and
        // keeps the one timed now, which leaves a count of 1.
        store.queryEntries("t", Arrays.asList(row(1, session, "old", 1L), row(1, session, "new", System.currentTimeMillis())));
        storeSessionWith();
        assertEquals(1, store.count("t"));
    }
}
