/*
 * Process-wide singleton that maps sequence numbers, stored as strings, to values. add uses the
 * current counter as the key and then increments it, so the first two adds land under "0" and "1".
 * clear empties the map and resets counter, so numbering restarts at "0".
 */
package com.sdk.base.store;

import java.util.HashMap;
import java.util.Map;

/**
 * 按递增序号保存字符串的单例
 */
public final class StringCache {
    public final Map<String, String> entries;
    public static int counter;

    public static StringCache getInstance() {
        return SingletonHolder.getInstance();
    }

    public static String add(String value) {
        return getInstance().entries.put(String.valueOf(counter++), value);
    }

    public static class SingletonHolder {
        public static final StringCache INSTANCE = new StringCache();

        public static StringCache getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static boolean clear() {
        getInstance().entries.clear();
        counter = 0;
        return true;
    }

    private StringCache() {
        this.entries = new HashMap<>();
    }
}
