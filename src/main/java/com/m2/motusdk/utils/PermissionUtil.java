/*
 * Asks for READ_PHONE_STATE when the app launches and tells the game through onPermissionsOK once
 * the request is settled. It tells the game at once when nothing needs asking. Without an
 * activity, onAppLaunch parks itself in LaunchUtil until resumePending runs it again. The activity
 * must forward its permission results to onPermissionsResult, which handles only REQUEST_CODE.
 */
package com.m2.motusdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.app.AppContext;

/**
 * The permissions the SDK asks for at launch; the game hears onPermissionsOK once they are
 * settled, granted or not.
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";
    public static final int REQUEST_CODE = 2101;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public static void onAppLaunch() {
        final Activity activity = AppContext.getActivity();
        if (activity == null) {
            // LaunchUtil holds a single step, so a later setPending replaces this one.
            LaunchUtil.setPending(new Runnable() {
                @Override
                public void run() {
                    onAppLaunch();
                }
            });
            return;
        }
        // Below Android 6.0, or with every permission already held, the game is told at once.
        if (!isSupported() || hasPermissions(activity)) {
            notifyDone();
            return;
        }
        // Activity.requestPermissions exists from API 23 on, which isSupported has checked above.
        activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
    }

    public static boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns false for other codes so the caller can pass them on.
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        // Loops over the shorter of the two arrays. Results are only logged, and notifyDone runs
        // even when every permission is denied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.i(TAG, permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
        notifyDone();
        return true;
    }

    public static boolean hasPermissions(Activity activity) {
        if (!isSupported()) {
            return true;
        }
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runtime permissions exist from Android 6.0 on.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static void notifyDone() {
        M2InitCallback callback = AppContext.getCallback();
        // With no callback set yet, the notice is dropped.
        if (callback != null) {
            callback.onPermissionsOK();
        }
    }
}
