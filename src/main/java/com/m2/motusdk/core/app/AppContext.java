/*
 * Global static state that every part of the SDK reads and writes: the current activity, the game
 * callback, the settings prepareCommon reads from manifest meta-data, and the feature switches
 * initCore fetches on a background thread. onInitSuccess goes out only after both onInitDone and
 * the switches request have finished, in either order. reportInit checks both under the class lock
 * and clears the stored result, so each initCore round yields at most one success. runCommonFlow
 * gates the game on a one-time agreement dialog.
 */
package com.m2.motusdk.core.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared state: the current activity, the game's callback, the settings read from the
 * manifest meta-data and the switches the server answers at init.
 */
public class AppContext {

    private static final String TAG = "AppContext";
    public static final String PREFS = "m2sdk";

    /**
     * Set by setActivity; prepareCommon reads meta-data through it, and reportInit posts to its UI
     * thread, so it must be non-null by the time both init halves finish.
     */
    private static Activity activity;
    private static M2InitCallback initCallback;

    public static String gameId = "";
    public static String channelCode = "";
    public static String appName = "";
    public static String productPrefix = "";
    /**
     * Set by M2SDK.setOAID; BiReporter.onInstall puts it into the install event.
     */
    public static String oaid = "";
    public static boolean noUrlEncode = false;
    public static boolean isH5 = false;
    public static boolean wxPayEnabled = false;
    public static boolean alipayEnabled = false;
    public static boolean tapLoginEnabled = false;
    public static boolean antiAddictionEnabled = false;
    // age from the account server, -1 while unknown; the limits are in the order amount's unit
    public static int playerAge = -1;
    public static int singlePayLimit = 0;
    public static int monthLimit = 0;
    public static int monthPaid = 0;

    private static String serverUrl = "";
    /**
     * Replaced whole by applySwitches. It starts empty, so isRealNameRequired and isTapMode answer
     * false until the server answers.
     */
    private static JSONObject switches = new JSONObject();
    // onInitSuccess goes out once both the SDK init and the switches request are done
    private static boolean initDone = false;
    /**
     * Holds the switches text from the finished request until reportInit hands it out; null means
     * the request has not finished or the text was already delivered.
     */
    private static String switchesResult = null;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Activity getCurrentActivity() {
        return getActivity();
    }

    public static Activity getContext() {
        return getActivity();
    }

    public static void setInitCallback(M2InitCallback callback) {
        initCallback = callback;
    }

    public static M2InitCallback getCallback() {
        return initCallback;
    }

    public static M2InitCallback getPayCallback() {
        return getCallback();
    }

    public static void setChannelCode(String code) {
        channelCode = code;
    }

    public static String getChannelId() {
        return channelCode;
    }

    /**
     * Reads the settings from the manifest meta-data.
     */
    public static void prepareCommon() {
        serverUrl = CommonUtil.getMetaData(activity, "M2SDK_SERVER_URL", "");
        gameId = CommonUtil.getMetaData(activity, "M2SDK_GAME_ID", "");
        appName = CommonUtil.getMetaData(activity, "M2SDK_APP_NAME", "");
        productPrefix = CommonUtil.getMetaData(activity, "M2SDK_PRODUCT_PREFIX", "");
        // Only the exact text "true" turns this on; a manifest boolean true becomes "true" through
        // String.valueOf, while "TRUE" leaves it false.
        noUrlEncode = "true".equals(CommonUtil.getMetaData(activity, "M2SDK_NO_URL_ENCODE", "false"));
        // the game's config (setChannelCode) comes after init and overrides it
        channelCode = CommonUtil.getMetaData(activity, "M2SDK_CHANNEL_CODE", "");
    }

