/*
 * Wraps the WeChat open SDK for one app. init reads the app id from config and registers it. After
 * that, pay, login and share each build a request and hand it to the shared IWXAPI. Login has two
 * paths: with WeChat installed it sends a SendAuth request; otherwise requestJsApiTicket fetches a
 * ticket on a background thread and startQrAuth shows a QR code for another device to scan. The QR
 * path ends in handleAuthResult, which gets a token through AccountManager, fetches the user
 * profile over HTTP and passes a login JSON to the stored LoginCallback. Most state is static, so
 * init must run before pay, login or share.
 */
package com.m2.motusdk.sdk.wx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.m2.motusdk.account.AccountManager;
import com.m2.motusdk.account.LoginCallback;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.pay.PayManager;
import com.m2.motusdk.share.ShareManager;
import com.m2.motusdk.utils.CommonUtil;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login callback is held per instance, while the SDK handle, the dialog and the QR auth object
 * are static, so the static QR helpers reach the instance only through getInstance.
 */
public class WechatUtil {
  private static WechatUtil mInstance;

  private static final String TAG = "WechatUtil";
  /**
   * Stays null until init finds a non-empty WEIXIN_APP_ID. pay, login and share dereference it
   * without a check, so callers should check isAvailable first.
   */
  private static IWXAPI wxApi;
  /**
   * Replaced on each login call, so a success or failure from an earlier QR attempt that is still
   * running goes to whichever callback was stored last. notifyLoginFailed and the fetchUserInfo
   * result skip the call when it is null.
   */
  private LoginCallback mLoginCallback;
  /**
   * Holds the most recent QR dialog. showQrDialog replaces it for each new code, and the OAuth
   * listener retitles or closes it.
   */
  private static AlertDialog qrDialog;
  /**
   * Empty until init reads WEIXIN_APP_ID. The same value goes into registerApp, PayReq, the ticket
   * URL and the QR signature.
   */
  public static String appId = "";

  /**
   * Default profile endpoint, which init lets the WEIXIN_USERINFO_URL config value replace.
   */
  public static String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo";

  /**
   * Set anew by each startQrAuth. Both dialog buttons call stopAuth on it.
   */
  private static IDiffDevOAuth diffDevOAuth;

  private WechatUtil() {}

  /**
   * Creates the instance on the first call; every later call returns that same object.
   */
  public static WechatUtil getInstance() {
    if (mInstance == null) {
      mInstance = new WechatUtil();
    }
    return mInstance;
  }

  /**
   * True only after init has created the API handle, which needs a non-empty app id.
   */
  public boolean isAvailable() {
    return wxApi != null;
  }

