package com.sdk.base.listener;

/**
 * Result of a login: code 0 success, 1 failure; status tells the failure.
 */
public interface AuthCallback<T> {

    void onSuccess(int code, String msg, T response);

    void onFailed(int code, int status, String msg, String seq);
}
