package com.m2.m2frame;

import android.app.Application;

/**
 * Base with no-op methods for the GDT ad actions. getInstance returns GdtActionImpl when that class
 * loads (it is not part of this build), otherwise this base.
 */
public class GdtActionUtil {
    static final String TAG = "GdtActionUtil";

    GdtActionUtil() {
    }

    public static GdtActionUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {

        private static final GdtActionUtil INSTANCE = getInstance();

        private static GdtActionUtil getInstance() {
            GdtActionUtil gdtActionUtilMgr;
            try {
                gdtActionUtilMgr = (GdtActionUtil) Class.forName("com.m2.m2frame.GdtActionImpl").newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                gdtActionUtilMgr = new GdtActionUtil();
            }
            return gdtActionUtilMgr;
        }
    }

    public void onCreate() {
    }

    public void onEvent(String event) {
    }

    public void onResume() {
    }

    public void setUserUniqueId(String accountId) {
    }

    public void onRequestPermissionsResult(Application context, int perRequestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * False in the base: without the ad SDK no storage permission is asked for it.
     */
    public boolean isValid() {
        return false;
    }
}
