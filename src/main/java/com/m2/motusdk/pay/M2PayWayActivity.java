/*
 * Shows the payment-method screen for one order. Once the user picks a way and taps charge, it
 * asks the server for payment parameters and returns them to the caller as an activity result. The
 * order arrives as the JSON string extra "ext"; onCreate reads productName and money from it for
 * display, shows only the ways AppContext enables and preselects one. startPay parses ext again,
 * and requestWxPay or requestAliPay builds a request on a background thread, posts it with
 * CommonUtil.postJson and delivers the reply on the UI thread. Reply fields are merged into the
 * ext object, which returns with RESULT_OK and the way; cancel returns code 2 and failure code 0,
 * both with the original ext.
 */
package com.m2.motusdk.pay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;

import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.core.base.M2Activity;
import com.m2.motusdk.sdk.wx.WechatUtil;
import com.m2.motusdk.utils.ClickUtil;
import com.m2.motusdk.utils.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class M2PayWayActivity extends M2Activity {

  /**
   * Set to "alipay" or "wxpay" by the radio listeners; the preselection at the end of onCreate
   * sets it before any click.
   */
  private String selectedWay = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_motu_payway);
    CommonUtil.initWindow(this);

    String ext = getIntent().getStringExtra("ext");
    String productName = "";
    double money = 0;
    // A missing ext or bad JSON leaves the defaults, an empty name and 0, shown as "¥ 0.00".
    if (ext != null) {
      try {
        JSONObject extObj = new JSONObject(ext);
        productName = extObj.has("productName") ? extObj.getString("productName") : "";
        money = extObj.has("money") ? extObj.getDouble("money") : 0;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    TextView txtProduct = findViewById(R.id.txt_product);
    txtProduct.setText(productName);
    // Locale.ENGLISH keeps a "." as the decimal mark on any device locale; money 6 shows as "¥
    // 6.00".
    String amountStr = "¥ " + String.format(Locale.ENGLISH, "%.2f", money);
    TextView txtAmount = findViewById(R.id.txt_amount);
    txtAmount.setText(amountStr);

    Button btnCharge = findViewById(R.id.btn_charge);
    btnCharge.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps that ClickUtil.isFastClick flags are ignored, so a quick second tap does not start
        // another request.
        if (ClickUtil.isFastClick()) return;

        // The loader is hidden again by startPay's early exits or by the reply callbacks.
        showLoading();
        startPay(selectedWay);
      }
    });

    Group groupAli = findViewById(R.id.group_zfb);
    // GONE, not INVISIBLE, so a disabled way takes no space in the layout.
    groupAli.setVisibility(AppContext.alipayEnabled ? View.VISIBLE : View.GONE);
    Group groupWx = findViewById(R.id.group_weixin);
    groupWx.setVisibility(AppContext.wxPayEnabled ? View.VISIBLE : View.GONE);

    // The badge is added only when both ways are shown.
    if (AppContext.wxPayEnabled && AppContext.alipayEnabled) {
      setupRecommendedBadge();
    }

    RadioButton cbZfb = findViewById(R.id.cb_zfb);
    RadioButton cbWeixin = findViewById(R.id.cb_weixin);

    cbZfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking this button unchecks cbWeixin, whose listener then restores its unchecked
        // background, so only one stays checked.
        if (isChecked) {
          cbWeixin.setChecked(false);
          cbZfb.setBackground(getResources().getDrawable(R.drawable.mt_btn_gou2));
          selectedWay = "alipay";
        } else {
          cbZfb.setBackground(getResources().getDrawable(R.drawable.mt_btn_gou1));
        }
      }
    });
    cbWeixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          cbZfb.setChecked(false);
          cbWeixin.setBackground(getResources().getDrawable(R.drawable.mt_btn_gou2));
          selectedWay = "wxpay";
        } else {
          cbWeixin.setBackground(getResources().getDrawable(R.drawable.mt_btn_gou1));
        }
      }
    });

    ImageView imgClose = findViewById(R.id.btn_close);
    imgClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtil.isFastClick()) return;

        finishWithCancel(ext);
      }
    });

    // This runs after both listeners are attached, so it fires one of them and sets selectedWay;
    // weixin is chosen when enabled, otherwise alipay.
    if (AppContext.wxPayEnabled) {
      cbWeixin.setChecked(true);
    } else {
      cbZfb.setChecked(true);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back acts like the close button without the fast-click check, returning code 2 with ext;
    // returning true skips the default back handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishWithCancel(getIntent().getStringExtra("ext"));
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void finish() {
    // Every finish path plays the out_from_bottom exit animation with no enter animation.
    super.finish();
    overridePendingTransition(0, R.anim.out_from_bottom);
  }

  // Places a "recommended" badge to the right of the WeChat option
  private void setupRecommendedBadge() {
    int labelId = R.id.txt_weixin;
    // Paddings are given in dp and converted, so the badge keeps its size across screen densities.
    final int H_PADDING = CommonUtil.dpToPx(10, this);
    final int V_PADDING = CommonUtil.dpToPx(2, this);

    ConstraintLayout layoutContent = findViewById(R.id.layout_content);
    ConstraintSet constraintSet = new ConstraintSet();

    TextView txtRecommended = new TextView(this);
    // ConstraintSet addresses views by id, so the new view needs a fixed id before any constraint
    // is set.
    txtRecommended.setId(R.id.img_recommended);
    String text = getResources().getString(R.string.mt_recommended);
    txtRecommended.setText(text);
    txtRecommended.setTextColor(Color.WHITE);
    txtRecommended.setTextSize(12);
    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.m2pay_recommended_shape, null);
    txtRecommended.setBackground(drawable);
    txtRecommended.setPadding(H_PADDING, V_PADDING, H_PADDING, V_PADDING);
    // The view is added before clone and applyTo, so the cloned set includes it and the
    // constraints apply to it.
    layoutContent.addView(txtRecommended);

    constraintSet.clone(layoutContent);
    constraintSet.constrainWidth(txtRecommended.getId(), ConstraintSet.WRAP_CONTENT);
    constraintSet.constrainHeight(txtRecommended.getId(), ConstraintSet.WRAP_CONTENT);
    constraintSet.constrainWidth(labelId, ConstraintSet.WRAP_CONTENT);
    // Label end and badge start are tied to each other, with a 10dp gap on the badge, and the
    // badge is centred vertically by matching the label's top and bottom.
    constraintSet.connect(labelId, ConstraintSet.END, txtRecommended.getId(), ConstraintSet.START);
    constraintSet.connect(txtRecommended.getId(), ConstraintSet.START, labelId, ConstraintSet.END,
        CommonUtil.dpToPx(10, this));
    constraintSet.connect(txtRecommended.getId(), ConstraintSet.TOP, labelId, ConstraintSet.TOP);
    constraintSet.connect(txtRecommended.getId(), ConstraintSet.BOTTOM, labelId,
        ConstraintSet.BOTTOM);
    constraintSet.applyTo(layoutContent);
  }

  private void startPay(final String way) {
    // The raw ext is re-read here and sent back unchanged on every failure path.
    final String extra = getIntent().getStringExtra("ext");
    // With no order data the loader is hidden and the screen stays open.
    if (extra == null || extra.equals("")) {
      hideLoading();
      return;
    }
    try {
      final JSONObject extraObj = new JSONObject(extra);
      // Read once, so the request and the reply parsing use the same mode.
      final boolean isH5Pay = AppContext.isH5;
      if (way.equals("wxpay")) {
        requestWxPay(extraObj, isH5Pay, new M2CommonCallback() {
          @Override
          public void onResult(String result) {
            hideLoading();
            // An empty reply counts as failure. A non-empty reply must be JSON with code 0, and a
            // missing field raises JSONException, which also ends in failure.
            if (result.equals("")) {
              finishWithFailure(extra);
              return;
            }
            try {
              JSONObject resultObj = new JSONObject(result);
              if (resultObj.getInt("code") != 0) {
                Log.e(getClass().getSimpleName(), "fail with result: " + result);
                finishWithFailure(extra);
                return;
              }
              // In app mode noncestr is stored as nonceStr and timestamp as timeStamp; H5 mode
              // copies H5Url and Referer instead.
              extraObj.put("payType", way);
              if (isH5Pay) {
                String h5Url = resultObj.getString("H5Url");
                extraObj.put("H5Url", h5Url);
                String referer = resultObj.getString("Referer");
                extraObj.put("Referer", referer);
              } else {
                String prepayId = resultObj.getString("prepay_id");
                extraObj.put("prepay_id", prepayId);
                String nonceStr = resultObj.getString("noncestr");
                extraObj.put("nonceStr", nonceStr);
                String timestamp = resultObj.getString("timestamp");
                extraObj.put("timeStamp", timestamp);
                String sign = resultObj.getString("sign");
                extraObj.put("sign", sign);
                String merchantId = resultObj.getString("merchant_id");
                extraObj.put("merchant_id", merchantId);
              }
            } catch (JSONException e) {
              e.printStackTrace();
              finishWithFailure(extra);
              return;
            }
            // Reached only when every field was read; the enriched ext goes back with the chosen
            // way.
            finishWithResult(way, extraObj.toString());
          }
        });
      } else if (way.equals("alipay")) {
        requestAliPay(extraObj, isH5Pay, new M2CommonCallback() {
          @Override
          public void onResult(String result) {
            hideLoading();
            if (result.equals("")) {
              finishWithFailure(extra);
              return;
            }
            try {
              JSONObject resultObj = new JSONObject(result);
              // Same checks as the wxpay reply above.
              if (resultObj.getInt("code") != 0) {
                Log.e(getClass().getSimpleName(), "fail with result: " + result);
                finishWithFailure(extra);
                return;
              }
              extraObj.put("payType", way);
              if (isH5Pay) {
                // H5 mode copies strform, and app mode stores the server's result field under the
                // key alipayData.
                String strForm = resultObj.getString("strform");
                extraObj.put("strform", strForm);
              } else {
                String alipayData = resultObj.getString("result");
                extraObj.put("alipayData", alipayData);
              }
            } catch (JSONException e) {
              e.printStackTrace();
              finishWithFailure(extra);
              return;
            }
            finishWithResult(way, extraObj.toString());
          }
        });
      } else {
        Log.e(M2PayWayActivity.this.getClass().getSimpleName(), "error pay way!");
      }
    } catch (JSONException e) {
      e.printStackTrace();
      hideLoading();
      finishWithFailure(extra);
    }
  }

  private void finishWithResult(String way, String ext) {
    Intent intent = new Intent();
    intent.putExtra("way", way);
    intent.putExtra("ext", ext);
    setResult(RESULT_OK, intent);
    finish();
  }

  private void finishWithCancel(String ext) {
    Intent intent = new Intent();
    intent.putExtra("ext", ext);
    // Code 2 keeps a cancel distinct from RESULT_OK (-1) and from the failure code 0.
    setResult(2, intent);
    finish();
  }

  private void finishWithFailure(String ext) {
    Intent intent = new Intent();
    intent.putExtra("ext", ext);
    // 0 is the value of Activity.RESULT_CANCELED.
    setResult(0, intent);
    finish();
  }

  /**
   * postJson returns the reply synchronously, so the call runs on a new thread, and runOnUiThread
   * hands the reply to the callback on the UI thread.
   */
  public void requestWxPay(final JSONObject payParams, final boolean isH5, final M2CommonCallback callback) {
    new Thread() {
      @Override
      public void run() {
        JSONObject params = new JSONObject();
        // A JSONException or encoding error is only printed, and the request is still posted with
        // the fields set before it.
        try {
          params.put("gameid", AppContext.gameId);
          params.put("appid", WechatUtil.appId);
          params.put("orderid", payParams.getString("orderId"));

          // money is read as a decimal string and multiplied by 100, then rounded half up to a
          // whole number: 6 becomes 600, and 0.015 becomes 1.500 and then 2.
          BigDecimal yuan = new BigDecimal(payParams.getString("money"));
          BigDecimal fen = yuan.multiply(new BigDecimal(100));
          fen = fen.setScale(0, RoundingMode.HALF_UP);
          params.put("money", fen.toString());

          String productName = AppContext.productPrefix + payParams.getString("productName");
          // With noUrlEncode the prefixed name is sent as is; otherwise it is URL-encoded as
          // UTF-8, where a space becomes "+".
          params.put("description", AppContext.noUrlEncode ? productName : URLEncoder.encode(productName, "utf-8"));

          // attach joins userId, channelCode, iapId, webId and gameId with underscores, as in
          // u1_c1_i1_w1_g1.
          StringBuilder builder = new StringBuilder();
          builder.append(payParams.getString("userId"));
          builder.append("_").append(AppContext.channelCode);
          builder.append("_").append(payParams.getString("iapId"));
          builder.append("_").append(payParams.getString("webId"));
          builder.append("_").append(AppContext.gameId);
          params.put("attach", builder.toString());

          // H5 mode sends trade_type "wap" plus h5_type and the package name, and app mode sends
          // "app".
          String tradeType = isH5 ? "wap" : "app";
          params.put("trade_type", tradeType);
          params.put("notify_url_type", "urlsdk");
          if (isH5) {
            params.put("h5_type", "Wap");
            params.put("packagename", AppContext.getActivity().getPackageName());
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        String api = "/wxpay/v3/pay";
        String url = AppContext.buildUrl(api);
        final String result = CommonUtil.postJson(url, params.toString());
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            callback.onResult(result);
          }
        });
      }
    }.start();
  }

  /**
   * Same threading and error handling as requestWxPay, but money is sent as the original string.
   * The joined params string also ends with payfrom ("wap" or "app"), and subject is built from
   * productDes.
   */
  public void requestAliPay(final JSONObject payParams, final boolean isH5, final M2CommonCallback callback) {
    new Thread() {
      @Override
      public void run() {
        JSONObject params = new JSONObject();
        try {
          String payfrom = isH5 ? "wap" : "app";
          params.put("gameid", AppContext.gameId);
          String money = payParams.getString("money");
          params.put("money", money);
          params.put("orderid", payParams.getString("orderId"));

          String productName = AppContext.productPrefix + payParams.getString("productName");
          params.put("body", AppContext.noUrlEncode ? productName : URLEncoder.encode(productName, "utf-8"));

          StringBuilder builder = new StringBuilder();
          builder.append(payParams.getString("userId"));
          builder.append("_").append(AppContext.channelCode);
          builder.append("_").append(payParams.getString("iapId"));
          builder.append("_").append(payParams.getString("webId"));
          builder.append("_").append(AppContext.gameId);
          builder.append("_").append(payfrom);
          params.put("params", builder.toString());


          String productDes = AppContext.productPrefix + payParams.getString("productDes");
          params.put("subject", AppContext.noUrlEncode ? productDes : URLEncoder.encode(productDes, "utf-8"));
          params.put("payfrom", payfrom);
          params.put("notifyurl", "urlsdk");
          if (isH5) {
            params.put("packagename", AppContext.getActivity().getPackageName());
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        String api = "/alipaynew/pay";
        String url = AppContext.buildUrl(api);
        final String result = CommonUtil.postJson(url, params.toString());
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            callback.onResult(result);
          }
        });
      }
    }.start();
  }
}
