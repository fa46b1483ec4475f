/*
 * Drives the Tracking SDK from a lazily created singleton. Setup needs a non-empty
 * TRACKING_IO_APP_KEY, happens once, and on API 23–28 also waits for READ_PHONE_STATE. When the
 * MSA helper reports a certificate error, setup further waits until onOAIDGet has run. onCreate,
 * onRequestPermissionsResult and onOAIDGet each try to initialise, and the flags record which of
 * them has happened, so whichever arrives last completes setup. onEvent maps JSON events to login,
 * register or named-event calls.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONObject;

public class TrackingIOUtil {
    private static final String TAG = "TrackingIOUtil";
    private static TrackingIOUtil mTrackingIOUtil;
    private String trackingIOAppKey = "";

    private boolean trackingHasInit = false;
    private boolean hasRequestPermissionsResult = false;
    private boolean onOAIDGetCall = false;

    public static TrackingIOUtil getInstance() {

        if (mTrackingIOUtil == null)
            mTrackingIOUtil = new TrackingIOUtil();
        return mTrackingIOUtil;
    }

    private TrackingIOUtil() {

    }

    public void onCreate(Application application) {

        // An empty key keeps init, onEvent and onDestroy inactive.
        trackingIOAppKey = PlatformInfo.getInfoWithKey("TRACKING_IO_APP_KEY", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (AppActivity.getActivity().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                init(application);
        } else
            init(application);
    }

    private void init(Application application) {
        init(application, canInit());
    }

    // blocked by a certificate error until the OAID callback has arrived
    private boolean canInit() {
        // With a certificate error and no OAID yet, this is false; once onOAIDGet has run it is
        // true, so a later permission result can complete init.
        return !MainAppBaseData.getMsaHelper().isInitCertError || onOAIDGetCall;
    }

    /**
     * This overload is public so callers can pass canInit directly; onOAIDGet passes true.
     */
    public void init(Application application, boolean canInit) {
        if (trackingIOAppKey.length() > 0 && !trackingHasInit && canInit) {
            Log.i(TAG, "init");
            InitParameters initParameters = new InitParameters();
            initParameters.appKey = trackingIOAppKey;
            initParameters.channelId = "_default_";
            // The OAID comes from PlatformInfo, where TeaAgentImpl's observer writes it; an empty
            // value is not sent.
            if (!"".equals(PlatformInfo.oaid)) {
                initParameters.oaid = PlatformInfo.oaid;
            }
            Tracking.initWithKeyAndChannelId(application, initParameters);
            // The SDK's device id is copied to PlatformInfo right after setup.
            PlatformInfo.ryDeviceId = getDeviceId();
            trackingHasInit = true;
        }
    }




    public void onEvent(String event) {
        if (trackingIOAppKey.length() == 0)
            return;

        String eventName = "";
        String eventToken = "";
        String eventValue = "";
        String data = "";
        try {
            // event is a JSON object with eventName, an optional eventValue and a parameters
            // string that holds nested JSON such as {"accountId":"42"}.
            JSONObject ext = new JSONObject(event);
            if (ext.has("eventName"))
                eventName = ext.getString("eventName");
            if (ext.has("eventToken"))
                eventToken = ext.getString("eventToken");
            if (ext.has("eventValue")) {
                eventValue = ext.getString("eventValue");
                // a malformed value throws here, so the parameters are not read
                if (eventValue.length() > 0)
                    Double.parseDouble(eventValue);
            }
            if (ext.has("parameters"))
                data = ext.getString("parameters");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Login and Register pass the accountId from parameters, or "" when it is absent or cannot
        // be parsed.
        if (eventName.equals("Login")) {
            String userId = "";
            try {
                if (data.length() > 0) {
                    JSONObject ext = new JSONObject(data);
                    if (ext.has("accountId"))
                        userId = ext.getString("accountId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Tracking.setLoginSuccessBusiness(userId);
            Log.e(TAG, "Login accountId = " + userId);
        } else if (eventName.equals("Register")) {
            String userId = "";
            try {
                if (data.length() > 0) {
                    JSONObject ext = new JSONObject(data);
                    if (ext.has("accountId"))
                        userId = ext.getString("accountId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Tracking.setRegisterWithAccountID(userId);
            Log.e(TAG, "Register accountId = " + userId);
        } else if (eventName.equals("purchase")) {
            // purchases are not reported here
        } else
            Tracking.setEvent(eventName);
    }

    public void onRequestPermissionsResult(Application application, int perRequestCode, String[] permissions, int[] grantResults) {
        init(application);
        // Recorded after the attempt, so a later onOAIDGet stops waiting for the permission.
        hasRequestPermissionsResult = true;
    }

    public void onDestroy() {
        if (trackingIOAppKey.length() > 0)
            Tracking.exitSdk();
    }

    public void onOAIDGet(Application application) {
        // Waits only on API 23–28 while the permission is missing and no permission result has
        // arrived; otherwise it forces init with canInit true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                AppActivity.getActivity().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && !hasRequestPermissionsResult) {
            Log.i(TAG, "wait permission result");
        } else {
            init(application, true);
        }
        // Set even while waiting, so the permission result that follows passes canInit.
        onOAIDGetCall = true;
    }

    public String getDeviceId() {
        return Tracking.getDeviceId();
    }


}