    /**
     * Reads the settings and asks the server for its switches (pay ways, TapTap login,
     * anti-addiction, real name).
     */
    public static void initCore() {
        prepareCommon();
        // Clears both halves under the lock, so reportInit waits for this round's init and this
        // round's switches.
        synchronized (AppContext.class) {
            initDone = false;
            switchesResult = null;
        }
        // Built before the thread starts, from the values prepareCommon has just read.
        final JSONObject params = new JSONObject();
        try {
            params.put("gameid", gameId);
            params.put("channel", channelCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread() {
            public void run() {
                // Runs off the UI thread because httpPost blocks; a network failure gives "",
                // which fails to parse below.
                String response = CommonUtil.httpPost(buildUrl("/account/switches"), params.toString());
                JSONObject result;
                try {
                    // An empty or non-JSON answer falls back to an empty object, so every switch
                    // reads as off and init still completes.
                    result = new JSONObject(response);
                } catch (JSONException e) {
                    BiReporter.logError("switches", "no switches: " + response);
                    result = new JSONObject();
                }
                // applySwitches runs before the result is published, so the flags are already set
                // when onInitSuccess fires.
                applySwitches(result);
                synchronized (AppContext.class) {
                    switchesResult = result.toString();
                }
                // If onInitDone has not run yet this returns at once, and onInitDone delivers the
                // result later.
                reportInit();
            }
        }.start();
    }

    private static void applySwitches(JSONObject result) {
        switches = result;
        // optInt gives 0 for a missing or non-numeric key, so only 1 (or "1") turns a feature on.
        wxPayEnabled = result.optInt("wxpay") == 1;
        alipayEnabled = result.optInt("alipay") == 1;
        isH5 = result.optInt("h5pay") == 1;
        tapLoginEnabled = result.optInt("tapLogin") == 1;
        antiAddictionEnabled = result.optInt("antiAddiction") == 1;
        Log.i(TAG, "switches: " + result);
    }

    /**
     * Reports onInitSuccess with the server's switches once the SDK init has run.
     */
    public static void onInitDone() {
        synchronized (AppContext.class) {
            initDone = true;
        }
        reportInit();
    }

    /**
     * Both halves call this, and whichever runs second finds both conditions met. Taking the
     * result and nulling it inside the lock lets only one caller deliver, even if the two race.
     */
    private static void reportInit() {
        final String result;
        synchronized (AppContext.class) {
            if (!initDone || switchesResult == null) {
                return;
            }
            result = switchesResult;
            switchesResult = null;
        }
        // Read now, so the posted Runnable uses the callback set at this moment.
        final M2InitCallback callback = initCallback;
        // onInitSuccess runs on the UI thread; activity must be non-null here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onInitSuccess(result);
            }
        });
    }

    /**
     * Shows the user agreement once (the choice is kept in SharedPreferences), then calls back with
     * the real-name flag. Declining closes the activity.
     */
    public static void runCommonFlow(final Activity act, boolean showAgreement, final M2CommonCallback callback) {
        // The "agreed" flag in the "m2sdk" preferences persists, so once it is set the dialog is
        // skipped on later calls.
        final SharedPreferences prefs = act.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With showAgreement false or consent already given, the callback fires at once with "1"
        // when the server's realName is 1 and "0" otherwise; it is "0" until the switches arrive.
        if (!showAgreement || prefs.getBoolean("agreed", false)) {
            callback.onResult(isRealNameRequired() ? "1" : "0");
            return;
        }
        // The string resource takes the agreement and privacy URLs as its two format arguments.
        String message = act.getString(R.string.m2_agreement_text, getAgreementUrl(act), getPrivacyUrl(act));
        AlertDialog dialog = new AlertDialog.Builder(act)
                .setTitle(R.string.m2_agreement_title)
                .setMessage(message)
                .setPositiveButton(R.string.m2_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("agreed", true).apply();
                        callback.onResult(isRealNameRequired() ? "1" : "0");
                    }
                })
                .setNegativeButton(R.string.m2_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only finishes this activity; the callback is not called.
                        act.finish();
                    }
                })
                .create();
        // Not cancelable, so the back key cannot dismiss it and the user has to press a button.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void applyConfig(Configuration newConfig) {
        Log.i(TAG, "configuration changed, orientation " + newConfig.orientation);
    }

    /**
     * Plain concatenation: with serverUrl "X", buildUrl("/account/switches") gives
     * "X/account/switches"; before prepareCommon runs, serverUrl is "" and the path alone comes
     * back.
     */
    public static String buildUrl(String path) {
        return serverUrl + path;
    }

    /**
     * Reads the meta-data through ctx instead of the cached serverUrl and gameId, so it works
     * before prepareCommon has run.
     */
    public static String getAgreementUrl(Context ctx) {
        return CommonUtil.getMetaData(ctx, "M2SDK_SERVER_URL", "") + "/account/agreement?gameid="
                + CommonUtil.getMetaData(ctx, "M2SDK_GAME_ID", "");
    }

    public static String getPrivacyUrl(Context ctx) {
        return CommonUtil.getMetaData(ctx, "M2SDK_SERVER_URL", "") + "/account/privacy?gameid="
                + CommonUtil.getMetaData(ctx, "M2SDK_GAME_ID", "");
    }

    /**
     * appId and gameId are inserted without URL encoding.
     */
    public static String getWechatTicketUrl(String appId) {
        return buildUrl("/account/wxticket?appid=" + appId + "&gameid=" + gameId);
    }

    public static void reportEvent(String name) {
        BiReporter.log(name, "");
    }

    /**
     * Reads the raw switches object, so the answer follows the latest applySwitches.
     */
    public static boolean isRealNameRequired() {
        return switches.optInt("realName") == 1;
    }

    public static boolean isTapMode() {
        return switches.optInt("tapMode") == 1;
    }
}
