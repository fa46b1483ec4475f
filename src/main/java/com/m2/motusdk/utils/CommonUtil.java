/*
 * Static helpers shared across the SDK: manifest meta-data lookup, and HTTP through a single
 * request method with 8-second timeouts, either blocking or with a callback. It also covers toasts
 * and dialogs, browser launches for H5 pay pages whose return arrives as REQUEST_H5_PAY, and
 * window and dp helpers. HTTP failures come back as an empty body instead of an exception, so
 * callers treat "" as failure.
 */
package com.m2.motusdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.app.AppContext;
import com.m2.motusdk.share.ShareManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CommonUtil {

    private static final String TAG = "CommonUtil";
    // PayManager checks the order once an H5 pay page returns with this request code
    public static final int REQUEST_H5_PAY = 1038;

    /**
     * An application meta-data value as text, or def when the key is missing.
     */
    public static String getMetaData(Context ctx, String key, String def) {
        // A null context, as before AppContext has an activity, gives the default instead of
        // throwing.
        if (ctx == null) {
            return def;
        }
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A key that is present with a null value counts as missing.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return def;
            }
            // Non-string values become text: an integer 5 gives "5", a boolean true gives "true".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return def;
        }
    }

    public static String getMetaData(String key, String def) {
        // Uses AppContext's activity, so it returns def until setActivity has run.
        return getMetaData(AppContext.getContext(), key, def);
    }

    public static String getConfigValue(String key, String def) {
        return getMetaData(key, def);
    }

    /**
     * POSTs JSON text and returns the answer body, or "" on failure. Blocks: call it off the UI
     * thread.
     */
    public static String httpPost(String url, String json) {
        return request(url, json);
    }

    public static String postJson(String url, String json) {
        return httpPost(url, json);
    }

    /**
     * GETs url on a worker thread and hands the body ("" on failure) to callback on the UI thread.
     */
    public static void httpGet(final String url, final M2CommonCallback callback) {
        // Each call starts a new thread.
        new Thread() {
            public void run() {
                final String body = request(url, null);
                // The body is posted to the main looper, so callback runs on the UI thread even on
                // failure, when the body is "".
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(body);
                    }
                });
            }
        }.start();
    }

    private static String request(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 8000 ms each for connecting and for reading; a timeout surfaces as an IOException
            // and returns "".
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // A non-null json makes this a POST with a UTF-8 JSON body; null leaves the default
            // GET.
            if (json != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(json.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Any status other than 200, such as 201 or 404, returns "" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + conn.getResponseCode());
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, url + " failed: " + e);
            return "";
        } finally {
            // The finally block disconnects on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void showToast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable, so only the positive button closes the dialog.
     */
    public static void showDialog(Activity activity, int messageId, int buttonId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(buttonId, listener)
                .setCancelable(false)
                .show();
    }

    public static void showTipDialog(Activity activity, int messageId, DialogInterface.OnClickListener listener) {
        showDialog(activity, messageId, R.string.confirm, listener);
    }

    public static void openUrl(Activity activity, String url) {
        // startActivity throws ActivityNotFoundException when no app handles the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens an H5 pay page in the browser (or in packageName when given), sending referer as the
     * Referer header. With forResult the return comes to onActivityResult as REQUEST_H5_PAY.
     */
    public static void openWebPage(Activity activity, String url, String packageName, String referer, boolean forResult) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A package limits the intent to that one app, and the start throws if that app is not
        // installed.
        if (packageName != null && !packageName.isEmpty()) {
            intent.setPackage(packageName);
        }
        // Browser.EXTRA_HEADERS takes effect only in browsers that read it.
        if (referer != null && !referer.isEmpty()) {
            Bundle headers = new Bundle();
            headers.putString("Referer", referer);
            intent.putExtra(Browser.EXTRA_HEADERS, headers);
        }
        if (forResult) {
            activity.startActivityForResult(intent, REQUEST_H5_PAY);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens an H5 pay form (HTML that posts itself) in the browser through the FileProvider; the
     * return comes to onActivityResult as REQUEST_H5_PAY.
     */
    public static void loadForm(Context ctx, String html) {
        // Always the same file in the cache directory, so each call overwrites the previous form.
        File file = new File(ctx.getCacheDir(), "m2pay_form.html");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(html.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot write the pay form: " + e);
            // If the write fails, nothing is opened and no REQUEST_H5_PAY result follows.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI comes from ShareManager's FileProvider, so the cache directory must be among its
        // shared paths; the viewer is granted read access.
        intent.setDataAndType(ShareManager.getInstance().getFileUri(file), "text/html");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) ctx).startActivityForResult(intent, REQUEST_H5_PAY);
    }

    /**
     * Lays the activity's window out as a bottom sheet: full width, its content's height.
     */
    public static void initWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static int dpToPx(int dp, Context ctx) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
