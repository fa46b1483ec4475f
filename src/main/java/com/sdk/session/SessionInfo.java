/*
 * Each login attempt is a new instance: construct it with the login type and callback, then call
 * start; request builds a signed form POST, reads the JSON answer and ends in one callback. A
 * success also sets sessionToken and the shared static token, while a failure leaves both as they
 * were, so the previous token survives a failed attempt.
 */
package com.sdk.session;

import android.content.Context;

import com.sdk.assets.AssetProperties;
import com.sdk.base.listener.AuthCallback;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.base.store.DebugLogger;
import com.sdk.config.LogConfig;
import com.sdk.crypto.DigestHelper;
import com.sdk.settings.SdkSettings;
import com.sdk.text.StringUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * One login attempt: asks the carrier auth server (address "auth_url" in assets/sdk_auth.properties)
 * for a token signed with SdkSettings' appId/appKey. Its static token is SDKManager's, so
 * getToken() answers the last login's token.
 */
public class SessionInfo extends SDKManager {

    public static final String CONFIG_FILE = "sdk_auth.properties";
    /**
     * Failure status when the server cannot be asked or its answer cannot be read.
     */
    public static final int ERROR_REQUEST = 102004;

    public String sessionToken;
    private final Context context;
    private final int loginType;
    private final AuthCallback callback;
    private final String tag = "SessionInfo";

    public <T> SessionInfo(Context context, int loginType, AuthCallback<T> callback) {
        this.context = context;
        this.loginType = loginType;
        this.callback = callback;
    }

    /**
     * Runs the request on a worker thread, which also calls the callback; timeoutMs 0 means 5 s.
     */
    public void start(int timeoutMs) {
        // Zero or negative gives 5000 ms; the same value bounds both connect and read, so a silent
        // server can hold the worker for about twice that.
        final int timeout = timeoutMs > 0 ? timeoutMs : 5000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(timeout);
            }
        }, "sdk-auth").start();
    }

    @SuppressWarnings("unchecked")
    private void request(int timeout) {
        // Starts as ERROR_REQUEST so any exception before the answer is parsed, including
        // unparsable JSON, reports that status.
        int status = ERROR_REQUEST;
        String msg;
        String newToken = null;
        try {
            String url = AssetProperties.getAssetProperty(CONFIG_FILE, "auth_url");
            if (StringUtil.isEmpty(url)) {
                // A missing address fails the attempt through the catch below, with this
                // exception's message as msg.
                throw new IllegalStateException("no auth_url in " + CONFIG_FILE);
            }
            SdkSettings settings = SdkSettings.getInstance(context);
            String time = String.valueOf(System.currentTimeMillis());
            // The sign is the MD5 hex of appId, timestamp and appKey joined: appId a1, time 123
            // and appKey k hash the text a1123k into 32 hex characters.
            String sign = DigestHelper.hex(MessageDigest.getInstance("MD5")
                    .digest((settings.appId + time + settings.appKey).getBytes("UTF-8")));
            // If init never set appId, encoding null throws and the attempt fails with
            // ERROR_REQUEST.
            String body = "appId=" + URLEncoder.encode(settings.appId, "UTF-8") + "&timestamp=" + time
                    + "&loginType=" + loginType + "&sign=" + sign;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int http = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so a JSON error body such
            // as {"code":40101,"msg":"bad sign"} still supplies code and msg.
            InputStream in = http < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(buf.toString("UTF-8"));
            // Without a code field the HTTP status is used: a 200 answer lacking code fails with
            // status 200.
            status = answer.optInt("code", http);
            msg = answer.optString("msg");
            // A code of 0 with a missing or empty token is not a success.
            if (status == 0 && !StringUtil.isEmpty(answer.optString("token"))) {
                newToken = answer.getString("token");
            }
        } catch (Exception e) {
            msg = String.valueOf(e.getMessage());
            DebugLogger.logError(tag, msg, LogConfig.debug);
        }
        if (newToken != null) {
            sessionToken = newToken;
            token = newToken;
            callback.onSuccess(0, msg, newToken);
        } else {
            // Status 0 is never passed on as a failure: {"code":0,"msg":"ok"} without a token
            // gives onFailed(1, 102004, "ok", "").
            callback.onFailed(1, status == 0 ? ERROR_REQUEST : status, msg, "");
        }
    }
}
