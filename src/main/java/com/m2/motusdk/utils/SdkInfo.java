/*
 * Holds the SDK version string as a mutable public static field, 1.0.0 by default.
 */
package com.m2.motusdk.utils;

public class SdkInfo {
    public static String version = "1.0.0";
}
