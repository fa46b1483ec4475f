/*
 * Relays a QQ share dialog's outcome to the QQUtil singleton: cancel dismisses the share,
 * completion reports success, and an error passes its code to onShareAction.
 */
package com.m2.motusdk.sdk.qq;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareUiListener implements IUiListener {

	@Override
	public void onCancel() {
		Log.d("ShareUiListener", "onCancel");
		QQUtil.getInstance().dismissShare();
	}

	@Override
	public void onWarning(int errorCode) {
		Log.d("ShareUiListener", "onWarning:" + errorCode);
		// Code -19 also logs an error asking that QQ be given read access to the shared file;
		// other warnings are only logged.
		if (errorCode == -19) {
			Log.e("ShareUiListener", "请授权手Q访问分享的文件的读取权限!");
		}
	}

	@Override
	public void onComplete(Object response) {
		Log.d("ShareUiListener", "onComplete");
		QQUtil.getInstance().onShareComplete();
	}

	@Override
	public void onError(UiError e) {
		Log.d("ShareUiListener", "onError");
		Log.e("ShareUiListener", "onError errorCode = " + e.errorCode + " errorMessage =" + e.errorMessage);
		QQUtil.getInstance().onShareAction(e.errorCode);
	}
}
