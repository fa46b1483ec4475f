/*
 * Runs each pay job from the Lua-side pay(json) call to the answer under the Lua callback
 * onPayRespone, using PayStart's helpers to open the pay-way screen, tap its buttons, hand its
 * result back to the game activity, and feed WeChat or Alipay answers. The server side is the stub
 * PayServer, whose last request bodies are read back. Minor-protection and pay-way checks run
 * before any screen opens: they set AppContext's static fields directly and expect a toast, no
 * screen and an empty result. The H5 job follows the browser return (request code 1038) to the
 * order check on the server.
 */
package com.m2.motusdk.pay;

import static com.m2.motusdk.pay.PayStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.MainChannelBase;
import com.m2.motusdk.R;
import com.m2.motusdk.core.app.AppContext;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PayServer;

/** Each pay job as the game's Lua side starts it: channel.pay(json), then the pay-way screen. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Test
    public void wechat_screenShowsOrder_serverOrder_weChatAnswerReachesLua() throws Exception {
        MainChannelBase channel = start();
        // monthPaid is static. It is expected to grow by the order's 6 yuan only once WeChat
        // answers success.
        int paidBefore = AppContext.monthPaid;
        M2PayWayActivity screen = pay(channel, order("w1", "6", "6"));
        assertEquals("60钻石", text(screen, R.id.txt_product));
        // money "6" is shown with two decimals after "¥ ".
        assertEquals("¥ 6.00", text(screen, R.id.txt_amount));
        tap(screen, R.id.btn_charge); // WeChat is checked first when the server allows it

        // finish waits for the screen to close after its server call and returns its result
        // intent. The server's order data comes back in the "ext" extra as a JSON string.
        JSONObject ext = new JSONObject(finish(screen).getStringExtra("ext"));
        assertEquals("w1", new JSONObject(PayServer.lastBody("/wxpay/v3/pay")).getString("orderid"));
        assertEquals("wxpay", ext.getString("payType"));
        // The prepay_id here comes from the stub server's order answer.
        assertTrue(ext.getString("prepay_id").startsWith("wx"));
        // No WeChat app here: the served SDK says so, and WeChat's answer comes to the pay entry.
        assertEquals("未安装微信，请先安装", ShadowToast.getTextOfLatestToast());
        // luaPay returns null when nothing has come under onPayRespone, so no answer has reached
        // Lua yet at this point.
        assertNull(luaPay());
        weChatAnswers(0);

        JSONObject answer = luaPay();
        // errCode 0 maps to "0". The answer carries the order id of the order in progress.
        assertEquals("0", answer.getString("result"));
        assertEquals("w1", answer.getString("orderId"));
        assertEquals(paidBefore + 6, AppContext.monthPaid);
    }

    @Test
    public void alipay_serverOrder_sdkAnswer_thenAlipayAnswerReachesLua() throws Exception {
        MainChannelBase channel = start();
        M2PayWayActivity screen = pay(channel, order("a1", "6", "6"));
        // Unchecks WeChat and selects Alipay before the charge button is tapped.
        tap(screen, R.id.cb_zfb);
        tap(screen, R.id.btn_charge);

        JSONObject ext = new JSONObject(finish(screen).getStringExtra("ext"));
        assertEquals("alipay", ext.getString("payType"));
        // alipayData carries the order id as out_trade_no inside URL-encoded JSON.
        assertTrue(ext.getString("alipayData").contains("out_trade_no%22%3A%22a1"));
        // The served Alipay SDK runs; with no Alipay app (nor its servers) here it answers a failure.
        waitFor(() -> Cocos2dxLuaJavaBridge.last("onPayRespone") != null);
        assertEquals("-1", luaPay().getString("result"));

        // A later "9000" answer still belongs to order a1 and turns Lua's result to "0".
        alipayAnswers("9000");
        assertEquals("0", luaPay().getString("result"));
        assertEquals("a1", luaPay().getString("orderId"));
    }

    @Test
    public void closeOrBackOnScreen_answersCancel() throws Exception {
        MainChannelBase channel = start();
        M2PayWayActivity screen = pay(channel, order("c1", "6", "6"));
        // Closing the screen makes no server call. After finish, the answer is cancel, "1", with
        // the order and user ids.
        tap(screen, R.id.btn_close);
        finish(screen);
        assertEquals("{\"result\":\"1\",\"orderId\":\"c1\",\"userId\":\"u1\"}", luaPay().toString());

        screen = pay(channel, order("c2", "6", "6"));
        // The back key is consumed (onKeyDown returns true) and gives the same cancel answer as
        // the close button.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        finish(screen);
        assertEquals("{\"result\":\"1\",\"orderId\":\"c2\",\"userId\":\"u1\"}", luaPay().toString());
    }

    @Test
    public void minorsOverLimits_toastAndEmptyResult_withinLimitsScreenOpens() throws Exception {
        MainChannelBase channel = start();
        AppContext.monthPaid = 380; // what the account server answered at login, with the age
        AppContext.playerAge = 7;
        // Under 8 the refusal does not depend on the amount.
        assertRefused(channel, "60", "根据国家相关规定，未满8周岁的用户不能充值");
        AppContext.playerAge = 10;
        AppContext.singlePayLimit = 50;
        AppContext.monthLimit = 200;
        // At age 10, 60 is over the single limit of 50, so the single-pay message is shown with
        // the age band's two limits.
        assertRefused(channel, "60", "根据国家相关规定，您单次充值不能超过50元\n\n"
                + "8周岁以上未满16周岁的用户，单次充值不能超过50元，每月累计不能超过200元");
        AppContext.playerAge = 17;
        AppContext.singlePayLimit = 100;
        AppContext.monthLimit = 400;
        // 380 already paid plus 30 makes 410, over the month limit of 400, though 30 is within the
        // single limit of 100.
        assertRefused(channel, "30", "您本月已充值380元，本次充值30元，将超过每月400元的充值上限\n\n"
                + "16周岁以上未满18周岁的用户，单次充值不能超过100元，每月累计不能超过400元");
        // 380 plus 20 is exactly 400, which is allowed, so the screen opens.
        assertNotNull(pay(channel, order("m4", "20", "20"))); // exactly up to the month limit
    }

    @Test
    public void noPayWayFromServer_toastAndEmptyResult() throws Exception {
        MainChannelBase channel = start();
        AppContext.wxPayEnabled = false;
        AppContext.alipayEnabled = false;
        // With both ways switched off, no screen is started and pay returns null.
        assertNull(pay(channel, order("n1", "6", "6")));
        assertEquals("暂无可用的支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals("", luaPay().getString("result"));
    }

    @Test
    public void h5PageReturn_checksOrder_unpaidAnswer() throws Exception {
        MainChannelBase channel = start();
        // isH5 makes the Alipay charge open a page for result in place of the app SDK.
        AppContext.isH5 = true;
        M2PayWayActivity screen = pay(channel, order("h1", "6", "6"));
        tap(screen, R.id.cb_zfb);
        tap(screen, R.id.btn_charge);
        finish(screen);
        // the pay form opens in the browser; its return comes back as request code 1038
        AppActivity app = AppActivity.getActivity();
        ShadowActivity.IntentForResult page = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(1038, page.requestCode);

        // A cancelled return from the page starts an order check. The order h1 exists on the
        // server but is unpaid, so Lua gets "1".
        shadowOf(app).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> Cocos2dxLuaJavaBridge.last("onPayRespone") != null);
        assertEquals("1", luaPay().getString("result"));
        assertEquals("{\"gameid\":\"m2game01\",\"orderid\":\"h1\"}", PayServer.lastBody("/alipaynew/check"));
    }

    private static void assertRefused(MainChannelBase channel, String amount, String toast) throws Exception {
        // Clears earlier answers so an empty result read below is this order's.
        Cocos2dxLuaJavaBridge.clear();
        // The order id is built from the amount, for example "m60", so each refused order is
        // distinct.
        assertNull(pay(channel, order("m" + amount, amount, amount)));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals("", luaPay().getString("result"));
    }
}
