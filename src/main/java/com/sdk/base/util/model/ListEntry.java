package com.sdk.base.util.model;

/**
 * Name/value element of a list field; ObjectJsonConverter writes it as an object.
 */
public class ListEntry {

    public String name;

    public String value;
}
