package com.m2.motusdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.MainChannelBase;
import com.m2.motusdk.SdkStart;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.sdk.alipay.AlipayUtil;
import com.m2.motusdk.sdk.wx.WXPayEntryActivity;
import com.m2.motusdk.utils.ClickUtil;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The start as the program runs it, and the Lua side's pay call driven through the pay-way screen. */
final class PayStart {

    /** Launches the game, accepts the agreement and waits for the SDK's init (server switches). */
    static MainChannelBase start() throws Exception {
        MainChannelBase channel = SdkStart.start();
        // A new program starts without the click guard's last click (on an earlier test's clock),
        // which outlives a test.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClick", 0L);
        AppContext.playerAge = -1; // a new program: no player's age known yet (earlier tests set it)
        AppContext.monthPaid = 0;
        return channel;
    }

    static String order(String orderId, String money, String orderAmount) throws Exception {
        return new JSONObject().put("orderId", orderId).put("userId", "u1").put("productName", "60钻石")
                .put("productDes", "钻石").put("money", money).put("orderAmount", orderAmount)
                .put("iapId", "i1").put("webId", "w1").put("serverId", "s1").toString();
    }

    /** Lua's pay call; the pay-way screen it starts, or null when none. */
    static M2PayWayActivity pay(MainChannelBase channel, String json) {
        channel.pay(json);
        idle();
        ShadowActivity.IntentForResult started = shadowOf(AppActivity.getActivity()).getNextStartedActivityForResult();
        return started == null ? null : Robolectric.buildActivity(M2PayWayActivity.class, started.intent).setup().get();
    }

    /** A tap on the screen, past the fast-click guard. */
    static void tap(M2PayWayActivity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        screen.findViewById(id).performClick();
    }

    static String text(M2PayWayActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the screen to close (after its server call) and hands its result to the game activity. */
    static Intent finish(M2PayWayActivity screen) {
        waitFor(screen::isFinishing);
        Intent data = shadowOf(screen).getResultIntent();
        shadowOf(AppActivity.getActivity()).receiveResult(screen.getIntent(),
                shadowOf(screen).getResultCode(), data);
        idle();
        return data;
    }

    static JSONObject luaPay() throws Exception {
        String last = Cocos2dxLuaJavaBridge.last("onPayRespone");
        return last == null ? null : new JSONObject(last);
    }

    /** WeChat's answer to the app's pay entry, as WeChat delivers it. */
    static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
    }

    /** Alipay's answer to AlipayUtil's handler, as the Alipay SDK delivers it. */
    static void alipayAnswers(String resultStatus) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        Handler handler = ReflectionHelpers.getField(AlipayUtil.getInstance(), "handler");
        handler.obtainMessage(1, result).sendToTarget();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
