/*
 * Mutable request record with a numeric type and four string fields (value, tag, key and extra),
 * all public with matching setters. toString hands the whole object to ObjectJsonConverter.debug
 * for a readable dump.
 */
package com.sdk.base.model;

import com.sdk.json.ObjectJsonConverter;

/**
 *  请求bean
 */
public class RequestBean {

    /**
     * type
     */
    public int type;
    /**
     * value
     */
    public String value;

    /**
     * tag
     */
    public String tag;

    /**
     * key
     */
    public String key;

    /**
     * extra
     */
    public String extra;

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return ObjectJsonConverter.debug(this);
    }


}
