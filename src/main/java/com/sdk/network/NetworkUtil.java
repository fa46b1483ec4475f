/*
 * Classifies the currently connected network as WIFI or NET from its type name and returns UNKNOW
 * in every other case.
 */
package com.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sdk.base.store.DebugLogger;
import com.sdk.config.LogConfig;

public class NetworkUtil {
    public final static Boolean debug = LogConfig.debug;

    public static CarrierUtil.NetworkType getNetworkType(Context context) {
        CarrierUtil.NetworkType result = CarrierUtil.NetworkType.UNKNOW;
        // A null context returns UNKNOW without any system service lookup.
        if (context == null) {
            return result;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取正在使用的网络
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that is present but not connected stays UNKNOW. Type names are compared
            // case-insensitively, and types other than MOBILE and WIFI also stay UNKNOW.
            if (null != info && info.isConnected()) {
                String netType = info.getTypeName();
                if ("MOBILE".equalsIgnoreCase(netType)) {
                    result = CarrierUtil.NetworkType.NET;
                } else if ("WIFI".equalsIgnoreCase(netType)) {
                    result = CarrierUtil.NetworkType.WIFI;
                }
            }
        } catch (Throwable e) {
            // Any Throwable is logged and the method returns UNKNOW.
            DebugLogger.logError("NetworkUtil", e.getMessage(), debug);
        }
        return result;
    }

}
