// Stand-in for the QQ SDK's UserInfo (the SDK is served by no registry): no QQ server is asked;
// the nickname is made from the session's open id.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.openId == null) {
            listener.onError(new UiError(100030, "no session", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("nickname", "QQ" + token.openId));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.toString(), null));
        }
    }
}
