package com.m2.m2frame;

import android.app.Application;

/**
 * Base with no-op methods for the Kuaishou ad actions. getInstance returns KuaishouActionImpl when
 * that class loads (it is not part of this build), otherwise this base.
 */
public class KuaishouActionUtil {
    static final String TAG = "KuaishouActionUtil";

    KuaishouActionUtil() {
    }

    public static KuaishouActionUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {

        private static final KuaishouActionUtil INSTANCE = getInstance();

        private static KuaishouActionUtil getInstance() {
            KuaishouActionUtil kuaishouActionUtilMgr;
            try {
                kuaishouActionUtilMgr = (KuaishouActionUtil) Class.forName("com.m2.m2frame.KuaishouActionImpl").newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                kuaishouActionUtilMgr = new KuaishouActionUtil();
            }
            return kuaishouActionUtilMgr;
        }
    }

    public void onCreate() {
    }

    public void onEvent(String event) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(Application context, int perRequestCode, String[] permissions, int[] grantResults) {
    }
}
