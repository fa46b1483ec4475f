// Stand-in for MobPush (the SDK is served by no registry): only the members the project calls.
// Nothing reaches a push server; the local notifications, tags, receivers and clicked intents are
// kept in public static fields. Tag operations are reported to the receivers with the codes
// 0 get, 1 add, 2 delete, 3 clean.
package com.mob.pushsdk;

import android.content.Intent;
import android.provider.Settings;

import com.mob.MobSDK;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MobPush {
    public static final Map<Integer, MobPushLocalNotification> localNotifications = new LinkedHashMap<>();
    public static final Set<String> tags = new LinkedHashSet<>();
    public static final List<MobPushReceiver> receivers = new ArrayList<>();
    public static final List<Intent> clickAcks = new ArrayList<>();
    public static boolean foregroundHidden;

    /**
     * Answers only after the privacy policy was granted. The id is derived from the package and
     * the device's ANDROID_ID, so it is stable per install.
     */
    public static void getRegistrationId(MobPushCallback<String> callback) {
        if (!Boolean.TRUE.equals(MobSDK.policyGranted)) {
            return;
        }
        String seed = MobSDK.getContext().getPackageName() + "/"
                + Settings.Secure.getString(MobSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            StringBuilder rid = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                rid.append(String.format("%02x", digest[i]));
            }
            callback.onCallback(rid.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setAppForegroundHiddenNotification(boolean hidden) {
        foregroundHidden = hidden;
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    public static void notificationClickAck(Intent intent) {
        clickAcks.add(intent);
    }

    public static void addLocalNotification(MobPushLocalNotification notification) {
        localNotifications.put(notification.notificationId, notification);
    }

    public static void removeLocalNotification(int notificationId) {
        localNotifications.remove(notificationId);
    }

    public static void clearLocalNotifications() {
        localNotifications.clear();
    }

    public static void getTags() {
        report(0);
    }

    public static void addTags(String[] added) {
        tags.addAll(Arrays.asList(added));
        report(1);
    }

    public static void deleteTags(String[] deleted) {
        tags.removeAll(Arrays.asList(deleted));
        report(2);
    }

    public static void cleanTags() {
        tags.clear();
        report(3);
    }

    private static void report(int operation) {
        String[] now = tags.toArray(new String[0]);
        for (MobPushReceiver receiver : new ArrayList<>(receivers)) {
            receiver.onTagsCallback(MobSDK.getContext(), now, operation, 0);
        }
    }
}
