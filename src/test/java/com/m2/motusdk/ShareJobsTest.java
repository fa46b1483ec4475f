/*
 * Drives the SDK's share, page and info calls through the channel object that start() returns, and
 * checks two sides of each: what goes out (the intent to WeChat, the Tencent stub's recorded
 * share, the started page, the TapGameUtil record) and the JSON that comes back under the Lua
 * callback onShareRespone. WeChat answers reach the SDK in two ways: as an intent to
 * WXEntryActivity built the way WeChat sends it, or through a direct onResp call. QQ answers come
 * through the Tencent stub's last listener or through the channel's activityResult.
 * Cocos2dxLuaJavaBridge.clear() comes before each later share in a test, so the answer awaited is
 * that share's own.
 */
package com.m2.motusdk;

import static com.m2.motusdk.SdkStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.MainChannelBase;
import com.m2.motusdk.sdk.wx.WXEntryActivity;
import com.m2.sdk.ChannelAndroid;
import com.tds.common.utils.TapGameUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The share jobs and the SDK's page and info jobs, each from the start, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Builds the entry activity with no intent and hands it the response object directly, skipping
     * the bundle and intent path that fromWechat covers.
     */
    private static void wechatAnswers(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    /** WeChat's answer to a share, as WeChat sends it to the entry activity. */
    private static Intent fromWechat(int errCode) {
        // The response is written into a Bundle with toBundle, and the extras added below sit
        // beside it in the same intent that the entry activity is created or re-delivered with.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        return new Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_command_type", 2)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
    }

    private static Intent sentToWechat() {
        // Reads the application's queue of started activities, where the share request to WeChat
        // is looked for. Each call takes the next intent off that queue, so each share is read
        // once.
        return shadowOf(AppActivity.getActivity().getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareToWechat() throws Exception {
        MainChannelBase channel = start();
        installWechat();
        channel.share("{\"sharePlatform\":\"wechat\",\"shareType\":\"text\",\"scene\":\"session\",\"description\":\"hi\"}");
        Intent sent = sentToWechat();
        // The scene "session" must arrive as WXSceneSession. The -1 default makes a missing extra
        // fail rather than match.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("hi", sent.getStringExtra("_wxtextobject_text"));
        // The controller is kept so the second answer below can be re-delivered to the same
        // activity with newIntent. errCode 0 is expected to reach Lua as result "0".
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat(0)).create();
        JSONObject answer = awaitLua("onShareRespone");
        assertEquals("0", answer.getString("result"));
        assertEquals("wechat", answer.getString("sharePlatform"));

        Cocos2dxLuaJavaBridge.clear(); // the next answer comes to the same entry activity
        // This share gives no scene. Only the answer is checked here, not the scene sent.
        channel.share("{\"sharePlatform\":\"wechat\",\"shareType\":\"text\",\"description\":\"hi\"}");
        // errCode -2 delivered this way maps to result "1", as the case table in
        // shareChoiceAndResultMapping also expects.
        entry.newIntent(fromWechat(-2));
        assertEquals("1", awaitLua("onShareRespone").getString("result"));
    }

    @Test
    public void shareToQQ() throws Exception {
        start().share("{\"sharePlatform\":\"qq\",\"shareType\":\"webpage\",\"title\":\"t\",\"webpageUrl\":\"http://127.0.0.1/p\"}");
        // Tencent.shares holds every share the stub has seen across tests, so only the last entry
        // is this share's. A webpage share is expected with req_type 1.
        assertEquals("qq", Tencent.shares.get(Tencent.shares.size() - 1).getString("target"));
        assertEquals(1, Tencent.shares.get(Tencent.shares.size() - 1).getInt("req_type"));
        // The stub's last listener stands in for QQ's callback. onComplete with any JSON gives
        // result "0".
        Tencent.lastListener.onComplete(new JSONObject());
        assertEquals("0", awaitLua("onShareRespone").getString("result"));
    }

    @Test
    public void shareToQZone() throws Exception {
        MainChannelBase channel = start();
        channel.share("{\"sharePlatform\":\"qzone\",\"shareType\":\"image\",\"imageName\":\"/tmp/a.png\"}");
        assertEquals("qzone", Tencent.shares.get(Tencent.shares.size() - 1).getString("target"));
        // A cancelled result under request code 10104 reaches Lua as "1", tagged with the qzone
        // platform it was shared to.
        channel.activityResult(10104, Activity.RESULT_CANCELED, null);
        JSONObject answer = awaitLua("onShareRespone");
        assertEquals("1", answer.getString("result"));
        assertEquals("qzone", answer.getString("sharePlatform"));
    }

    @Test
    public void shareChoiceAndResultMapping() throws Exception {
        MainChannelBase channel = start();
        // An unknown platform is answered right away with "-1", before WeChat is installed.
        channel.share("{\"sharePlatform\":\"weibo\"}");
        assertEquals("-1", awaitLua("onShareRespone").getString("result"));
        installWechat();
        // Each row holds the scene name sent, the scene number WeChat must receive, WeChat's
        // errCode, and the Lua result expected. For example, "favorite" goes out as 2, and errCode
        // -4 comes back as "-1".
        String[][] cases = {{"session", "0", "-2", "1"}, {"favorite", "2", "-4", "-1"}};
        for (String[] c : cases) {
            Cocos2dxLuaJavaBridge.clear();
            channel.share("{\"sharePlatform\":\"wechat\",\"shareType\":\"text\",\"description\":\"d\",\"scene\":\"" + c[0] + "\"}");
            assertEquals(Integer.parseInt(c[1]), sentToWechat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            wechatAnswers(Integer.parseInt(c[2]));
            assertEquals(c[3], awaitLua("onShareRespone").getString("result"));
        }
        Cocos2dxLuaJavaBridge.clear();
        channel.share("{\"sharePlatform\":\"qq\",\"shareType\":\"image\"}");
        // A QQ error answer, here code -6, maps to "-1".
        Tencent.lastListener.onError(new UiError(-6, "denied", null));
        assertEquals("-1", awaitLua("onShareRespone").getString("result"));

        File shot = new File(AppActivity.getActivity().getFilesDir(), "shots"); // a folder, not a picture
        shot.mkdirs();
        Cocos2dxLuaJavaBridge.clear();
        channel.share("{\"sharePlatform\":\"wechat\",\"shareType\":\"image\",\"imageName\":\"" + shot + "\"}");
        // Sharing the folder as an image gives "-1" under onShareRespone.
        assertEquals("-1", awaitLua("onShareRespone").getString("result"));
    }

    @Test
    public void showUserAgree() throws Exception {
        start().extenInter("showUserAgree", "{}");
        // Read from the activity's queue, not the application's as with WeChat. The URL carries
        // the game id as a query parameter.
        Intent page = shadowOf(AppActivity.getActivity()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18510/account/agreement?gameid=m2game01", page.getDataString());
    }

    @Test
    public void showUserPrivacy() throws Exception {
        start().extenInter("showUserPrivacy", "{}");
        Intent page = shadowOf(AppActivity.getActivity()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18510/account/privacy?gameid=m2game01", page.getDataString());
    }

    @Test
    public void m2sdkGetInfo() throws Exception {
        // The info answer is read back through ext under the same name. With no config call,
        // channelId is "gfmotu".
        start().extenInter("m2sdkGetInfo", "{}");
        JSONObject info = new JSONObject(ext("m2sdkGetInfo"));
        assertEquals("1.0.0", info.getString("version"));
        assertEquals("gfmotu", info.getString("channelId"));
    }

    @Test
    public void configSetsChannelCode() throws Exception {
        MainChannelBase channel = start();
        // A config call with channelCode replaces the channelId that m2sdkGetInfo reports
        // afterwards.
        channel.extenInter("config", "{\"channelCode\":\"taptap\"}");
        channel.extenInter("m2sdkGetInfo", "{}");
        assertEquals("taptap", new JSONObject(ext("m2sdkGetInfo")).getString("channelId"));
    }

    @Test
    public void tapStorePagesOpenWithManifestGameId() throws Exception {
        MainChannelBase channel = start();
        // TapGameUtil.opened is a static list that keeps entries from earlier tests, so it is
        // emptied first.
        TapGameUtil.opened.clear();
        channel.extenInter("showUpdateGame", "{\"url\":\"http://127.0.0.1:18510/upd\"}");
        channel.requestReview();
        // Only the update page is listed: on the default platform, requestReview adds nothing.
        // Each entry joins kind, game id and URL with colons.
        assertEquals(Arrays.asList("update:m2tapgame01:http://127.0.0.1:18510/upd"), TapGameUtil.opened);
        // currPlatform is static. Switching it to TapTap is what makes the next requestReview add
        // a "review" entry with the game id.
        ChannelAndroid.currPlatform = ChannelAndroid.CHANNEL_ANDROID_TAPTAP;
        channel.requestReview();
        assertEquals("review:m2tapgame01", TapGameUtil.opened.get(TapGameUtil.opened.size() - 1));
    }
}
