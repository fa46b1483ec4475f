/*
 * Wraps the Tencent QQ SDK for login and for sharing to QQ and QZone, keeping the SDK instance,
 * two listeners and the pending login callback around a lazily created singleton. init must run
 * first, because login, logout, both share methods and onActivityResult return early while tencent
 * is null. Login is a chain: login starts the SDK flow, the host forwards onActivityResult,
 * BaseUiListener calls handleLoginResult, which stores the token and openid and calls
 * fetchUnionId, then fetchUserInfo hands a JSON result to the callback. Failures along the chain
 * end in the callback's onFail.
 */
package com.m2.motusdk.sdk.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.share.ShareManager;
import com.m2.motusdk.utils.CommonUtil;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQUtil {
    private static QQUtil instance;
    /**
     * Filled by init from the QQ_APP_ID metadata key and later copied into the login result's
     * extParam. It stays empty when the key is absent.
     */
    public static String appId = "";
    /**
     * Static, so it is shared by all callers. Null means init has not run or found no app id,
     * which is what isAvailable reports.
     */
    public static Tencent tencent;
    private BaseUiListener baseListener;
    private ShareUiListener shareListener;
    private static UserInfo userInfo;
    /**
     * Set by each login call and kept afterwards, so a later login replaces it and any late SDK
     * callbacks reach the newer callback.
     */
    private LoginCallback loginCallback;

    private QQUtil() {}

    public static QQUtil getInstance(){
        if (instance == null) {
            instance = new QQUtil();
        }
        return instance;
    }

    public boolean isAvailable() {
        return tencent != null;
    }

    public void init() {
        Log.d("QQUtil", "onCreate");
        // With an empty default, a missing key leaves appId empty, which stops init before any SDK
        // object or listener is created.
        appId = CommonUtil.getMetaData("QQ_APP_ID", "");
        Log.d("QQUtil", "onCreate APP_ID = " + appId);
        if (appId.equals("")) {
            Log.e("QQUtil", "init failed");
            return;
        }
        // The listeners are created only after the SDK instance, so they are null whenever tencent
        // is. ShareManager supplies the authorities string handed to the SDK.
        tencent = Tencent.createInstance(appId, AppContext.getContext().getApplicationContext(), ShareManager.getInstance().getAuthorities());
        baseListener = new BaseUiListener();
        shareListener = new ShareUiListener();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("QQUtil", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // The host activity must forward its results here, or no SDK listener ever fires. Request
        // codes outside the two pairs below are ignored.
        if (tencent == null) return;
        // login and app bar requests
        if(requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, baseListener);
        }
        // QQ and QZone share requests
        else if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }

    public void login(Activity activity, LoginCallback callback) {
        Log.i("QQUtil", "login");
        if (tencent == null) return;
        // Stored before the SDK call so that every listener in the chain can reach it.
        loginCallback = callback;
        // Starts the chain with baseListener; the outcome arrives later through onActivityResult
        // and BaseUiListener, not from this call.
        tencent.login(activity, "all", baseListener, true);
    }

    public void logout() {
        Log.d("QQUtil", "logout");
        if (tencent == null) return;
        tencent.logout(AppContext.getContext());
    }

    public void shareToQQ(String jsonData) {
        if (tencent == null) return;
        // Every field starts empty, so a key missing from the JSON yields an empty string. A
        // JSONException is only logged and leaves the fields not yet read empty; with shareType
        // still empty, no branch below matches and nothing is shared.
        String shareType = "";

        String imageName = "";
        String webpageUrl = "";
        String previewImageUrl = "";
        String flashUrl = "";
        String title = "";
        String description = "";

        String miniProgramAppid = "";
        String miniProgramPath = "";
        String miniProgramType = "";

        try {
            JSONObject json = new JSONObject(jsonData);

            // Both values are read and discarded; the target is decided by which method was
            // called, not by the JSON.
            if (json.has("sharePlatform")) {
                json.getString("sharePlatform");
            }
            if (json.has("scene")) {
                json.getString("scene");
            }
            if (json.has("shareType")) {
                shareType = json.getString("shareType");// text,image,music,video,webpage,miniprogram
            }

            if (json.has("imageName")) {
                imageName = json.getString("imageName");
            }

            if (json.has("webpageUrl")) {
                webpageUrl = json.getString("webpageUrl");
            }

            if (json.has("previewImageUrl")) {
                previewImageUrl = json.getString("previewImageUrl");
            }

            if (json.has("flashUrl")) {
                flashUrl = json.getString("flashUrl");
            }

            if (json.has("title")) {
                title = json.getString("title");
            }

            if (json.has("description")) {
                description = json.getString("description");
            }

            if (json.has("miniProgramAppid")) {
                miniProgramAppid = json.getString("miniProgramAppid");
            }

            if (json.has("miniProgramPath")) {
                miniProgramPath = json.getString("miniProgramPath");
            }

            if (json.has("miniProgramType")) {
                miniProgramType = json.getString("miniProgramType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // shareType picks the Bundle layout and the req_type value. A type matching no branch
        // sends nothing.
        if (shareType.equals("text")) {

        }
        else if (shareType.equals("image")) {
            // Only the local image path and the app name are sent for an image; title, description
            // and URLs are not used here.
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", imageName);
            params.putString("appName", "\u8fd4\u56de" + AppContext.appName);
            params.putInt("req_type", 5);
            params.putInt("cflag", 2);
            tencent.shareToQQ(AppContext.getContext(), params, shareListener);
        }
        else if (shareType.equals("music")) {
            final Bundle params = new Bundle();
            params.putInt("req_type", 2);

            params.putString("title", title);
            params.putString("summary",  description);
            params.putString("targetUrl", webpageUrl);
            // A remote preview URL wins over a local image. For example, previewImageUrl "" with
            // imageName "a.png" sets only imageLocalUrl "a.png"; with both empty, no image key is
            // set.
            if (previewImageUrl.length() > 0) {
                params.putString("imageUrl",  previewImageUrl);
            }
            else if (imageName.length() > 0) {
                params.putString("imageLocalUrl", imageName);
            }
            params.putString("audio_url", flashUrl);
            params.putString("appName", "");
            params.putInt("cflag", 1);

            tencent.shareToQQ(AppContext.getContext(), params, shareListener);
        }
        else if (shareType.equals("video")) {

        }
        else if (shareType.equals("webpage")) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", webpageUrl);

            if (previewImageUrl.length() > 0) {
                params.putString("imageUrl",  previewImageUrl);
            }
            else if (imageName.length() > 0) {
                params.putString("imageLocalUrl", imageName);
            }

            params.putString("appName", AppContext.appName);
            params.putInt("cflag", 2);

            tencent.shareToQQ(AppContext.getContext(), params, shareListener);
        }
        else if (shareType.equals("miniprogram")) {
            Bundle params = new Bundle();
            params.putInt("req_type", 7);
            params.putString("title", title);//标题
            params.putString("summary", description);//摘要
            params.putString("targetUrl", webpageUrl);//内容地址

            if (previewImageUrl.length() > 0) {
                params.putString("imageUrl",  previewImageUrl);
            }
            else if (imageName.length() > 0) {
                params.putString("imageLocalUrl", imageName);
            }

            // The three mini-program values pass through unchanged and are empty when absent from
            // the JSON.
            params.putString("mini_program_appid", miniProgramAppid);//小程序id
            params.putString("mini_program_path", miniProgramPath);
            params.putString("mini_program_type", miniProgramType);
            tencent.shareToQQ(AppContext.getContext(), params, shareListener);
        }
    }

    /**
     * Reads the same keys as shareToQQ plus callBack, then builds a QZone Bundle per shareType,
     * with the same empty-string defaults.
     */
    public void shareToQZone(String jsonData) {
        if (tencent == null) return;
        String shareType = "";

        String imageName = "";
        String webpageUrl = "";
        String previewImageUrl = "";
        String flashUrl = "";
        String title = "";
        String description = "";

        String miniProgramAppid = "";
        String miniProgramPath = "";
        String miniProgramType = "";
        String callBack = "";

        try {
            JSONObject json = new JSONObject(jsonData);

            if (json.has("sharePlatform")) {
                json.getString("sharePlatform");
            }
            if (json.has("scene")) {
                json.getString("scene");
            }
            if (json.has("shareType")) {
                shareType = json.getString("shareType");// text,image,music,video,webpage,miniprogram
            }

            if (json.has("imageName")) {
                imageName = json.getString("imageName");
            }

            if (json.has("webpageUrl")) {
                webpageUrl = json.getString("webpageUrl");
            }

            if (json.has("previewImageUrl")) {
                previewImageUrl = json.getString("previewImageUrl");
            }

            if (json.has("flashUrl")) {
                flashUrl = json.getString("flashUrl");
            }

            if (json.has("title")) {
                title = json.getString("title");
            }

            if (json.has("description")) {
                description = json.getString("description");
            }

            if (json.has("miniProgramAppid")) {
                miniProgramAppid = json.getString("miniProgramAppid");
            }

            if (json.has("miniProgramPath")) {
                miniProgramPath = json.getString("miniProgramPath");
            }

            if (json.has("miniProgramType")) {
                miniProgramType = json.getString("miniProgramType");
            }
            if (json.has("callBack")) {
                callBack = json.getString("callBack");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (shareType.equals("text")) {

        }
        else if (shareType.equals("image")) {
            // Image posts go through publishToQzone rather than shareToQzone. imageName is the
            // only list entry, and extMap carries the app name and the callBack value.
            Bundle params = new Bundle();
            params.putInt("req_type", 3);
            params.putString("summary",  description);
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(imageName);
            params.putStringArrayList("imageUrl", imageUrls);
            Bundle bundle = new Bundle();
            bundle.putString("hulian_extra_scene", AppContext.appName);
            bundle.putString("hulian_call_back", callBack);
            params.putBundle("extMap", bundle);
            tencent.publishToQzone(AppContext.getContext(), params, shareListener);
        }
        else if (shareType.equals("music")) {
            final Bundle params = new Bundle();
            params.putInt("req_type", 2);

            params.putString("title", title);
            params.putString("summary",  description);
            params.putString("targetUrl", webpageUrl);
            if (previewImageUrl.length() > 0) {
                params.putString("imageUrl",  previewImageUrl);
            }
            else if (imageName.length() > 0) {
                params.putString("imageLocalUrl", imageName);
            }
            params.putString("audio_url", flashUrl);
            params.putString("appName", "");
            params.putInt("cflag", 1);
            tencent.shareToQzone(AppContext.getContext(), params, shareListener);
        }
        else if (shareType.equals("video")) {

        }
        else if (shareType.equals("webpage")) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", webpageUrl);
            // imageName is always added, so an absent key gives a one-element list holding an
            // empty string; previewImageUrl is not read in this branch.
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(imageName);
            params.putStringArrayList("imageUrl", imageUrls);
            tencent.shareToQzone(AppContext.getContext(), params, shareListener);
        }
        else if (shareType.equals("miniprogram")) {
            Bundle params = new Bundle();
            params.putInt("req_type", 7);
            params.putString("title", title);//标题
            params.putString("summary", description);//摘要
            params.putString("targetUrl", webpageUrl);//内容地址
            if (previewImageUrl.length() > 0) {
                params.putString("imageUrl",  previewImageUrl);
            }
            else if (imageName.length() > 0) {
                params.putString("imageLocalUrl", imageName);
            }
            params.putString("mini_program_appid", miniProgramAppid);//小程序id
            params.putString("mini_program_path", miniProgramPath);
            params.putString("mini_program_type", miniProgramType);
            params.putInt("req_type", 7);
            tencent.shareToQzone(AppContext.getContext(), params, shareListener);
        }
    }

    public void onShareComplete() {
        ShareManager.getInstance().onShareComplete();
    }

    /**
     * errorCode is not passed on, so ShareManager learns only that an action happened.
     */
    public void onShareAction(int errorCode) {
        ShareManager.getInstance().onShareAction();
    }

    public void dismissShare() {
        ShareManager.getInstance().dismiss();
    }

    /**
     * The error code is dropped and the result matches a cancel: both end in onFail. Nothing
     * happens if login was never called.
     */
    public void onLoginError(int errorCode) {
        if (loginCallback != null) {
            loginCallback.onFail();
        }
    }

    public void onLoginCancel() {
        if (loginCallback != null) {
            loginCallback.onFail();
        }
    }

    /**
     * getString throws when any of the three keys is missing, and that, like an empty value, ends
     * in onLoginError(-1). tencent is used without a null check, so it must already be
     * initialised.
     */
    public void handleLoginResult(JSONObject values) {
        Log.d("QQUtil", "initOpenidAndToken");
        try {
            String token = values.getString(com.tencent.connect.common.Constants.PARAM_ACCESS_TOKEN);
            String expires = values.getString(com.tencent.connect.common.Constants.PARAM_EXPIRES_IN);
            String openId = values.getString(com.tencent.connect.common.Constants.PARAM_OPEN_ID);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                // The token and openid are stored on tencent first, because fetchUnionId builds
                // its request from tencent.getQQToken.
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
                fetchUnionId(openId, token);
            } else {
                onLoginError(-1);
            }
        } catch(Exception e) {
            onLoginError(-1);
        }
    }

    private void fetchUnionId(final String openid, final String accessToken) {
        Log.d("QQUtil", "getUnionId openid " + openid);
        // Without a valid session the union id is not requested, and the attempt is reported as a
        // cancel.
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onCancel() {
                    onLoginCancel();
                }

                @Override
                public void onComplete(Object response) {
                    if (null != response) {
                        JSONObject json = (JSONObject) response;
                        try {
                            // A missing unionid key throws and is reported as a cancel rather than
                            // an error. The openid and token pass on unchanged.
                            final String unionId = json.getString("unionid");
                            fetchUserInfo(openid, accessToken, unionId);
                        }
                        catch(Exception ex) {
                            onLoginCancel();
                        }
                    }
                    else {
                        onLoginCancel();
                    }
                }

                @Override
                public void onError(UiError e) {
                    // SDK errors keep their code here, while the other failure paths in this
                    // listener report a cancel. Both reach the same onFail.
                    onLoginError(e.errorCode);
                }

                @Override
                public void onWarning(int i) {

                }
            };
            UnionInfo unionInfo = new UnionInfo(AppContext.getContext(), tencent.getQQToken());
            unionInfo.getUnionId(listener);
        }
        else {
            onLoginCancel();
        }
    }

    /**
     * The nickname is optional: a null response or a missing key leaves it empty and the login
     * still succeeds, while a cancel or error fails it. With union id "U" and token "T", the
     * result is userName "U", userPass "T", loginType 4, accountType 3, and extParam holding
     * appid, openid, username and an empty email.
     */
    public void fetchUserInfo(final String openid, final String token, final String unionId) {
        // Kept in the static userInfo field, replacing any earlier instance; tencent must be
        // initialised here too.
        userInfo = new UserInfo(AppContext.getContext(), tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onCancel() {
                onLoginCancel();
            }

            @Override
            public void onComplete(Object response) {
                String nickName = "";
                if (response == null) {
                    Log.e("QQUtil", "\u83b7\u53d6\u6635\u79f0\u5931\u8d25");
                } else {
                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        nickName = jsonObject.getString("nickname");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONObject ext = new JSONObject();
                try {
                    ext.put("appid", appId);
                    ext.put("openid", openid);
                    ext.put("username", nickName);
                    ext.put("email", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("userName", unionId);
                    result.put("userPass", token);
                    result.put("loginType", 4);
                    result.put("accountType", 3);
                    // extParam is stored as a JSON string, not a nested object, so a reader must
                    // parse it a second time.
                    result.put("extParam", ext.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no callback registered, the result is built and then dropped.
                if (loginCallback != null) {
                    loginCallback.onResult(result.toString());
                }
            }

            @Override
            public void onError(UiError e) {
                onLoginError(e.errorCode);
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }
}
