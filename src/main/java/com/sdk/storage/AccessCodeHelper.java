package com.sdk.storage;

import android.content.Context;

/**
 * Keeps access values in the "sdk_access" preferences; a null value removes the key.
 */
public class AccessCodeHelper {

    public static final String PREFS = "sdk_access";

    public static void save(Context ctx, String key, String value) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void clearValue(Context ctx, String key) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
