/*
 * Starts an Alipay payment from a JSON string and reports the outcome through the current pay
 * order and the app's pay callback. pay either hands an HTML form to CommonUtil.loadForm or runs
 * the blocking PayTask.payV2 on a new thread. That thread posts the raw result map to handler,
 * which maps the result status onto the order and calls the callback. PayManager must hold a
 * current order by the time the result arrives.
 */
package com.m2.motusdk.sdk.alipay;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.m2.motusdk.account.AccountManager;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.pay.PayManager;
import com.m2.motusdk.pay.PayOrder;
import com.m2.motusdk.utils.CommonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayUtil {
    private static AlipayUtil instance;

    private AlipayUtil() {}

    /**
     * Lazily creates the single instance without locking. The handler field is built along with
     * it, so the thread of the first call decides which Looper receives payment results.
     */
    public static AlipayUtil getInstance(){
        if (instance == null) {
            instance = new AlipayUtil();
        }
        return instance;
    }

    public void onCreate(Application application) {
        Log.e("AlipayUtil", "onCreate");
    }

    public void pay(String jsonData) {
        Log.d("AlipayUtil", "pay");
        // Stays empty if parsing throws, because the JSONException is only logged and execution
        // still goes on to start the payment thread.
        String payData = "";
        try {
            JSONObject json = new JSONObject(jsonData);
            // A form in the data takes priority: it is loaded for the user and no PayTask runs, so
            // this call posts nothing to handler.
            if (json.has("strform")) {
                final String htmlResult = json.getString("strform");
                CommonUtil.loadForm(AppContext.getContext(), htmlResult);
                return;
            }
            payData = json.getString("alipayData");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String orderInfo = payData;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AppContext.getContext());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // payV2 blocks until the Alipay flow ends, so it runs off the caller's thread and passes
        // its result back through handler.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    AlipayResultParser parser = new AlipayResultParser((Map<String, String>) msg.obj);
                    parser.parse();

                    String resultStatus = parser.getResultStatus();
                    // The order is used without a null check, so a current order must exist.
                    // Status 6001 sets result "1" and any other unmatched status sets "-1"; for
                    // example, "4000" yields "-1". In every case the order's JSON goes to the pay
                    // callback.
                    PayOrder order = PayManager.getInstance().getCurrentOrder();

                    // resultStatus 为9000或8000时按支付成功处理
                    if (android.text.TextUtils.equals(resultStatus, "9000") || android.text.TextUtils.equals(resultStatus, "8000")) {
                        order.setResult("0");
                        // orderAmount must be an integer string: Integer.parseInt throws
                        // NumberFormatException on a value such as "6.00", and the callback below
                        // is then never reached.
                        AccountManager.getInstance().notifyPaySuccess(AppContext.getContext(), Integer.parseInt(order.orderAmount));
                        AppContext.getPayCallback().onPayRespone(order.toJson().toString());
                    } else if (android.text.TextUtils.equals(resultStatus, "6001")) {
                        order.setResult("1");
                        AppContext.getPayCallback().onPayRespone(order.toJson().toString());
                    } else {
                        // 其它值判断为支付失败
                        Log.e("AlipayUtil", "pay error result:" + parser);
                        order.setResult("-1");
                        AppContext.getPayCallback().onPayRespone(order.toJson().toString());
                    }
                    break;
                }
                case 2:{
                    AlipayResultParser payResult = new AlipayResultParser((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();

                    if (android.text.TextUtils.equals(resultInfo, "9000")) {
                        String resultCode = payResult.getResultCode();
                        android.text.TextUtils.equals(resultCode, "200");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
