// Stand-in for TapSDK anti-addiction's callback (the SDK is served by no registry).
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
