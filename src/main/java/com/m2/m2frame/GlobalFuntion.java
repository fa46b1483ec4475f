/*
 * Static helpers that link game code to the payment backend and to optional modules. getPayData
 * and getPayDataNew post form data to ChannelAndroid.paydataUrl. Each returns the "reslut" field
 * when the JSON reply has ret 0, the raw body otherwise, and "{}" when no body was read; a network
 * failure also shows a toast through showTip. The ad and avatar methods reach MainAdUtils and the
 * avatar module only through reflection, so when a class is absent they print a message instead of
 * failing.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFuntion {
    /**
     * Toasts must be shown on the UI thread, so the call is posted there and this can be called
     * from any thread.
     */
    private static void showTip(final String tips) {
        AppActivity.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(AppActivity.getActivity(), tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Blocks the calling thread until the POST completes, because DefaultHttpClient.execute is
     * synchronous.
     */
    public static String getPayData(JSONObject jsonObj) {
        HttpPost request = new HttpPost(ChannelAndroid.paydataUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("platform", "" + ChannelAndroid.getCurrentPlatform()));
        // Every double quote in the JSON text gets a backslash before form encoding; for example,
        // {"a":1} is sent as {\"a\":1}.
        String data = jsonObj.toString().replace("\"", "\\\"");
        params.add(new BasicNameValuePair("data", data));
        // Returned unchanged when the request throws or the status is not 200.
        String strResult = "{}";
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(response.getEntity());
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // getInt throws when ret is missing. That JSONException is caught below, and
                    // the raw body stays as the result, as it does when ret is not 0.
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        // A reply with ret 0 but no "reslut" key throws here and leaves the raw
                        // body as the result.
                        strResult = jsonObject.getString("reslut");
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
                System.out.println(strResult);
            } else {
                System.out.println("Error Response" + response.getStatusLine().toString());
            }
        } catch (Exception e) {
            // Failures while encoding, sending or reading the body all end here: they show the
            // weak-network toast and keep "{}".
            showTip("网络信号弱，获取数据失败，请更换网络！");
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Sends the order as separate form fields: fixed acctype and appv values, plus orderid,
     * subject, money, body and params copied from jsonObj as strings. The reply is handled as in
     * getPayData.
     */
    public static String getPayDataNew(JSONObject jsonObj) {
        HttpPost request = new HttpPost(ChannelAndroid.paydataUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("platform", "" + ChannelAndroid.getCurrentPlatform()));
            params.add(new BasicNameValuePair("acctype", "zFbApp"));
            params.add(new BasicNameValuePair("appv", "taptap"));
            params.add(new BasicNameValuePair("orderid", jsonObj.getString("orderid")));
            params.add(new BasicNameValuePair("subject", jsonObj.getString("subject")));
            params.add(new BasicNameValuePair("money", jsonObj.getString("money")));
            params.add(new BasicNameValuePair("body", jsonObj.getString("body")));
            params.add(new BasicNameValuePair("params", jsonObj.getString("params")));
        } catch (JSONException e) {
            // A missing key stops adding fields at that point, but the request is still sent with
            // the fields added before it.
            e.printStackTrace();
        }
        String strResult = "{}";
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(response.getEntity());
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        strResult = jsonObject.getString("reslut");
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
                System.out.println(strResult);
            } else {
                System.out.println("Error Response" + response.getStatusLine().toString());
            }
        } catch (Exception e) {
            showTip("网络信号弱，获取数据失败，请更换网络！");
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Class name of the avatar module, looked up at runtime by both avatar_ methods.
     */
    private static final String AVATAR_CLASS = "com.m2.m2mod.avatar.AvatarMod";

    /**
     * 弹出视频广告
     *
     * @param videoType
     */
    static void showVideo(String videoType) {
        try {// 1. 通过类名获取Class对象
            // MainAdUtils is resolved by name at runtime; when it is absent, only a message is
            // printed.
            Class clazz = Class.forName("com.m2.m2frame.MainAdUtils");
            Method method = clazz.getMethod("showVideo", String.class);
            // The null receiver means showVideo must be static with a single String parameter; any
            // other shape ends in the generic catch, which only prints the stack trace.
            method.invoke(null, videoType);
        } catch (ClassNotFoundException e1) {
            System.out.println("MainAdUtils类没有找到");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Calls a public no-argument static method of MainAdUtils by name; for example, funcName "x"
     * runs MainAdUtils.x(). A wrong name raises NoSuchMethodException, which is only printed.
     */
    static void mainAdReflectCall(String funcName) {
        try {// 1. 通过类名获取Class对象
            Class clazz = Class.forName("com.m2.m2frame.MainAdUtils");
            Method method = clazz.getMethod(funcName);
            method.invoke(null);
        } catch (ClassNotFoundException e1) {
            System.out.println("MainAdUtils类没有找到");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 换头像功能
     *
     * @param activity
     * @param handler
     */
    public static void avatar_changeAvatar(Activity activity, InvocationHandler handler){
        try {// 1. 通过类名获取Class对象
            // PhotoCallBack is known only at runtime, so a dynamic proxy implements it and routes
            // every call to handler.invoke with the called Method and its arguments.
            Class photoCallBackClass = Class.forName("com.m2.m2mod.avatar.PhotoCallBack");
            // 建立代理对象
            Object photoCallBack = Proxy.newProxyInstance(photoCallBackClass.getClassLoader(), new Class[] { photoCallBackClass }, handler);

            Class clazz = Class.forName(AVATAR_CLASS);
            Method method = clazz.getMethod("changeAvatar", Activity.class, photoCallBackClass);
            // The proxy is passed where changeAvatar expects a PhotoCallBack, so callbacks from
            // the avatar module arrive at the caller's handler.
            method.invoke(null, activity, photoCallBack);
        } catch (ClassNotFoundException e1) {
            System.out.println("avatar class not found");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 给系统相机、相册使用的回调方法，转发给AvatarMod
     * @param act
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void avatar_onActivityResult(Activity act, int requestCode, int resultCode, Intent data){
        try {// 1. 通过类名获取Class对象
            Class avatarMod = Class.forName(AVATAR_CLASS);
            // getMethod needs the exact parameter types, which is why int.class is used rather
            // than Integer.class; the activity result is then forwarded unchanged to AvatarMod's
            // static onActivityResult.
            Method m = avatarMod.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
            m.invoke(null, act, requestCode, resultCode, data);
        } catch (ClassNotFoundException e1) {
            System.out.println("com.m2.m2mod.avatar.AvatarMod not found");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
