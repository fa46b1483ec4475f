// Stand-in for TapSDK's TapLoginHelper (the SDK is served by no registry): only the members the
// project calls. No TapTap app is asked: what it is sent stays in the public static fields, and
// the authorisation's answer (token, profile) is handed to the registered callback.
package com.taptap.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static String clientId;
    public static TapLoginResultCallback callback;
    public static Profile currentProfile;
    public static final List<String> permissions = new ArrayList<>();
    public static int logins;

    public static void init(Activity activity, String id) {
        clientId = id;
    }

    public static void registerLoginCallback(TapLoginResultCallback cb) {
        callback = cb;
    }

    public static void startTapLogin(Activity activity, String... scopes) {
        logins++;
        permissions.addAll(Arrays.asList(scopes));
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void logout() {
        currentProfile = null;
    }
}
