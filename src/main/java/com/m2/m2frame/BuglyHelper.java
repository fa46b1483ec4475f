/*
 * Sets up crash reporting through Bugly's CrashReport. init builds a UserStrategy tagged with the
 * channel and a "name(code)" version string, and registers a callback that attaches the Lua
 * traceback to each crash. It then starts reporting with the BUGLY_APP_ID read from PlatformInfo.
 * setUserId and setUserValue attach a user id and extra key-value pairs, and init calls setUserId
 * itself when a device id is available. One instance is shared through getInstance. init takes its
 * context from AppActivity's activity, so that activity must already exist.
 */
package com.m2.m2frame;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bugly崩溃日志统计
 */
public class BuglyHelper {

    private static final String TAG = "BuglyHelper";
    private static BuglyHelper mBuglyHelper;

    private BuglyHelper() {

    }

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static BuglyHelper getInstance() {
        if (mBuglyHelper == null) {
            mBuglyHelper = new BuglyHelper();
        }
        return mBuglyHelper;
    }

    public void init() {
        String appId = PlatformInfo.getInfoWithKey("BUGLY_APP_ID", "");

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(AppActivity.getActivity().getApplicationContext());

        // 设置渠道
        String channel = "" + ChannelAndroid.currPlatform;
        // The version is the name followed by the code in parentheses; for example, name 1.2.0 and
        // code 45 give "1.2.0(45)".
        String version = PlatformInfo.getVersionName() + "(" + PlatformInfo.getVersionCode() + ")";
        System.out.println("bugly channel:" + channel + " version:" + version);
        strategy.setAppChannel(channel);
        strategy.setAppVersion(version);

        // 收集LUA堆栈
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // LinkedHashMap keeps insertion order, so a "[JAVA]" entry, when present, comes
                // before "[LUA]".
                Map<String, String> extraInfo = new LinkedHashMap<String, String>();

                String luaTraceBack = "";
                // Only Error is caught here. When the lookup fails, its message goes under
                // "[JAVA]" and "[LUA]" is still written as an empty string.
                try {
                    luaTraceBack = ChannelUtils.getLuaTraceBack();
                } catch (Error e) {
                    extraInfo.put("[JAVA]", e.getMessage());
                }

                extraInfo.put("[LUA]", luaTraceBack);
                return extraInfo;
            }
        });

        // The strategy must be complete before this call because channel, version and the crash
        // callback are read from it; false is the debug flag.
        CrashReport.initCrashReport(AppActivity.getActivity().getApplicationContext(), appId, false, strategy);

        String user = PlatformInfo.getTdDeviceId();
        // An empty device id skips setUserId, so reports carry no user id.
        if (!user.equals("")) {
            // 设置用戶标识
            setUserId(user);
        }
    }

    /**
     * 设置用户id
     *
     * @param userId
     */
    public void setUserId(final String userId) {
        CrashReport.setUserId(userId);
    }

    /**
     * 设置用户其他信息 key value
     * 一条一条添加
     *
     * @param json
     */
    public void setUserValue(final String json) {
        try {
            // The argument must be a JSON object. Each key and its string value go to putUserData
            // one at a time; for example, {"level":"5"} stores key level with value 5. If a value
            // fails partway through, the keys stored before it stay set, and the exception is only
            // printed.
            JSONObject jb = new JSONObject(json);
            for (Iterator<String> it = jb.keys(); it.hasNext(); ) {
                String key = it.next();
                String val = jb.getString(key);
                CrashReport.putUserData(AppActivity.getActivity(), key, val); // 这里设置的是自定义的key-value
                System.out.println("CrashReport.putUserDat key = " + key + " value = " + val);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
