/*
 * Wraps a single public token string; toString delegates to ObjectJsonConverter.debug.
 */
package com.sdk.base.model;

import com.sdk.json.ObjectJsonConverter;

/**
 *    Token Bean
 */
public class TokenBean {

    /**
     * Token
     */
    public String token;

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return ObjectJsonConverter.debug(this);
    }
}
