/*
 * Looks up one key in a properties file bundled in the app's assets, opening it through the SDK's
 * application context on each call.
 */
package com.sdk.assets;

import com.sdk.base.module.manager.SDKManager;
import com.sdk.base.store.DebugLogger;
import com.sdk.config.LogConfig;
import com.sdk.text.StringUtil;

import java.io.InputStream;
import java.util.Properties;

public class AssetProperties {

    public static final boolean debug = LogConfig.debug;

    /**
     * 读取assets目录下配置文件中的属性
     */
    public static String getAssetProperty(String filename, String property) {
        // An empty key returns null before any file is opened.
        if (StringUtil.isEmpty(property)) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = SDKManager.getAppContext().getAssets().open(filename)) {
            properties.load(in);
        } catch (Exception e) {
            // A failed open or load is only logged, so the empty Properties below yields null for
            // the key.
            DebugLogger.logError("AssetProperties", "域名读取失败！《" + property + "+》", debug);
        }
        return properties.getProperty(property);
    }
}
