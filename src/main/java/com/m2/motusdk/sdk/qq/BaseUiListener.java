/*
 * Forwards QQ SDK UI events to the QQUtil singleton, which routes login and app-bar activity
 * results here. A cancel becomes onLoginCancel, an error passes its code to onLoginError, and a
 * completed response goes to handleLoginResult once it parses as JSON. Warnings are only logged.
 */
package com.m2.motusdk.sdk.qq;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener {
    @Override
    public void onCancel() {
        Log.d("BaseUiListener", "onCancel");
        QQUtil.getInstance().onLoginCancel();
    }

    @Override
    public void onWarning(int errorCode) {
        Log.d("BaseUiListener", "onWarning:" + errorCode);

    }

    @Override
    public void onComplete(Object response) {
        Log.d("BaseUiListener", "onComplete");
        JSONObject loginResult;
        try {
            // The response is parsed from its string form; if that is not valid JSON, the login is
            // reported as error code 0.
            loginResult = new JSONObject(response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            loginResult = null;
        }
        if (loginResult != null) {
            QQUtil.getInstance().handleLoginResult(loginResult);
        }
        else {
            QQUtil.getInstance().onLoginError(0);
        }
    }

    @Override
    public void onError(UiError uiError) {
        Log.d("BaseUiListener", "onError");
        Log.e("BaseUiListener", "onError errorCode = " + uiError.errorCode + " errorMessage =" + uiError.errorMessage);
        QQUtil.getInstance().onLoginError(uiError.errorCode);
    }
}
