/*
 * Calls the pay-way screen's request methods directly to read what the stub PayServer receives:
 * amounts in fen for WeChat and in yuan for Alipay, the attach/params text, and URL encoding. It
 * also pushes WeChat, Alipay and order-check answers through the channel's activityResult and the
 * pay entry points, and asserts how each maps to Lua's result. chosen stands in for the pay-way
 * screen's OK by giving request code 1702 to activityResult. checked gives request code 1038 to
 * activityResult, which runs an order check against the server. The answers reach Lua through the
 * order that chosen made current.
 */
package com.m2.motusdk.pay;

import static com.m2.motusdk.pay.PayStart.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.m2.m2frame.MainChannelBase;
import com.m2.motusdk.R;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.sdk.wx.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.PayServer;

/** The rules the pay jobs rest on: what the pay server is sent, and how answers map to Lua's result. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Test
    public void screenShowsFractionalYuan_orderRequests_fenRoundedHalfUp_attachAndParamsText_urlEncoding() throws Exception {
        // The screen shows money ("6.5" as ¥ 6.50), not orderAmount.
        M2PayWayActivity screen = pay(start(), order("r1", "6.5", "6"));
        assertEquals("¥ 6.50", text(screen, R.id.txt_amount));
        // WeChat's money is in fen, rounded half up: 6.005 × 100 = 600.5 becomes 601, while 6.004
        // gives 600.4 and becomes 600.
        JSONObject wx = sent(screen, "/wxpay/v3/pay", "r1", "6.005", false);
        assertEquals("601", wx.getString("money"));
        // attach joins userId, channel id, iapId, webId and game id with underscores. serverId is
        // not part of it.
        assertEquals("u1_gfmotu_i1_w1_m2game01", wx.getString("attach"));
        // The description is "M2 " plus the product name, form-URL-encoded with the space as "+",
        // as the unencoded case below shows.
        assertEquals("M2+60%E9%92%BB%E7%9F%B3", wx.getString("description"));
        assertEquals("app", wx.getString("trade_type"));
        assertEquals("600", sent(screen, "/wxpay/v3/pay", "r2", "6.004", false).getString("money"));

        JSONObject ali = sent(screen, "/alipaynew/pay", "r3", "6.005", true);
        assertEquals("6.005", ali.getString("money")); // Alipay takes yuan as given
        // With h5 true, params ends in "_wap". With h5 false it ends in "_app".
        assertEquals("u1_gfmotu_i1_w1_m2game01_wap", ali.getString("params"));
        // subject is "M2 " plus productDes, encoded the same way as the WeChat description.
        assertEquals("M2+%E9%92%BB%E7%9F%B3", ali.getString("subject"));
        assertEquals("com.m2.m2frame", ali.getString("packagename"));

        // noUrlEncode is static, so the finally block restores it for later tests.
        AppContext.noUrlEncode = true;
        try {
            JSONObject plain = sent(screen, "/alipaynew/pay", "r4", "6", false);
            assertEquals("M2 60钻石", plain.getString("body"));
            assertEquals("u1_gfmotu_i1_w1_m2game01_app", plain.getString("params"));
        } finally {
            AppContext.noUrlEncode = false;
        }
    }

    @Test
    public void resultCodes_screenWeChatAlipayAndOrderChecks_mapToLuaResult() throws Exception {
        MainChannelBase channel = start();
        ReflectionHelpers.setField(PayManager.getInstance(), "currentOrder", null); // a new program keeps no order
        WXPayEntryActivity noOrder = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        // With no current order, the pay entry finishes itself on any answer.
        noOrder.onResp(new PayResp());
        assertTrue(noOrder.isFinishing());

        M2PayWayActivity screen = pay(channel, order("f1", "0", "0"));
        // An order of 0 is refused by the stub server, and the screen closes with result "-1".
        tap(screen, R.id.btn_charge); // the server refuses an order of 0
        finish(screen);
        assertEquals("{\"result\":\"-1\",\"orderId\":\"f1\",\"userId\":\"u1\"}", luaPay().toString());

        // Makes x1 the current order without a server call, so the answers below are each mapped
        // for x1.
        chosen(channel, "wxpay", new JSONObject(order("x1", "6", "6")));
        // WeChat errCode -2 maps to "1" and -5 to "-1". Alipay "8000" maps to "0", "6001" to "1"
        // and "4000" to "-1".
        weChatAnswers(-2);
        assertEquals("1", luaPay().getString("result"));
        weChatAnswers(-5);
        assertEquals("-1", luaPay().getString("result"));
        alipayAnswers("8000");
        assertEquals("0", luaPay().getString("result"));
        alipayAnswers("6001");
        assertEquals("1", luaPay().getString("result"));
        alipayAnswers("4000");
        assertEquals("-1", luaPay().getString("result"));

        // The server knows no x1 order, so the check answers "-1". After markPaid it answers "0".
        assertEquals("-1", checked(channel)); // x1 never ordered from the server
        PayServer.markPaid("x1");
        assertEquals("0", checked(channel));
        // An Alipay choice with a form string still ends in the same order check for the new
        // current order x2.
        chosen(channel, "alipay", new JSONObject(order("x2", "6", "6")).put("strform", "<form></form>"));
        PayServer.markPaid("x2");
        assertEquals("0", checked(channel));
    }

    private static JSONObject sent(M2PayWayActivity screen, String path, String orderId, String money,
                                   boolean h5) throws Exception {
        // Only money varies. orderAmount is fixed at "6".
        JSONObject order = new JSONObject(order(orderId, money, "6"));
        if (path.startsWith("/wx")) {
            // The callback discards the result. Only the server's request body is checked.
            screen.requestWxPay(order, h5, result -> { });
        } else {
            screen.requestAliPay(order, h5, result -> { });
        }
        // Waits until the last body at this path names this order id, so a body from an earlier
        // call isn't read.
        waitFor(() -> String.valueOf(PayServer.lastBody(path)).contains("\"" + orderId + "\""));
        return new JSONObject(PayServer.lastBody(path));
    }

    /** The pay-way screen's OK for way, handed to the game activity's result. */
    private static void chosen(MainChannelBase channel, String way, JSONObject ext) throws Exception {
        // payType in ext matches the "way" extra, as the screen's own result holds both.
        ext.put("payType", way);
        channel.activityResult(1702, Activity.RESULT_OK, new Intent().putExtra("way", way).putExtra("ext", ext.toString()));
        // Runs what activityResult posted to the main looper before the test feeds answers.
        idle();
    }

    /** Lua's result after a return from an H5 pay page (request code 1038) and the order check. */
    private static String checked(MainChannelBase channel) throws Exception {
        // Clears the earlier answer so the wait below ends on this check's answer.
        Cocos2dxLuaJavaBridge.clear();
        channel.activityResult(1038, Activity.RESULT_CANCELED, null);
        waitFor(() -> Cocos2dxLuaJavaBridge.last("onPayRespone") != null);
        return luaPay().getString("result");
    }
}
