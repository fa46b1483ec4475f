// Stand-in for TapSDK's AntiAddictionUIKit (the SDK is served by no registry): only the members the
// project calls. No TapTap server is asked: each call is kept in the public static list calls, and
// the kit's answers (codes 500, 1000, ...) are handed to the callback given to init.
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;

import java.util.ArrayList;
import java.util.List;

public class AntiAddictionUIKit {
    public static Config config;
    public static AntiAddictionUICallback callback;
    /** "startup:<userId>:<isTapUser>", "enterGame", "leaveGame", "exit". */
    public static final List<String> calls = new ArrayList<>();
    /** The age range of the checked user: 18 for adults, -1 while unknown. */
    public static int ageRange = -1;

    public static void init(Activity activity, Config cfg, AntiAddictionUICallback cb) {
        config = cfg;
        callback = cb;
    }

    public static void startup(Activity activity, String userId, boolean isTapUser) {
        calls.add("startup:" + userId + ":" + isTapUser);
    }

    public static void enterGame() {
        calls.add("enterGame");
    }

    public static void leaveGame() {
        calls.add("leaveGame");
    }

    public static void exit() {
        calls.add("exit");
    }

    public static int getAgeRange() {
        return ageRange;
    }
}
