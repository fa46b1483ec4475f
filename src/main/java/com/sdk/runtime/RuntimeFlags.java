/*
 * Single global debug flag, off until some caller sets it.
 */
package com.sdk.runtime;

public class RuntimeFlags {

    public static boolean debugFlag = false;
}
