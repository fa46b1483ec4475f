package com.m2.motusdk.utils;

/**
 * Holds a launch step that could not run yet (no activity to run it on) until the SDK resumes.
 */
public class LaunchUtil {

    private static Runnable pending;

    public static void setPending(Runnable step) {
        pending = step;
    }

    public static boolean isPending() {
        return pending != null;
    }

    public static void resumePending() {
        Runnable step = pending;
        pending = null;
        if (step != null) {
            step.run();
        }
    }
}
