package com.sdk.startup;

import android.content.Context;

import com.sdk.base.module.manager.SDKManager;

public class StartupHelper {

    /**
     * Gives the library a context when nothing has initialised it yet.
     */
    public static void prepare(Context context) {
        if (SDKManager.appContext == null && context != null) {
            SDKManager.appContext = context.getApplicationContext();
        }
    }
}
