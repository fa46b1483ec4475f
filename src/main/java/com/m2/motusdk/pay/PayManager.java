/*
 * Checks, routes and reports in-game payments. startPay rejects the order when no channel is
 * enabled and applies age-based spending limits, then opens M2PayWayActivity so the player can
 * pick a channel. onActivityResult receives that choice, stores the order in currentOrder and
 * hands it to the WeChat or Alipay helper. When an H5 pay page returns, it asks the server for the
 * trade state on a background thread and maps it to a result. Outcomes reach the game through
 * AppContext.getPayCallback() as a JSON string whose result is "0", "1", "-1", or "" when the
 * order was blocked before a channel was chosen.
 */
package com.m2.motusdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.m2.motusdk.R;
import com.m2.motusdk.account.AccountManager;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.core.app.res.PayStrings;
import com.m2.motusdk.sdk.alipay.AlipayUtil;
import com.m2.motusdk.sdk.wx.WechatUtil;
import com.m2.motusdk.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * Created lazily on the first getInstance call and then shared by all callers.
     */
    private static PayManager instance;

    /**
     * Set only when the chooser returns a WeChat or Alipay choice, and null before that. The H5
     * return path and the onPay* methods read it, so they depend on a choice having been made
     * first.
     */
    private PayOrder currentOrder=null;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Posts gameid and orderid as JSON to /alipaynew/check on a new thread, then answers on the UI
     * thread. An empty response shows the bad-network toast and calls onFail. Code 0 passes the
     * "result" field to onResult, and optString makes that "" if the field is missing. Any other
     * code, or a response that is not JSON, calls onFail.
     */
    public void queryAlipayOrder(Activity activity, String orderId, LoginCallback callback) {
        Thread thread = new Thread() {
            public void run() {
                JSONObject paramObject = new JSONObject();
                try {
                    paramObject.put("gameid", AppContext.gameId);
                    paramObject.put("orderid", orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // httpPost blocks while the request runs, which is why it sits on this worker
                // thread. An empty string is treated below as a network failure.
                final String response = CommonUtil.httpPost(AppContext.buildUrl("/alipaynew/check"), paramObject.toString());
                // The toast and the callbacks run on the UI thread, so the result is handed back
                // through the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            CommonUtil.showToast(activity, R.string.error_bad_net);
                            callback.onFail();
                            return;
                        }
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            if (code == 0) {
                                String tradeResult = res.optString("result");
                                callback.onResult(tradeResult);
                            } else {
                                callback.onFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail();
                        }
                    }
                });

            }
        };
        thread.start();
    }

    /**
     * Works the same way as queryAlipayOrder, but posts to /wxpay/v3/check with check_type
     * "orderid" and an empty trade_type. On code 0 it reports the "trade_state" field.
     */
    public void queryWechatOrder(Activity activity, String orderId, LoginCallback callback) {
        Thread thread = new Thread() {
            public void run() {
                JSONObject paramObject = new JSONObject();
                try {
                    paramObject.put("gameid", AppContext.gameId);
                    paramObject.put("orderid", orderId);
                    paramObject.put("check_type", "orderid");
                    paramObject.put("trade_type", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String response = CommonUtil.httpPost(AppContext.buildUrl("/wxpay/v3/check"), paramObject.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.equals("")) {
                            CommonUtil.showToast(activity, R.string.error_bad_net);
                            callback.onFail();
                            return;
                        }
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            if (code == 0) {
                                String tradeState = res.optString("trade_state");
                                callback.onResult(tradeState);
                            } else {
                                callback.onFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    public PayOrder getCurrentOrder(){
        return currentOrder;
    }

    /**
     * Runs before any channel is shown. For a minor, an age under 8 is refused outright, then the
     * single-order limit and the month total are checked. Example: monthPaid 150, orderAmount 60
     * and monthLimit 200 give 210 > 200, so the month toast shows 150, 60 and 200 and the game
     * receives result "".
     */
    public void startPay(String orderInfo) {
        if (!AppContext.wxPayEnabled && !AppContext.alipayEnabled) {
            CommonUtil.showToast(AppContext.getCurrentActivity(), R.string.error_no_support_pay_way);
            callbackResult(orderInfo, "");
            return;
        }
        // Age checks apply only when playerAge is between 0 and 17. A negative age, or 18 and
        // over, goes straight to the chooser.
        if (AppContext.playerAge > -1 && AppContext.playerAge < 18) {
            PayOrder payOrder = new PayOrder(orderInfo);
            // Compared directly with singlePayLimit and monthLimit. A missing or non-numeric
            // orderAmount makes parseInt throw before any toast is shown.
            int orderAmount = Integer.parseInt(payOrder.orderAmount);
            Activity activity = AppContext.getCurrentActivity();
            if (AppContext.playerAge < 8) {
                CommonUtil.showToast(activity, PayStrings.ERROR_UNDER_8_PAY);
                callbackResult(orderInfo, "");
                return;
            } else if (orderAmount > AppContext.singlePayLimit) {
                // The formatted limit message is followed by a tip that depends on age: one text
                // for under 16, another for 16 and 17.
                CommonUtil.showToast(activity, String.format(activity.getResources().getString(PayStrings
                        .FORMAT_SINGLE_LIMIT), AppContext.singlePayLimit) +
                        "\n\n" + activity.getResources().getString(AppContext.playerAge < 16 ? PayStrings
                        .TIP_UNDER_16_LIMIT : PayStrings.TIP_UNDER_18_LIMIT));
                callbackResult(orderInfo, "");
                return;
            } else if (AppContext.monthPaid + orderAmount > AppContext.monthLimit) {
                CommonUtil.showToast(activity, String.format(activity.getResources().getString(PayStrings
                        .FORMAT_MONTH_LIMIT), AppContext.monthPaid, orderAmount, AppContext.monthLimit) +
                        "\n\n" + activity.getResources().getString(AppContext.playerAge < 16 ? PayStrings
                        .TIP_UNDER_16_LIMIT : PayStrings.TIP_UNDER_18_LIMIT));
                callbackResult(orderInfo, "");
                return;
            }
        }
        openPayWayActivity(AppContext.getCurrentActivity(), orderInfo);
    }

    /**
     * Static, so it can be called without the singleton. The order JSON travels as the "ext" extra
     * so the chooser can hand it back.
     */
    public static void openPayWayActivity(Activity activity, String orderInfo) {
        Intent intent = new Intent(activity, M2PayWayActivity.class);
        intent.putExtra("ext", orderInfo);
        // 1702: request code of the pay way chooser
        activity.startActivityForResult(intent, 1702);
    }

    /**
     * Must be forwarded from the host activity. A result code other than RESULT_OK from the
     * chooser maps to "1" when it is 2 and to "-1" otherwise. Example: resultCode 0 with null data
     * gives callbackResult("", "-1").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1702) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data is read without a null check. A way other than wxpay or
                // alipay does nothing: no SDK call and no callback.
                String payWay = data.getStringExtra("way");
                String orderInfo = data.getStringExtra("ext");
                if (payWay.equals("wxpay")) {
                    // The order is stored before the SDK call so that a later H5 return can find
                    // its orderId and payType.
                    currentOrder = new PayOrder(orderInfo);
                    WechatUtil.getInstance().pay(orderInfo);
                } else if (payWay.equals("alipay")) {
                    currentOrder = new PayOrder(orderInfo);
                    AlipayUtil.getInstance().pay(orderInfo);
                }
            } else {
                String result = resultCode == 2 ? "1" : "-1";
                String orderInfo = "";
                if (data != null) {
                    orderInfo = data.getStringExtra("ext");
                }
                callbackResult(orderInfo, result);
            }
        } else if (requestCode == CommonUtil.REQUEST_H5_PAY) {
            // returning from an H5 payment page: ask the server for the order state
            Log.i("", "REQUEST_H5_PAY");
            // Dispatches on the payType field from the order JSON, which defaults to "google", and
            // not on the way the player chose. Any other value sends no callback.
            if (currentOrder.payType.equals("wxpay")) {
                queryWechatOrder(AppContext.getCurrentActivity(), currentOrder.orderId, new LoginCallback() {
                    @Override
                    public void onResult(String result) {
                        // SUCCESS is reported as paid and NOTPAY as "1". Any other state,
                        // including an empty one, is reported as "-1".
                        if (result.equals("SUCCESS")) {
                            onPaySuccess();
                        } else if (result.equals("NOTPAY")) {
                            onPayUnpaid();
                        } else {
                            onPayFailed();
                        }
                    }

                    @Override
                    public void onFail() {
                        onPayFailed();
                    }
                });
            } else if (currentOrder.payType.equals("alipay")) {
                queryAlipayOrder(AppContext.getCurrentActivity(), currentOrder.orderId, new LoginCallback() {
                    @Override
                    public void onResult(String result) {
                        // TRADE_SUCCESS and TRADE_FINISHED both count as paid, TRADE_CLOSED is
                        // reported as "1", and every other state as "-1".
                        if (result.equals("TRADE_SUCCESS") || result.equals("TRADE_FINISHED")) {
                            onPaySuccess();
                        } else if (result.equals("TRADE_CLOSED")) {
                            onPayUnpaid();
                        } else {
                            onPayFailed();
                        }
                    }

                    @Override
                    public void onFail() {
                        onPayFailed();
                    }
                });
            }
        }
    }

    /**
     * Records the amount with AccountManager before notifying the game. If orderAmount does not
     * parse as an integer, this throws and the game gets no callback.
     */
    private void onPaySuccess() {
        currentOrder.setResult("0");
        AccountManager.getInstance().recordPayAmount(AppContext.getCurrentActivity(), Integer.parseInt(currentOrder.orderAmount));
        AppContext.getPayCallback().onPayRespone(currentOrder.toJson().toString());
    }

    private void onPayUnpaid() {
        currentOrder.setResult("1");
        AppContext.getPayCallback().onPayRespone(currentOrder.toJson().toString());
    }

    /**
     * Public, unlike the other two result methods. It needs currentOrder to be set.
     */
    public void onPayFailed() {
        currentOrder.setResult("-1");
        AppContext.getPayCallback().onPayRespone(currentOrder.toJson().toString());
    }

    /**
     * Builds the response for outcomes that have no PayOrder: the result, plus orderId and userId
     * copied from orderInfo when it is non-empty. If orderInfo is not JSON, the error is logged
     * and the game still receives the result on its own.
     */
    private void callbackResult(String orderInfo, String result) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("result", result);
            if (orderInfo != null && !"".equals(orderInfo)) {
                JSONObject orderObject = new JSONObject(orderInfo);
                paramObject.put("orderId", orderObject.optString("orderId"));
                paramObject.put("userId", orderObject.optString("userId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppContext.getPayCallback().onPayRespone(paramObject.toString());
    }

}
