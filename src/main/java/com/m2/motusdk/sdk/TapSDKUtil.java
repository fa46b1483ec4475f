/*
 * Integrates the TapTap SDK: login, the store's update and review pages, and anti-addiction
 * checks. init reads TAP_CLIENT_ID from manifest meta-data. Without it nothing is initialised, and
 * login, checkRealName, logout and leaveGame return early. login registers a result callback and
 * starts TapTap authorisation, forwarding a login JSON with loginType 4 and accountType 21. The
 * anti-addiction kit reports status codes to the handler set up in init, which clears
 * AccountManager's auth state and may exit the account or return to login. checkRealName starts
 * that flow, and enter/leave calls bracket a session when Tap mode and anti-addiction are both on.
 */
package com.m2.motusdk.sdk;

import android.app.Activity;
import android.util.Log;

import com.m2.motusdk.R;
import com.m2.motusdk.account.AccountManager;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.utils.CommonUtil;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.utils.TapGameUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapSDKUtil {

    private static TapSDKUtil instance;
    private String clientId = "";
    private String gameId = "";
    /**
     * Kept in a field so that the result callback registered in login calls the caller of the most
     * recent login.
     */
    private LoginCallback loginCallback;
    /**
     * Static, so these flags are shared by all instances.
     */
    private static boolean initialized = false;
    /**
     * Set only when the anti-addiction kit reports LOGIN_SUCCESS for an adult; nothing in this
     * class clears it.
     */
    private static boolean authenticated = false;

    public static TapSDKUtil getInstance() {
        if (instance == null) {
            instance = new TapSDKUtil();
        }
        return instance;
    }

    /**
     * The anti-addiction kit uses the same client id, so it is set up only when that id is
     * present.
     */
    public void init(Activity activity) {
        clientId = CommonUtil.getMetaData(activity, "TAP_CLIENT_ID", "");
        gameId = CommonUtil.getMetaData(activity, "", "");
        if ("".equals(clientId))
            return;
        TapLoginHelper.init(activity, clientId);
        initAntiAddiction(activity);
        initialized = true;
    }

    public boolean isAvailable() {
        return initialized;
    }

    /**
     * Returns without calling the callback when not initialised. Each call registers a fresh
     * result callback, then starts login with the public_profile scope.
     */
    public void login(Activity activity, LoginCallback loginCallback) {
        if (!initialized)
            return;
        Log.i("", "login");
        this.loginCallback = loginCallback;
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken token) {
                Log.i("", "TapTap authorization succeed");
                // The union id becomes userName. The token's access_token and mac_key, with the
                // profile's name and email, go into extParam as a JSON string.
                Profile profile = TapLoginHelper.getCurrentProfile();
                CommonUtil.logDebug("", "token: received");
                CommonUtil.logDebug("", "profile:" + profile.toString());

                JSONObject extParamObject = new JSONObject();
                try {
                    extParamObject.put("client_id", clientId);
                    extParamObject.put("access_token", token.access_token);
                    extParamObject.put("mac_key", token.mac_key);
                    extParamObject.put("username", profile.getName());
                    extParamObject.put("email", profile.getEmail());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject loginObject = new JSONObject();
                try {
                    loginObject.put("userName", profile.getUnionid());
                    loginObject.put("userPass", "");
                    loginObject.put("loginType", 4);
                    loginObject.put("accountType", 21);
                    loginObject.put("extParam", extParamObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TapSDKUtil.this.loginCallback != null) {
                    TapSDKUtil.this.loginCallback.onResult(loginObject.toString());
                }
            }

            @Override
            public void onLoginCancel() {
                Log.i("", "TapTap authorization cancelled");
                if (TapSDKUtil.this.loginCallback != null) {
                    TapSDKUtil.this.loginCallback.onFail();
                }
            }

            @Override
            public void onLoginError(AccountGlobalError error) {
                //授权失败，请检查ClientID等基础配置
                Log.d("", "TapTap authorization failed. cause: " + error.getMessage());
                if (TapSDKUtil.this.loginCallback != null) {
                    TapSDKUtil.this.loginCallback.onFail();
                }
            }
        });
        TapLoginHelper.startTapLogin(activity, "public_profile");
    }

    /**
     * Does nothing without a game id. A null or empty webUrl uses the two-argument overload, which
     * is given no web URL.
     */
    public void openUpdatePage(Activity activity, String webUrl) {
        if ("".equals(gameId))
            return;
        if (webUrl == null || "".equals(webUrl))
            TapGameUtil.updateGameAndFailToWebInTapTap(activity, gameId);
        else
            TapGameUtil.updateGameAndFailToWebInTapTap(activity, gameId, webUrl);
    }

    public void openReviewPage(Activity activity) {
        if ("".equals(gameId))
            return;
        // Logs only when openReviewInTapTap returns true.
        if (TapGameUtil.openReviewInTapTap(activity, gameId)) {
            Log.i("", "打开评论区成功");
        }
    }

    /**
     * Each handled code first clears AccountManager's auth state, and the codes are acted on as
     * their logs name them. LOGIN_SUCCESS lets an adult enter the game and sets authenticated; a
     * non-adult is logged out and shown the under-18 dialog. EXITED exits the account and
     * SWITCH_ACCOUNT goes back to login. PERIOD_RESTRICT and DURATION_LIMIT exit only non-adults.
     * REAL_NAME_STOP exits only when real name is required. Other codes are ignored.
     */
    private void initAntiAddiction(Activity activity) {
        AntiAddictionUIKit.init(activity, new Config.Builder()
                        .withClientId(clientId)
                        .showSwitchAccount(true)
                        .build(),
                new AntiAddictionUICallback() {
                    @Override
                    public void onCallback(int code, Map<String, Object> extraParams) {
                        if (code == 500) {
                            Log.i("", "LOGIN_SUCCESS");
                            AccountManager.getInstance().clearAuthState();
                            if (isAdult()) {
                                TapSDKUtil.authenticated = true;
                                enterGameAntiAddiction();
                            } else {
                                AccountManager.getInstance().exitAccount();
                                CommonUtil.showTipDialog(activity, R.string.tip_below_18_login_forbidden, null);
                            }
                        } else if (code == 1000) {
                            Log.i("", "EXITED");
                            AccountManager.getInstance().clearAuthState();
                            AccountManager.getInstance().exitAccount();
                        } else if (code == 1001) {
                            Log.i("", "SWITCH_ACCOUNT");
                            AccountManager.getInstance().clearAuthState();
                            AccountManager.getInstance().backToLogin(false);
                        } else if (code == 1030) {
                            Log.i("", "PERIOD_RESTRICT");
                            AccountManager.getInstance().clearAuthState();
                            if (!isAdult()) {
                                AccountManager.getInstance().exitAccount();
                                CommonUtil.showToast(activity, R.string.tip_below_18_login_forbidden);
                            }
                        } else if (code == 1050) {
                            Log.i("", "DURATION_LIMIT");
                            AccountManager.getInstance().clearAuthState();
                            if (!isAdult()) {
                                AccountManager.getInstance().exitAccount();
                                CommonUtil.showToast(activity, R.string.tip_below_18_login_forbidden);
                            }
                        } else if (code == 9002) {
                            Log.i("", "REAL_NAME_STOP");
                            AccountManager.getInstance().clearAuthState();
                            if (AppContext.isRealNameRequired()) {
                                AccountManager.getInstance().exitAccount();
                                CommonUtil.showDialog(activity, R.string.warn_need_real_name, R.string.confirm, null);
                            }
                        }
                    }
                }
        );
    }

    /**
     * True when the account type is 21, the value login sends for TapTap accounts. startup
     * receives this flag.
     */
    private boolean isTapAccount() {
        boolean tapAccount = AccountManager.getInstance().getAccountType() == 21;
        Log.i("", tapAccount + "");
        return tapAccount;
    }

    /**
     * Starts the anti-addiction flow for the current user id; its outcome arrives in the handler
     * set up in initAntiAddiction.
     */
    public void checkRealName(Activity activity) {
        if (!isAvailable())
            return;
        AntiAddictionUIKit.startup(activity, AccountManager.getInstance().getUserId(), isTapAccount());
    }

    /**
     * In Tap mode with anti-addiction on, leaves the game and exits the kit before the TapTap
     * logout; TapTap logout runs in every case.
     */
    public void logout() {
        if (!isAvailable())
            return;
        if (AppContext.isTapMode() && AppContext.antiAddictionEnabled) {
            leaveGame();
            AntiAddictionUIKit.exit();
        }
        TapLoginHelper.logout();
    }

    public boolean hasAuth() {
        return authenticated;
    }

    private void enterGameAntiAddiction() {
        if (!isAvailable())
            return;
        if (AppContext.isTapMode() && AppContext.antiAddictionEnabled) {
            AntiAddictionUIKit.enterGame();
        }
    }

    public void leaveGame() {
        if (!isAvailable())
            return;
        if (AppContext.isTapMode() && AppContext.antiAddictionEnabled) {
            AntiAddictionUIKit.leaveGame();
        }
    }

    /**
     * Only an age range of exactly 18 counts as adult.
     */
    private boolean isAdult() {
        return AntiAddictionUIKit.getAgeRange() == 18;
    }

}
