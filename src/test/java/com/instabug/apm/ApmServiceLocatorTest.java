/*
 * Robolectric tests of ApmServiceLocator's cached services; setUp clears the caches so each test
 * builds fresh instances. The tests cover the named executors, the key filter driven by settings,
 * the session store rebuilt after clearCaches, the trace cache with its counters and the typed
 * config lookup.
 */
package com.instabug.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.instabug.apm.data.cache.TraceCache;
import com.instabug.apm.data.session.store.ApmSessionStore;
import com.instabug.apm.locator.ApmServiceLocator;
import com.instabug.apm.settings.ApmSettings;
import com.instabug.apm.settings.KeyValueStore;
import com.instabug.apm.storage.handler.counter.SyncTraceCacheImpl;
import com.instabug.apm.storage.model.Trace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApmServiceLocatorTest {

    @Before
    public void setUp() {
        ApmServiceLocator.clearCaches();
    }

    @Test
    public void locatorBuildsItsServices() {
        ApmServiceLocator.setContext(RuntimeEnvironment.getApplication());
        assertNotNull(ApmServiceLocator.getDatabaseManager());
        assertNotNull(ApmServiceLocator.getApmTraceDao());
        assertNotNull(ApmServiceLocator.getApmCacheTraces());
        assertNotNull(ApmServiceLocator.getSharedPreferences());
        assertNotNull(ApmServiceLocator.getApmSyncWorker());
        assertNotNull(ApmServiceLocator.getApmTraceSyncer());
        // Executors are cached per name: the same name gives the same instance, and another name
        // gives a different one.
        assertSame(ApmServiceLocator.getNamedExecutor("a"), ApmServiceLocator.getNamedExecutor("a"));
        assertNotSame(ApmServiceLocator.getNamedExecutor("a"), ApmServiceLocator.getNamedExecutor("b"));

        // The filter follows the tracked keys set in settings: "screen" passes and "network" does
        // not.
        ApmServiceLocator.getApmSettings().setTrackedKeys(Collections.singleton("screen"));
        assertTrue(ApmServiceLocator.getKeyFilter().accepts("screen"));
        assertFalse(ApmServiceLocator.getKeyFilter().accepts("network"));
    }

    @Test
    public void clearCachesAlsoDropsTheSessionStoreBuiltOnTheOldHolder() {
        ApmSessionStore store = ApmServiceLocator.getApmSessionStore();
        // Clearing also drops the store built on the old holder, so the next call returns a new
        // instance.
        ApmServiceLocator.clearCaches();
        assertNotSame(store, ApmServiceLocator.getApmSessionStore());
    }

    @Test
    public void traceCacheStoresCountsAndTrimsTraces() {
        ApmSettings settings = ApmServiceLocator.getApmSettings();
        // A 1-hour timeout and a 1-day upload interval, against which the traces below are 0
        // hours, 2 hours and 2 days old.
        settings.setFileTimeoutMillis(TimeUnit.HOURS.toMillis(1));
        settings.setUploadIntervalMillis(TimeUnit.DAYS.toMillis(1));
        TraceCache cache = ApmServiceLocator.getApmTraceStorage();
        SyncTraceCacheImpl counts = (SyncTraceCacheImpl) ApmServiceLocator.getSyncTraceCache();
        long now = System.currentTimeMillis();

        Trace recent = new Trace("recent", now);
        long id = cache.insert("s1", recent);
        cache.insert("s1", new Trace("older", now - TimeUnit.HOURS.toMillis(2)));
        cache.insert("s1", new Trace("expired", now - TimeUnit.DAYS.toMillis(2)));
        // A trace without a session is refused with -1 and, as the counter check below shows, is
        // not counted.
        assertEquals(-1, cache.insert(null, new Trace("lost", now)));
        Trace renamed = new Trace("renamed", now);
        renamed.setId(id);
        // Updates the first trace by its id, renaming "recent" to "renamed".
        cache.update(renamed);

        // Only two of the three stored traces come back: the two-day-old "expired" is gone, while
        // "renamed" and "older" remain in that order.
        assertEquals(2, cache.getSessionTraces("s1").size());
        assertEquals("renamed", cache.getSessionTraces("s1").get(0).getName());
        assertEquals("older", cache.getSessionTraces("s1").get(1).getName());
        // Three inserts are counted for "s1", the null-session one excluded; the trace count for
        // the session reads 1.
        assertEquals(3, counts.getInsertedCount("s1"));
        assertEquals(1, counts.getTraceCount("s1"));

        // clear() empties both the stored traces and the inserted count.
        cache.clear();
        assertTrue(cache.getSessionTraces("s1").isEmpty());
        assertEquals(0, counts.getInsertedCount("s1"));
    }

    @Test
    public void configReturnsStoredValueOnlyForDefaultOfSameType() {
        KeyValueStore store = ApmServiceLocator.getApmConfigProvider();
        store.put("count", 5);
        assertEquals(5, store.getIfSameType("count", 1));
        // 5 was stored as an Integer, so a Long default of 1L gets the default back instead of the
        // stored value.
        assertEquals(1L, store.getIfSameType("count", 1L));
        assertEquals("none", store.getIfSameType("missing", "none"));
    }
}
