package com.sdk.cache;

public class CacheConstants {

    /**
     * Whether cache log lines are shown.
     */
    public static boolean debug = false;
}
