// Stand-in for ByteDance Hume (the SDK is served by no registry): the channel written into the APK
// at packaging, here read as "channel=<name>" from the APK's zip comment; null when none.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class HumeSDK {

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            if (comment != null && comment.startsWith("channel=")) {
                return comment.substring(8).trim();
            }
        } catch (IOException e) {
            // no readable APK: no channel
        }
        return null;
    }
}
