/*
 * Base activity with one reusable, non-cancelable spinner dialog. showLoading creates the dialog
 * on first use and shows it, hideLoading dismisses it only while it is showing, and onDestroy
 * hides it so it does not outlive the activity.
 */
package com.m2.motusdk.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Base Activity of the SDK screens: a spinner shown while a request is running.
 */
public class M2Activity extends Activity {

    private Dialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
