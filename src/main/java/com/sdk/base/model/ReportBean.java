/*
 * Mutable holder for a report entry's level, code, message and detail. The fields are public and
 * can also be set through plain setters, and toString prints the object through
 * ObjectJsonConverter.debug.
 */
package com.sdk.base.model;

import com.sdk.json.ObjectJsonConverter;

/**
 * 日志Bean
 */
public class ReportBean {

    /**
     * level
     */
    public int level;
    /**
     * code
     */
    public String code;
    /**
     * message
     */
    public String message;
    /**
     * detail
     */
    public String detail;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return ObjectJsonConverter.debug(this);
    }
}
