/*
 * Static, non-final defaults (factory name, version text, channel, api key property name and key
 * length) held on a ConfigProvider class, so any code can reassign them at runtime.
 */
package com.sdk.base.module.config;

import com.sdk.config.ConfigProvider;

/**
 * 基础全局配置类
 */
public class ConfigConstants implements ConfigProvider {
    public static String factoryName = "SDKFactory";
    /**
     * 版本信息
     */
    public static String versionInfo = "安卓6.0.4通用版20230710";
    /**
     * channel
     */
    public static String channel = "CUCC";
    /**
     * api key 属性名
     */
    public static String apiKeyProperty = "com.cucc.sdk.api_key";
    /**
     * appkey长度
     */
    public static int keyLength = 64;

}
