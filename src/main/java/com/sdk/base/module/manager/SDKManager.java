package com.sdk.base.module.manager;

import android.content.Context;

import com.sdk.login.LoginManager;
import com.sdk.auth.session.secondary.store.SecondarySessionStore;
import com.sdk.base.store.DebugLogger;
import com.sdk.config.LogConfig;
import com.sdk.privacy.PrivacyConfig;
import com.sdk.runtime.RuntimeFlags;
import com.sdk.runtime.TokenStore;
import com.sdk.session.SessionInfo;
import com.sdk.settings.SdkSettings;
import com.sdk.startup.StartupHelper;

/**
 * SDKManager
 * <p>
 * Title: SDKManager
 * <p>
 * Description: SDKManager
 */
public abstract class SDKManager {

    /**
     * Starts as an empty string, so getAccessCode returns null only after setAccessCode(null).
     */
    public static String accessCode = "";
    public static String token;

    public static String sdkVersion = "";
    public static Context appContext;
    public static boolean enabled = true;
    public static boolean cacheEnabled = true;
    public static boolean authRequired = true;
    public static boolean autoSync = true;


    public static void clearCaches(Context context) {
        StartupHelper.prepare(context);

        SessionInfo loginTask = LoginManager.getInstance(context).getLoginTask();
        if (loginTask != null) {
            // clear global session
            if (loginTask.sessionToken != null) {
                // The task's sessionToken is cleared only when the global SessionInfo.token is
                // also set; either way the task is removed below.
                if (SessionInfo.token != null) {
                    SessionInfo.token = null;
                    loginTask.sessionToken = null;
                }
            }
            LoginManager.getInstance(context).setLoginTask(null);
        }

        SessionInfo secondarySession = SecondarySessionStore.getInstance(context).getSession();
        if (secondarySession != null) {
            if (secondarySession.sessionToken != null) {
                // If the block above already nulled SessionInfo.token, this branch is skipped and
                // secondarySession.sessionToken stays set, though the session is still dropped.
                if (SessionInfo.token != null) {
                    SessionInfo.token = null;
                    secondarySession.sessionToken = null;
                }
            }
            SecondarySessionStore.getInstance(context).setSession(null);
        }

    }

    public static void setPrivacyMode(boolean value) {
        PrivacyConfig.privacyMode = value;
    }

    public static void setDebugLogs(boolean value) {
        SdkSettings.debugLogs = value;
    }

    /**
     * 初始化SDK
     *
     * @param context context
     * @param appId   appId
     * @param appKey  appKey
     * @param channel channel，转为大写保存
     * @param factory factory
     */
    public static void init(Context context, String appId, String appKey, String channel, String factory) {
        appContext = context;
        // Settings get appId and appKey before the channel is read, so a null channel throws only
        // after they are stored.
        SdkSettings.getInstance(context).init(appId, appKey, false);
        // toUpperCase uses the default locale.
        SdkSettings.channel = channel.toUpperCase();
        SdkSettings.factory = factory;
        // Every init resets the switches: debug off, cache on, log mode off, debug logs off, auto
        // sync off, privacy mode on.
        setDebug(false);
        setCacheEnabled(true);
        // With false, setDebugMode leaves the access code as it is.
        setDebugMode(false);
        setDebugLogs(false);
        setAutoSync(false);
        SDKManager.setPrivacyMode(true);
        // TokenStore's cached value is dropped only if a token was held.
        if (TokenStore.token != null) {
            TokenStore.getInstance().cachedValue = null;
            TokenStore.token = null;
        }
    }

    /**
     * Set debug switch
     *
     * @param value
     */
    public static void setDebug(boolean value) {
        LogConfig.debug = value;
        DebugLogger.setDebug(value);
        // Always set to false, whatever value is passed.
        RuntimeFlags.debugFlag = false;
    }

    public static void initSimple(Context context, String appId, String appKey) {
        // Channel "B" and factory "md5" are passed as is.
        init(context, appId, appKey, "B", "md5");
    }

    /**
     * 设置全局accessCode
     */
    public static void setAccessCode(String accessCode) {
        SDKManager.accessCode = accessCode;
    }

    /**
     * get auto sync switch
     *
     * @return boolean boolean
     */
    public static boolean isAutoSync() {
        return autoSync;
    }

    /**
     * 获取全局accessCode
     */
    public static String getAccessCode() {
        return accessCode;
    }

    /**
     * get sdk version
     *
     * @return sdk version
     */
    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * set auto sync switch
     *
     * @param autoSync boolean
     */
    public static void setAutoSync(boolean autoSync) {
        SDKManager.autoSync = autoSync;
    }

    /**
     * 获取context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Sets the log mode; enabling it also clears the access code.
     *
     * @param value boolean
     */
    public static void setDebugMode(boolean value) {
        LogConfig.mode = value;
        // Cleared to an empty string, not null.
        if (value) {
            setAccessCode("");
        }
    }

    /**
     * Set whether to enable the cache.
     * A value of true is the default.
     *
     * @param value boolean
     */
    public static void setCacheEnabled(boolean value) {
        // init resets this to true.
        cacheEnabled = value;
    }

    /**
     * get SDK switch
     *
     * @return boolean boolean
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * get cache switch
     *
     * @return boolean boolean
     */
    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * get token
     *
     * @return string token
     */
    public static String getToken() {
        return token;
    }

    /**
     * get auth required switch
     *
     * @return boolean boolean
     */
    public static boolean isAuthRequired() {
        return authRequired;
    }

}
