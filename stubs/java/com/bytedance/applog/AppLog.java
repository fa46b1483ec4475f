// Stand-in for ByteDance AppLog (the SDK is served by no registry): only the members the project
// calls. Nothing is uploaded; what it is sent is kept in public static fields.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLog {
    /** Each event as {name, params JSON text}. */
    public static final List<String[]> events = new ArrayList<>();
    /** "resume"/"pause" with the activity's class name, in order. */
    public static final List<String> lifecycle = new ArrayList<>();
    public static InitConfig config;
    public static String userUniqueId;
    public static boolean encryptAndCompress;
    public static IOaidObserver oaidObserver;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + initConfig.appId + " channel " + initConfig.channel);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    public static void setUserUniqueID(String id) {
        // An empty id clears the user, as on logout.
        userUniqueId = id == null || id.isEmpty() ? null : id;
    }

    public static void onEventV3(String event) {
        onEventV3(event, new JSONObject());
    }

    public static void onEventV3(String event, JSONObject params) {
        if (config == null) {
            Log.w("AppLog", "not initialised, event dropped: " + event);
            return;
        }
        synchronized (events) {
            events.add(new String[]{event, params.toString()});
        }
        log("event " + event + " " + params);
    }

    /** Counted only once initialised, i.e. after the user agreed. */
    public static void onResume(Context context) {
        if (config != null) {
            lifecycle.add("resume " + context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (config != null) {
            lifecycle.add("pause " + context.getClass().getName());
        }
    }

    private static void log(String msg) {
        if (config != null && config.logger != null) {
            config.logger.log(msg, null);
        }
    }
}
