package com.m2.motusdk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.core.app.BiReporter;
import com.m2.motusdk.sdk.GeeTestUtil;
import com.m2.motusdk.sdk.TapSDKUtil;
import com.m2.motusdk.sdk.qq.QQUtil;
import com.m2.motusdk.sdk.wx.WechatUtil;
import com.m2.motusdk.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's account. A login way (one-key phone, WeChat, QQ, TapTap) hands its login object
 * {userName, userPass, loginType, accountType, extParam} to a LoginCallback; the object goes to the
 * account server, whose answer is kept and reported to the game with result "0". A failed way
 * reports "-1", a closed login panel "1".
 */
public class AccountManager {

    private static final String TAG = "AccountManager";
    private static AccountManager instance;

    private String userId = "";
    private String token = "";
    private int accountType = 0;
    private String payMonth = "";
    private M2CommonCallback bindInfoCallback;
    // a login that replaces the current account is reported through onSwitchRespone
    private boolean switching = false;
    // set while a login object is fetched to bind it to the current account
    private String bindType = null;
    private AlertDialog panel;

    private static final List<String> WAYS = java.util.Arrays.asList("phone", "wechat", "qq", "tap");
    private static final int[] LABELS = {R.string.m2_login_phone, R.string.m2_login_wechat, R.string.m2_login_qq,
            R.string.m2_login_tap};

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Starts a login from the game's JSON ({"type":"motu"}): one-key phone login when it is set up,
     * else the panel of login ways. Text that is not JSON starts nothing.
     */
    public void login(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            BiReporter.logError("login", "bad login json: " + json);
            return;
        }
        switching = false;
        bindType = null;
        if (GeeTestUtil.getInstance().isAvailable()) {
            openLogin("phone");
        } else {
            showWays(AppContext.getActivity());
        }
    }

    /**
     * TapTap login; callback hears the outcome too (the one-key page closes on it).
     */
    public void login(Activity activity, final LoginCallback callback) {
        TapSDKUtil.getInstance().login(activity, new LoginCallback() {
            @Override
            public void onResult(String result) {
                if (callback != null) {
                    callback.onResult(result);
                }
                send(result);
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFail();
                }
                report("-1", null);
            }
        });
    }

    /**
     * Starts one login way: "phone" (one-key), "wechat", "qq", "tap"; any other shows the panel.
     */
    public void openLogin(String way) {
        final Activity activity = AppContext.getActivity();
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onResult(String result) {
                send(result);
            }

            @Override
            public void onFail() {
                report("-1", null);
            }
        };
        if ("phone".equals(way)) {
            GeeTestUtil.getInstance().login(activity, new LoginCallback() {
                @Override
                public void onResult(String result) {
                    send(result);
                }

                @Override
                public void onFail() {
                    showWays(activity);
                }
            });
        } else if ("wechat".equals(way)) {
            WechatUtil.getInstance().login(activity, callback);
        } else if ("qq".equals(way)) {
            QQUtil.getInstance().login(activity, callback);
        } else if ("tap".equals(way)) {
            login(activity, null);
        } else {
            showWays(activity);
        }
    }

    /**
     * The login panel for a switch of account.
     */
    public void showPanel(Activity activity) {
        switching = true;
        bindType = null;
        showWays(activity);
    }

    /**
     * The login ways that are set up, one-key first.
     */
    List<String> availableWays() {
        List<String> ways = new ArrayList<>();
        if (GeeTestUtil.getInstance().isAvailable()) {
            ways.add("phone");
        }
        if (WechatUtil.getInstance().isAvailable()) {
            ways.add("wechat");
        }
        if (QQUtil.getInstance().isAvailable()) {
            ways.add("qq");
        }
        if (AppContext.tapLoginEnabled && TapSDKUtil.getInstance().isAvailable()) {
            ways.add("tap");
        }
        return ways;
    }

    private void showWays(Activity activity) {
        final List<String> ways = availableWays();
        if (ways.isEmpty()) {
            BiReporter.logError("login", "no login way");
            report("-1", null);
            return;
        }
        String[] labels = new String[ways.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(LABELS[WAYS.indexOf(ways.get(i))]);
        }
        panel = new AlertDialog.Builder(activity)
                .setTitle(R.string.m2_login_title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLogin(ways.get(which));
                    }
                })
                .setNegativeButton(R.string.m2_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report("1", null);
                    }
                })
                .create();
        panel.setCancelable(false);
        panel.show();
    }

    /**
     * Back to the login ways: keepAccount after a cancelled one-key page, else (TapTap's switch
     * account) the current account is dropped and the next login counts as a switch.
     */
    public void backToLogin(boolean keepAccount) {
        if (!keepAccount) {
            forget();
            switching = true;
        }
        showWays(AppContext.getActivity());
    }

    /**
     * Binds a login way to the current account ("phone" one-key, "account" a way from the panel)
     * once the game allows it: the game is asked through onBindRespone and answers through
     * checkBindResult with {"result":0}.
     */
    public void bind(final String type) {
        AppContext.getCallback().onBindRespone(type, new M2CommonCallback() {
            @Override
            public void onResult(String result) {
                int allowed = -1;
                try {
                    allowed = new JSONObject(result).optInt("result", -1);
                } catch (JSONException e) {
                    Log.e(TAG, "bad checkBindResult: " + result);
                }
                if (allowed != 0) {
                    Log.i(TAG, "bind not allowed: " + result);
                    return;
                }
                switching = false;
                bindType = type;
                if ("phone".equals(type)) {
                    openLogin("phone");
                } else {
                    showWays(AppContext.getActivity());
                }
            }
        });
    }

    /**
     * Deletes the current account on the server; the answer goes to onAccountDel.
     */
    public void deleteAccount() {
        final JSONObject params = session();
        post("/account/delete", params, new M2CommonCallback() {
            @Override
            public void onResult(String response) {
                try {
                    if (new JSONObject(response).optInt("code", -1) == 0) {
                        forget();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "no delete answer: " + response);
                }
                AppContext.getCallback().onAccountDel(answer(response, params));
            }
        });
    }

    public void logout() {
        TapSDKUtil.getInstance().logout();
        exitAccount();
    }

    /**
     * Drops the current account and tells the game it is logged out.
     */
    public void exitAccount() {
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", "0");
            answer.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        forget();
        AppContext.getCallback().onLogoutRespone(answer.toString());
    }

    /**
     * Closes the login panel and any switch in progress (TapTap anti-addiction answers start here).
     */
    public void clearAuthState() {
        switching = false;
        bindType = null;
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
        }
        panel = null;
    }

    /**
     * A new month starts the paid amount from 0.
     */
    public void refresh() {
        if (!payMonth.isEmpty() && !payMonth.equals(month())) {
            payMonth = month();
            AppContext.monthPaid = 0;
        }
    }

    public void onResume(Activity activity, int requestCode) {
        if (activity != null) {
            AppContext.setActivity(activity);
        }
    }

    /**
     * QQ's login answers (request codes 11101, 10102) go on to QQUtil.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101 || requestCode == 10102) {
            QQUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The account centre page of the current account.
     */
    public void openCenter() {
        CommonUtil.openUrl(AppContext.getActivity(),
                AppContext.buildUrl("/account/center?gameid=" + AppContext.gameId + "&userId=" + userId + "&token=" + token));
    }

    /**
     * Keeps callback and hands it the bind info of the current account, now and after each bind.
     */
    public void getBindInfo(M2CommonCallback callback) {
        bindInfoCallback = callback;
        final JSONObject params = session();
        post("/account/bindinfo", params, new M2CommonCallback() {
            @Override
            public void onResult(String response) {
                bindInfoCallback.onResult(answer(response, params));
            }
        });
    }

    public int getAccountType() {
        return accountType;
    }

    public String getUserId() {
        return userId;
    }

    public void recordPayAmount(Activity activity, int amount) {
        recordPayment(activity, amount);
    }

    /**
     * Adds a paid amount to this month's total (the minors' month limit counts it).
     */
    public void recordPayment(Context context, int amount) {
        refresh();
        AppContext.monthPaid += amount;
        Log.i(TAG, "paid this month: " + AppContext.monthPaid);
    }

    public void notifyPaySuccess(Context context, int amount) {
        recordPayment(context, amount);
    }

    /**
     * Exchanges a WeChat auth code for {access_token, openid} through the account server.
     */
    public void requestWechatToken(Activity activity, String appId, String code, final LoginCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("gameid", AppContext.gameId);
            params.put("appid", appId);
            params.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("/account/wxtoken", params, new M2CommonCallback() {
            @Override
            public void onResult(String response) {
                if (response.contains("access_token")) {
                    callback.onResult(response);
                } else {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Sends a login object to the account server: to log in, or to bind it while a bind runs.
     */
    private void send(String loginObject) {
        JSONObject params;
        try {
            params = new JSONObject(loginObject);
            params.put("gameid", AppContext.gameId);
            params.put("channel", AppContext.channelCode);
        } catch (JSONException e) {
            BiReporter.logError("login", "bad login object: " + loginObject);
            report("-1", null);
            return;
        }
        if (bindType != null) {
            JSONObject session = session();
            try {
                params.put("userId", session.get("userId"));
                params.put("token", session.get("token"));
                params.put("bindType", bindType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bindType = null;
            post("/account/bind", params, new M2CommonCallback() {
                @Override
                public void onResult(String response) {
                    if (bindInfoCallback != null) {
                        bindInfoCallback.onResult(response);
                    }
                }
            });
            return;
        }
        post("/account/login", params, new M2CommonCallback() {
            @Override
            public void onResult(String response) {
                onLoginAnswer(response);
            }
        });
    }

    private void onLoginAnswer(String response) {
        JSONObject res;
        try {
            res = new JSONObject(response);
        } catch (JSONException e) {
            BiReporter.logError("login", "no login answer: " + response);
            report("-1", null);
            return;
        }
        if (res.optInt("code", -1) != 0) {
            BiReporter.logError("login", "login refused: " + response);
            report("-1", null);
            return;
        }
        userId = res.optString("userId");
        token = res.optString("token");
        accountType = res.optInt("accountType");
        AppContext.playerAge = res.optInt("age", -1);
        AppContext.singlePayLimit = res.optInt("singlePayLimit");
        AppContext.monthLimit = res.optInt("monthLimit");
        AppContext.monthPaid = res.optInt("monthPaid");
        payMonth = month();
        report("0", res);
    }

    /**
     * Reports a login outcome: to onSwitchRespone while switching, else to onLoginRespone.
     */
    private void report(String result, JSONObject account) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", result);
            if (account != null) {
                answer.put("userId", userId);
                answer.put("token", token);
                answer.put("accountType", accountType);
                answer.put("age", AppContext.playerAge);
                answer.put("monthPaid", AppContext.monthPaid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        M2InitCallback callback = AppContext.getCallback();
        if (switching) {
            switching = false;
            callback.onSwitchRespone(answer.toString());
        } else {
            callback.onLoginRespone(answer.toString());
        }
    }

    private void forget() {
        userId = "";
        token = "";
        accountType = 0;
        AppContext.playerAge = -1;
        AppContext.singlePayLimit = 0;
        AppContext.monthLimit = 0;
        AppContext.monthPaid = 0;
    }

    private JSONObject session() {
        JSONObject params = new JSONObject();
        try {
            params.put("gameid", AppContext.gameId);
            params.put("userId", userId);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The server's answer, or {"code":-1} with the request's user when it could not be reached.
     */
    private static String answer(String response, JSONObject params) {
        if (!response.isEmpty()) {
            return response;
        }
        JSONObject failed = new JSONObject();
        try {
            failed.put("code", -1);
            failed.put("userId", params.optString("userId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return failed.toString();
    }

    /**
     * POSTs params to the account server on a worker thread; callback hears the answer ("" on
     * failure) on the UI thread.
     */
    private static void post(final String path, final JSONObject params, final M2CommonCallback callback) {
        final Activity activity = AppContext.getActivity();
        new Thread() {
            public void run() {
                final String response = CommonUtil.httpPost(AppContext.buildUrl(path), params.toString());
                if (response.isEmpty()) {
                    BiReporter.logError(path, "no answer from the account server");
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response);
                    }
                });
            }
        }.start();
    }

    private static String month() {
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }
}
