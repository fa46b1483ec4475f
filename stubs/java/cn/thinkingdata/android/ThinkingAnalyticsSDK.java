// Stand-in for ThinkingData's ThinkingAnalyticsSDK (the SDK is served by no registry): only the
// members the project calls. Nothing is uploaded; every event is kept, as the SDK would send it, in
// the public static list events, and the user properties in userProperties.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_CRASH }

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    /** Every event sent: {"#event_name", "#account_id", "#distinct_id", "#time", "properties"}. */
    public static final List<JSONObject> events = new ArrayList<>();
    public static String ntpServer;
    /** Server time minus device time, set by calibrateTime. */
    public static long timeOffset;
    public static boolean trackLog;

    public final TDConfig config;
    public String accountId;
    public JSONObject superProperties = new JSONObject();
    public JSONObject userProperties = new JSONObject();
    public List<AutoTrackEventType> autoTrack = new ArrayList<>();
    private DynamicSuperPropertiesTracker dynamicTracker;
    private final Map<String, Long> timers = new HashMap<>();
    private final String deviceId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        // A random id kept in the app's preferences, as the SDK keeps its device id.
        SharedPreferences sp = config.context.getSharedPreferences("td_standin", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    /**
     * Only the server name is kept and no NTP query is made, so timeOffset stays as calibrateTime
     * last set it, unlike the SDK, which calibrates against that server.
     */
    public static void calibrateTimeWithNtp(String server) {
        ntpServer = server;
    }

    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The account id once logged in, otherwise the device id. */
    public String getDistinctId() {
        return accountId != null ? accountId : deviceId;
    }

    /**
     * The types are only stored; no install, start, end or crash events are tracked automatically,
     * unlike the SDK.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack = new ArrayList<>(types);
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        accountId = null;
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        dynamicTracker = tracker;
    }

    public void timeEvent(String eventName) {
        timers.put(eventName, System.currentTimeMillis());
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    /** Sent once per device: the SDK notes it in its preferences. */
    public void track(TDFirstEvent event) {
        SharedPreferences sp = config.context.getSharedPreferences("td_standin", Context.MODE_PRIVATE);
        if (sp.getBoolean("first_" + event.eventName, false)) {
            return;
        }
        sp.edit().putBoolean("first_" + event.eventName, true).apply();
        track(event.eventName, event.properties);
    }

    /** Super, then dynamic, then the event's own properties; a timed event gets #duration (s). */
    public void track(String eventName, JSONObject properties) {
        JSONObject props = new JSONObject();
        merge(props, superProperties);
        if (dynamicTracker != null) {
            merge(props, dynamicTracker.getDynamicSuperProperties());
        }
        merge(props, properties);
        JSONObject event = new JSONObject();
        try {
            Long start = timers.remove(eventName);
            if (start != null) {
                props.put("#duration", (System.currentTimeMillis() - start) / 1000.0);
            }
            event.put("#event_name", eventName);
            event.put("#account_id", accountId == null ? "" : accountId);
            event.put("#distinct_id", getDistinctId());
            event.put("#time", System.currentTimeMillis() + timeOffset);
            event.put("properties", props);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        synchronized (events) {
            events.add(event);
        }
    }

    public void user_set(JSONObject properties) {
        merge(userProperties, properties);
    }

    public void user_setOnce(JSONObject properties) {
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!userProperties.has(key)) {
                put(userProperties, key, properties.opt(key));
            }
        }
    }

    public void user_add(JSONObject properties) {
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            double sum = userProperties.optDouble(key, 0) + properties.optDouble(key, 0);
            put(userProperties, key, sum == Math.rint(sum) ? (Object) (long) sum : (Object) sum);
        }
    }

    public TDPresetProperties getPresetProperties() {
        Context context = config.context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TDPresetProperties p = new TDPresetProperties();
        // The carrier is always empty here, while the SDK reports the device's mobile operator.
        p.carrier = "";
        p.os = "Android";
        p.os_version = Build.VERSION.RELEASE;
        p.device_id = deviceId;
        p.bundle_id = context.getPackageName();
        p.manufacture = Build.MANUFACTURER;
        p.device_model = Build.MODEL;
        p.screen_width = dm.widthPixels;
        p.screen_height = dm.heightPixels;
        p.system_language = Locale.getDefault().getLanguage();
        p.zone_offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
        p.is_simulator = Build.FINGERPRINT.contains("generic") || Build.FINGERPRINT.contains("robolectric");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Any connected network other than Wi-Fi reports "4G" here, whereas the SDK tells mobile
        // generations apart.
        p.network_type = info == null || !info.isConnected() ? "NULL"
                : info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "4G";
        return p;
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            put(into, key, from.opt(key));
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
