/*
 * Singleton entry point that starts a login according to a network state code from
 * NetworkStateHelper. States 1 and 2 create and start a SessionInfo task stored in loginTask.
 * State 0 and state -1 report failure codes to the callback. The static loginType and networkType
 * keep the values from the last call.
 */
package com.sdk.login;

import android.content.Context;
import android.os.Build;

import com.sdk.storage.AccessCodeHelper;
import com.sdk.base.listener.AuthCallback;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.base.store.DebugLogger;
import com.sdk.base.store.StringCache;
import com.sdk.config.LogConfig;
import com.sdk.crypto.DigestHelper;
import com.sdk.device.NetworkStateHelper;
import com.sdk.session.SessionInfo;

public class LoginManager extends SDKManager {

    public static volatile LoginManager instance;
    public SessionInfo loginTask;
    public String tag = LoginManager.class.getSimpleName();
    public static int loginType;
    public static int networkType;
    public static Boolean debug = LogConfig.debug;


    /**
     * Double-checked locking on the volatile field creates one shared instance; the context
     * argument is not used.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }


    /**
     * Before checking the network, clears StringCache and stores two access-code entries, setting
     * "seq" to null.
     */
    public <T> void login(int loginType, AuthCallback<T> listener) {
        StringCache.clear();
        DebugLogger.logDebug(tag, "Demo 点击触发 开始", false);
        DebugLogger.logDebug(tag, "public <T> void login:开始", debug);
        try {
            AccessCodeHelper.save(appContext, "qcandroid", "qcandroidabc000");
            AccessCodeHelper.save(getAppContext(), "seq", null);

            int sdkInt = DigestHelper.getSdkInt();
            networkType = NetworkStateHelper.getState(appContext);
            // Below API 23, state 2 fails at once with 102001, and loginType is not recorded.
            if (!(sdkInt >= Build.VERSION_CODES.M) && (networkType == 2)) {
                listener.onFailed(1, 102001, "选择流量通道失败", "qcandroidabc000");
            } else {
                // According to the log text, -1 means no network, 0 Wi-Fi, 1 mobile data and 2
                // both.
                DebugLogger.logDebug(tag, "-1:没网; 0:wifi; 1:流量; 2:双开; " + "网络状态:" + networkType, debug);
                if (networkType == 2 || networkType == 1) {
                    // A new SessionInfo replaces any earlier loginTask and is started with 0.
                    loginTask = new SessionInfo(appContext, loginType, listener);
                    loginTask.start(0);
                } else if (networkType == 0) {
                    listener.onFailed(1, 102003, "未开启流量", "");
                } else if (networkType == -1) {
                    listener.onFailed(1, 102002, "无网络连接", "");
                }
                // Recorded on every path that passes the version check, including the failure
                // branches; a state outside -1 to 2 notifies no one.
                LoginManager.loginType = loginType;
            }
        } catch (Exception e) {
            // Exceptions are logged only, and the listener receives no callback for them.
            DebugLogger.logError(tag, e.getMessage(), debug);
        }
        DebugLogger.logDebug(tag, "public <T> void login:结束" + networkType, debug);
    }

    public void setLoginTask(SessionInfo loginTask) {
        this.loginTask = loginTask;
    }

    public SessionInfo getLoginTask() {
        return loginTask;
    }
}
