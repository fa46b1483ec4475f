/*
 * Plain object whose toString renders it through ObjectJsonConverter.debug.
 */
package com.sdk.base.model;

import com.sdk.json.ObjectJsonConverter;

/**
 *  信息bean
 */
public class InfoBean {

    @Override
    public String toString() {
        return ObjectJsonConverter.debug(this);
    }

}
