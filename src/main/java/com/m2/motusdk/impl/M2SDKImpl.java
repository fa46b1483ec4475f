/*
 * Implements the bridge by passing each call to shared static helpers and singletons. AppContext
 * keeps the current activity, the init callback and settings. AccountManager runs login, binding
 * and account panels, ShareManager handles sharing, BiReporter logs events and PermissionUtil
 * answers permission checks. init stores the activity that onResume, openWebPage and
 * showAccountPanel later read through AppContext.getActivity(), and startCommonFlow stores it as
 * well. Several hooks have empty bodies here, and M2SDKMotuImpl gives some of them behaviour.
 */
package com.m2.motusdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.m2.motusdk.account.AccountManager;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.core.app.BiReporter;
import com.m2.motusdk.share.ShareManager;
import com.m2.motusdk.utils.CommonUtil;
import com.m2.motusdk.utils.LaunchUtil;
import com.m2.motusdk.utils.PermissionUtil;
import com.m2.motusdk.utils.SdkInfo;

class M2SDKImpl implements SdkBridge {

  /**
   * Used only by trackEvent, to log event types it does not handle.
   */
  private final String logTag = "M2SDKGoogleImpl";

  M2SDKImpl() {
  }

  @Override
  public void setChannelCode(String code) {
    AppContext.setChannelCode(code);
  }

  @Override
  public String getChannelId() {
    return AppContext.getChannelId();
  }

  @Override
  public void init(Activity activity, M2InitCallback callback) {
    // Both values are stored in AppContext before initSdk, so they are already set when
    // AppContext.initCore() runs.
    AppContext.setActivity(activity);
    AppContext.setInitCallback(callback);
    initSdk();
  }

  private void initSdk() {
    AppContext.initCore();
  }

  @Override
  public void login(String json) {
    AccountManager.getInstance().login(json);
  }

  @Override
  public void bindAccount(String accountType) {
    AccountManager.getInstance().bind(accountType);
  }

  @Override
  public void deleteAccount(String accountType) {
    // accountType is not used; the delete call takes no type.
    AccountManager.getInstance().deleteAccount();
  }

  @Override
  public void logout() {
    AccountManager.getInstance().logout();
  }

  @Override
  public void trackEvent(String eventType, String name, String data) {
    // Only the "biEvent" type reaches BiReporter.log with name and data. Any other type is logged
    // as an error and dropped, and a null eventType throws NullPointerException from the string
    // switch.
    switch (eventType) {
      case "biEvent":
        BiReporter.log(name, data);
        break;
      default:
        Log.e(logTag, "not support event type: " + eventType);
    }
  }

  @Override
  public void share(String json) {
    ShareManager.getInstance().share(json);
  }

  @Override
  public void onAppLaunch() {
    PermissionUtil.onAppLaunch();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both managers get every result, AccountManager first; M2SDKMotuImpl adds PayManager after
    // them.
    AccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
    ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void openReviewPage(Activity activity) {

  }

  @Override
  public void onResume() {
    // A pending launch in LaunchUtil is resumed in place of the AccountManager resume call. The
    // refresh and the share resume below run in both cases.
    if (LaunchUtil.isPending()) {
      LaunchUtil.resumePending();
    } else {
      AccountManager.getInstance().onResume(AppContext.getActivity(), 0);
    }
    AccountManager.getInstance().refresh();
    ShareManager.getInstance().onResume();
  }

  @Override
  public void onPause() {

  }

  @Override
  public boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    return PermissionUtil.onPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public boolean hasPermissions(Activity activity) {
    return PermissionUtil.hasPermissions(activity);
  }

  @Override
  public boolean isSupported() {
    return PermissionUtil.isSupported();
  }

  @Override
  public void startCommonFlow(Activity activity, M2CommonCallback callback) {
    AppContext.setActivity(activity);
    AppContext.prepareCommon();
    AppContext.runCommonFlow(activity, true, callback);
  }

  @Override
  public void openAccountCenter() {
    AccountManager.getInstance().openCenter();
  }

  @Override
  public void reportLifecycle(String name) {
    // Names other than "start_up" and "install" do nothing, and a null name throws
    // NullPointerException.
    switch (name) {
      case "start_up":
        BiReporter.onStartUp();
        break;
      case "install":
        BiReporter.onInstall();
        break;
    }
  }

  @Override
  public void openWebPage(String type) {
    Activity activity = AppContext.getActivity();
    // Comparing from the literal keeps a null type from throwing here. "agreement" and "privacy"
    // resolve to AppContext URLs for the stored activity, and any other value, null included, is
    // passed to CommonUtil.openUrl as the URL itself.
    if ("agreement".equals(type)) {
      CommonUtil.openUrl(activity, AppContext.getAgreementUrl(activity));
    } else if ("privacy".equals(type)) {
      CommonUtil.openUrl(activity, AppContext.getPrivacyUrl(activity));
    } else {
      CommonUtil.openUrl(activity, type);
    }
  }

  @Override
  public void openAccountLogin() {
    // The account and phone login entries differ only in the mode string given to openLogin.
    AccountManager.getInstance().openLogin("account");
  }

  @Override
  public void openPhoneLogin() {
    AccountManager.getInstance().openLogin("phone");
  }

  @Override
  public void getBindInfo(M2CommonCallback callback) {
    AccountManager.getInstance().getBindInfo(callback);
  }

  @Override
  public void onConfigChanged(Configuration newConfig) {
    AppContext.applyConfig(newConfig);
  }

  @Override
  public void showAccountPanel() {
    AccountManager.getInstance().showPanel(AppContext.getActivity());
  }

  @Override
  public void setSdkVersion(String version) {
    // SdkInfo.version is a static field, so every reader of SdkInfo sees this value.
    SdkInfo.version = version;
  }

  @Override
  public void attachApplication(Application application) {

  }

  @Override
  public void openUpdatePage(Activity activity, String url) {

  }

  @Override
  public void onCommonEvent(String extras, M2CommonCallback callback) {

  }

  @Override
  public void onEventSent(String name) {

  }

  @Override
  public void onPayRequest(String payInfo) {

  }

  @Override
  public void onOrderCreated(String orderInfo) {

  }
}
