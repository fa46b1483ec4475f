package com.m2.m2frame;

/**
 * Button texts of the native dialogs (permission notice, exit tips).
 */
public class DynamicResource {
    public static String confirm = "确定";
    public static String cancel = "取消";
}
