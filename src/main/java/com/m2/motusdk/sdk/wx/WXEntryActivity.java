/*
 * Handles WeChat's callbacks for this app and routes each response by type. Login replies pass
 * their error code and auth code to WechatUtil. Message-share replies are mapped to success,
 * cancel or failure on ShareManager. Both onCreate and onNewIntent build a WeChat API for
 * WechatUtil.appId and hand it the intent, which calls onReq or onResp. Each callback ends by
 * finishing the activity, so it never stays open.
 */
package com.m2.motusdk.sdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.m2.motusdk.share.ShareManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private static IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WechatUtil.appId);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The API is rebuilt for this activity instance before the new intent is handled.
		api = WXAPIFactory.createWXAPI(this, WechatUtil.appId);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		Log.d("WXEntryActivity", "onReq");
		finish();
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXEntryActivity", "onResp1111");
		Log.d("WXEntryActivity", "errCode = " + resp.errCode);
		Log.d("WXEntryActivity", "respType = " + resp.getType());
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			// The cast relies on COMMAND_SENDAUTH responses being SendAuth.Resp objects.
			String code = ((SendAuth.Resp) resp).code;

			WechatUtil.getInstance().handleAuthResult(resp.errCode, code);

			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				this.handleShareSuccess();
				Log.d("WXEntryActivity", "分享成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				this.shareCancel();
				Log.d("WXEntryActivity", "分享取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				// A denied send and any other code besides OK and cancel both reach ShareManager
				// as the same failure.
				this.shareFailure();
				Log.d("WXEntryActivity", "发送被拒绝");
				break;
			default:
				this.shareFailure();
				Log.d("WXEntryActivity", "其他失败");
				break;
			}// end switch

			break;
		}// end switch

		// Runs for every response type, including ones neither case handles.
		finish();
	}

	private void handleShareSuccess() {
		ShareManager.getInstance().shareSuccess();
	}

	private void shareFailure() {
		ShareManager.getInstance().shareFailure();
	}

	private void shareCancel() {
		ShareManager.getInstance().shareCancel();

	}
}
