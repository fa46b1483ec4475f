/*
 * Process-wide app credentials: getInstance lazily creates one instance, init stores appId, appKey
 * and debug on it, and SessionInfo reads appId and appKey to sign its requests; the static fields
 * are shared apart from the instance.
 */
package com.sdk.settings;

import android.content.Context;

/**
 * App credentials and channel given to SDKManager.init.
 */
public class SdkSettings {

    public static String channel;
    public static String factory;
    public static boolean debugLogs;

    private static volatile SdkSettings instance;

    public String appId;
    public String appKey;
    public boolean debug;

    public static SdkSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkSettings.class) {
                if (instance == null) {
                    instance = new SdkSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again overwrites all three values; none of them is checked.
     */
    public void init(String appId, String appKey, boolean debug) {
        this.appId = appId;
        this.appKey = appKey;
        this.debug = debug;
    }
}
