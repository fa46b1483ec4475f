package com.sdk.config;

/**
 * Log switches set by SDKManager.setDebug / setDebugMode.
 */
public class LogConfig {

    public static boolean debug = false;

    public static boolean mode = false;
}
