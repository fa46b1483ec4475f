// Stand-in for MobPush's MobPushLocalNotification (the SDK is served by no registry): it keeps
// what it is set to.
package com.mob.pushsdk;

public class MobPushLocalNotification {
    public String title;
    public String content;
    public boolean voice;
    public int notificationId;
    public long timestamp;
    public String notifySound;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNotifySound(String notifySound) {
        this.notifySound = notifySound;
    }
}
