/*
 * Extends the base bridge with payment and platform set-up, mostly by running the base method and
 * then a utility singleton. init runs the base init, then the WechatUtil, AlipayUtil, QQUtil and
 * TapSDKUtil set-up, and calls AppContext.onInitDone() only after all of them. Pay requests and
 * activity results also go to PayManager, and the review and update pages open through TapSDKUtil.
 */
package com.m2.motusdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.sdk.GeeTestUtil;
import com.m2.motusdk.sdk.TapSDKUtil;
import com.m2.motusdk.sdk.alipay.AlipayUtil;
import com.m2.motusdk.sdk.qq.QQUtil;
import com.m2.motusdk.sdk.wx.WechatUtil;
import com.m2.motusdk.pay.PayManager;

class M2SDKMotuImpl extends M2SDKImpl {

  private final String motuLogTag = "M2SDKMotuImpl";

  M2SDKMotuImpl() {
  }

  @Override
  public void attachApplication(Application application) {
    super.attachApplication(application);
    // GeeTestUtil is set up with the Application here rather than in init.
    GeeTestUtil.getInstance().init(application);
  }

  @Override
  public void init(Activity activity, M2InitCallback callback) {
    super.init(activity, callback);
    WechatUtil.getInstance().init(activity.getApplication());
    AlipayUtil.getInstance().onCreate(activity.getApplication());
    QQUtil.getInstance().init();
    TapSDKUtil.getInstance().init(activity);
    // Running last means onInitDone follows the base init and all four platform set-ups.
    AppContext.onInitDone();
  }

  @Override
  public void deleteAccount(String accountType) {
    super.deleteAccount(accountType);
    // The QQ session is also ended after the base delete.
    QQUtil.getInstance().logout();
  }

  @Override
  public void onPayRequest(String payInfo) {
    super.onPayRequest(payInfo);
    PayManager.getInstance().startPay(payInfo);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void openReviewPage(Activity activity) {
    TapSDKUtil.getInstance().openReviewPage(activity);
  }

  @Override
  public void openUpdatePage(Activity activity, String url) {
    TapSDKUtil.getInstance().openUpdatePage(activity, url);
  }
}
