/*
 * Checks the frame-side rules the SDK's jobs rest on: how SDK log lines are queued and flushed to
 * Lua, how analytics events are parsed for AppLog, Tracking and ThinkingAnalytics, how the TD and
 * MSA helpers behave on missing settings or files, and how order and role JSON is read. Most tests
 * start with FrameStart.start(), which clears the recorded bridge calls, launches AppActivity and
 * accepts the agreement. Results are then read from the static lists the library classes record
 * into.
 */
package com.m2.m2frame;

import static com.m2.m2frame.FrameStart.lua;
import static com.m2.m2frame.FrameStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.app.AppContext;
import com.reyun.tracking.sdk.Tracking;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the frame's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    /**
     * Level 2 logs with an event name are tracked at once, while queued entries wait until initSDK
     * runs after the game has entered, and each is then sent to Lua with its age added.
     */
    @Test
    public void onLog_queuesErrorsUntilLua_sendsTrackEventsAtOnce_resendGivesDelayTime() throws Exception {
        MainChannelBase channel = start();
        M2InitCallback sdk = AppContext.getCallback();
        ThinkingAnalyticsSDK.events.clear();
        sdk.onLog(2, "{\"eventName\":\"sdk_evt\",\"eventJson\":\"{}\"}");
        assertEquals("sdk_evt", ThinkingAnalyticsSDK.events.get(0).getString("#event_name"));

        // The queue is reached by reflection and filled directly, so the age of every entry is
        // known exactly.
        Map<Long, String> queue = ReflectionHelpers.getStaticField(MainChannelBase.class, "sdkLogMap");
        long now = System.currentTimeMillis();
        // Ages turn into delayTime in whole seconds, rounded down: 2500 ms gives 2 and 4200 ms
        // gives 4, while the entry dated a minute ahead is expected with 0, not a negative value.
        queue.put(now - 2500, "{\"code\":500}");
        queue.put(now - 4200, "plain");
        queue.put(now + 60000, "");
        // With hasEnterGame false, initSDK must leave the queue alone, so no m2SDKError reaches
        // Lua.
        AppActivity.getActivity().hasEnterGame = false;
        channel.extenInter("initSDK", "");
        assertNull(lua("m2SDKError"));

        AppActivity.getActivity().hasEnterGame = true;
        channel.extenInter("initSDK", "");
        List<String> sent = new ArrayList<>();
        // The data field of every recorded call is collected, so the checks below don't depend on
        // the order of the flush.
        for (String[] call : Cocos2dxLuaJavaBridge.calls) {
            sent.add(new JSONObject(call[1]).optString("data"));
        }
        // A JSON entry gains a delayTime member; plain text, even empty text, is sent behind a
        // delayTime:N/ prefix.
        assertTrue(sent.contains("{\"code\":500,\"delayTime\":2}"));
        assertTrue(sent.contains("delayTime:4/plain"));
        assertTrue(sent.contains("delayTime:0/"));
        assertTrue(queue.isEmpty());
        // Once the queue has been flushed with the game entered, a new log skips the queue and
        // goes to Lua at once.
        sdk.onLog(1, "late");
        assertEquals("late", lua("m2SDKError"));
        assertTrue(queue.isEmpty());
    }

    /**
     * Register with empty parameters gives a method/is_success object; purchase maps productId to
     * content_id with count 1, channel MTSDK, currency CNY and amount 0; purchase parameters that
     * aren't JSON still give an event, with empty channel and currency.
     */
    @Test
    public void teaAgentAndTrackingIo_eventParsing() {
        MainChannelBase channel = start();
        AppLog.events.clear();
        Tracking.events.clear();
        channel.extenInter("rangersAppLogEvent", "{\"eventName\":\"Register\",\"parameters\":\"\"}");
        channel.extenInter("rangersAppLogEvent", "{\"eventName\":\"purchase\",\"parameters\":\"{\\\"productId\\\":\\\"p1\\\"}\"}");
        channel.extenInter("rangersAppLogEvent", "{\"eventName\":\"purchase\",\"parameters\":\"bad\"}");
        assertEquals("{\"method\":\"\",\"is_success\":true}", AppLog.events.get(0)[1]);
        assertEquals("{\"content_type\":\"\",\"content_name\":\"\",\"content_id\":\"p1\",\"content_num\":1,"
                + "\"payment_channel\":\"MTSDK\",\"currency\":\"CNY\",\"is_success\":true,\"currency_amount\":0}",
                AppLog.events.get(1)[1]);
        assertTrue(AppLog.events.get(2)[1].contains("\"payment_channel\":\"\",\"currency\":\"\""));

        // Login is expected with an empty id even though accountId u1 is given; Register passes
        // u2, an unknown name gives a plain event, and text that isn't JSON records nothing, so
        // four calls leave three entries.
        channel.extenInter("trackingIOEvent", "{\"eventName\":\"Login\",\"eventValue\":\"x\",\"parameters\":\"{\\\"accountId\\\":\\\"u1\\\"}\"}");
        channel.extenInter("trackingIOEvent", "{\"eventName\":\"Register\",\"parameters\":\"{\\\"accountId\\\":\\\"u2\\\"}\"}");
        channel.extenInter("trackingIOEvent", "{\"eventName\":\"purchase\"}");
        channel.extenInter("trackingIOEvent", "not json");
        assertEquals(Arrays.asList("login ", "register u2", "event "), Tracking.events);
    }

    /**
     * With TD_APP_ID removed from the manifest metadata, nothing may be tracked, and the preset
     * properties string is empty.
     */
    @Test
    public void td_initNeedsAppIdAndServerUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("TD_APP_ID");
        ThinkingAnalyticsSDK.events.clear();
        TDSDKImpl td = new TDSDKImpl();
        td.onCreate(app);
        td.trackEvent("{\"eventName\":\"battle\",\"eventJson\":\"{}\"}");
        td.onStartHotfix();
        assertTrue(ThinkingAnalyticsSDK.events.isEmpty());
        assertEquals("", td.getPresetPropertiesString());
    }

    /**
     * A PLATFORM_ID that isn't a number, here gf, still lets tracking run, with platform set to 2.
     */
    @Test
    public void td_nonNumericPlatformIdStartsOnPlatform2() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("PLATFORM_ID", "gf");
        start().extenInter("tdTrackEvent", "{\"eventName\":\"battle\",\"eventJson\":\"{}\"}");
        List<JSONObject> events = ThinkingAnalyticsSDK.events;
        assertEquals(2, events.get(events.size() - 1).getJSONObject("properties").getInt("platform"));
    }

    /**
     * A certificate path that can't be found sets isInitCertError and reports one empty id through
     * the callback.
     */
    @Test
    public void msa_codesAndPemPaths() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        final List<String> ids = new ArrayList<>();
        MsaHelper msa = new MsaHelper(new MsaHelper.AppIdsUpdater() {
            @Override
            public void onIdsValid(String oaid) {
                ids.add(oaid);
            }
        }, "msaoaidsec");
        msa.getDeviceIds(ctx, "res/pem/missing.pem");
        assertTrue(msa.isInitCertError);
        assertEquals(Arrays.asList(""), ids);
        assertEquals("", MsaHelper.loadPemFromAssetFile(ctx, "res/pem/missing.pem"));

        // Neither an assets-prefixed path nor an empty path may add a certificate.
        int certs = MdidSdkHelper.certs.size();
        msa.checkUpdatePemFile(ctx, "assets/res/pem/com.m2.m2frame.cert.pem");
        msa.checkUpdatePemFile(ctx, "");
        assertEquals(certs, MdidSdkHelper.certs.size());

        File pem = new File(ctx.getFilesDir(), "m2.cert.pem");
        // loadPemFromAssetFile returns a file given by absolute path unchanged, and
        // checkUpdatePemFile with it brings a second callback with a 36-character id.
        String text = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getEncoder().encodeToString("CN=com.m2.m2frame".getBytes(StandardCharsets.UTF_8))
                + "\n-----END CERTIFICATE-----\n";
        Files.write(pem.toPath(), text.getBytes(StandardCharsets.UTF_8));
        assertEquals(text, MsaHelper.loadPemFromAssetFile(ctx, pem.getAbsolutePath()));
        msa.checkUpdatePemFile(ctx, pem.getAbsolutePath());
        assertEquals(2, ids.size());
        assertEquals(36, ids.get(1).length());

        // With every flag false, the code 1008615 is recorded and another empty id reported;
        // across the test exactly one certificate was added.
        msa.getDeviceIds(ctx, false, false, false, "unused");
        assertEquals(1008615, (int) MdidSdkHelper.codes.get(MdidSdkHelper.codes.size() - 1));
        assertEquals(Arrays.asList("", ids.get(1), ""), ids);
        assertEquals(certs + 1, MdidSdkHelper.certs.size());
    }

    @Test
    public void orderInfoAndRoleInfo_parsing() throws Exception {
        // Without productDes, orderAmount and the server and role fields, missing strings read as
        // empty and the given ali and 0 come back as google and 1; toJson leaves productName out.
        OrderInfo order = new OrderInfo("{\"iapId\":\"i\",\"orderId\":\"o\",\"productId\":\"p\",\"serverId\":\"s\","
                + "\"userId\":\"u\",\"extendInfo\":\"e\",\"productName\":\"n\",\"sandbox\":0,\"payType\":\"ali\"}");
        assertEquals("n", order.productName);
        assertEquals("", order.orderAmount);
        assertEquals("google", order.payType);
        assertEquals(1, (int) order.sandbox);
        JSONObject json = order.toJson();
        assertEquals("o", json.getString("orderId"));
        assertFalse(json.has("productName"));

        // With those fields present, payType and sandbox are kept as given.
        OrderInfo full = new OrderInfo("{\"iapId\":\"i\",\"orderId\":\"o\",\"productId\":\"p\",\"serverId\":\"s\","
                + "\"userId\":\"u\",\"extendInfo\":\"e\",\"productName\":\"n\",\"productDes\":\"d\",\"orderAmount\":\"6\","
                + "\"serverName\":\"sn\",\"roleName\":\"r\",\"roleLevel\":\"3\",\"vipLevel\":\"1\",\"sandbox\":0,\"payType\":\"ali\"}");
        assertEquals("ali", full.payType);
        assertEquals(0, (int) full.sandbox);
        assertEquals("-1", full.toJson().getString("result"));

        // A numeric roleLevel is read as the string 5; gender defaults to 无, as does guildName
        // when the text isn't JSON, and toJson holds seven members in the order shown.
        RoleInfo role = new RoleInfo("{\"roleId\":\"r1\",\"roleLevel\":5}");
        assertEquals("5", role.roleLevel);
        assertEquals("", role.guildName);
        assertEquals("无", role.gender);
        assertEquals("{\"serverId\":\"\",\"serverName\":\"\",\"roleId\":\"r1\",\"roleName\":\"\",\"roleLevel\":\"5\","
                + "\"roleCreateTime\":\"\",\"cpUid\":\"\"}", role.toJson().toString());
        assertEquals("无", new RoleInfo("bad").guildName);
    }
}
