/*
 * Sets up the ThinkingAnalytics SDK from app config values and forwards analytics calls, mostly
 * given as JSON strings, to it. onCreate reads the app id and server URL, creates the shared SDK
 * instance and copies its ids into PlatformInfo. It then registers super properties, turns on
 * automatic tracking and records a first-device event, in that order. The instance field is the
 * shared state: it stays null when either config value is empty, and every public method except
 * onCreate and calibrateTime then returns early, or returns null or "" from the preset-property
 * getters.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.m2.sdk.ChannelAndroid;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TDSDKImpl extends TDSDKUtil {
	/**
	 * Null until onCreate finds both config values; enableAutoTrack and initProperties use it
	 * unchecked, so they may only run after it is assigned.
	 */
	private ThinkingAnalyticsSDK instance;

	@Override
	public void onCreate(Application application) {
		String td_app_id = PlatformInfo.getInfoWithKey(application.getApplicationContext(), "TD_APP_ID", "");
		String td_url = PlatformInfo.getInfoWithKey(application.getApplicationContext(), "TD_SERVER_URL", "");
		// An empty value aborts setup and leaves instance null, so the rest of the class stays
		// inactive.
		if (td_app_id.equals("") || td_url.equals("")) {
			Log.d(TAG, "parameter is empty");
			return;
		}

		// 初始化 ThinkingAnalytics SDK 参数为 APP_ID 和 SEVER_URL
		TDConfig config = TDConfig.getInstance(application, td_app_id, td_url);
		config.setMode(TDConfig.ModeEnum.NORMAL);
		instance = ThinkingAnalyticsSDK.sharedInstance(config);
		// This is a static call, so the calibration applies to the SDK as a whole; calibrateTime
		// below sets the time from a caller-supplied timestamp.
		ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");

		PlatformInfo.distinctId = instance.getDistinctId();
		PlatformInfo.tdDeviceId = instance.getDeviceId();
		
		ThinkingAnalyticsSDK.enableTrackLog(true);
				
		// Super properties are registered before auto tracking and the first-device event so that
		// those events already carry platform, channel and version.
		initProperties(application);
        enableAutoTrack();
		trackFirstDeviceAdd();
    }

    // 需要在项目启动时开启自动采集
    private void enableAutoTrack() {
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        // Install, start, end and crash are the event types collected automatically.
        instance.enableAutoTrack(eventTypeList);
        Log.d(TAG, "enableAutoTrack");
    }
	
	//初始化项目预置属性，如渠道号等等
	private void initProperties(Context application) {

		try {
			
			JSONObject superProperties = new JSONObject();
			// The platform is the channel's, from PLATFORM_ID (2 when missing or not a number), and
			// CHANNEL_ID is sent as an integer. A missing CHANNEL_ID falls back to "0", giving channel 0.
			superProperties.put("platform",ChannelAndroid.getCurrentPlatform());
			superProperties.put("channel",Integer.parseInt(PlatformInfo.getInfoWithKey(application, "CHANNEL_ID","0")));
			// getVersionCode gives 0 when the package lookup fails.
			superProperties.put("app_version_code", getVersionCode(application));	
			Log.i(TAG, "set superProperties:"+superProperties.toString());
			String teaChannelId = PlatformInfo.teaChannelId;
			// The tea channel is added only when PlatformInfo holds a non-empty one;
			// getPresetProperties applies the same rule.
			if(!"".equals(teaChannelId)){
				superProperties.put("tea_agent_channel", teaChannelId);
			}
			instance.setSuperProperties(superProperties);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	@Override
	public void login(String ext) {
		try {
			// ext must be a JSON object: {"accountId":"1001"} logs in as "1001", a missing or
			// empty accountId skips login, and malformed JSON is only logged.
			JSONObject extJson = new JSONObject(ext);
			String accountId = extJson.optString("accountId");
			if(accountId.equals("")){				
				return;
			}	
			setAccountId(accountId);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	private void setAccountId(String accountId){
		if (instance == null) {
			return;
		}	
		instance.login(accountId);
	}
	
	@Override
	public void logout() {
        if (instance == null) {
            return;
        }
        instance.logout();
	}

	@Override
	public void setSuperProperties(String extString) {
		if (instance == null) {
			return;
		}	
		try {
			// extString must be a JSON object whose keys become super properties; malformed input
			// is only logged.
			JSONObject properties = new JSONObject(extString);
			instance.setSuperProperties(properties);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}

	@Override
	public void setDynamicSuperPropertiesTracker() {
        if (instance == null) {
                return;
        }
		// The SDK asks this tracker for properties when it tracks; each call returns a new object
		// holding only dynamicTime set to an empty string.
		instance.setDynamicSuperPropertiesTracker(new ThinkingAnalyticsSDK.DynamicSuperPropertiesTracker() {
			@Override
			public JSONObject getDynamicSuperProperties() {
				JSONObject dynamicSuperProperties = new JSONObject();
				try {
					dynamicSuperProperties.put("dynamicTime", "");
				} catch (JSONException e) {			
					e.printStackTrace();
				}
				return dynamicSuperProperties;
			}
		});
	}
	
	@Override
	public void trackEvent(String extString) {
        if (instance == null) {
            return;
		}
		try {
			// The properties arrive as a nested JSON string, so they are parsed twice:
			// {"eventName":"level_up","eventJson":"{\"level\":3}"} tracks level_up with {level:3}.
			// A missing key makes getString throw, and the event is dropped.
			JSONObject ext = new JSONObject(extString);
			String eventName = ext.getString("eventName");
			String eventJson = ext.getString("eventJson");
			JSONObject eventProperties = new JSONObject(eventJson);
			instance.track(eventName, eventProperties);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}

	@Override
	public void timeEvent(String eventName) {
        if (instance == null) {
			return;
		}
        // Starts the SDK's timer; the next track of the same name reports the elapsed time.
        instance.timeEvent(eventName);
	}

	@Override
	public void userSet(String extString) {
		if (instance == null) {
			return;
		}
		try {
			JSONObject properties = new JSONObject(extString);
			// user_set overwrites the user properties named in the JSON object.
			instance.user_set(properties);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}

	@Override
	public void userSetOnce(String extString) {
		if (instance == null) {
			return;
		}
		try {
			JSONObject properties = new JSONObject(extString);
			// user_setOnce writes each property only if the user does not have it yet.
			instance.user_setOnce(properties);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}

	@Override
	public void userAdd(String extString) {
		if (instance == null) {
			return;
		}
		try {
			JSONObject properties = new JSONObject(extString);
			// user_add adds the numeric values to the user's current ones, e.g. {"coins":5} raises
			// coins by 5.
			instance.user_add(properties);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}

	@Override
	public void trackFirstDeviceAdd() {
		if (instance == null) {
			return;
		}
		JSONObject properties = new JSONObject();
		// onCreate calls this on every start; the TDFirstEvent type, sent with empty properties,
		// leaves de-duplication per device to the SDK.
		instance.track(new TDFirstEvent("first_device_add",properties));
	}

	@Override
	public String getPresetPropertiesString() {
		JSONObject property = getPresetProperties();
		// A null result means setup never completed, so callers get "" instead.
		if(property==null) return "";
		
		return property.toString();
	}
	
	@Override
	public JSONObject getPresetProperties() {
        if (instance == null) {
            return null;
        }
		TDPresetProperties p = instance.getPresetProperties();
		JSONObject json = new JSONObject();
		try {
			json.put("carrier", p.carrier);
			json.put("os", p.os);
			json.put("device_id", p.device_id);
			json.put("screen_height", p.screen_height);
			json.put("bundle_id", p.bundle_id);
			json.put("manufacturer", p.manufacture);
			json.put("device_model", p.device_model);
			json.put("screen_width", p.screen_width);
			json.put("system_language", p.system_language);
			json.put("os_version", p.os_version);
			json.put("network_type", p.network_type);
            json.put("zone_offset", p.zone_offset);
            json.put("is_simulator", p.is_simulator);

			String teaChannelId = PlatformInfo.teaChannelId;
			if(!"".equals(teaChannelId)){
				json.put("tea_agent_channel", teaChannelId);
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public void calibrateTime(Long timestamp) {
		long now = System.currentTimeMillis();
		 
		// timestamp is unboxed here, so it must not be null; for example, a device time of 1000
		// and a timestamp of 1500 log an offset of 500.
		Log.d(TAG, "current device time:" + now +" set time:"+ timestamp+" offset:"+(timestamp-now));       
		
		ThinkingAnalyticsSDK.calibrateTime(timestamp);
	}
	private int getVersionCode(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		int versionCode = 0;
		try {
						
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	@Override
	public void onStartHotfix() {
		if (instance == null) {
            return;
		}
        // Tracks app_update and starts timing app_updateend, so the app_updateend that onEndHotfix
        // tracks carries the update's duration; onEndHotfix without a prior onStartHotfix sends it
        // untimed.
        instance.track("app_update");
        instance.timeEvent("app_updateend");
	}
	@Override
	public void onEndHotfix() {
		if (instance == null) {
            return;
		}
        instance.track("app_updateend");
	}
}
