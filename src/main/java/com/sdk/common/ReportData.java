/*
 * Mutable report container; Body's two string lists start empty and tertiary starts null, so
 * callers can append without null checks.
 */
package com.sdk.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Report collected by GlobalHolder.
 */
public class ReportData {

    public Body body = new Body();

    public static class Body {
        public List<String> primary = new ArrayList<>();
        public List<String> secondary = new ArrayList<>();
        public String tertiary;
    }
}
