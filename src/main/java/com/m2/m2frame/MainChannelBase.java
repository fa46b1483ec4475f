/*
 * Bridges game-side requests to the M2SDK and to several analytics, ad, push and FTP helpers, and
 * routes results back through ChannelUtils responses. Game requests arrive either through
 * dedicated methods (login, pay, share, logout) or through extenInter, which picks an action from
 * a type string and passes a JSON argument string along. The callback form of activityCreate shows
 * the agreement first and does per-process setup once it is accepted; the plain form registers the
 * SDK callbacks in initM2SDK and starts the helpers. SDK error logs are held in a static map until
 * the game sends "initSDK" after entering the game, then flushed with a delay stamp by resendLog.
 */
package com.m2.m2frame;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.api.M2SDK;
import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainChannelBase extends ChannelBase {
    /**
     * Pending SDK error messages keyed by the millisecond they were logged; static, so it is
     * shared by every instance. onLog fills it while isLuaValid is false and resendLog empties it,
     * resending in HashMap iteration order rather than by time.
     */
    private static final HashMap<Long, String> sdkLogMap = new HashMap<>();
    /**
     * Set once init has run; it stops a second init and tells keybackActivity whether the game or
     * the activity handles the back key.
     */
    private boolean hasinit = false;
    private ProgressDialog progressDialog;
    /**
     * Holds the callback from the most recent onBindRespone until the game answers with
     * "checkBindResult"; it stays null until the SDK has raised a bind event.
     */
    private M2CommonCallback checkBindCallback = null;
    /**
     * Empty until onInitSuccess stores the SDK's result; "getSdkInitResult" hands back whatever is
     * stored at that moment.
     */
    private String sdkInitResult = "";

    /**
     * False until luaInit runs; while false, onLog queues type 1 errors instead of sending them.
     */
    private boolean isLuaValid = false;

    private static final String TAG = "MainChannelBase";

    public MainChannelBase() {
        super();
        System.out.println("MainChannelBase");
        // A missing, empty or non-numeric PLATFORM_ID falls back to 2.
        String id = PlatformInfo.getInfoWithKey("PLATFORM_ID", "");
        // The pattern accepts digits only, so "-1" or " 3" also fall back to 2, while a digit
        // string beyond int range passes the check but makes Integer.parseInt throw.
        if (id == null || !id.matches("\\d+")) {
            id = "2";
        }
        ChannelAndroid.setPlatform(Integer.parseInt(id));
    }

    /**
     * Posts the Toast to the UI thread, so it can be called from any thread.
     */
    private void showTip(final String tips) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.getActivity(), tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports initialization to the game at once with an empty result and starts the FTP helper;
     * the flag is set only after both calls, so a call that throws leaves hasinit false and a
     * later init runs again.
     */
    public void init(String jsonArgs) {
        if (hasinit) {
            return;
        }
        ChannelUtils.onInitedRespone("");
        FtpServerUtil.getInstance().onCreate(MainAppBaseData.getApplication());
        hasinit = true;
    }

    public void logout(String jsonArgs) {
        M2SDK.logout(jsonArgs);
    }

    /**
     * Calls M2SDK.login only when the type is "motu". For example {"type":"motu"} logs in, {}
     * leaves type empty and does nothing, and unparsable text like "abc" is treated as "motu" and
     * passed on unchanged.
     */
    public void login(String jsonArgs) {
        String type = "";
        try {
            JSONObject loginArgs = new JSONObject(jsonArgs);
            if (loginArgs.has("type")) {
                type = loginArgs.getString("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            type = "motu";
        }

        if (type.equals("motu")) {
            M2SDK.login(jsonArgs);
        }
    }

    /**
     * Runs at most once, and only after the activity has set hasEnterGame; if that flag is still
     * false the call changes nothing and a later "initSDK" can try again.
     */
    private void luaInit() {
        if (AppActivity.getActivity().hasEnterGame && !isLuaValid) {
            isLuaValid = true;
            resendLog();
        }
    }

    /**
     * Picks an action by exact match on type, so type must be non-null; unknown types are ignored.
     * Some branches answer synchronously through onExtenInterRespone under their own name, others
     * start SDK work whose result arrives later through the initM2SDK callbacks.
     */
    public void extenInter(String type, String jsonArgs) {
        Log.d(TAG, "extenInter type " + type);
        Log.d(TAG, "extenInter ext " + jsonArgs);

        if (type.equals("keyBackActivity")) {
            ChannelUtils.actionActivity.showTips();
        } else if (type.equals("trackingIOEvent")) {
            TrackingIOUtil.getInstance().onEvent(jsonArgs);
        } else if (type.equals("rangersAppLogEvent")) {
            TeaAgentUtil.getInstance().onEvent(jsonArgs);
            GdtActionUtil.getInstance().onEvent(jsonArgs);
            KuaishouActionUtil.getInstance().onEvent(jsonArgs);
        } else if (type.equals("showVideo")) {
            String videoType = "";
            try {
                JSONObject argJson = new JSONObject(jsonArgs);
                videoType = argJson.getString("videoType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When "videoType" is missing or the JSON is invalid, an empty string is passed on.
            GlobalFuntion.showVideo(videoType);
        } else if (type.equals("setUserUniqueId")) {
            String accountId = "";
            try {
                JSONObject argJson = new JSONObject(jsonArgs);
                accountId = argJson.getString("accountId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // As with showVideo, a missing "accountId" or invalid JSON sends an empty id to both
            // helpers.
            TeaAgentUtil.getInstance().setUserUniqueId(accountId);
            GdtActionUtil.getInstance().setUserUniqueId(accountId);
        } else if (type.equals("share")) {
            try {
                JSONObject shareJson = new JSONObject(jsonArgs);
                shareJson.getString("sharePlatform");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("mobsdkShare")) {

        } else if (type.equals("mobsdkShowLocalPush")) {
            MobSDKUtil.getInstance().showLocalPush(jsonArgs);
        } else if (type.equals("mobsdkClearLocalPushById")) {
            MobSDKUtil.getInstance().clearLocalPushById(jsonArgs);
        } else if (type.equals("mobsdkClearLocalPush")) {
            MobSDKUtil.getInstance().clearLocalPush();
        } else if (type.equals("mobsdkGetRId")) {
            MobSDKUtil.getInstance().getRId();
        } else if (type.equals("mobsdkAddTags")) {
            MobSDKUtil.getInstance().addTags(jsonArgs);
        } else if (type.equals("mobsdkDeleteTags")) {
            MobSDKUtil.getInstance().deleteTags(jsonArgs);
        } else if (type.equals("mobsdkCleanTags")) {
            MobSDKUtil.getInstance().cleanTags();
        } else if (type.equals("startFTPServer")) {
            FtpServerUtil.getInstance().init(MainAppBaseData.getApplication());
        } else if (type.equals("stopFTPServer")) {
            FtpServerUtil.getInstance().stopSDK();
        } else if (type.equals("accountInfo")) {
            M2SDK.accountInfo();
        } else if (type.equals("checkBindResult")) {
            // Answers the bind check the SDK raised in onBindRespone; the game must send this only
            // after a "checkBind" response, since the callback is null before that.
            checkBindCallback.onResult(jsonArgs);
        } else if (type.equals("m2sdkGetInfo")) {
            ChannelUtils.onExtenInterRespone("m2sdkGetInfo", M2SDK.getSDKInfo());
        } else if (type.equals("switchAccount")) {
            M2SDK.switchAccount("");
        } else if (type.equals("getSdkInitResult")) {
            ChannelUtils.onExtenInterRespone("getSdkInitResult", sdkInitResult);
        } else if (type.equals("config")) {
            M2SDK.setConfig(jsonArgs);
        } else if (type.equals("sendBiInstall")) {
            M2SDK.sendBiEvent("install");
        } else if (type.equals("sendBiStartup")) {
            M2SDK.sendBiEvent("start_up");
        } else if (type.equals("checkRealName")) {
            Log.i(TAG, "checkRealName");
            M2SDK.checkRealName();
        } else if (type.equals("showUserAgree")) {
            M2SDK.openUrl("agreement");
        } else if (type.equals("showUserPrivacy")) {
            M2SDK.openUrl("privacy");
        } else if (type.equals("bindAccount")) {
            M2SDK.bindAccount();
        } else if (type.equals("bindPhone")) {
            M2SDK.bindPhone();
        } else if (type.equals("getBindInfo")) {
            M2SDK.getBindInfo(new M2CommonCallback() {
                @Override
                public void onResult(String ext) {
                    ChannelUtils.onExtenInterRespone("getBindInfo", ext);
                }
            });
        } else if (type.equals("accountDelete")) {
            M2SDK.accountDelete();
        } else if (type.equals("showUpdateGame")) {
            M2SDK.showUpdateGame(AppActivity.getActivity(), jsonArgs);
        } else if (type.equals("initSDK")) {
            // The game's signal that its script side is ready; luaInit then flushes queued SDK
            // errors.
            luaInit();
        } else if (type.equals("setAccountId")) {
            TDSDKUtil.getInstance().login(jsonArgs);
        } else if (type.equals("onLogout")) {
            TDSDKUtil.getInstance().logout();
        } else if (type.equals("tdSetSuperProperties")) {
            TDSDKUtil.getInstance().setSuperProperties(jsonArgs);
        } else if (type.equals("tdTrackEvent")) {
            TDSDKUtil.getInstance().trackEvent(jsonArgs);
        } else if (type.equals("tdTimeEvent")) {
            TDSDKUtil.getInstance().timeEvent(jsonArgs);
        } else if (type.equals("tdUserSet")) {
            TDSDKUtil.getInstance().userSet(jsonArgs);
        } else if (type.equals("tdUserSetOnce")) {
            TDSDKUtil.getInstance().userSetOnce(jsonArgs);
        } else if (type.equals("tdUserAdd")) {
            TDSDKUtil.getInstance().userAdd(jsonArgs);
        } else if (type.equals("tdAjRegister")) {
        } else if (type.equals("tdGetPresetProp")) {
            ChannelUtils.onExtenInterRespone("tdGetPresetProp", TDSDKUtil.getInstance().getPresetPropertiesString());
        } else if (type.equals("tdCalibrateTime")) {
            try {
                // Here the argument is a plain number string, not JSON: "12345" is parsed to
                // 12345L, and non-numeric text is caught and the call skipped.
                TDSDKUtil.getInstance().calibrateTime(Long.parseLong(jsonArgs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("onStartHotfix")) {
            TDSDKUtil.getInstance().onStartHotfix();
        } else if (type.equals("onEndHotfix")) {
            TDSDKUtil.getInstance().onEndHotfix();
            // After the helper is told the hotfix ended, the same argument goes to
            // checkUpdatePemFile.
            MainAppBaseData.getMsaHelper().checkUpdatePemFile(MainAppBaseData.getApplication(), jsonArgs);
        }
    }

    public boolean checkNetwork() {
        return false;
    }

    public void share(String jsonArgs) {
        M2SDK.share(jsonArgs);
    }

    public void pay(String jsonArgs) {
        // Logs the full payment arguments at error level before forwarding them unchanged.
        Log.e(TAG, "pay ext =" + jsonArgs);
        M2SDK.pay(jsonArgs);
    }

    public void userCenter() {

    }

    public void platformExit() {

    }

    /**
     * Finds this process's name by matching its pid in the running process list; returns null for
     * a null context, a missing ActivityManager, a null list or no match.
     */
    public String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Shows the agreement first; all the work below, including initCallback.onFinish, runs only
     * once the SDK reports the user agreed.
     */
    public void activityCreate(Bundle savedInstanceState, ChannelBase.InitCallback initCallback) {
        final Activity activity = AppActivity.getActivity();

        M2SDK.openAgreement(activity, new M2CommonCallback() {
            @Override
            public void onResult(String realNameFlag) {
                Log.i(TAG, "agree");
                Application application = activity.getApplication();
                MainAppBaseData.getMsaHelper().getDeviceIds(MainAppBaseData.getApplication());
                String mainProcessName = application.getPackageName();
                String processName = getProcessName(application);
                Log.d(TAG, "MainProcessName " + mainProcessName + " processName " + processName);
                // In a secondary process the WebView data directory gets a per-process suffix on
                // Android 9+, which must happen before that process creates any WebView. A null
                // process name counts as the main process and gets the channel and TD setup.
                if (!mainProcessName.equals(processName) && processName != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WebView.setDataDirectorySuffix(processName);
                    }
                } else {
                    PlatformInfo.teaChannelId = TeaAgentUtil.getInstance().getChannel(activity);
                    TDSDKUtil.getInstance().onCreate(application);
                }
                initCallback.onFinish();
            }
        });
    }

    /**
     * Registers the SDK and its callbacks before starting the tracking, ad and push helpers.
     */
    public void activityCreate(Bundle savedInstanceState) {
        initM2SDK();
        TrackingIOUtil.getInstance().onCreate(MainAppBaseData.getApplication());
        TeaAgentUtil.getInstance().onCreate();
        GdtActionUtil.getInstance().onCreate();
        KuaishouActionUtil.getInstance().onCreate();
        GlobalFuntion.mainAdReflectCall("init");
        MobSDKUtil.getInstance().init();
    }

    public static void enterUncompObb() {

    }

    public static void addObbSearchPath() {

    }

    /**
     * Maps each SDK event to a ChannelUtils response; both account switch and password change
     * answer under "switchAccount", so the game handles them the same way.
     */
    private void initM2SDK() {
        M2SDK.initSDK(AppActivity.getActivity(), new M2InitCallback() {
            @Override
            public void onInitSuccess(String results) {
                sdkInitResult = results;
            }

            @Override
            public void onShareRespone(String results) {
                ChannelUtils.onShareRespone(results);
            }

            @Override
            public void onLoginRespone(String results) {
                ChannelUtils.onLoginRespone(results);
            }

            @Override
            public void onSwitchRespone(String results) {
                ChannelUtils.onExtenInterRespone("switchAccount", results);
            }

            @Override
            public void onLogoutRespone(String results) {
                ChannelUtils.onLogoutRespone(results);
            }

            @Override
            public void onPwdChangeRespone(String results) {
                ChannelUtils.onExtenInterRespone("switchAccount", results);
            }

            @Override
            public void onPayRespone(String results) {
                ChannelUtils.onPayRespone(results);
            }

            @Override
            public void onBindRespone(String eventType, M2CommonCallback callback) {
                checkBindCallback = callback;
                ChannelUtils.onExtenInterRespone("checkBind", eventType);
            }

            @Override
            public void onPermissionsOK() {
                // Sets the same flag that activityRequestPermissions sets when it has nothing to
                // request.
                AppActivity.getActivity().isRequestPermissionsResult = true;
            }

            @Override
            public void onLog(int type, String msg) {
                if (type == 2) {
                    TDSDKUtil.getInstance().trackEvent(msg);
                    return;
                }

                // Error logs are queued until the Lua side is ready, then resent
                if (!isLuaValid) {
                    // Only errors are kept; type 0 charge logs that arrive before Lua is ready are
                    // dropped.
                    if (type == 1) {
                        // Keyed by millisecond time; a second error in the same millisecond
                        // takes the next free millisecond, so none is overwritten.
                        long logTime = System.currentTimeMillis();
                        while (sdkLogMap.containsKey(logTime)) {
                            logTime++;
                        }
                        sdkLogMap.put(logTime, msg);
                    }
                    return;
                }
                if (type == 0) {
                    ChannelUtils.onExtenInterRespone("sendChargeLog", msg);
                } else if (type == 1) {
                    ChannelUtils.onExtenInterRespone("m2SDKError", msg);
                }
            }

            @Override
            public void onAccountDel(String results) {
                ChannelUtils.onExtenInterRespone("accountDelete", results);
            }
        });
    }

    /**
     * Sends each queued message as "m2SDKError" with the whole seconds it waited, then clears the
     * map after the loop. For example, an entry queued at 10000 ms and sent at 12500 ms gets
     * delayTime 2: {"code":1} becomes {"code":1,"delayTime":2}, while non-JSON "oops" becomes
     * "delayTime:2/oops".
     */
    private synchronized void resendLog() {
        if (sdkLogMap.isEmpty()) {
            return;
        }

        for (Long logTime : sdkLogMap.keySet()) {
            String msg = sdkLogMap.get(logTime);
            if (msg == null) {
                msg = "";
            }

            long nowTime = System.currentTimeMillis();
            long delayTime = 0;
            // Keeps the delay at 0 when the key is not in the past, as with a clock moved back or
            // a key bumped ahead by the same-millisecond rule in onLog.
            if (nowTime > logTime) {
                delayTime = (nowTime - logTime) / 1000;
            }

            String sendStr = "";
            try {
                JSONObject jsonObject = new JSONObject(msg);
                jsonObject.put("delayTime", delayTime);
                sendStr = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // sendStr is still empty only when msg did not parse as a JSON object, including a
            // null msg replaced by "".
            if ("".equals(sendStr)) {
                sendStr = "delayTime:" + delayTime + "/" + msg;
            }

            ChannelUtils.onExtenInterRespone("m2SDKError", sendStr);
            Log.d(TAG, "m2SDKError:" + sendStr);
        }
        sdkLogMap.clear();
    }


    public void requestReview() {
        // Asks for a store review only on the TapTap channel; on others the call does nothing.
        if (ChannelAndroid.currPlatform == ChannelAndroid.CHANNEL_ANDROID_TAPTAP) {
            M2SDK.openShopReview(AppActivity.getActivity());
        }
    }

    public boolean useInitCallback() {
        return true;
    }

    /**
     * Forwards the pause to the tracking and ad helpers.
     */
    public void activityPause() {
        TeaAgentUtil.getInstance().onPause(AppActivity.getActivity());
        KuaishouActionUtil.getInstance().onPause();
        GlobalFuntion.mainAdReflectCall("onPause");
    }

    /**
     * Forwards the resume to the tracking and ad helpers.
     */
    public void activityResume() {
        TeaAgentUtil.getInstance().onResume(AppActivity.getActivity());
        GdtActionUtil.getInstance().onResume();
        KuaishouActionUtil.getInstance().onResume();
        GlobalFuntion.mainAdReflectCall("onResume");
    }

    public void activityStop() {

    }

    /**
     * Every result is handed to the SDK and reported as handled, whatever the request code.
     */
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        M2SDK.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    public void activityConfigurationChanged(Configuration newConfig) {

    }

    public void activityWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Clears the user ids in the tracking helpers before they and the FTP helper shut down.
     */
    public void activityDestory() {
        TeaAgentUtil.getInstance().setUserUniqueId("");
        GdtActionUtil.getInstance().setUserUniqueId("");
        TrackingIOUtil.getInstance().onDestroy();
        GlobalFuntion.mainAdReflectCall("onDestroy");
        FtpServerUtil.getInstance().onDestroy(MainAppBaseData.getApplication());
    }

    public boolean activityExist() {
        return false;
    }

    public void activityOnStart() {

    }

    public void activityOnReStart() {

    }

    public void saveInstanceState(Bundle outState) {

    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * After init the game decides what the back key does and gets an empty JSON object; before
     * init the activity shows its own tips.
     */
    public void keybackActivity() {
        if (hasinit) {
            ChannelUtils.onExtenInterRespone("keyBack", new JSONObject().toString());
        } else {
            ChannelUtils.actionActivity.showTips();
        }
    }

    // 6.0运行动态权限处理
    public void activityRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0才用动态权限
            List<String> permissionLists = new ArrayList<>();
            // READ_PHONE_STATE is asked for only below Android 10, only on the GFMOTU and TapTap
            // channels, and only when not yet granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if ((ChannelAndroid.currPlatform == ChannelAndroid.CHANNEL_ANDROID_GFMOTU || ChannelAndroid.currPlatform == ChannelAndroid.CHANNEL_ANDROID_TAPTAP)
                        && AppActivity.getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // The permission is added only when Android reports no rationale is needed.
                    if (!AppActivity.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        permissionLists.add(Manifest.permission.READ_PHONE_STATE);
                    }
                }
            }

            // Storage permission is wanted only while the Gdt helper reports it is valid and the
            // permission is not yet granted.
            if (GdtActionUtil.getInstance().isValid() && AppActivity.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!AppActivity.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            // A list containing READ_PHONE_STATE is first explained in a dialog; any other list is
            // requested at once with request code 1. With nothing to request, the result flag is
            // set so waiting code can go on; below Android 6 this method leaves the flag
            // untouched.
            if (!permissionLists.isEmpty()) {
                final String[] permissions = permissionLists.toArray(new String[permissionLists.size()]);// 将List转为数组
                if (permissionLists.contains(Manifest.permission.READ_PHONE_STATE)) {
                    showPermissionConfirm(permissions);
                } else {
                    AppActivity.getActivity().requestPermissions(permissions, 1);
                }
            } else {
                AppActivity.getActivity().isRequestPermissionsResult = true;
            }
        }
    }

    /**
     * Shows the permission notice, which is looked up by resource name at runtime, so a missing
     * "ldt_permission_notice" string makes getString throw. The dialog cannot be dismissed without
     * a choice: confirm requests the permissions with code 1, and cancel marks the permission step
     * done without asking.
     */
    private void showPermissionConfirm(final String[] permissions) {
        Activity activity = AppActivity.getActivity();
        String text = activity.getString(activity.getResources().getIdentifier("ldt_permission_notice", "string", activity.getPackageName()));

        AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(text)
                .setPositiveButton(DynamicResource.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppActivity.getActivity().requestPermissions(permissions, 1);
                        dialog.dismiss();
                    }
                }).setNegativeButton(DynamicResource.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppActivity.getActivity().isRequestPermissionsResult = true;
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Passes the grant results on to the four tracking and ad helpers; isRequestPermissionsResult
     * is not changed here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TrackingIOUtil.getInstance().onRequestPermissionsResult(MainAppBaseData.getApplication(), requestCode, permissions, grantResults);
        TeaAgentUtil.getInstance().onRequestPermissionsResult(MainAppBaseData.getApplication(), requestCode, permissions, grantResults);
        GdtActionUtil.getInstance().onRequestPermissionsResult(MainAppBaseData.getApplication(), requestCode, permissions, grantResults);
        KuaishouActionUtil.getInstance().onRequestPermissionsResult(MainAppBaseData.getApplication(), requestCode, permissions, grantResults);
    }

    /**
     * 显示加载动画
     */
    protected void showLoading() {
        // Only the most recently shown dialog is held in progressDialog, so hideLoading cancels
        // that one.
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage("正在加载...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void showLoading(String tips) {
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage(tips);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is held, and clears the reference so a repeated call also does
     * nothing.
     */
    protected void hideLoading() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void showMessage(String title, String message) {
        // The positive button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(AppActivity.getActivity()).setTitle(title).setMessage(message).setPositiveButton("確定", null).show();
    }
}
