// Stand-in for ThinkingData's TDPresetProperties (the SDK is served by no registry): the device
// properties, filled by ThinkingAnalyticsSDK from the device.
package cn.thinkingdata.android;

public class TDPresetProperties {
    public String carrier;
    public String os;
    public String device_id;
    public int screen_height;
    public String bundle_id;
    public String manufacture;
    public String device_model;
    public int screen_width;
    public String system_language;
    public String os_version;
    public String network_type;
    public double zone_offset;
    public boolean is_simulator;
}
