// Stand-in for MobPush's MobPushNotifyMessage (the SDK is served by no registry).
package com.mob.pushsdk;

public class MobPushNotifyMessage {
}
