package com.sdk.base.store;

import com.sdk.common.ReportData;

import java.util.List;

/**
 * Global bean
 *
 */
public class GlobalHolder {

    public static ReportData holder;

    /**
     * All Throwables are swallowed: with holder, body or the list null, the message is silently
     * lost.
     */
    public static void addPrimary(String message) {
        try {
            List<String> primary = holder.body.primary;
            primary.add(message);
            holder.body.primary = primary;
        } catch (Throwable ignored) {}
    }

    public static void addSecondary(String message) {
        try {
            List<String> secondary= holder.body.secondary;
            secondary.add(message);
            holder.body.secondary = secondary;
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

    /**
     * Creates holder on first use; the add and set methods do not, so call this or init before
     * them.
     */
    public static ReportData getHolder() {
        if (holder == null) {
            init();
        }
        return holder;
    }

}
