/*
 * Robolectric tests that run the game frame from start() and then drive it as the Lua side would,
 * mostly through channel.extenInter(name, json). Results are read back from what reached Lua
 * (lua(name), Cocos2dxLuaJavaBridge.last and calls), from the latest AlertDialog, and from static
 * recorders on the analytics, push, crash and MSA classes. Because those recorders are static and
 * outlive a test, tests clear them or search for their own entries before checking indexes or
 * counts.
 */
package com.m2.m2frame;

import static com.m2.m2frame.FrameStart.click;
import static com.m2.m2frame.FrameStart.lua;
import static com.m2.m2frame.FrameStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.app.AppContext;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushLocalNotification;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.server.StubServer;

/** Each job of the game frame, run from the start as the Lua side drives it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityJobsTest {

    /**
     * Latest AlertDialog seen by Robolectric, whoever showed it, so call it right after the action
     * expected to open one.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Back before init opens the exit prompt; after init the same key goes to Lua instead.
     */
    @Test
    public void init_answersLua_andBackKeyMovesFromExitTipsToLua() throws Exception {
        MainChannelBase channel = start();
        AppActivity activity = AppActivity.getActivity();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // True means the activity consumed the key, so the default back handling, which would
        // finish it, does not run.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("确定要退出游戏吗？", shadowOf(latestDialog()).getMessage());
        // The negative button dismisses the prompt and the game keeps running.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        channel.init("");
        // init must answer Lua's onInitedRespone with the empty string, not null or JSON.
        assertEquals("", Cocos2dxLuaJavaBridge.last("onInitedRespone"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // After init, back reaches Lua's keyBack with an empty JSON object.
        assertEquals("{}", lua("keyBack"));
    }

    /**
     * Lua can open the exit prompt itself; confirming with the positive button finishes the
     * activity.
     */
    @Test
    public void keyBackActivity_confirmClosesGame() {
        MainChannelBase channel = start();
        channel.extenInter("keyBackActivity", "");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppActivity.getActivity().isFinishing());
    }

    /**
     * Login and Register go to the SDKs' dedicated calls, other names become plain events, and
     * setUserUniqueId reaches AppLog.
     */
    @Test
    public void analytics_trackingIoAndAppLog() {
        MainChannelBase channel = start();
        // The recorders are static and may hold events from start() or earlier tests, which would
        // shift the indexes checked below.
        Tracking.events.clear();
        AppLog.events.clear();
        assertEquals("m2tracking01", Tracking.parameters.appKey);
        // AppLog's channel is the platform number, 2 here, followed by an underscore.
        assertEquals("2_", AppLog.config.channel);

        // parameters is a JSON string inside the JSON, hence the doubled escaping; its accountId
        // becomes the login argument, giving "login u1".
        channel.extenInter("trackingIOEvent", "{\"eventName\":\"Login\",\"parameters\":\"{\\\"accountId\\\":\\\"u1\\\"}\"}");
        // Without parameters the event still goes out, recorded as "event level_up".
        channel.extenInter("trackingIOEvent", "{\"eventName\":\"level_up\"}");
        channel.extenInter("rangersAppLogEvent", "{\"eventName\":\"Register\",\"parameters\":\"{}\"}");
        channel.extenInter("rangersAppLogEvent", "{\"eventName\":\"open_shop\"}");
        channel.extenInter("setUserUniqueId", "{\"accountId\":\"u1\"}");

        assertEquals(Arrays.asList("login u1", "event level_up"), Tracking.events);
        assertEquals("register", AppLog.events.get(0)[0]);
        // Register is sent lower-cased with a fixed method and success payload; the empty
        // parameters given are not passed through.
        assertEquals("{\"method\":\"MTSDK\",\"is_success\":true}", AppLog.events.get(0)[1]);
        assertEquals("open_shop", AppLog.events.get(1)[0]);
        assertEquals("u1", AppLog.userUniqueId);
        // Tracking's device id is the one PlatformInfo holds as ryDeviceId.
        assertEquals(PlatformInfo.ryDeviceId, Tracking.getDeviceId());
    }

    /**
     * ThinkingData calls from Lua land on the frame's shared instance, with account, super
     * properties, timers and user properties applied.
     */
    @Test
    public void analytics_thinkingDataFamily() throws Exception {
        MainChannelBase channel = start();
        Context app = AppActivity.getActivity().getApplication();
        // Same app id and server address, so sharedInstance hands back the frame's instance; its
        // device id must equal PlatformInfo.tdDeviceId.
        ThinkingAnalyticsSDK td = ThinkingAnalyticsSDK.sharedInstance(
                TDConfig.getInstance(app, "m2td01", "http://127.0.0.1:18510/td"));
        List<JSONObject> events = ThinkingAnalyticsSDK.events;
        assertEquals(td.getDeviceId(), PlatformInfo.tdDeviceId);
        events.clear();

        channel.extenInter("setAccountId", "{\"accountId\":\"u1\"}");
        channel.extenInter("tdSetSuperProperties", "{\"vip\":3}");
        // tdTimeEvent starts a timer for battle, so the battle event tracked next carries
        // #duration.
        channel.extenInter("tdTimeEvent", "battle");
        channel.extenInter("tdTrackEvent", "{\"eventName\":\"battle\",\"eventJson\":\"{\\\"win\\\":true}\"}");
        JSONObject battle = events.get(0);
        assertEquals("u1", battle.getString("#account_id"));
        JSONObject props = battle.getJSONObject("properties");
        // Besides the super property vip, the event carries platform 2 and channel 1.
        assertEquals(2, props.getInt("platform"));
        assertEquals(1, props.getInt("channel"));
        assertEquals(3, props.getInt("vip"));
        assertTrue(props.getBoolean("win") && props.has("#duration"));

        channel.extenInter("tdUserSet", "{\"level\":5}");
        channel.extenInter("tdUserSetOnce", "{\"level\":9,\"first\":\"a\"}");
        channel.extenInter("tdUserAdd", "{\"gold\":10}");
        channel.extenInter("tdUserAdd", "{\"gold\":10}");
        // userSet overwrites, userSetOnce keeps the existing level but adds first, and userAdd
        // sums: 10 + 10 gives gold 20.
        assertEquals("{\"level\":5,\"first\":\"a\",\"gold\":20}", td.userProperties.toString());

        channel.extenInter("tdGetPresetProp", "");
        // Preset properties reach Lua as JSON whose bundle_id is the package name.
        assertEquals(app.getPackageName(), new JSONObject(lua("tdGetPresetProp")).getString("bundle_id"));
        channel.extenInter("tdCalibrateTime", String.valueOf(System.currentTimeMillis() + 60000));
        // Server time one minute ahead must give an offset near 60000 ms; 2000 ms allows for the
        // call's own time.
        assertTrue(Math.abs(ThinkingAnalyticsSDK.timeOffset - 60000) < 2000);

        channel.extenInter("onLogout", "");
        channel.extenInter("onStartHotfix", "");
        channel.extenInter("onEndHotfix", "");
        // onLogout adds no event, so index 1 is app_update from the hotfix start, sent with an
        // empty account id.
        assertEquals("app_update", events.get(1).getString("#event_name"));
        assertEquals("", events.get(1).getString("#account_id"));
        assertEquals("app_updateend", events.get(2).getString("#event_name"));
        // app_updateend carries #duration, timed from the hotfix start.
        assertTrue(events.get(2).getJSONObject("properties").has("#duration"));
    }

    /**
     * MobPush: registration id, local notifications by id, and tags.
     */
    @Test
    public void push_mobsdkFamily() throws Exception {
        // Tags are static, so they are emptied before start() and only this test's changes count.
        MobPush.tags.clear();
        MainChannelBase channel = start();
        String rid = new JSONObject(lua("mobsdkGetRId")).getString("registrationId");
        // The id already reached Lua during start(); it has 16 characters.
        assertEquals(16, rid.length());

        long now = System.currentTimeMillis();
        // currentChooseTime is seconds ahead: 60 puts the timestamp about 60000 ms after now; the
        // title comes from the app, not from Lua.
        channel.extenInter("mobsdkShowLocalPush",
                "{\"notificationId\":\"7\",\"content\":\"Energy full\",\"currentChooseTime\":\"60\",\"soundName\":\"\"}");
        MobPushLocalNotification n = MobPush.localNotifications.get(7);
        assertEquals("M2 Game", n.title);
        assertEquals("Energy full", n.content);
        assertTrue(Math.abs(n.timestamp - now - 60000) < 2000);
        channel.extenInter("mobsdkShowLocalPush", "{\"notificationId\":\"8\",\"content\":\"Energy full\"}");
        // Without a notificationId the clear removes 8, the last one shown, and keeps 7; with id 7
        // it removes that one.
        channel.extenInter("mobsdkClearLocalPushById", "{}");
        assertFalse(MobPush.localNotifications.containsKey(8));
        assertTrue(MobPush.localNotifications.containsKey(7));
        channel.extenInter("mobsdkClearLocalPushById", "{\"notificationId\":\"7\"}");
        assertFalse(MobPush.localNotifications.containsKey(7));

        channel.extenInter("mobsdkAddTags", "[\"vip\",\"cn\"]");
        channel.extenInter("mobsdkDeleteTags", "[\"cn\"]");
        // Tags travel as JSON arrays; adding vip and cn and then deleting cn leaves [vip].
        assertEquals("[vip]", MobPush.tags.toString());
        channel.extenInter("mobsdkCleanTags", "");
        assertTrue(MobPush.tags.isEmpty());

        // History is cleared so lua() can only find the answer to this explicit request, which
        // must repeat the same id.
        Cocos2dxLuaJavaBridge.clear();
        channel.extenInter("mobsdkGetRId", "");
        assertEquals(rid, new JSONObject(lua("mobsdkGetRId")).getString("registrationId"));
    }

    /**
     * startFTPServer serves the engine's writable path on port 8080 and shows the login details in
     * a dialog; stopFTPServer closes the port.
     */
    @Test
    public void ftpServer_clientListsAndUploadsToWritablePath() throws Exception {
        MainChannelBase channel = start();
        channel.extenInter("startFTPServer", "");
        String root = Cocos2dxHelper.getCocos2dxWritablePath();
        String message = shadowOf(latestDialog()).getMessage().toString();
        // The dialog lists port, root path, user m2ftp and a generated password after the last
        // label.
        assertTrue(message.contains("端口：8080 rootPath:" + root + " 用户：m2ftp 密码："));

        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", 8080);
        // Anonymous login and an empty password are both refused.
        assertFalse(ftp.login("anonymous", "m2@test"));
        assertFalse(ftp.login("m2ftp", ""));
        // Adding 3 skips the three-character password label, leaving the password as the rest of
        // the message.
        assertTrue(ftp.login("m2ftp", message.substring(message.indexOf("密码：") + 3)));
        // Passive mode makes the client open the data connection to the server.
        ftp.enterLocalPassiveMode();
        assertTrue(ftp.storeFile("save.txt", new ByteArrayInputStream("hello".getBytes())));
        assertTrue(Arrays.asList(ftp.listNames()).contains("save.txt"));
        ftp.logout();
        ftp.disconnect();
        // The uploaded file lands directly in the writable path.
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "save.txt").toPath())));

        channel.extenInter("stopFTPServer", "");
        // A refused connection (IOException) shows the server stopped; reaching fail means it
        // still listens.
        try {
            new FTPClient().connect("127.0.0.1", 8080);
            fail("server still listening");
        } catch (IOException expected) {
            // stopped
        }
    }

    /**
     * Error logs that arrive before initSDK are queued and sent to Lua when initSDK runs; charge
     * logs reach Lua only after it.
     */
    @Test
    public void initSdk_resendsQueuedErrorLogs() throws Exception {
        MainChannelBase channel = start();
        M2InitCallback sdk = AppContext.getCallback();
        // Level 1 goes through the error queue and level 0 to sendChargeLog, as the checks below
        // show.
        sdk.onLog(1, "{\"code\":5001}");
        sdk.onLog(0, "charge-before");
        // Nothing reaches Lua's m2SDKError before initSDK.
        assertNull(lua("m2SDKError"));

        // The queue is static: errors left by earlier starts go out too, so find this one.
        channel.extenInter("initSDK", "");
        JSONObject mine = null;
        for (String[] call : Cocos2dxLuaJavaBridge.calls) {
            if (call[1].contains("5001")) {
                // call[1] holds the value sent to Lua; the error sits under data as a JSON string,
                // so it is parsed twice, and the last match wins.
                mine = new JSONObject(new JSONObject(call[1]).getString("data"));
            }
        }
        // Queued errors are resent with delayTime 0.
        assertEquals(0, mine.getInt("delayTime"));
        sdk.onLog(0, "charge-after");
        assertEquals("charge-after", lua("sendChargeLog"));
        for (String[] call : Cocos2dxLuaJavaBridge.calls) {
            // The charge log sent before initSDK never reached Lua.
            assertFalse(call[1].contains("charge-before"));
        }
    }

    /**
     * Without the ad module, showVideo prints a class-not-found message on System.out rather than
     * throwing.
     */
    @Test
    public void showVideo_reportsAbsentAdModule() throws Exception {
        MainChannelBase channel = start();
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // stdout is captured only for the call and restored in finally, so a failure here cannot
        // leave later tests printing into the buffer.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            channel.extenInter("showVideo", "{\"videoType\":\"reward\"}");
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString("UTF-8").contains("MainAdUtils类没有找到"));
    }

    /**
     * Permission notice: accepting it requests the permissions with request code 1, and the result
     * flag stays false until onRequestPermissionsResult arrives, even for a denial.
     */
    @Test
    public void permissions_noticeDialogAndResults() {
        start();
        AppActivity activity = AppActivity.getActivity();
        // start() leaves the flag true; it is reset so that the change made by the request can be
        // seen.
        assertTrue(activity.isRequestPermissionsResult);
        activity.isRequestPermissionsResult = false;
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        // showPermissionConfirm on the channel is reached through reflection, with the permission
        // array as its one argument.
        ReflectionHelpers.callInstanceMethod(activity.channel, "showPermissionConfirm",
                ClassParameter.from(String[].class, perms));
        AlertDialog notice = latestDialog();
        assertEquals(activity.getString(R.string.ldt_permission_notice), shadowOf(notice).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isRequestPermissionsResult);

        activity.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isRequestPermissionsResult);
    }

    /**
     * Both pay-data forms against the local pay-data server that StubServer.start() brings up.
     */
    @Test
    public void payData_bothFormsAgainstPayDataServer() throws Exception {
        start();
        StubServer.start();
        JSONObject order = new JSONObject(GlobalFuntion.getPayData(new JSONObject().put("orderId", "o1").put("money", "6")));
        assertEquals("o1", order.getString("orderId"));
        // The old form returns JSON with the orderId given and the platform, 2 here.
        assertEquals("2", order.getString("platform"));

        JSONObject req = new JSONObject().put("orderid", "o2").put("subject", "Gems").put("money", "6.00")
                .put("body", "60 gems").put("params", "srv=1");
        // The new form renames fields (orderid to out_trade_no, money to total_amount, params to
        // passback_params) and form-encodes values, so a space becomes + and = becomes %3D; it
        // then adds platform and a sign that is not checked.
        assertTrue(GlobalFuntion.getPayDataNew(req).startsWith(
                "acctype=zFbApp&appv=taptap&out_trade_no=o2&subject=Gems&total_amount=6.00&body=60+gems&passback_params=srv%3D1&platform=2&sign="));
        // A refused request comes back whole.
        assertEquals("{\"ret\":3,\"msg\":\"bad money\"}", GlobalFuntion.getPayDataNew(req.put("money", "0")));
    }

    /**
     * Notification helpers: a posted notification and its pending alarm, both with id 7, are
     * removed together, and a cache file maps to a FileProvider URI.
     */
    @Test
    public void xSupportHelper_notificationAlarmAndFileUri() {
        start();
        AppActivity activity = AppActivity.getActivity();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Notification n = XSupportHelper.buildNotification(activity, "m2", android.R.drawable.stat_notify_chat, null,
                "Energy full", "", "");
        XSupportHelper.showNotification(activity, n, 7);
        assertEquals(1, shadowOf(nm).size());
        // cleanNotificationById can cancel this alarm only by building an equal PendingIntent:
        // same action, package and request code 7.
        Intent alarm = new Intent(activity.getPackageName() + ".NOTIFICATION_ALARM").setPackage(activity.getPackageName());
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(activity, 7, alarm, PendingIntent.FLAG_IMMUTABLE));

        XSupportHelper.cleanNotificationById(activity, 7);
        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf(am).getNextScheduledAlarm());
        // A file under getCacheDir maps to the changeavatar fileProvider authority with the cache/
        // path prefix.
        assertEquals("content://com.m2.m2frame.changeavatar.fileProvider/cache/avatar.png",
                XSupportHelper.getFileUri(activity, new File(activity.getCacheDir(), "avatar.png")).toString());
    }

    /**
     * Crash reporting is configured during start(): app id, the platform number as channel,
     * version string 1.0.0(1), and the ThinkingData device id as user.
     */
    @Test
    public void bugly_startedAfterAgreementWithChannelVersionAndUser() {
        start();
        assertEquals("m2bugly01", CrashReport.getAppID());
        assertEquals("2", CrashReport.getAppChannel());
        assertEquals("1.0.0(1)", CrashReport.getAppVer());
        assertEquals(PlatformInfo.tdDeviceId, CrashReport.getUserId());
    }

    /**
     * MSA: start() loads the shipped certificate without error and passes the oaid on to
     * AppContext.
     */
    @Test
    public void msa_startReadsShippedCertAndHandsOaidOn() {
        // oaid is emptied first, so the 36-character value checked below must come from this
        // start().
        PlatformInfo.oaid = "";
        start();
        assertFalse(MainAppBaseData.getMsaHelper().isInitCertError);
        // The last code MdidSdkHelper recorded must be 1008610.
        assertEquals(1008610, (int) MdidSdkHelper.codes.get(MdidSdkHelper.codes.size() - 1));
        assertEquals(36, PlatformInfo.oaid.length());
        assertEquals(PlatformInfo.oaid, AppContext.oaid);
    }
}
