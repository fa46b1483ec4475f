/*
 * Empty class; it declares only a public no-argument constructor.
 */
package com.sdk.util;

public class BaseUtil {

    public BaseUtil() {
    }
}
