// Stand-in for Reyun Tracking (the SDK is served by no registry): only the members the project
// calls. Nothing is uploaded; what it is sent is kept in public static fields.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tracking {
    public static InitParameters parameters;
    /** Each call as "register <id>", "login <id>", "event <name>" or "exit", in order. */
    public static final List<String> events = new ArrayList<>();
    private static String deviceId;

    /** The device id is derived from the app key and package, so it is stable per install. */
    public static void initWithKeyAndChannelId(Context context, InitParameters params) {
        parameters = params;
        deviceId = UUID.nameUUIDFromBytes((params.appKey + "/" + context.getPackageName()).getBytes()).toString();
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("login " + accountId);
    }

    public static void setEvent(String eventName) {
        record("event " + eventName);
    }

    public static void exitSdk() {
        record("exit");
        parameters = null;
    }

    /** "unknown" before init. */
    public static String getDeviceId() {
        return deviceId == null ? "unknown" : deviceId;
    }

    private static void record(String call) {
        if (parameters == null) {
            Log.w("Tracking", "not initialised, dropped: " + call);
            return;
        }
        synchronized (events) {
            events.add(call);
        }
    }
}
