// Stand-in for ThinkingData's TDFirstEvent (the SDK is served by no registry): an event sent once
// per device.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent {
    public final String eventName;
    public final JSONObject properties;

    public TDFirstEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }
}
