/*
 * Size-bounded cache that pairs an access-ordered LinkedHashMap with an ExpiringMap of per-key
 * deadlines. get checks the deadline map first and drops the entry once its deadline has passed.
 * put adds the entry's weight, records its deadline and then trims, evicting the least recently
 * accessed entries until size is at most maxSize. Weights come from sizeOf, which a subclass has
 * to supply because the base version throws.
 */
package com.sdk.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 最近最少使用算法
 */
public class LruCache<K, V> {

  public final LinkedHashMap<K, V> map;

  public ExpiringMap<K, Long> expiry;

  public int size;

  public int maxSize;

  public final V get(K key) {
    Objects.requireNonNull(key, "key == null");

    synchronized (this) {
      // 判断是否存在
      if (!this.expiry.containsKey(key)) {
        remove(key);
        return null;
      }

      V mapValue = this.map.get(key);
      if (mapValue != null) {
        return mapValue;
      }
    }
    return null;
  }

  /**
   * timeout is stored as-is in ExpiringMap, so it must be an absolute epoch-millisecond deadline
   * such as System.currentTimeMillis() + 60000, not a duration.
   */
  public final V put(K key, V value, long timeout) {
    if (key == null || value == null) {
      throw new NullPointerException("key == null || value == null");
    }

    V previous;
    synchronized (this) {
      this.size += safeSizeOf(key, value);
      previous = this.map.put(key, value);
      this.expiry.putWithExpiry(key, timeout);
      if (previous != null) {
        this.size -= safeSizeOf(key, previous);
      }
    }
    trimToSize(this.maxSize);
    return previous;
  }

  public final void trimToSize(int maxSize) {
    while (true) {
      synchronized (this) {
        if (this.size <= maxSize || this.map.isEmpty()) {
          return;
        }

        // Because the map uses access ordering, the first entry is the one read or written longest
        // ago.
        Map.Entry<K, V> toEvict = this.map.entrySet().iterator().next();
        K key = toEvict.getKey();
        V value = toEvict.getValue();
        this.map.remove(key);
        this.expiry.removeValue(key);
        this.size -= safeSizeOf(key, value);
        continue;
      }

    }
  }

  public int sizeOf(K key, V value) {
    throw null;
  }

  public final int safeSizeOf(K key, V value) {
    int result = sizeOf(key, value);
    // A zero or negative weight makes size be recomputed by summing sizeOf over every current
    // entry; the same result is still returned to the caller.
    if (result <= 0) {
      this.size = 0;
      for (Map.Entry<K, V> entry : this.map.entrySet()) {
        this.size += sizeOf(entry.getKey(), entry.getValue());
      }
    }
    return result;
  }

  public final V remove(K key) {
    Objects.requireNonNull(key, "key == null");

    synchronized (this) {
      V previous = this.map.remove(key);
      this.expiry.removeValue(key);
      if (previous != null) {
        this.size -= safeSizeOf(key, previous);
      }
      return previous;
    }
  }

  public LruCache(int maxSize) {
    if (maxSize <= 0) {
      throw new IllegalArgumentException("maxSize <= 0");
    }
    this.maxSize = maxSize;
    this.map = new LinkedHashMap<>(0, 0.75F, true);
    this.expiry = new ExpiringMap<>(0, 0.75F);
  }
}