  /*
   * onCreate
   */
  public void init(Application application) {
    Log.d(TAG, "onCreate");
    appId = CommonUtil.getConfigValue("WEIXIN_APP_ID", "");
    userInfoUrl = CommonUtil.getConfigValue("WEIXIN_USERINFO_URL", userInfoUrl);
    Log.d(TAG, "APP_ID = " + appId);
    // An empty app id stops here, leaving wxApi null, so isAvailable stays false and no refresh
    // receiver is registered.
    if (appId.equals("")) {
      Log.e(TAG, "init failed");
      return;
    }

    // The handle is built on the Application context, then registered under appId before any
    // request can be sent.
    wxApi = WXAPIFactory.createWXAPI(application, null);
    wxApi.registerApp(appId);

    BroadcastReceiver receiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            wxApi.registerApp(appId);
          }
        };
    // 微信刷新时重新将该app注册到微信
    application.registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
  }

  /*
   * 支付
   * @param szInput 支付参数
   */
  public void pay(String szInput) {
    // Payment needs the installed app. Without it a toast shows and nothing is reported to
    // PayManager.
    if (!wxApi.isWXAppInstalled()) {
      Toast.makeText(AppContext.getActivity(), "未安装微信，请先安装", Toast.LENGTH_SHORT).show();
      return;
    }

    String timeStamp = "";
    String nonceStr = "";
    String sign = "";
    String partnerId = "";
    String prepayId = "";
    try {
      JSONObject details = new JSONObject(szInput);
      // 内置浏览器方式
      if (details.has("H5Url")) {
        // When H5Url is present, the payment opens in a web page with the optional Referer and an
        // empty package name, and no PayReq is sent.
        String h5Url = details.getString("H5Url");
        String referer = details.optString("Referer");
        String packageName = "";
        CommonUtil.openWebPage(AppContext.getActivity(), h5Url, packageName, referer, true);

        return;
      }
      // 内置浏览器方式结束
      prepayId = details.getString("prepay_id");
      nonceStr = details.getString("nonceStr");
      timeStamp = details.getString("timeStamp");
      sign = details.getString("sign");
      partnerId = details.optString("merchant_id");
    } catch (JSONException e) {
      e.printStackTrace();
      PayManager.getInstance().onPayFailed();
      return;
    }

    // The fields are copied unchanged from the server JSON; nothing here computes or checks the
    // signature.
    PayReq payReq = new PayReq();
    payReq.appId = appId;
    payReq.partnerId = partnerId; // 微信商家ID
    payReq.prepayId = prepayId; // 预支付交易会话ID
    payReq.packageValue = "Sign=WXPay"; // 扩展字段
    payReq.nonceStr = nonceStr; // 随机字符串
    payReq.timeStamp = timeStamp; // 时间戳
    payReq.sign = sign; // 签名
    // sendReq only hands the request to WeChat; the payment outcome is not returned from this
    // method.
    wxApi.sendReq(payReq);
  }

  public void login(Activity activity, LoginCallback callback) {
    // The callback is stored before the install check so the QR path, which reports later through
    // tasks posted to the UI thread, can still reach it.
    mLoginCallback = callback;
    if (!wxApi.isWXAppInstalled()) {
      Toast.makeText(activity, "未安装微信，请使用其他设备扫码登陆", Toast.LENGTH_SHORT).show();
      // Without the app, login falls back to a QR code scanned on another device, starting with a
      // ticket fetch on a background thread.
      requestJsApiTicket();
      return;
    }

    SendAuth.Req req = new SendAuth.Req();
    // The QR path in startQrAuth asks for the same snsapi_userinfo scope; state is a fixed string.
    req.scope = "snsapi_userinfo";
    req.state = "login_state";
    wxApi.sendReq(req);
  }

  /*
  * 扫码登陆
  * */
  private static void startQrAuth(String ticket) {
    Log.d(TAG, "beginQrAuth");
    // Seconds since the epoch. The same timestamp and nonce go into both the signed string and the
    // auth call, so they must not be regenerated between the two.
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    // The nonce is a random integer in 0..99999 followed by the timestamp digits, e.g. 4821 and
    // 1000 give "48211000".
    String nonceStr = (int) (Math.random() * 100000) + timestamp;
    // Keys appear in alphabetical order as key=value pairs joined by &, e.g.
    // appid=A&noncestr=N&sdk_ticket=T&timestamp=S, and this exact text is hashed.
    String string1 =
        String.format(
            "appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s", appId, nonceStr, ticket, timestamp);
    // Only the sha1Hex result is passed to auth; the sha1 variant below is only logged.
    String sign = sha1Hex(string1);
    Log.d(TAG, "sign :" + sign);
    Log.d(TAG, "sign2:" + sha1(string1));
    diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();

    OAuthListener oAuthListener =
        new OAuthListener() {
          @Override
          // 获取到二维码
          public void onAuthGotQrcode(String s, byte[] bytes) {
            // 展示这个二维码
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Each new code builds a fresh dialog through showQrDialog, which replaces qrDialog.
            showQrDialog(bitmap);
          }

          // 手机客户端扫描了这个二维码
          @Override
          public void onQrcodeScanned() {
            Log.d(TAG, "onQrcodeScanned");
            if (qrDialog != null) {
              qrDialog.setTitle(new String(Character.toChars(0x2611)) + "扫描成功，请确认");
            }
          }

          // 扫码登陆结束
          @Override
          public void onAuthFinish(OAuthErrCode errCode, String authCode) {
            // 关闭二维码
            if (qrDialog != null) {
              // A timeout keeps the dialog open and reveals the hidden 刷新 button so the user can
              // fetch a new ticket. Any other outcome closes the dialog if it is showing.
              if (errCode == OAuthErrCode.WechatAuth_Err_Timeout) {
                qrDialog.setTitle("二维码已过期，请刷新");
                qrDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
              } else {
                if (qrDialog.isShowing()) {
                  qrDialog.dismiss();
                }
              }
            }
            Log.d(TAG, errCode.toString());
            // Every outcome, including a timeout, is passed on as its numeric code and read
            // through the BaseResp switch in handleAuthResult.
            getInstance().handleAuthResult(errCode.getCode(), authCode);
          }
        };

    // Clears listeners left from an earlier attempt so that only this listener hears the new auth.
    diffDevOAuth.removeAllListeners();
    diffDevOAuth.auth(appId, "snsapi_userinfo", nonceStr, timestamp, sign, oAuthListener);
  }

  // 在主线程中扫码登陆
  private static void startQrAuthOnUiThread(String ticket) {
    Log.d(TAG, "beginUiQrAutn");
    // The ticket arrives on a worker thread, and startQrAuth creates a dialog, so the call is
    // posted to the current activity's UI thread.
    AppContext.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        startQrAuth(ticket);
      }
    });
  }

  // A failed ticket fetch ends the login, on the UI thread like the other login results.
  private static void notifyLoginFailedOnUiThread() {
    AppContext.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getInstance().notifyLoginFailed();
      }
    });
  }

  /*
   * 显示二维码在Dialog中
   * */
  private static void showQrDialog(Bitmap bitmap) {
    // The bitmap sits in a plain ImageView that forms the whole dialog body.
    ImageView imageView = new ImageView(AppContext.getActivity());
    imageView.setImageBitmap(bitmap);

    // The positive slot holds 取消, which dismisses the dialog and stops the auth. The negative slot
    // holds 刷新, which also stops the auth and then requests a new ticket.
    qrDialog =
        new AlertDialog.Builder(AppContext.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle("请扫码登录")
            .setPositiveButton(
                "取消",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (diffDevOAuth != null) {
                      diffDevOAuth.stopAuth();
                    }
                  }
                })
            .setNegativeButton(
                "刷新",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (diffDevOAuth != null) {
                      diffDevOAuth.stopAuth();
                    }
                    // Refresh runs the whole QR flow again from the ticket fetch, which ends in a
                    // new dialog.
                    requestJsApiTicket();
                  }
                })
            .setView(imageView)
            .create();
    // Back presses and outside touches cannot close it, so the two buttons and onAuthFinish are
    // the only ways it closes.
    qrDialog.setCancelable(false);
    qrDialog.show();
    // getButton only returns a button after show(). BUTTON_NEGATIVE is the "刷新" button, which
    // stays hidden until onAuthFinish reports a timeout.
    qrDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
  }

  /**
   * Takes a numeric result code and an auth code string; the QR listener calls it. ERR_OK leads to
   * the token request, while the other branches end the login through the stored callback.
   */
  public void handleAuthResult(int errorCode, String authCode) {
    // 0 continues to the token exchange, and -2 and -4 both end in onFail, matching the
    // BaseResp codes for success, user cancel and denied. Any other code is treated as a failure.
    switch (errorCode) {
      case BaseResp.ErrCode.ERR_OK:
        requestAccessToken(authCode);
        break;
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        notifyLoginError(authCode);
        break;
      case BaseResp.ErrCode.ERR_AUTH_DENIED:
      default:
        notifyLoginFailed();
        break;
    }
  }

  private void requestAccessToken(String authCode) {
    // AccountManager is given appId and the auth code, and its reply is read below for
    // access_token and openid.
    AccountManager.getInstance()
        .requestWechatToken(
            AppContext.getActivity(),
            appId,
            authCode,
            new LoginCallback() {
              @Override
              public void onResult(String response) {
                try {
                  JSONObject jsonObject = new JSONObject(response);
                  String accessToken = "";
                  String openId = "";
                  // A missing access_token or openid leaves an empty string and the profile
                  // request still goes out; only a reply that is not JSON fails at this step.
                  if (jsonObject.has("access_token")) {
                    accessToken = jsonObject.getString("access_token");
                  }

                  if (jsonObject.has("openid")) {
                    openId = jsonObject.getString("openid");
                  }

                  // 请求服务器，获取用户信息
                  fetchUserInfo(accessToken, openId);
                } catch (JSONException e) {
                  e.printStackTrace();
                  notifyLoginFailed();
                }
              }

              @Override
              public void onFail() {
                notifyLoginFailed();
              }
            });
  }

  private void fetchUserInfo(final String accessToken, final String openId) {
    // Token and openid are appended as query parameters, e.g. userInfoUrl?access_token=T&openid=O.
    String url = userInfoUrl + "?access_token=" + accessToken + "&openid=" + openId;
    CommonUtil.httpGet(
        url,
        new M2CommonCallback() {

          @Override
          public void onResult(String response) {
            // An empty body is treated as a failed request.
            if (response.equals("")) {
              notifyLoginFailed();
              return;
            }

            String userName = "";
            String nickName = "";
            try {
              JSONObject userInfo = new JSONObject(response);
              // unionid becomes the login userName and nickname goes into extParam. Either one
              // missing leaves an empty string.
              if (userInfo.has("unionid")) {
                userName = userInfo.getString("unionid");
              }
              if (userInfo.has("nickname")) {
                nickName = userInfo.getString("nickname");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              notifyLoginFailed();
              return;
            }

            JSONObject extParams = new JSONObject();
            try {
              extParams.put("openid", openId);
              extParams.put("username", nickName);
              extParams.put("email", "");
            } catch (JSONException e) {
              e.printStackTrace();
            }

            // The access token is sent as userPass with the fixed values loginType 4 and
            // accountType 2. extParam holds the serialized extParams string rather than a nested
            // object, so a reader must parse it a second time.
            JSONObject loginInfo = new JSONObject();
            try {
              loginInfo.put("userName", userName);
              loginInfo.put("userPass", accessToken);
              loginInfo.put("loginType", 4);
              loginInfo.put("accountType", 2);
              loginInfo.put("extParam", extParams.toString());
            } catch (JSONException e) {
              e.printStackTrace();
            }

            if (mLoginCallback != null) mLoginCallback.onResult(loginInfo.toString());
          }
        });
  }

  private void notifyLoginFailed() {
    if (mLoginCallback != null) {
      mLoginCallback.onFail();
    }
  }

  private void notifyLoginError(String msg) {
    if (mLoginCallback != null) {
      mLoginCallback.onFail();
    }
  }

  public void share(String szInput) {
    // Checked before parsing, so nothing is read when WeChat is absent; no failure is reported to
    // ShareManager in that case.
    if (!wxApi.isWXAppInstalled()) {
      Toast.makeText(AppContext.getActivity(), "未安装微信，请先安装", Toast.LENGTH_SHORT).show();
      return;
    }

    String shareType = "";
    // Scene defaults to timeline when the JSON has no scene key. A JSONException stops reading at
    // that key and keeps the values read before it.
    String shareDest = "timeline";
    String userName = "";
    String title = "";
    String description = "";
    String thumbPath = "";
    String imageName = "";
    String webpageUrl = "";
    String path = "";

    try {
      JSONObject shareInfo = new JSONObject(szInput);
      if (shareInfo.has("scene")) {
        shareDest = shareInfo.getString("scene");
      }

      if (shareInfo.has("shareType")) {
        shareType = shareInfo.getString("shareType");
      }

      if (shareInfo.has("imageName")) {
        imageName = shareInfo.getString("imageName");
      }

      if (shareInfo.has("thumbPath")) {
        thumbPath = shareInfo.getString("thumbPath");
      }

      if (shareInfo.has("webpageUrl")) {
        webpageUrl = shareInfo.getString("webpageUrl");
      }

      if (shareInfo.has("previewImageUrl")) {
        shareInfo.getString("previewImageUrl");
      }

      if (shareInfo.has("flashUrl")) {
        shareInfo.getString("flashUrl");
      }

      if (shareInfo.has("title")) {
        title = shareInfo.getString("title");
      }

      if (shareInfo.has("description")) {
        description = shareInfo.getString("description");
      }

      if (shareInfo.has("userName")) {
        userName = shareInfo.getString("userName");
      }

      if (shareInfo.has("path")) {
        path = shareInfo.getString("path");
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    WXMediaMessage msg = null;
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // Each shareType builds its own media object; a type outside the six handled here matches no
    // branch and msg stays null.
    if (shareType.equals("text")) {
      WXTextObject textObj = new WXTextObject();
      textObj.text = description;
      msg = new WXMediaMessage();
      msg.mediaObject = textObj;
      msg.description = description;
      req.transaction = createTransaction("text");
      req.message = msg;

    } else if (shareType.equals("image")) {
      // imageName is a file path. Its existence is checked on the file, while the bytes are read
      // through the content Uri that ShareManager maps it to.
      File imageFile = new File(imageName);
      Bitmap bitmap = null;
      Activity activity = AppContext.getActivity();
      Uri imageUri = ShareManager.getInstance().getFileUri(imageFile);
      if (imageFile.exists()) {
        try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
          bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        // A missing file only shows a toast; unlike a file that cannot be decoded, it does not
        // call shareFailure.
        Toast.makeText(AppContext.getActivity(), "截图不存在", Toast.LENGTH_SHORT).show();
        return;
      }
      // A file that cannot be opened or decoded is reported as a failed share.
      if (bitmap == null) {
        ShareManager.getInstance().shareFailure();
        return;
      }
      WXImageObject imgObj = new WXImageObject(bitmap);
      msg = new WXMediaMessage();
      msg.mediaObject = imgObj;

      bitmap.recycle();
      // The longer side of the thumbnail is scaled to 120 px, keeping the aspect ratio. For
      // example, 480x360 gives ratio 0.25 and 120x90, while 60x40 gives ratio 2 and is enlarged to
      // 120x80.
      if (thumbPath.length() > 0) {
        File thumbFile = new File(thumbPath);
        // A thumbPath that is unreadable or missing is skipped, and the message is sent without a
        // thumbnail.
        if (thumbFile.canRead() && thumbFile.exists()) {
          Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
          Bitmap scaledThumb;
          float width = thumb.getWidth();
          float height = thumb.getHeight();
          float maxWidth = 120.0f;
          float ratio = maxWidth / (width > height ? width : height);
          scaledThumb =
              Bitmap.createScaledBitmap(thumb, (int) (width * ratio), (int) (height * ratio), true);
          // The PNG bytes of the scaled thumbnail become thumbData; passing true lets
          // bitmapToPngBytes recycle the bitmap after encoding.
          msg.thumbData = bitmapToPngBytes(scaledThumb, true);
          scaledThumb.recycle();
        }
      }

      req.transaction = createTransaction("img");
      req.message = msg;
    } else if (shareType.equals("music")) {
      WXMusicObject musicObj = new WXMusicObject();
      // The music and video objects take the shared webpageUrl field as their media URL.
      musicObj.musicUrl = webpageUrl;
      msg = new WXMediaMessage(musicObj);
      msg.title = title;
      msg.description = description;

      // Same 120 px thumbnail scaling as the image branch, repeated for music, video, webpage and
      // mini program shares.
      if (thumbPath.length() > 0) {
        File thumbFile = new File(thumbPath);
        if (thumbFile.canRead() && thumbFile.exists()) {
          Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
          Bitmap scaledThumb;
          float width = thumb.getWidth();
          float height = thumb.getHeight();
          float maxWidth = 120.0f;
          float ratio = maxWidth / (width > height ? width : height);
          scaledThumb =
              Bitmap.createScaledBitmap(thumb, (int) (width * ratio), (int) (height * ratio), true);
          msg.thumbData = bitmapToPngBytes(scaledThumb, true);
          scaledThumb.recycle();
        }
      }

      req.transaction = createTransaction("music");
      req.message = msg;
    } else if (shareType.equals("video")) {
      WXVideoObject videoObj = new WXVideoObject();
      videoObj.videoUrl = webpageUrl;
      msg = new WXMediaMessage(videoObj);
      msg.title = title;
      msg.description = description;

      if (thumbPath.length() > 0) {
        File thumbFile = new File(thumbPath);
        if (thumbFile.canRead() && thumbFile.exists()) {
          Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
          Bitmap scaledThumb;
          float width = thumb.getWidth();
          float height = thumb.getHeight();
          float maxWidth = 120.0f;
          float ratio = maxWidth / (width > height ? width : height);
          scaledThumb =
              Bitmap.createScaledBitmap(thumb, (int) (width * ratio), (int) (height * ratio), true);
          msg.thumbData = bitmapToPngBytes(scaledThumb, true);
          scaledThumb.recycle();
        }
      }

      req.transaction = createTransaction("video");
      req.message = msg;
    } else if (shareType.equals("webpage")) {
      WXWebpageObject webpageObj = new WXWebpageObject();
      webpageObj.webpageUrl = webpageUrl;
      msg = new WXMediaMessage(webpageObj);
      msg.title = title;
      msg.description = description;

      if (thumbPath.length() > 0) {
        File thumbFile = new File(thumbPath);
        if (thumbFile.canRead() && thumbFile.exists()) {
          Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
          Bitmap scaledThumb;
          float width = thumb.getWidth();
          float height = thumb.getHeight();
          float maxWidth = 120.0f;
          float ratio = maxWidth / (width > height ? width : height);
          scaledThumb =
              Bitmap.createScaledBitmap(thumb, (int) (width * ratio), (int) (height * ratio), true);
          msg.thumbData = bitmapToPngBytes(scaledThumb, true);
          scaledThumb.recycle();
        }
      }

      req.transaction = createTransaction("webpage");
      req.message = msg;
    } else if (shareType.equals("miniprogram")) {
      WXMiniProgramObject miniprogramObj = new WXMiniProgramObject();

      miniprogramObj.webpageUrl = webpageUrl;
      // The mini program type is fixed to release; userName, path and webpageUrl come from the
      // share JSON.
      miniprogramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
      miniprogramObj.userName = userName;
      miniprogramObj.path = path;
      msg = new WXMediaMessage(miniprogramObj);
      msg.title = title;
      msg.description = description;
      if (thumbPath.length() > 0) {
        File thumbFile = new File(thumbPath);
        if (thumbFile.canRead() && thumbFile.exists()) {
          Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
          Bitmap scaledThumb;
          float width = thumb.getWidth();
          float height = thumb.getHeight();
          float maxWidth = 120.0f;
          float ratio = maxWidth / (width > height ? width : height);
          scaledThumb =
              Bitmap.createScaledBitmap(thumb, (int) (width * ratio), (int) (height * ratio), true);
          msg.thumbData = bitmapToPngBytes(scaledThumb, true);
          scaledThumb.recycle();
        }
      }

      req.transaction = createTransaction("miniProgram");
      req.message = msg;
    }

    // Any scene other than session, timeline or favorite leaves req.scene at its initial value.
    if (shareDest.equals("session")) {
      req.scene = SendMessageToWX.Req.WXSceneSession;
    } else if (shareDest.equals("timeline")) {
      req.scene = SendMessageToWX.Req.WXSceneTimeline;
    } else if (shareDest.equals("favorite")) {
      req.scene = SendMessageToWX.Req.WXSceneFavorite;
    }
    wxApi.sendReq(req);
  }

  private static String createTransaction(String type) {
    // Tags a request as the type plus the current milliseconds, e.g. "img" at 12345 ms gives
    // "img12345"; a null type gives the digits alone.
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  /**
   * Encodes to PNG at quality 100, which PNG ignores as a lossless format. With needRecycle the
   * source bitmap is recycled after compression, so callers must not draw or read it afterward.
   */
  public static byte[] bitmapToPngBytes(Bitmap bmp, boolean needRecycle) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
    if (needRecycle) {
      bmp.recycle();
    }

    // The bytes are taken before close, and closing a ByteArrayOutputStream does not affect them.
    byte[] result = output.toByteArray();
    try {
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }


  /**
   * A new thread is started on each call because Android forbids network requests on the UI
   * thread. Every failure is posted back as notifyLoginFailed, and a valid ticket starts the QR
   * flow on the UI thread.
   */
  public static void requestJsApiTicket() {
    new Thread() {
      @Override
      public void run() {
        // 首先生成一个HttpGet方法
        HttpGet httpGet = new HttpGet(AppContext.getWechatTicketUrl(appId));

        HttpResponse httpResponse;
        try {
          // 使用httpResponse获得响应
          httpResponse = new DefaultHttpClient().execute(httpGet);
          // 获得返回的状态码，为200时证明响应成功
          if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // 获得返回的字符串
            String strResult = EntityUtils.toString(httpResponse.getEntity());

            try {
              JSONObject json = new JSONObject(strResult);
              int errorCode = json.getInt("errcode");
              // On errcode 0 the ticket field is passed on; another code or a body that is not
              // JSON ends the login as failed.
              if (errorCode == 0) {
                strResult = json.getString("ticket");
              } else {
                notifyLoginFailedOnUiThread();
                return;
              }
            } catch (JSONException e) {
              e.printStackTrace();
              notifyLoginFailedOnUiThread();
              return;
            }

            // strResult now holds the ticket rather than the raw body.
            startQrAuthOnUiThread(strResult);
          } else {
            // Any status other than 200 is a failure and is logged with its status line.
            System.out.println("Error Response" + httpResponse.getStatusLine().toString());
            notifyLoginFailedOnUiThread();
          }
        } catch (Exception e) {
          // Network or I/O errors from execute or from reading the body land here and also end the
          // login.
          Log.d(TAG, "网络信号弱，获取数据失败，请更换网络！");
          e.printStackTrace();
          notifyLoginFailedOnUiThread();
        }
      }
    }.start();
  }

  /**
   * Hashes the bytes of the input in the platform's default charset and returns lowercase hex, or
   * an empty string if SHA-1 is unavailable. For non-ASCII input the result can differ from
   * sha1Hex, which uses UTF-8.
   */
  public static String sha1(String in) {
    byte[] shaBuf = in.getBytes();
    try {
      MessageDigest mdTemp = MessageDigest.getInstance("SHA-1");
      mdTemp.update(shaBuf);
      byte[] shaDigest = mdTemp.digest();
      return bytesToHex(shaDigest);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  public static String bytesToHex(byte[] bytes) {
    String result = "";
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xFF turns a negative byte into 0..255, and single-digit results get a
      // leading 0, e.g. 0x0A gives "0a" and -91 gives "a5".
      String hex = Integer.toHexString(bytes[i] & 0xFF);
      if (hex.length() == 1) {
        result += '0';
      }

      result += hex;
    }

    return result;
  }

  /**
   * Computes the same SHA-1 digest as sha1 but over UTF-8 bytes, hex-encoded with a lookup table.
   * It returns null rather than an empty string on failure.
   */
  public static String sha1Hex(String in) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA1");
      md.update(in.getBytes("UTF-8"));
      byte[] digest = md.digest();

      // Two hex characters per digest byte, so the 20-byte SHA-1 digest gives 40 characters.
      char[] hexChars = new char[digest.length * 2];
      int k = 0;
      char[] hexDigit = {
          '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
      };
      for (byte b : digest) {
        // >>> binds tighter than &, so this is (b >>> 4) & 0xf. The byte is sign-extended to int
        // first and the mask keeps only its high nibble, e.g. -91 (0xA5) gives 0xA here and 0x5 on
        // the next line, written "a5".
        hexChars[k++] = hexDigit[b >>> 4 & 0xf];
        hexChars[k++] = hexDigit[b & 0xf];
      }

      return new String(hexChars);
    } catch (Exception e) {
      return null;
    }
  }


}
