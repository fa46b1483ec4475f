/*
 * Wraps the AppLog SDK. onCreate reads TEA_AGENT_APP_ID and initialises AppLog, except on API
 * 23–28 without READ_PHONE_STATE, where init waits for onRequestPermissionsResult. teaAgentHasInit
 * makes init run at most once, and the OAID that AppLog later delivers is stored in PlatformInfo.
 * onEvent decodes a JSON event and sends Register and purchase through GameReportHelper and any
 * other name as a plain event; nothing is sent while the app id is empty.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.m2.sdk.ChannelAndroid;

import org.json.JSONObject;

public class TeaAgentImpl extends TeaAgentUtil {

    /**
     * An empty value means the SDK is not configured; init, setUserUniqueId and onEvent all check
     * its length.
     */
    private String teaAgentAppId = "";
    private boolean teaAgentHasInit = false;

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        teaAgentAppId = PlatformInfo.getInfoWithKey("TEA_AGENT_APP_ID", "");
        Log.e(TAG, "TEA_AGENT_APP_ID = " + teaAgentAppId);
        // On API 23 to 28, setup is deferred until the phone-state permission is granted; on other
        // levels it runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (AppActivity.getActivity().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return;
        }

        init();
    }

    private void init() {
        Log.i(TAG, "init");
        if (teaAgentAppId.length() > 0 && !teaAgentHasInit) {
            // The channel is the platform and the ad id joined by "_", e.g. platform 2 and ad id
            // "ab" give "2_ab".
            Log.e(TAG, "TeaAgent.init");
            // 配置SDK，用`InitConfig`保存配置
            InitConfig config = new InitConfig(teaAgentAppId, ChannelAndroid.getCurrentPlatform() + "_" + ChannelAndroid.adId);
            // 在这里设置是否在控制台查看上报数据的实时日志
            config.setUriConfig(0);
            config.setLogEnable(false);
            // Routes SDK messages to logcat with an [APPLOG] prefix; the throwable is dropped.
            config.setLogger(new ILogger() {
                @Override
                public void log(String msg, Throwable e) {
                    Log.i(TAG,"[APPLOG]" + msg);
                }
            });
            config.setAutoTrackEnabled(true);
            config.setEnablePlay(true);
            // 配置完成，应用配置
            AppLog.setEncryptAndCompress(true);
            AppLog.init(AppActivity.getActivity(), config);
            // The OAID lands in PlatformInfo.oaid, which TrackingIOUtil passes to its own SDK when
            // it initialises; a null result leaves the previous value in place.
            AppLog.setOaidObserver(new IOaidObserver() {
                @Override
                public void onOaidLoaded(final IOaidObserver.Oaid oaid) {
                    Log.i(TAG, "oaid:" + (oaid != null ? oaid.id : null));
                    if (oaid != null) {
                        PlatformInfo.oaid = oaid.id;
                    }
                }
            });

            // Set only after AppLog.init, so a later permission callback does not initialise
            // twice.
            teaAgentHasInit = true;
        }
    }


    @Override
    public void setUserUniqueId(String accountId) {
        Log.e(TAG, "setUserUniqueId =" + accountId);
        if (teaAgentAppId.length() > 0) {
            AppLog.setUserUniqueID(accountId);
        }

    }

    @Override
    public void onEvent(String event) {
        if (teaAgentAppId.length() == 0)
            return;

        String eventName = "";
        String data = "";
        try {
            // The event has the form {"eventName":...,"parameters":"..."}, where parameters is
            // itself a JSON string; an absent key leaves "" behind.
            JSONObject ext = new JSONObject(event);
            if (ext.has("eventName"))
                eventName = ext.getString("eventName");
            if (ext.has("parameters"))
                data = ext.getString("parameters");

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (eventName.equals("Register")) {
            String method = "";
            try {
                // Without parameters, method stays ""; parameters without a method key give
                // "MTSDK".
                if (data.length() > 0) {
                    JSONObject ext = new JSONObject(data);
                    method = ext.optString("method", "MTSDK");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameReportHelper.onEventRegister(method, true);
            Log.i(TAG, "Register method = " + method);

        } else if (eventName.equals("purchase")) {
            String productType = "";
            String productName = "";
            String productId = "";
            // These defaults survive when data is empty or malformed: productAmount is then 1 and
            // isSuccess true, but chargeChannel and currency stay "" rather than the "MTSDK" and
            // "CNY" that the opt calls supply for missing keys.
            int productAmount = 1;
            String chargeChannel = "";
            String currency = "";
            boolean isSuccess = true;
            int currency_amount = 0;
            try {
                JSONObject ext = new JSONObject(data);
                productType = ext.optString("productType");
                productName = ext.optString("productName");
                productId = ext.optString("productId");
                productAmount = ext.optInt("productAmount", 1);
                chargeChannel = ext.optString("chargeChannel", "MTSDK");
                currency = ext.optString("currency", "CNY");
                isSuccess = ext.optBoolean("isSuccess", true);
                currency_amount = ext.optInt("currency_amount");
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameReportHelper.onEventPurchase(productType, productName, productId, productAmount, chargeChannel,
                    currency, isSuccess, currency_amount);
        } else
            AppLog.onEventV3(eventName);
    }

    @Override
    public void onRequestPermissionsResult(Application application, int perRequestCode, String[] permissions, int[] grantResults) {
        // Retries init after any permission result without reading grantResults; the init flag
        // prevents a second setup.
        init();
    }

    @Override
    public void onResume(Context activity) {
        // Lifecycle calls reach AppLog even when init has not run.
        AppLog.onResume(activity);
    }

    @Override
    public void onPause(Context activity) {
        AppLog.onPause(activity);
    }

    @Override
    public String getChannel(Context activity) {
        String channel = HumeSDK.getChannel(activity);
        Log.i(TAG, "channel:" + channel);
        // A null channel from HumeSDK becomes "".
        if (channel == null)
            channel = "";

        return channel;
    }

}
