// Stand-in for GeeTest OneLogin's OneLoginHelper (the SDK is served by no registry): only the
// members the project calls. No carrier is asked: requestToken keeps its config and listener in
// public fields, and the page's answer (phone number, token) is handed to that listener.
package com.geetest.onelogin;

import android.content.Context;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import java.util.HashMap;
import java.util.Map;

public class OneLoginHelper {
    private static final OneLoginHelper instance = new OneLoginHelper();

    public String appId;
    public boolean logEnable;
    public int connectTimeout;
    public int readTimeout;
    public OneLoginThemeConfig themeConfig;
    public AbstractOneLoginListener listener;
    public boolean authPageShown;
    public final Map<String, AuthRegisterViewConfig> registerViews = new HashMap<>();

    public static OneLoginHelper with() {
        return instance;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        logEnable = enable;
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.appId = appId;
        return this;
    }

    public OneLoginHelper setRequestTimeout(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        return this;
    }

    public void register(String appId) {
        this.appId = appId;
    }

    public String sdkVersion() {
        return "stand-in";
    }

    public void requestToken(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
        this.themeConfig = config;
        this.listener = listener;
        authPageShown = true;
    }

    public void dismissAuthActivity() {
        authPageShown = false;
    }

    public void addOneLoginRegisterViewConfig(String id, AuthRegisterViewConfig config) {
        registerViews.put(id, config);
    }
}
