/*
 * Eagerly built singleton with a cached value, plus a process-wide static token.
 */
package com.sdk.runtime;

public class TokenStore {

    public static String token;
    private static final TokenStore instance = new TokenStore();

    public String cachedValue;

    public static TokenStore getInstance() {
        return instance;
    }
}
