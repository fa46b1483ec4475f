// Stand-in for MobSDK (the SDK is served by no registry): the privacy grant and the app context.
package com.mob;

import android.content.Context;

public class MobSDK {
    /** null until the app reports the user's choice. */
    public static Boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static Context getContext() {
        return android.app.ActivityThread.currentApplication();
    }
}
