// Stand-in for MSA OAID's MdidSdkHelper (the SDK is served by no registry): only the members the
// project calls. A cert counts when it is PEM text whose decoded body names the app's package.
// InitSdk answers with the SDK's codes: 1008616 no valid cert, 1008615 no id asked for, otherwise
// 1008610 with the ids handed to the listener at once; the ids come from the package and ANDROID_ID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MdidSdkHelper {
    /** Every cert text given to InitCert, in order. */
    public static final List<String> certs = new ArrayList<>();
    /** Every InitSdk answer, in order. */
    public static final List<Integer> codes = new ArrayList<>();
    public static long globalTimeout;
    private static String certPackage;

    /** The last cert given is the one in force: a bad one leaves no valid cert. */
    public static boolean InitCert(Context context, String pem) {
        certs.add(pem);
        certPackage = null;
        String begin = "-----BEGIN CERTIFICATE-----";
        String end = "-----END CERTIFICATE-----";
        int from = pem == null ? -1 : pem.indexOf(begin);
        int to = pem == null ? -1 : pem.indexOf(end);
        if (from < 0 || to < from) {
            return false;
        }
        String body;
        try {
            body = new String(Base64.decode(pem.substring(from + begin.length(), to).trim(), Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return false;
        }
        if (!body.contains(context.getPackageName())) {
            return false;
        }
        certPackage = context.getPackageName();
        return true;
    }

    public static void setGlobalTimeout(long timeout) {
        globalTimeout = timeout;
    }

    public static int InitSdk(Context context, boolean logOn, boolean getOAID, boolean getVAID, boolean getAAID,
                              IIdentifierListener listener) {
        int code;
        if (!context.getPackageName().equals(certPackage)) {
            code = 1008616;
        } else if (!getOAID && !getVAID && !getAAID) {
            code = 1008615;
        } else {
            code = 1008610;
        }
        codes.add(code);
        if (code == 1008610) {
            String seed = context.getPackageName() + "/"
                    + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            listener.onSupport(new IdSupplierImpl(true,
                    getOAID ? id("oaid", seed) : "", getVAID ? id("vaid", seed) : "", getAAID ? id("aaid", seed) : ""));
        }
        return code;
    }

    private static String id(String kind, String seed) {
        return UUID.nameUUIDFromBytes((kind + seed).getBytes()).toString();
    }
}
