/*
 * Declares every call an implementation must answer: channel and version settings, init, account
 * actions, event tracking, sharing, and web and account pages. It also covers payment hooks and
 * forwarded Activity result, lifecycle, permission and configuration callbacks. SdkFactory creates
 * a single instance by class name, and M2SDKImpl and its subclass M2SDKMotuImpl implement it.
 */
package com.m2.motusdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;

public interface SdkBridge {
  void setChannelCode(String code);

  String getChannelId();

  void init(Activity activity, M2InitCallback callback);

  void login(String json);

  void bindAccount(String accountType);

  void deleteAccount(String accountType);

  void logout();

  void trackEvent(String eventType, String name, String data);

  void openWebPage(String type);

  void openAccountCenter();

  void openAccountLogin();

  void openPhoneLogin();

  void getBindInfo(M2CommonCallback callback);

  void startCommonFlow(Activity activity, M2CommonCallback callback);

  void showAccountPanel();

  void setSdkVersion(String version);

  void attachApplication(Application application);

  void onAppLaunch();

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void openReviewPage(Activity activity);

  void onResume();

  void onPause();

  /**
   * M2SDKImpl returns PermissionUtil's answer unchanged.
   */
  boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

  boolean hasPermissions(Activity activity);

  boolean isSupported();

  void onConfigChanged(Configuration newConfig);

  void openUpdatePage(Activity activity, String url);

  void share(String json);

  void onCommonEvent(String extras, M2CommonCallback callback);

  void onEventSent(String name);

  void onPayRequest(String payInfo);

  void onOrderCreated(String orderInfo);

  /**
   * M2SDKImpl acts only on the names "start_up" and "install".
   */
  void reportLifecycle(String name);
}
