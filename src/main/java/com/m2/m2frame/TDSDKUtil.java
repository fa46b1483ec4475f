/*
 * Gives one shared TD SDK object whose methods here do nothing and whose getters return "" and
 * null. The holder class loads TDSDKImpl by reflection the first time getInstance runs. If that
 * class is missing or cannot be created, the stack trace is printed and this base is used instead.
 */
package com.m2.m2frame;

import android.app.Application;

import org.json.JSONObject;

/**
 * Base with no-op methods. getInstance returns TDSDKImpl when that class loads, otherwise this
 * base, so callers never get null.
 */
public class TDSDKUtil {
    static final String TAG = "TDSDKUtil";

    TDSDKUtil() {
    }

    public static TDSDKUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {

        /**
         * The JVM initialises the holder only on first access to INSTANCE, so the lookup runs
         * once, lazily and thread-safely.
         */
        private static final TDSDKUtil INSTANCE = getInstance();

        private static TDSDKUtil getInstance() {
            TDSDKUtil tdSDKUtilMgr;
            try {
                // The loaded class needs a no-argument constructor and must be a TDSDKUtil
                // subclass for the cast to succeed.
                tdSDKUtilMgr = (TDSDKUtil) Class.forName("com.m2.m2frame.TDSDKImpl").newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                tdSDKUtilMgr = new TDSDKUtil();
            }
            return tdSDKUtilMgr;
        }
    }

    public void onCreate(Application application) {
    }

    public void login(String ext) {
    }

    public void logout() {
    }

    public void setSuperProperties(String extString) {
    }

    public void setDynamicSuperPropertiesTracker() {
    }

    public void trackEvent(String extString) {
    }

    public void timeEvent(String eventName) {
    }

    public void userSet(String extString) {
    }

    public void userSetOnce(String extString) {
    }

    public void userAdd(String extString) {
    }

    public void trackFirstDeviceAdd() {
    }

    public String getPresetPropertiesString() {
        return "";
    }

    public JSONObject getPresetProperties() {
        return null;
    }

    public void calibrateTime(Long timestamp) {
    }

    public void onStartHotfix() {
    }

    public void onEndHotfix() {
    }
}
