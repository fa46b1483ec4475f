// Stand-in for MobPush's MobPushCallback (the SDK is served by no registry).
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T result);
}
