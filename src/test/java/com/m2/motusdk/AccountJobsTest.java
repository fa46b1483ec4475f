/*
 * Drives each account job from a fresh start, as the game's Lua side would. SdkStart.start()
 * brings up the server, launches AppActivity, accepts the agreement, waits until the init answer
 * is there and then clears the recorded bridge calls. Logins go through the one-key page (loginAs,
 * oneKeyAnswer) or through the other-ways panel (pickWay), whose items follow the order phone,
 * wechat, qq, tap. Answers are read back from the recorded calls, either by Lua function (lua,
 * awaitLua) or by extenInter type (ext, awaitExt). The await helpers idle the main looper, since
 * the server calls finish on worker threads.
 */
package com.m2.motusdk;

import static com.m2.motusdk.SdkStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.geetest.onelogin.OneLoginHelper;
import com.m2.m2frame.AppActivity;
import com.m2.m2frame.MainChannelBase;
import com.m2.motusdk.account.AccountManager;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.sdk.wx.WXEntryActivity;
import com.m2.motusdk.utils.CommonUtil;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs, each from the start, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The init answer passes on the server's switches (game id m2game01, wxpay 1) and sets the
     * AppContext flags that WeChat pay and Tap login depend on.
     */
    @Test
    public void initAnswersServerSwitches() throws Exception {
        MainChannelBase channel = start();
        channel.extenInter("getSdkInitResult", "");
        JSONObject switches = new JSONObject(ext("getSdkInitResult"));
        assertEquals("m2game01", switches.getString("gameid"));
        assertEquals(1, switches.getInt("wxpay"));
        assertTrue(AppContext.wxPayEnabled && AppContext.tapLoginEnabled);
    }

    /**
     * Once accepted, the agreement is remembered: a second launch shows no dialog and enters the
     * game straight away.
     */
    @Test
    public void agreementIsAskedOnce() throws Exception {
        start();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppActivity.getActivity().hasEnterGame);
    }

    /**
     * Declining finishes the activity without entering the game; the idle lets the button's
     * listener run.
     */
    @Test
    public void declinedAgreementClosesTheGame() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppActivity.getActivity().isFinishing());
        assertFalse(AppActivity.getActivity().hasEnterGame);
    }

    /**
     * A one-key login answers result 0 with accountType 1, hands Lua the user id now held by
     * AccountManager, and closes the auth page.
     */
    @Test
    public void oneKeyLogin() throws Exception {
        JSONObject answer = loginAs(start(), "13800001111");
        assertEquals("0", answer.getString("result"));
        assertEquals(1, answer.getInt("accountType"));
        assertEquals(AccountManager.getInstance().getUserId(), answer.getString("userId"));
        assertFalse(OneLoginHelper.with().authPageShown);
    }

    @Test
    public void wechatLogin() throws Exception {
        MainChannelBase channel = start();
        // WeChat is installed with the certificate the SDK checks, so picking wechat goes through
        // the app, and a code sent back to WXEntryActivity ends as accountType 2.
        installWechat();
        channel.login("{\"type\":\"motu\"}");
        pickWay("wechat");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code42";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        JSONObject answer = awaitLua("onLoginRespone");
        assertEquals("0", answer.getString("result"));
        assertEquals(2, answer.getInt("accountType"));
    }

    @Test
    public void wechatQrLogin_ticketNotFetched_loginFails() throws Exception {
        MainChannelBase channel = start();
        // Nothing listens on port 1, so fetching the ticket fails and the login answers -1.
        ReflectionHelpers.setStaticField(AppContext.class, "serverUrl", "http://127.0.0.1:1"); // no server there
        channel.login("{\"type\":\"motu\"}");
        pickWay("wechat"); // WeChat is not installed: the QR login first fetches a ticket
        assertEquals("-1", awaitLua("onLoginRespone").getString("result"));
    }

    @Test
    public void qqLogin() throws Exception {
        MainChannelBase channel = start();
        channel.login("{\"type\":\"motu\"}");
        pickWay("qq");
        // 11101 is the request code this test sends QQ's answer back on; its key_response extra
        // holds the token and openid, and the login ends as accountType 3.
        Intent data = new Intent().putExtra("key_response", "{\"access_token\":\"at\",\"expires_in\":\"7776000\",\"openid\":\"qo1\"}");
        channel.activityResult(11101, Activity.RESULT_OK, data);
        JSONObject answer = awaitLua("onLoginRespone");
        assertEquals("0", answer.getString("result"));
        assertEquals(3, answer.getInt("accountType"));
    }

    @Test
    public void tapLogin() throws Exception {
        MainChannelBase channel = start();
        channel.login("{\"type\":\"motu\"}");
        pickWay("tap");
        // The profile must be set before onLoginSuccess, since the login reads it; Tap accounts
        // are type 21, both in the answer and in AccountManager.
        TapLoginHelper.currentProfile = new Profile("tapper", "t@m2.test", "tapunion1");
        TapLoginHelper.callback.onLoginSuccess(new AccessToken("tat", "mac"));
        JSONObject answer = awaitLua("onLoginRespone");
        assertEquals(21, answer.getInt("accountType"));
        assertEquals(21, AccountManager.getInstance().getAccountType());
    }

    @Test
    public void loginWayChoice() throws Exception {
        MainChannelBase channel = start();
        channel.login("{\"type\":\"motu\"}");
        assertTrue(OneLoginHelper.with().authPageShown);
        // Error code -20302 is the one pickWay uses to leave the one-key page, and it opens a
        // panel of four ways. With tapLoginEnabled false, the last way, tap, is dropped, so three
        // remain. The panel's negative button answers result 1.
        OneLoginHelper.with().listener.onResult(new JSONObject("{\"status\":500,\"errorCode\":-20302}"));
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        AppContext.tapLoginEnabled = false;
        OneLoginHelper.with().listener.onResult(new JSONObject("{\"status\":500,\"errorCode\":-1}"));
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("1", awaitLua("onLoginRespone").getString("result"));
    }

    @Test
    public void wrongTypeOrBadJsonSendsNothing() throws Exception {
        MainChannelBase channel = start();
        // initSDK runs first so that the SDK error reaches Lua at once instead of being held. A
        // wrong type and text that isn't JSON must both open no auth page and send no login
        // answer, only an m2SDKError whose action is login.
        channel.extenInter("initSDK", "");
        OneLoginHelper.with().authPageShown = false;
        channel.login("{\"type\":\"other\"}");
        channel.login("not json");
        assertFalse(OneLoginHelper.with().authPageShown);
        assertEquals("login", awaitExt("m2SDKError").getString("action"));
        assertEquals("", lua("onLoginRespone"));
    }

    @Test
    public void refusedLoginObjectReportsFailure() throws Exception {
        start().login("{\"type\":\"motu\"}");
        // Status 200 with an empty token still counts as a failed login and answers -1.
        OneLoginHelper.with().listener.onResult(new JSONObject("{\"status\":200,\"process_id\":\"p\",\"token\":\"\"}"));
        assertEquals("-1", awaitLua("onLoginRespone").getString("result"));
    }

    @Test
    public void ageFieldsKept() throws Exception {
        MainChannelBase channel = start();
        // Age data is posted for the phone before login, so the answer carries age 12 and
        // AppContext gets limits of 50 per payment and 200 per month. Recording a payment of 20 on
        // top of the 30 already paid gives 50. Logging out resets playerAge to -1.
        CommonUtil.httpPost(AppContext.buildUrl("/account/realname"), "{\"userName\":\"13900001212\",\"age\":12,\"monthPaid\":30}");
        JSONObject answer = loginAs(channel, "13900001212");
        assertEquals(12, answer.getInt("age"));
        assertEquals(12, AppContext.playerAge);
        assertEquals(50, AppContext.singlePayLimit);
        assertEquals(200, AppContext.monthLimit);
        AccountManager.getInstance().recordPayAmount(AppActivity.getActivity(), 20);
        assertEquals(50, AppContext.monthPaid);
        channel.logout("{}");
        assertEquals(-1, AppContext.playerAge);
    }

    @Test
    public void logout() throws Exception {
        MainChannelBase channel = start();
        String userId = loginAs(channel, "13800001111").getString("userId");
        // The logout answer names the user who was logged in, and afterwards AccountManager holds
        // no user id.
        channel.logout("{}");
        JSONObject answer = awaitLua("onLogoutRespone");
        assertEquals(userId, answer.getString("userId"));
        assertEquals("", AccountManager.getInstance().getUserId());
    }

    @Test
    public void switchAccount() throws Exception {
        MainChannelBase channel = start();
        loginAs(channel, "13800001111");
        // Clearing first means lua("onLoginRespone") only sees this switch, which answers through
        // the switchAccount type and never through onLoginRespone.
        Cocos2dxLuaJavaBridge.clear();
        channel.extenInter("switchAccount", "");
        pickWay("phone");
        oneKeyAnswer("13800003333");
        JSONObject answer = awaitExt("switchAccount");
        assertEquals("0", answer.getString("result"));
        assertEquals(AccountManager.getInstance().getUserId(), answer.getString("userId"));
        assertEquals("", lua("onLoginRespone"));
    }

    @Test
    public void accountInfo() throws Exception {
        MainChannelBase channel = start();
        String userId = loginAs(channel, "13800001111").getString("userId");
        channel.extenInter("accountInfo", "{}");
        // The account page opens as a started activity whose data URL points at the server's
        // /account/center and carries the userId.
        Intent page = shadowOf(AppActivity.getActivity()).getNextStartedActivity();
        assertTrue(page.getDataString().startsWith("http://127.0.0.1:18510/account/center?"));
        assertTrue(page.getDataString().contains("userId=" + userId));
    }

    @Test
    public void getBindInfo() throws Exception {
        MainChannelBase channel = start();
        String userId = loginAs(channel, "13800001111").getString("userId");
        // The bind info answers code 0 for the logged-in user.
        channel.extenInter("getBindInfo", "{}");
        JSONObject info = awaitExt("getBindInfo");
        assertEquals(0, info.getInt("code"));
        assertEquals(userId, info.getString("userId"));
    }

    @Test
    public void bindPhone() throws Exception {
        MainChannelBase channel = start();
        loginAs(channel, "13800001111");
        channel.extenInter("getBindInfo", "{}");
        awaitExt("getBindInfo");
        // Binding first asks the game through checkBind; once the game answers 0, a one-key login
        // with another phone is bound, and the fresh bind info records it as type:phone,
        // 1:13800004444.
        channel.extenInter("bindPhone", "{}");
        assertEquals("phone", ext("checkBind"));
        channel.extenInter("checkBindResult", "{\"result\":0}");
        Cocos2dxLuaJavaBridge.clear();
        oneKeyAnswer("13800004444");
        assertEquals("1:13800004444", awaitExt("getBindInfo").getJSONObject("binds").getString("phone"));
    }

    @Test
    public void bindAccountWaitsForTheGame() throws Exception {
        MainChannelBase channel = start();
        loginAs(channel, "13800001111");
        channel.extenInter("getBindInfo", "{}");
        awaitExt("getBindInfo");
        channel.extenInter("bindAccount", "{}");
        assertEquals("account", ext("checkBind"));
        ShadowAlertDialog.reset();
        // When the game answers 1, the bind stops: no dialog opens. A second try answered 0 goes
        // on to the panel.
        channel.extenInter("checkBindResult", "{\"result\":1}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        channel.extenInter("bindAccount", "{}");
        channel.extenInter("checkBindResult", "{\"result\":0}");
        Cocos2dxLuaJavaBridge.clear();
        pickWay("tap");
        TapLoginHelper.currentProfile = new Profile("tapper", "t@m2.test", "tapunion9");
        TapLoginHelper.callback.onLoginSuccess(new AccessToken("tat", "mac"));
        // A Tap account is bound as type:unionId, here 21:tapunion9.
        assertEquals("21:tapunion9", awaitExt("getBindInfo").getJSONObject("binds").getString("account"));
    }

    @Test
    public void accountDelete() throws Exception {
        MainChannelBase channel = start();
        String userId = loginAs(channel, "13800005555").getString("userId");
        // Deleting answers deleted true with the old user id, clears the user from AccountManager
        // and logs out of QQ as well.
        channel.extenInter("accountDelete", "{}");
        JSONObject answer = awaitExt("accountDelete");
        assertTrue(answer.getBoolean("deleted"));
        assertEquals(userId, answer.getString("userId"));
        assertEquals("", AccountManager.getInstance().getUserId());
        assertTrue(Tencent.calls.contains("logout"));
    }

    @Test
    public void checkRealName() throws Exception {
        MainChannelBase channel = start();
        String userId = loginAs(channel, "13800001111").getString("userId");
        // checkRealName starts the anti-addiction check with the user id and false.
        channel.extenInter("checkRealName", "{}");
        assertEquals("startup:" + userId + ":false", AntiAddictionUIKit.calls.get(AntiAddictionUIKit.calls.size() - 1));
    }

    @Test
    public void antiAddictionHooks() throws Exception {
        MainChannelBase channel = start();
        loginAs(channel, "13800001111");
        AntiAddictionUIKit.ageRange = 12;
        // With ageRange 12, callback 500 logs the player out and answers result 0, and callback
        // 1001 opens the account switch, which then runs like switchAccount.
        AntiAddictionUIKit.callback.onCallback(500, null);
        assertEquals("", AccountManager.getInstance().getUserId());
        assertEquals("0", awaitLua("onLogoutRespone").getString("result"));
        AntiAddictionUIKit.callback.onCallback(1001, null);
        pickWay("phone");
        oneKeyAnswer("13800006666");
        assertEquals("0", awaitExt("switchAccount").getString("result"));
    }

    @Test
    public void biInstallAndStartupReachTd() throws Exception {
        MainChannelBase channel = start();
        ThinkingAnalyticsSDK.events.clear();
        channel.extenInter("sendBiInstall", "");
        channel.extenInter("sendBiStartup", "");
        // Both BI events are sent from worker threads, so the test waits until two events are
        // recorded. The start_up event carries the game id from the init answer.
        await(() -> ThinkingAnalyticsSDK.events.size() == 2);
        assertEquals("install", ThinkingAnalyticsSDK.events.get(0).getString("#event_name"));
        assertEquals("start_up", ThinkingAnalyticsSDK.events.get(1).getString("#event_name"));
        assertEquals("m2game01", ThinkingAnalyticsSDK.events.get(1).getJSONObject("properties").getString("gameid"));
    }
}
