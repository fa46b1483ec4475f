/*
 * Wraps the GeeTest OneLogin SDK for one-tap phone-number login. init reads the app id from
 * manifest meta-data and registers the SDK, and login then requests a token using a dialog theme
 * built here. When TapTap login is enabled, login adds a TapTap button and makes the dialog taller
 * to fit it. LoginListener turns a successful token result into a login JSON with loginType 5 and
 * accountType 1 and passes it to the caller's LoginCallback. Failures go either to onFail or
 * through AccountManager.backToLogin.
 */
package com.m2.motusdk.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.listener.CustomInterface;
import com.m2.motusdk.R;
import com.m2.motusdk.account.AccountManager;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.utils.ClickUtil;
import com.m2.motusdk.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GeeTestUtil {

    private static GeeTestUtil instance;
    private String appId = "";
    private boolean initialized = false;
    // extra dialog height taken by the TapTap login button
    private int loginOffset = 0;

    public static GeeTestUtil getInstance() {
        if (instance == null) {
            instance = new GeeTestUtil();
        }
        return instance;
    }

    /**
     * If the meta-data entry is missing, initialized stays false, so login fails at once and
     * isAvailable reports false. Both request timeouts are set to 8000 before register.
     */
    public void init(Application application) {
        appId = CommonUtil.getMetaData(application, "GEETEST_ONE_LOGIN_APP_ID", "");
        if (appId.equals("")) {
            Log.i("GeeTestUtil", "init failed");
            return;
        }
        OneLoginHelper.with().setLogEnable(true).init(application, appId).setRequestTimeout(8000, 8000).register(appId);
        Log.i("GeeTestUtil", "sdk version:" + OneLoginHelper.with().sdkVersion());
        initialized = true;
    }

    /**
     * Calls onFail immediately when init did not succeed.
     */
    public void login(Activity activity, LoginCallback callback) {
        if(!initialized){
            callback.onFail();
            return;
        }
        if (AppContext.tapLoginEnabled) {
            // buildThemeConfig adds this value to the dialog height and to the privacy-layout
            // offset, so it must be set before requestToken builds the theme on the next step.
            loginOffset = 60;
            showTapLoginButton(activity);
        } else {
            loginOffset = 0;
        }
        OneLoginHelper.with().requestToken(buildThemeConfig(), new LoginListener(appId, callback));
    }

    /**
     * Inflates the TapTap button, pins it bottom-centre with a 50dp bottom margin, and registers
     * it on the auth page under "btn_tap_login". A tap, debounced by ClickUtil, starts the regular
     * account login. Once that login returns a result, the one-tap page is dismissed and a cancel
     * event is reported.
     */
    private void showTapLoginButton(Activity activity) {
        @SuppressLint("InflateParams")
        RelativeLayout loginLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.m2_tap_login_layout,
                null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, 0, CommonUtil.dpToPx(50, activity));
        loginLayout.setLayoutParams(layoutParams);

        View tapLogin = loginLayout.findViewById(R.id.btn_tap_login);
        tapLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick())
                    return;
                AccountManager.getInstance().login(activity, new LoginCallback() {
                    @Override
                    public void onResult(String result) {
                        AppContext.reportEvent("one_key_login_cancel");
                        OneLoginHelper.with().dismissAuthActivity();
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        });

        // The CustomInterface click does nothing; taps are handled by the OnClickListener set on
        // the button above.
        AuthRegisterViewConfig config = new AuthRegisterViewConfig.Builder()
                .setView(loginLayout)
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                    }
                })
                .build();
        OneLoginHelper.with().addOneLoginRegisterViewConfig("btn_tap_login", config);
    }

    public boolean isAvailable(){
        return initialized;
    }

    /**
     * dialogHeight is 384 + loginOffset, so it is 444 with the TapTap button and 384 without. The
     * privacy layout's offset moves from 50 to 110 in the same way. The current activity is used
     * only to load string resources.
     */
    private OneLoginThemeConfig buildThemeConfig() {
        Activity activity = AppContext.getCurrentActivity();
        int dialogHeight = loginOffset + 384;
        return new OneLoginThemeConfig.Builder()
                //授权页主题设置
                .setDialogTheme(true, 320, dialogHeight, 0, 0, false, true)
                .setAuthBGImgPath("m2dialog_background_shape")
                //返回按钮
                .setAuthNavReturnImgView("gt_one_login_ic_chevron_left_black", 40, 40,
                        false, 280)
                //logo
                .setLogoImgView("mt_one_login_app_logo", 320, 147, false,
                        0, 0, 0)
                //slogan
                .setSloganView(R.color.m2_light_grey, 15, 152, 0, 0)
                //号码
                .setNumberView(R.color.m2_formal_black, 26, 115, 0, 0)
                //切换登录
                .setSwitchView(activity.getResources().getString(R.string.txt_other_login),
                        R.color.m2_qq_blue, 16, false, 0, 20, 0)
                //登录按钮
                .setLogBtnLayout("m2login_btn_normal_shape",
                        "m2login_btn_unable_shape", 268, 45, 190, 0, 0)
                //登录按钮文字
                .setLogBtnTextView(activity.getResources().getString(R.string.mt_one_click_login), Color.WHITE, 18)
                //登录loading
                .setLogBtnLoadingView("umcsdk_load_dot_white", 20, 20, 12)
                //隐私条款
                .setPrivacyLayout(280, 0, loginOffset + 50, 0, false)
                .setPrivacyClauseView(R.color.m2_default_grey, R.color.m2_qq_blue, 12)
                .setPrivacyClauseText("", "", activity.getResources().getString(R.string.mt_agreement), AppContext.getAgreementUrl(activity),
                        activity.getResources().getString(R.string.mt_privacy), AppContext.getPrivacyUrl(activity))
                //隐私条款的checkbox
                .setPrivacyCheckBox("gt_one_login_unchecked", "gt_one_login_checked",
                        false, 18, 18, 0, 8)
                .build();
    }

    /**
     * Created afresh for each requestToken call, with its own callback and app id. userPhone stays
     * "" unless onRequestTokenSecurityPhone runs before onResult.
     */
    private static class LoginListener extends AbstractOneLoginListener {
        private String userPhone = "";
        private String appId = "";

        private final LoginCallback callback;

        public LoginListener(String appId, LoginCallback callback) {
            super();
            this.appId = appId;
            this.callback = callback;
        }

        /**
         * Any status other than 200 is a failure and is handled by error code below. On 200,
         * appid, process_id, token and authcode are nested as a JSON string in userPass. getString
         * on process_id or token throws when the field is missing; the inner catch then logs it,
         * and onResult still fires with a partial userPass.
         */
        @Override
        public void onResult(JSONObject result) {
            Log.i("GeeTestUtil", "取号结果为：" + result.optInt("status"));
            try {
                if (result.getInt("status") != 200) {
                    int errCode = result.optInt("errorCode");
                    // Only these two codes reach the caller's onFail, and the auth page is left
                    // open. Every other error dismisses the page, returns to login and reports a
                    // cancel event.
                    if (errCode == -20301 || errCode == -20302) {
                        if (callback != null) {
                            callback.onFail();
                        }
                    } else {
                        OneLoginHelper.with().dismissAuthActivity();
                        cancelLogin();
                        AppContext.reportEvent("one_key_login_cancel");
                    }
                } else {
                    JSONObject userPass = new JSONObject();
                    try {
                        userPass.put("appid", appId);
                        userPass.put("process_id", result.getString("process_id"));
                        userPass.put("token", result.getString("token"));
                        userPass.put("authcode", result.optString("authcode"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject loginObject = new JSONObject();
                    try {
                        loginObject.put("userName", userPhone);
                        loginObject.put("userPass", userPass.toString());
                        loginObject.put("loginType", 5);
                        loginObject.put("accountType", 1);
                        loginObject.put("extParam", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        callback.onResult(loginObject.toString());
                    }

                    // Dismissed after the callback has received the login JSON.
                    OneLoginHelper.with().dismissAuthActivity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestTokenSecurityPhone(String phone) {
            super.onRequestTokenSecurityPhone(phone);
            // Kept for onResult, which sends it as userName.
            userPhone = phone;
        }

        @Override
        public void onPrivacyClick(String clauseName, String clauseUrl) {
            CommonUtil.logDebug("GeeTestUtil", "当前点击了隐私条款名为：" + clauseName + "" + clauseUrl);
            CommonUtil.showToast(AppContext.getCurrentActivity(), clauseUrl);
        }

        private void cancelLogin() {
            AccountManager.getInstance().backToLogin(true);
        }
    }

}
