// Stand-in for MobPush's MobPushCustomMessage (the SDK is served by no registry).
package com.mob.pushsdk;

public class MobPushCustomMessage {
}
