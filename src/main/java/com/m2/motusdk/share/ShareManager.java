/*
 * Routes a share to WeChat or QQ/QZone by its sharePlatform and turns the outcome into an
 * onShareRespone message. share records the platform as pending, and the first success, failure or
 * cancel report clears it. A report after that carries an empty platform. onResume treats a share
 * that is still pending as cancelled, and the FileProvider helpers build file URIs for sharing.
 */
package com.m2.motusdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.core.app.BiReporter;
import com.m2.motusdk.sdk.qq.QQUtil;
import com.m2.motusdk.sdk.wx.WechatUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a share to WeChat, QQ or QZone by its "sharePlatform" and reports the outcome to the game
 * through onShareRespone: result "0" shared, "1" cancelled, "-1" failed.
 */
public class ShareManager {

    private static final String TAG = "ShareManager";
    /**
     * Created on the first getInstance call, without locking.
     */
    private static ShareManager instance;
    // the platform of the share still waiting for its answer, null when none is
    private String pendingPlatform = null;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void share(String json) {
        String platform = "";
        try {
            // Bad JSON leaves platform as "", which matches no branch, so the share is reported as
            // a failure with platform "".
            platform = new JSONObject(json).optString("sharePlatform");
        } catch (JSONException e) {
            Log.e(TAG, "bad share json: " + json);
        }
        // Set before dispatch, so a later answer from the platform, or onResume, reports against
        // this platform.
        pendingPlatform = platform;
        // A platform whose app is not available falls through to failure: "qq" without QQ
        // available reports result "-1".
        if ("wechat".equals(platform) && WechatUtil.getInstance().isAvailable()) {
            WechatUtil.getInstance().share(json);
        } else if ("qq".equals(platform) && QQUtil.getInstance().isAvailable()) {
            QQUtil.getInstance().shareToQQ(json);
        } else if ("qzone".equals(platform) && QQUtil.getInstance().isAvailable()) {
            QQUtil.getInstance().shareToQZone(json);
        } else {
            BiReporter.logError("share", "no share way for: " + platform);
            shareFailure();
        }
    }

    /**
     * The authority of the manifest's FileProvider.
     */
    public String getAuthorities() {
        // AppContext's activity must be set. The app's own providers are searched for one whose
        // class is androidx FileProvider.
        Activity activity = AppContext.getActivity();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (FileProvider.class.getName().equals(provider.name)) {
                        return provider.authority;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Used when no FileProvider is declared or the package lookup fails: the package name plus
        // ".fileprovider".
        return activity.getPackageName() + ".fileprovider";
    }

    public Uri getFileUri(File file) {
        // getUriForFile throws when the authority matches no declared provider or when the file
        // lies outside the provider's configured paths.
        return FileProvider.getUriForFile(AppContext.getActivity(), getAuthorities(), file);
    }

    /**
     * QQ's share answers (request codes 10103 QQ, 10104 QZone) go on to QQUtil.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here.
        if (requestCode == 10103 || requestCode == 10104) {
            QQUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back in the game with a share still unanswered: it counts as cancelled.
     */
    public void onResume() {
        if (pendingPlatform != null) {
            shareCancel();
        }
    }

    public void shareSuccess() {
        report("0");
    }

    /**
     * Same as shareSuccess: reports "0".
     */
    public void onShareComplete() {
        shareSuccess();
    }

    public void shareFailure() {
        report("-1");
    }

    /**
     * Reports a failure, "-1", the same as shareFailure.
     */
    public void onShareAction() {
        shareFailure();
    }

    public void shareCancel() {
        report("1");
    }

    /**
     * Reports a cancel, "1", the same as shareCancel.
     */
    public void dismiss() {
        shareCancel();
    }

    /**
     * pendingPlatform is cleared before the callback, so a later onResume sends nothing; with no
     * game callback set, the result is dropped.
     */
    private void report(String result) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", result);
            answer.put("sharePlatform", pendingPlatform == null ? "" : pendingPlatform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingPlatform = null;
        M2InitCallback callback = AppContext.getCallback();
        if (callback != null) {
            callback.onShareRespone(answer.toString());
        }
    }
}
