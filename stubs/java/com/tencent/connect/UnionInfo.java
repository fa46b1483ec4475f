// Stand-in for the QQ SDK's UnionInfo (the SDK is served by no registry): no QQ server is asked;
// the union id is made from the session's app id and open id.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(IUiListener listener) {
        if (token.openId == null || token.accessToken == null) {
            listener.onError(new UiError(100030, "no session", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("unionid",
                    "UID_" + Integer.toHexString((token.appId + token.openId).hashCode())));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.toString(), null));
        }
    }
}
