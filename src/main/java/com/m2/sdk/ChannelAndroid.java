package com.m2.sdk;

import com.m2.m2frame.PlatformInfo;

/**
 * The current channel (platform) and the settings that go with it, read from the manifest's
 * meta-data.
 */
public class ChannelAndroid {
    public static final int CHANNEL_ANDROID_GFMOTU = 2;
    public static final int CHANNEL_ANDROID_TAPTAP = 3;

    public static int currPlatform = 0;
    /**
     * The ad id sent with the AppLog channel, from meta-data AD_ID ("" when unset).
     */
    public static String adId = PlatformInfo.getInfoWithKey("AD_ID", "");
    /**
     * The pay-data server, from meta-data PAYDATA_URL; it points at this machine.
     */
    public static String paydataUrl = PlatformInfo.getInfoWithKey("PAYDATA_URL", "");

    public static void setPlatform(int platform) {
        currPlatform = platform;
    }

    public static int getCurrentPlatform() {
        return currPlatform;
    }
}
