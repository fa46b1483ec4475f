/*
 * Fingerprints the app's own signing certificate: digest reads the first signature through
 * PackageManager and hashes it with the named algorithm, and hex turns the bytes into lowercase
 * hex; getSdkInt reports the device API level.
 */
package com.sdk.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;

public class DigestHelper {

    /**
     * Hex digest (algorithm such as "MD5") of the app's first signing certificate; null if none.
     */
    public static String digest(Context ctx, String algorithm) {
        try {
            PackageInfo info = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // An unknown algorithm name throws here, and the catch turns that, like any other
            // failure, into null.
            return hex(MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray()));
        } catch (Exception e) {
            Log.e("DigestHelper", String.valueOf(e.getMessage()));
            return null;
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives 0..255 so each byte prints as exactly two digits: -1 becomes ff, 10
            // becomes 0a, and a 16-byte MD5 yields 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
