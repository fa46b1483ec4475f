// Stand-in for GeeTest OneLogin's listener base (the SDK is served by no registry).
package com.geetest.onelogin.listener;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject result);

    public void onRequestTokenSecurityPhone(String phone) {
    }

    public void onPrivacyClick(String name, String url) {
    }
}
