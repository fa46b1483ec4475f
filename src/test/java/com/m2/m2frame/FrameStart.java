package com.m2.m2frame;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start as the program runs it: launch AppActivity, accept the agreement. */
final class FrameStart {

    static MainChannelBase start() {
        Cocos2dxLuaJavaBridge.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        click(DialogInterface.BUTTON_POSITIVE);
        return AppActivity.getActivity().channel;
    }

    /** Presses a button of the latest dialog; its listener runs once the main looper idles. */
    static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the last onExtenInterRespone of that type, or null. */
    static String lua(String type) throws JSONException {
        for (int i = Cocos2dxLuaJavaBridge.calls.size() - 1; i >= 0; i--) {
            String[] call = Cocos2dxLuaJavaBridge.calls.get(i);
            if (call[0].equals("onExtenInterRespone") && new JSONObject(call[1]).getString("type").equals(type)) {
                return new JSONObject(call[1]).getString("data");
            }
        }
        return null;
    }
}
