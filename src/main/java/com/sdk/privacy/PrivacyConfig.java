/*
 * Global privacy-mode flag, on by default until a caller clears it.
 */
package com.sdk.privacy;

public class PrivacyConfig {

    public static boolean privacyMode = true;
}
