/*
 * Builds event and error messages as JSON text and passes them to the game's onLog callback.
 * Delivery is posted to the UI thread when an activity is set, and runs on the calling thread
 * otherwise. log merges the caller's JSON properties with gameid, channel and sdk_version, while
 * logError wraps an action and a message. With no callback set, a message is only written to
 * Logcat.
 */
package com.m2.motusdk.core.app;

import android.util.Log;

import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.utils.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands SDK events to the game through M2InitCallback.onLog: type 2 carries an analytics event as
 * {"eventName", "eventJson"} (eventJson is JSON object text), type 1 an SDK error.
 */
public class BiReporter {

    private static final String TAG = "BiReporter";

    public static void log(String name, String data) {
        JSONObject props;
        try {
            // Null or empty data starts an empty property set; data that is not a JSON object is
            // logged and replaced by one, so the event is still sent.
            props = (data == null || data.isEmpty()) ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            Log.e(TAG, "event data is not JSON: " + data);
            props = new JSONObject();
        }
        JSONObject event = new JSONObject();
        try {
            // These three keys are written last and overwrite caller values of the same name: data
            // {"gameid":"x"} ends up with AppContext.gameId.
            props.put("gameid", AppContext.gameId);
            props.put("channel", AppContext.channelCode);
            props.put("sdk_version", SdkInfo.version);
            event.put("eventName", name);
            // eventJson is nested as a string, not as an object, so the receiver has to parse it a
            // second time.
            event.put("eventJson", props.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(2, event.toString());
    }

    public static void onStartUp() {
        log("start_up", "");
    }

    public static void onInstall() {
        JSONObject props = new JSONObject();
        try {
            // oaid is "" until M2SDK.setOAID is called.
            props.put("oaid", AppContext.oaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("install", props.toString());
    }

    /**
     * An SDK error, handed to the game's Lua side as type 1.
     */
    public static void logError(String action, String msg) {
        Log.e(TAG, action + ": " + msg);
        JSONObject error = new JSONObject();
        try {
            error.put("action", action);
            error.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(1, error.toString());
    }

    /**
     * Messages raised before setInitCallback are dropped, not queued. With no activity, the
     * callback runs on the caller's thread, which can be a worker thread such as the switches
     * request's.
     */
    private static void send(final int type, final String msg) {
        final M2InitCallback callback = AppContext.getCallback();
        if (callback == null) {
            Log.w(TAG, "no callback for: " + msg);
            return;
        }
        if (AppContext.getActivity() == null) {
            callback.onLog(type, msg);
            return;
        }
        AppContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onLog(type, msg);
            }
        });
    }
}
