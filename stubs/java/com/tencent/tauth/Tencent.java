// Stand-in for the QQ SDK's Tencent (the SDK is served by no registry): only the members the project
// calls. QQ is not started: each login or share request is kept in the public static lists, with
// its listener in lastListener, and QQ's answer is handed to that listener (or comes back through
// onActivityResultData as QQ returns it: the answer JSON under the extra "key_response").
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static String authorities;
    /** "login:<scope>", "logout". */
    public static final List<String> calls = new ArrayList<>();
    /** The params of each share, with "target" set to "qq" or "qzone". */
    public static final List<Bundle> shares = new ArrayList<>();
    public static IUiListener lastListener;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String providerAuthorities) {
        authorities = providerAuthorities;
        return new Tencent(appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        try {
            listener.onComplete(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad answer", response));
        }
        return true;
    }

    public void login(Activity activity, String scope, IUiListener listener, boolean qrCode) {
        calls.add("login:" + scope);
        lastListener = listener;
    }

    public void logout(Context context) {
        calls.add("logout");
        token.accessToken = null;
        token.openId = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, IUiListener listener) {
        params.putString("target", target);
        shares.add(params);
        lastListener = listener;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public boolean isSessionValid() {
        return token.accessToken != null && token.openId != null;
    }

    public QQToken getQQToken() {
        return token;
    }
}
