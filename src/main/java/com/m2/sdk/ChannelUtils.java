package com.m2.sdk;

import android.app.Activity;
import android.util.Log;

import com.m2.m2frame.AppActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands every SDK answer to the game's Lua side through the engine's Lua bridge, each to the global
 * function of its name.
 */
public class ChannelUtils {
    private static final String TAG = "ChannelUtils";

    public static AppActivity actionActivity;

    public static Activity getActivity() {
        return actionActivity;
    }

    public static void onInitedRespone(String result) {
        callLua("onInitedRespone", result);
    }

    public static void onLoginRespone(String result) {
        callLua("onLoginRespone", result);
    }

    public static void onLogoutRespone(String result) {
        callLua("onLogoutRespone", result);
    }

    public static void onPayRespone(String result) {
        callLua("onPayRespone", result);
    }

    public static void onShareRespone(String result) {
        callLua("onShareRespone", result);
    }

    /**
     * Lua receives {"type": type, "data": result}, result as text.
     */
    public static void onExtenInterRespone(String type, String result) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callLua("onExtenInterRespone", json.toString());
    }

    private static void callLua(String function, String value) {
        Log.d(TAG, function + " " + value);
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, value);
    }

    /**
     * The Lua stack at this moment, from the engine's native library; without it this throws
     * UnsatisfiedLinkError, which the caller catches.
     */
    public static native String getLuaTraceBack();
}
