package com.sdk.base.model;

import org.json.JSONObject;

/**
 * JSONObject whose put never throws
 *
 */
public class JsonBuilder extends JSONObject {

    /**
     安全put方法

     @param key key
     @return put 的结果，出错时返回自身
     */
    public JSONObject putSafely(String key, Object value) {
        try {
            return super.put(key, value);
        } catch (Exception e) {
            // A failed put, such as a null key or NaN value, leaves this object unchanged.
            return this;
        }
    }

}
