/*
 * Connects the app's push features to the MobPush library by overriding the empty methods of
 * MobSDKUtil, whose getInstance creates this class by reflection. init first asks for the
 * registration ID, whose callback stores it and reports it through ChannelUtils under
 * "mobsdkGetRId". It then hides notifications while the app is in the foreground, registers a
 * receiver that only logs tag results, requests the tags and acknowledges any notification click
 * in the launching intent. The local-push methods take JSON object strings and the tag methods
 * take JSON array strings. mRegistrationId is the only state: the callback writes it and getRId
 * reads it.
 */
package com.m2.m2frame;

import android.content.Context;
import android.util.Log;

import com.m2.sdk.ChannelUtils;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.mob.tools.utils.DeviceHelper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class MobSDKImpl extends MobSDKUtil {

    /**
     * Stays empty until MobPush's registration callback runs, so a getRId call before then reports
     * "".
     */
    private String mRegistrationId = "";

    /**
     * init mobpush
     */
    public void init() {

        // 获取regis注册id
        getRegistrationId();

        // 设置应用在前台时不显示通知
        setAppForegroundHiddenNotification();

        //添加推送接收器
        addPushReceiver();
        MobPush.getTags();
        // Needs AppActivity.getActivity() to be non-null when init runs; the intent passed is the
        // one that started that activity.
        MobPush.notificationClickAck(AppActivity.getActivity().getIntent());
    }

    /**
     * 显示本地推送
     */
    public void showLocalPush(String param) {
        // 初始化本地推送
        String notificationId = "";
        String content = "";
        String currentChooseTime = "";
        String soundName = "";
        try {
            // Expects an object with notificationId, content, currentChooseTime and an optional
            // soundName. Malformed JSON or a missing key shows no push.
            JSONObject extjson = new JSONObject(param);
            // getString converts a numeric JSON value to text, so 7 and "7" both give "7" before
            // the integer parse below.
            notificationId = extjson.getString("notificationId");
            content = extjson.getString("content");
            currentChooseTime = extjson.getString("currentChooseTime");
            soundName = extjson.optString("soundName");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }


        // The notification's title is the app name and its id and delay come from the parsed
        // strings; for example, currentChooseTime "60" schedules it 60 000 ms after now, and the
        // 1000L factor keeps that product in long arithmetic.
        MobPushLocalNotification localNotification = new MobPushLocalNotification();
        localNotification.setTitle(DeviceHelper.getInstance(MobSDK.getContext()).getAppName());
        localNotification.setContent(content);
        localNotification.setVoice(true);
        // Integer.parseInt throws NumberFormatException on non-digits, so notificationId and
        // currentChooseTime must both be integers.
        localNotification.setNotificationId(Integer.parseInt(notificationId));
        // currentChooseTime is in seconds
        localNotification.setTimestamp(System.currentTimeMillis() + Integer.parseInt(currentChooseTime) * 1000L);

        Log.i(TAG, "soundName:" + soundName);
        // optString returns "" for a missing key, so leaving out soundName leaves the sound unset.
        if (!soundName.equals("")) {
            localNotification.setNotifySound(soundName);
        }
        MobPush.addLocalNotification(localNotification);

    }

    /**
     * 关闭当前推送
     */
    public void clearLocalPushById(String param) {
        String notificationId = "";
        try {
            JSONObject jsonParam = new JSONObject(param);
            notificationId = jsonParam.getString("notificationId");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The same parse rule applies: malformed JSON or a missing notificationId removes nothing,
        // and a non-numeric one throws here.
        MobPush.removeLocalNotification(Integer.parseInt(notificationId));
    }

    /**
     * 关闭所有推送
     */
    public void clearLocalPush() {
        MobPush.clearLocalNotifications();
    }


    @Override
    public void getRId() {
        // Sends {"registrationId": id} to the channel; any exception from the channel call is
        // logged and swallowed, so a missing listener cannot break the registration callback.
        JSONObject param = new JSONObject();
        try {
            param.put("registrationId", mRegistrationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, " mobsdkGetRId registrationId =" + mRegistrationId);
        try {
            ChannelUtils.onExtenInterRespone("mobsdkGetRId", param.toString());
        } catch (Exception e) {
            Log.e(TAG, "catch mobsdkGetRId error");
            e.printStackTrace();
        }
    }

    /**
     * 从口袋推送获得的唯一标识是regis注册id，可以通过后台单推 / 群推时，使用该regis注册id进行推送
     */
    @Override
    public void getRegistrationId() {
        // Reports privacy-policy consent as granted on every call, before the ID request below.
        MobSDK.submitPolicyGrantResult(true);
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(final String rid) {
                mRegistrationId = rid;
                Log.d(TAG, "mRegistrationId =" + mRegistrationId);
                getRId();
            }
        });
    }

    /**
     * 设置标签，可以在口袋推送后台把标签一起群推，实现灵活的推送策略
     */
    @Override
    public void addTags(String param) {

        Log.i(TAG, "addTags = " + param);
        try {
            JSONArray tags = new JSONArray(param);
            // The parameter must be a JSON array of strings, for example ["vip","cn"] becomes
            // {"vip","cn"}; malformed input is logged and no tags are sent.
            MobPush.addTags(jsonArray2StringArray(tags));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除标签，清除本设备的所有标签
     */
    @Override
    public void cleanTags() {
        MobPush.cleanTags();
    }

    /**
     * 设置应用在前台的时候不显示通知栏通知
     */
    @Override
    public void setAppForegroundHiddenNotification() {
        MobPush.setAppForegroundHiddenNotification(true);
    }

    /**
     * 删除指定的标签
     */
    @Override
    public void deleteTags(String param) {
        Log.i(TAG, "deleteTags = " + param);
        try {
            JSONArray tags = new JSONArray(param);
            // Takes the same array format as addTags; malformed input deletes nothing.
            MobPush.deleteTags(jsonArray2StringArray(tags));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addPushReceiver() {
        // Only onTagsCallback acts, by logging; custom messages, arriving or opened notifications
        // and alias results are received and ignored.
        MobPushReceiver mobPushReceiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                Log.i(TAG, "tags:" + Arrays.toString(tags) + " operation:" + operation + " errorCode:" + errorCode);

            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {

            }
        };
        // Each call creates and registers a new receiver instance.
        MobPush.addPushReceiver(mobPushReceiver);
    }

    /**
     * Copies the array element by element; getString turns non-string elements into text, so
     * [1,"a"] becomes {"1","a"}, and a JSONException passes to the caller, which logs it.
     */
    private String[] jsonArray2StringArray(JSONArray jsonArr) throws JSONException {
        String[] strings = new String[jsonArr.length()];
        for (int i = 0; i < jsonArr.length(); i++) {
            strings[i] = jsonArr.getString(i);
        }
        return strings;
    }
}
