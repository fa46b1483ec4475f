/*
 * Defines the push API that callers use and the singleton that chooses its implementation.
 * getInstance returns a MobSDKImpl created by reflection when that class can be instantiated, and
 * otherwise a plain MobSDKUtil whose methods do nothing, apart from getRId, which reports an empty
 * registration ID. Callers can therefore call the same methods whether or not MobSDKImpl is
 * present.
 */
package com.m2.m2frame;

import com.m2.sdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 MobSDK 相关接口
 * 包括应用推送等功能
 */
public class MobSDKUtil {

    final static String TAG = "MobSDKUtil";

    /**
     * Package-private constructor, so outside code obtains the object through getInstance.
     */
    MobSDKUtil() {
    }

    /**
     * 使用静态内部类实现单例
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance call, and class initialisation
         * runs at most once, even with concurrent callers.
         */
        private static final MobSDKUtil INSTANCE = getInstance();

        private static MobSDKUtil getInstance() {
            try {
                // Any of the three reflection failures is logged and falls through to the no-op
                // base class.
                return (MobSDKUtil) Class.forName("com.m2.m2frame.MobSDKImpl").newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
            return new MobSDKUtil();
        }
    }

    public static MobSDKUtil getInstance() {
        return MobSDKUtil.SingletonHolder.INSTANCE;
    }


    /**
     * init mobpush
     */
    public void init() {

    }

    /**
     * 显示本地推送
     */
    public void showLocalPush(String param) {

    }

    /**
     * 关闭当前推送
     */
    public void clearLocalPushById(String param) {

    }

    /**
     * 关闭所有推送
     */
    public void clearLocalPush() {


    }

    /**
     * 获取注册ID
     */
    public void getRId() {
        // Still answers "mobsdkGetRId" with {"registrationId":""}, so a caller waiting for the ID
        // always gets a reply; unlike the subclass, an exception from the channel call propagates
        // here.
        JSONObject param = new JSONObject();
        try {
            param.put("registrationId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChannelUtils.onExtenInterRespone("mobsdkGetRId", param.toString());
    }

    /**
     * 从口袋推送获得的唯一标识是regis注册id，可以通过后台单推 / 群推时，使用该regis注册id进行推送
     */
    public void getRegistrationId() {
    }

    /**
     * 设置标签，可以在口袋推送后台把标签一起群推，实现灵活的推送策略
     */
    public void addTags(String param) {

    }

    /**
     * 清除标签，清除本设备的所有标签
     */
    public void cleanTags() {

    }

    /**
     * 设置应用在前台的时候不显示通知栏通知
     */
    public void setAppForegroundHiddenNotification() {

    }

    /**
     * 删除指定的标签
     */
    public void deleteTags(String param) {

    }

    public void addPushReceiver() {

    }
}
