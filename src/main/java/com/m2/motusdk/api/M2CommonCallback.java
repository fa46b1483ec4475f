/*
 * Callback that receives one string result, such as a server answer.
 */
package com.m2.motusdk.api;

public interface M2CommonCallback {
    void onResult(String result);
}
