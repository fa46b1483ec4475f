/*
 * Reads the application's manifest meta-data as text and its version name and code through
 * PackageManager, and holds device and channel ids as static strings that start empty. Every
 * lookup takes its Context from getContext, which prefers the application and falls back to the
 * activity. When neither is set, getInfoWithKey returns the default and the version methods return
 * "" and 0.
 */
package com.m2.m2frame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The application's meta-data as text, the app version, and the device ids the SDKs report.
 */
public class PlatformInfo {
    private static final String TAG = "PlatformInfo";

    public static String oaid = "";
    public static String teaChannelId = "";
    public static String distinctId = "";
    public static String tdDeviceId = "";
    public static String ryDeviceId = "";

    private static Context getContext() {
        Context context = MainAppBaseData.getApplication();
        if (context == null) {
            context = AppActivity.getActivity();
        }
        return context;
    }

    public static String getInfoWithKey(String key, String def) {
        return getInfoWithKey(getContext(), key, def);
    }

    /**
     * A number in the manifest comes back as its text, e.g. "2"; a missing key gives def.
     */
    public static String getInfoWithKey(Context ctx, String key, String def) {
        if (ctx == null) {
            return def;
        }
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Both checks are needed: metaData is null when the manifest has no meta-data, and get
            // gives null for a missing key, so def is returned in either case.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getInfoWithKey " + key + ": " + e);
        }
        return def;
    }

    private static PackageInfo getPackageInfo() {
        Context context = getContext();
        try {
            // A null context throws NullPointerException here, and the catch turns it into a null
            // result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Log.e(TAG, "getPackageInfo: " + e);
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // A package without a versionName also gives "", so callers never see null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getTdDeviceId() {
        return tdDeviceId;
    }
}
