// Stand-in for Reyun Tracking's InitParameters (the SDK is served by no registry).
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
    public String oaid;
}
