package com.m2.m2frame;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.geetest.onelogin.OneLoginHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * The README's start (not one of the tests): `mvn -q test -Dtest=GameStart`. Under Robolectric it
 * launches AppActivity with the server stand-ins running, accepts the agreement, plays the game's
 * Lua side for init and a one-key login, and prints what the Lua side is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void play() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println("== agreement: accepted");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainChannelBase channel = AppActivity.getActivity().channel;
        channel.init("");
        channel.extenInter("initSDK", "{}");
        waitFor("onInitedRespone");
        channel.login("{\"type\":\"motu\"}");
        // The player presses the one-key button on the carrier's page for phone 13800001111.
        OneLoginHelper.with().listener.onRequestTokenSecurityPhone("13800001111");
        OneLoginHelper.with().listener.onResult(new JSONObject("{\"status\":200,\"process_id\":\"p1\",\"token\":\"t1\"}"));
        waitFor("onLoginRespone");
        channel.extenInter("getSdkInitResult", "");
        System.out.println("== what the Lua side was handed:");
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (String[] call : Cocos2dxLuaJavaBridge.calls) {
                System.out.println(call[0] + "(" + call[1] + ")");
            }
        }
    }

    private static void waitFor(String function) throws InterruptedException {
        for (int i = 0; i < 500 && Cocos2dxLuaJavaBridge.last(function) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
