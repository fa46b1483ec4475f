package com.m2.motusdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.MainChannelBase;

import com.geetest.onelogin.OneLoginHelper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** The start as the program runs it, and what the Lua side was handed. */
public final class SdkStart {

    /** Launches AppActivity, accepts the agreement and waits for the SDK's init answer. */
    public static MainChannelBase start() throws Exception {
        StubServer.start();
        // A new program starts without FileProvider's roots, which outlive a test (an earlier test's data dir).
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainChannelBase channel = AppActivity.getActivity().channel;
        await(() -> {
            channel.extenInter("getSdkInitResult", "");
            return ext("getSdkInitResult").length() > 0;
        });
        Cocos2dxLuaJavaBridge.clear();
        return channel;
    }

    /** Runs the main looper until cond holds (the SDK's server calls run on worker threads). */
    static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** The last value handed to a Lua function, or "". */
    static String lua(String function) {
        String value = Cocos2dxLuaJavaBridge.last(function);
        return value == null ? "" : value;
    }

    /** The data of the last onExtenInterRespone of that type, or "". */
    static String ext(String type) {
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (int i = Cocos2dxLuaJavaBridge.calls.size() - 1; i >= 0; i--) {
                String[] call = Cocos2dxLuaJavaBridge.calls.get(i);
                try {
                    JSONObject json = new JSONObject(call[1]);
                    if (call[0].equals("onExtenInterRespone") && json.getString("type").equals(type)) {
                        return json.getString("data");
                    }
                } catch (JSONException e) {
                    // not an extenInter answer
                }
            }
        }
        return "";
    }

    /** Waits for the Lua function's next value and returns it as JSON. */
    static JSONObject awaitLua(String function) throws Exception {
        await(() -> !lua(function).isEmpty());
        return new JSONObject(lua(function));
    }

    static JSONObject awaitExt(String type) throws Exception {
        await(() -> !ext(type).isEmpty());
        return new JSONObject(ext(type));
    }

    /** Logs in with one-key as phone and returns what onLoginRespone got. */
    static JSONObject loginAs(MainChannelBase channel, String phone) throws Exception {
        Cocos2dxLuaJavaBridge.clear();
        channel.login("{\"type\":\"motu\"}");
        oneKeyAnswer(phone);
        return awaitLua("onLoginRespone");
    }

    /** The one-key page hands back the phone's token. */
    static void oneKeyAnswer(String phone) throws Exception {
        OneLoginHelper.with().listener.onRequestTokenSecurityPhone(phone);
        OneLoginHelper.with().listener.onResult(new JSONObject("{\"status\":200,\"process_id\":\"p1\",\"token\":\"t1\"}"));
    }

    /** From the one-key page to "other ways": picks a way on the login panel. */
    static void pickWay(String way) throws Exception {
        if (OneLoginHelper.with().authPageShown) {
            OneLoginHelper.with().listener.onResult(new JSONObject("{\"status\":500,\"errorCode\":-20302}"));
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(WAYS.indexOf(way));
    }

    static final List<String> WAYS = Arrays.asList("phone", "wechat", "qq", "tap");

    /** Puts WeChat on the device, signed as the WeChat SDK checks it. */
    static void installWechat() throws Exception {
        InputStream in = SdkStart.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class");
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        assertTrue(cert.find());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(cert.group())};
        shadowOf(AppActivity.getActivity().getPackageManager()).installPackage(wechat);
    }
}
