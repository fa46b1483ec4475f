/*
 * Small static helpers. clearCache logs a debug line and then drops the stored "accessCode" value
 * through AccessCodeHelper, and getDigest passes the algorithm name MD5 to DigestHelper along with
 * the context.
 */
package com.sdk.base.util;

import android.content.Context;

import com.sdk.base.store.DebugLogger;
import com.sdk.cache.CacheConstants;
import com.sdk.crypto.DigestHelper;
import com.sdk.storage.AccessCodeHelper;

public class SdkHelper {
    /**
     * 清除本地缓存 accessCode
     *
     * @param ctx Context
     */
    public static void clearCache(Context ctx) {
        DebugLogger.log("SdkHelper", "cache clear", CacheConstants.debug);
        AccessCodeHelper.clearValue(ctx, "accessCode");
    }

    public static String getDigest(Context ctx) {
        return DigestHelper.digest(ctx, "MD5");
    }
}
