package com.m2.motusdk.account;

/**
 * What a login way hands back: the login object as JSON text, or a failure.
 */
public interface LoginCallback {
    void onResult(String result);

    void onFail();
}
