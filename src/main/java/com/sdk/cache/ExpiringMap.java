/*
 * Stores an absolute deadline in epoch milliseconds for each key, not a regular value. containsKey
 * compares the deadline with System.currentTimeMillis and deletes the entry once it has passed.
 * get, put and remove are routed through synchronized helpers, so get never returns a passed
 * deadline.
 */
package com.sdk.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each key to its expiry time in milliseconds; expired keys are dropped on lookup
 */
public class ExpiringMap<K, V> extends ConcurrentHashMap {

    public static final long serialVersionUID = 5514969596535320724L;

    public ExpiringMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor, 16);
    }

    public synchronized Long getValue(Object key) {
        if(containsKey(key)) {
            // Uses super.get because get is overridden to call back into this method.
            return (Long) super.get(key);
        }
        return null;
    }

    public synchronized Long putWithExpiry(K key, Long val) {
        if(containsKey(key)) {
            removeValue(key);
        }
        return (Long) super.put(key, val);
    }

    public synchronized Long removeValue(Object key) {
        return (Long) super.remove(key);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        Long deadline = (Long) super.get(key);
        boolean isPresent = true;

        // Example: a deadline of now+5000 reads as present for five seconds; after that, or for a
        // key that was never stored, the key is removed and false is returned.
        if(deadline != null && System.currentTimeMillis() < deadline) {
            isPresent = true;
        } else {
            isPresent = false;
            removeValue(key);
        }
        return isPresent;
    }

    @Override
    public Object get(Object key) {
        return getValue(key);
    }

    @Override
    public Object put(Object key, Object val) {
        return putWithExpiry((K) key, (Long) val);
    }

    @Override
    public Object remove(Object key) {
        return removeValue(key);
    }

}
