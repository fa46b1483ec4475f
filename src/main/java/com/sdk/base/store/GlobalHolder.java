/*
 * Keeps one shared ReportData and lets callers append primary or secondary messages or set a
 * tertiary one. Each writer swallows every Throwable, so a call made while holder is still null
 * does nothing. getHolder creates the holder lazily, and init replaces it, discarding earlier
 * messages.
 */
package com.sdk.base.store;

import com.sdk.common.ReportData;

/**
 * Global bean
 *
 */
public class GlobalHolder {

    public static ReportData holder;

    public static void addPrimary(String message) {
        try {
            holder.body.primary.add(message);
        } catch (Throwable ignored) {}
    }

    public static void addSecondary(String message) {
        try {
            holder.body.secondary.add(message);
        } catch (Throwable ignored) {}
    }

    public static void setTertiary(String message) {
        try {
            holder.body.tertiary = message;
        } catch (Throwable ignored) {}
    }

    public static void init() {
        holder = new ReportData();
    }

    public static void track(String type, long time) {
        // do nothing
    }

    public static ReportData getHolder() {
        if (holder == null) {
            init();
        }
        return holder;
    }

}
