/*
 * Static entry points the game calls. Most of them forward straight to the SdkBridge that
 * SdkFactory.getDefaultImpl returns. A few read the game's JSON first, or write AppContext
 * directly. Results come back later through the M2InitCallback handed to initSDK.
 */
package com.m2.motusdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.impl.SdkBridge;
import com.m2.motusdk.impl.SdkFactory;
import com.m2.motusdk.sdk.TapSDKUtil;
import com.m2.motusdk.utils.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's entry to the SDK: each call goes on to the implementation SdkFactory makes.
 */
public class M2SDK {

    /**
     * Fetched from SdkFactory on every call rather than held in a field, so whatever SdkFactory
     * returns at that moment decides the implementation.
     */
    private static SdkBridge bridge() {
        return SdkFactory.getDefaultImpl();
    }

    public static void onCreate(Application application) {
        bridge().attachApplication(application);
    }

    public static void setOAID(String oaid) {
        // BiReporter.onInstall reads this value when it builds the install event, so the event
        // carries whatever value is set at that moment.
        AppContext.oaid = oaid;
    }

    public static void initSDK(Activity activity, M2InitCallback callback) {
        bridge().init(activity, callback);
    }

    public static void openAgreement(Activity activity, M2CommonCallback callback) {
        bridge().startCommonFlow(activity, callback);
    }

    public static void login(String json) {
        bridge().login(json);
    }

    public static void logout(String json) {
        bridge().logout();
    }

    public static void switchAccount(String json) {
        bridge().showAccountPanel();
    }

    public static void accountInfo() {
        bridge().openAccountCenter();
    }

    public static void bindAccount() {
        // The string chooses what the bridge binds: "account" here, "phone" in bindPhone.
        bridge().bindAccount("account");
    }

    public static void bindPhone() {
        bridge().bindAccount("phone");
    }

    public static void getBindInfo(M2CommonCallback callback) {
        bridge().getBindInfo(callback);
    }

    public static void accountDelete() {
        bridge().deleteAccount("");
    }

    public static void checkRealName() {
        // Goes to TapSDKUtil with the current AppContext activity, not through the bridge; a null
        // activity is passed on as it is.
        TapSDKUtil.getInstance().checkRealName(AppContext.getActivity());
    }

    /**
     * {"version": SDK version, "channelId": channel} as text.
     */
    public static String getSDKInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("version", SdkInfo.version);
            // A JSONException is only printed, so the returned text holds whichever keys were put
            // before it.
            info.put("channelId", bridge().getChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Takes "channelCode" from the game's config JSON.
     */
    public static void setConfig(String json) {
        try {
            // getString throws when "channelCode" is missing or the text is not JSON; the
            // exception is only printed and the channel code stays as it was.
            bridge().setChannelCode(new JSONObject(json).getString("channelCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendBiEvent(String name) {
        bridge().reportLifecycle(name);
    }

    public static void openUrl(String type) {
        bridge().openWebPage(type);
    }

    /**
     * Opens the game's TapTap update page; "url" in json is the web page to fall back to.
     */
    public static void showUpdateGame(Activity activity, String json) {
        String url = "";
        try {
            // optString gives "" when "url" is absent, and a parse failure also leaves url as "",
            // so openUpdatePage gets a non-null string on every path.
            url = new JSONObject(json).optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bridge().openUpdatePage(activity, url);
    }

    public static void share(String json) {
        bridge().share(json);
    }

    public static void pay(String json) {
        bridge().onPayRequest(json);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The game's activity results must be forwarded here; the bridge decides what each request
        // code means.
        bridge().onActivityResult(requestCode, resultCode, data);
    }

    public static void openShopReview(Activity activity) {
        bridge().openReviewPage(activity);
    }
}
