/*
 * Name and body pair with public fields and setters, printed through ObjectJsonConverter.debug.
 */
package com.sdk.base.model;

import com.sdk.json.ObjectJsonConverter;

public class ResultBean {

    /**
     * name
     */
    public String name;
    /**
     * body
     */
    public String body;

    public void setName(String name) {
        this.name = name;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return ObjectJsonConverter.debug(this);
    }
}
