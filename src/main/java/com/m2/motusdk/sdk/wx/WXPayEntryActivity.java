/*
 * Receives WeChat Pay results and reports them for the order that PayManager holds as current.
 * onCreate and onNewIntent pass the intent to the WeChat API, which calls onResp. Only
 * COMMAND_PAY_BY_WX responses are acted on; any other type just finishes the activity. The order's
 * result is set, a success also records the amount with AccountManager, and the order's JSON goes
 * to the app callback.
 */
package com.m2.motusdk.sdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.m2.motusdk.account.AccountManager;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.pay.PayManager;
import com.m2.motusdk.pay.PayOrder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static WXPayEntryActivity instance;
	
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
 
		api = WXAPIFactory.createWXAPI(this, WechatUtil.appId);
        api.handleIntent(getIntent(), this);
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);

	    setIntent(intent);
	    // Reuses the API built in onCreate, so onCreate must have run first.
	    api.handleIntent(intent, this);
	}

    @Override
	public void onReq(BaseReq req) {
	}
    
	@Override
	public void onResp(BaseResp resp) {
	  	Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
	  	
	  	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
	  	{
			PayOrder mPayOrder = PayManager.getInstance().getCurrentOrder();
			// With no current order there is nothing to report, so the activity closes without
			// calling back.
			if (mPayOrder == null)
			{
				Log.e("WXPayEntryActivity", "orderInfo is null");
				finish();
				return;
			}
			//0 成功， -1未知， 1 取消
	  		if (resp.errCode == 0){
				mPayOrder.setResult("0");
				//记录支付
				AccountManager.getInstance().recordPayment(AppContext.getContext(), Integer.parseInt(mPayOrder.orderAmount));

				AppContext.getCallback().onPayRespone(mPayOrder.toJson().toString());
			}else if ( resp.errCode == -2){
				mPayOrder.setResult("1");

				AppContext.getCallback().onPayRespone(mPayOrder.toJson().toString());
			}else{
				mPayOrder.setResult("-1");

				AppContext.getCallback().onPayRespone(mPayOrder.toJson().toString());
			}
	  	}
  		finish();
	}
}
