/*
 * Tests LruCache, whose entries each carry a deadline kept in its expiry map and are evicted least
 * recently used first once the size limit is passed. It also tests ExpiringMap, which treats a
 * stored Long as the entry's deadline and drops the entry on lookup once that time has passed.
 * Both are read through their fields and public lookups.
 */
package com.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheTest {

    static LruCache<String, String> cache(int max) {
        return new LruCache<String, String>(max) {
            @Override
            public int sizeOf(String key, String value) {
                // Each entry counts as 1, so max is a number of entries.
                return 1;
            }
        };
    }

    @Test
    public void lruCacheDropsExpiredEntriesAtTheDeadline() {
        LruCache<String, String> c = cache(5);
        long now = System.currentTimeMillis();
        // A deadline of now has passed by the time get runs, so the entry is dropped from map and
        // size.
        c.put("due", "a", now);
        c.put("later", "b", now + 60000);
        assertNull(c.get("due"));
        assertFalse(c.map.containsKey("due"));
        assertEquals("b", c.get("later"));
        assertEquals(1, c.size);
    }

    @Test
    public void lruCacheEvictsLeastRecentlyUsed() {
        LruCache<String, String> c = cache(2);
        long later = System.currentTimeMillis() + 60000;
        c.put("a", "1", later);
        c.put("b", "2", later);
        // Reading "a" makes it the most recent, so adding "c" over the limit of 2 evicts "b".
        c.get("a");
        c.put("c", "3", later);
        assertNull(c.get("b"));
        // Eviction also removes the entry's deadline from the expiry map.
        assertNull(c.expiry.getValue("b"));
        assertEquals("1", c.get("a"));
        assertEquals("3", c.get("c"));
        assertEquals(2, c.size);
    }

    @Test
    public void expiringMapForgetsPastDeadlinesOnLookup() {
        ExpiringMap<String, Long> m = new ExpiringMap<>(4, 0.75F);
        long later = System.currentTimeMillis() + 60000;
        // The value is the deadline itself. One millisecond in the past is already expired.
        m.put("old", System.currentTimeMillis() - 1);
        m.put("new", later);
        assertNull(m.get("old"));
        assertFalse(m.containsKey("old"));
        assertEquals(1, m.size());
        assertEquals(later, (long) m.getValue("new"));
        assertTrue(m.containsKey("new"));
        // remove returns the stored deadline and leaves the map empty.
        assertEquals(later, (long) m.remove("new"));
        assertTrue(m.isEmpty());
    }
}
