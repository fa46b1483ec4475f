/*
 * Holds default SDK settings as public mutable fields; appKey and appSecret are copied from
 * ConfigConstants.apiKeyProperty and ConfigConstants.channel.
 */
package com.sdk.config;

import com.sdk.base.module.config.ConfigConstants;

public class SdkConfig implements ConfigProvider {

    public String appKey = ConfigConstants.apiKeyProperty;
    public String appSecret = ConfigConstants.channel;
    public int sdkType = 1;                         /*  SDK类型                         */
    public String version = "1.0";                    /*  版本号                          */
    public String authMode = "OAuth";                 /*  授权模式                     */
    /**
     * Set separately for each instance at construction, in milliseconds since the epoch.
     */
    public long createTime = System.currentTimeMillis();   /*  创建时间                      */

}
