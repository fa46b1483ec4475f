/*
 * Obtains the device OAID through the MSA identifier library and hands it to an AppIdsUpdater. The
 * constructor reads the CPU ABI and loads the named native library only on non-x86 devices.
 * getDeviceIds loads a PEM certificate from assets or an absolute path, initialises it until one
 * attempt succeeds, sets a timeout and starts the SDK with this object as its listener. Results
 * reach onSupport either from the SDK or directly with an empty supplier on the codes logged as
 * failures, and onSupport passes the OAID, or null on an unsupported architecture, to the updater.
 * checkUpdatePemFile retries with another certificate path only after a certificate failure.
 */
package com.m2.m2frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MsaHelper implements IIdentifierListener {

    public static final String TAG = "MsaHelper";
    @SuppressWarnings("WeakerAccess")
    public static final int HELPER_VERSION_CODE = 20230516;

    /**
     * Both hold System.nanoTime() readings, so getTimeConsume returns nanoseconds. They are static
     * and shared by all instances.
     */
    public static long startTimeNanos = 0, endTimeNanos = 0;
    /**
     * Once true, later getDeviceIds calls skip certificate loading, so a new pem path no longer
     * changes the certificate.
     */
    private boolean isCertInit = false;
    /**
     * Written only by loadLibrary; it stays false on x86 or when reading the ABI throws.
     */
    private boolean isArchSupport = false;
    private final AppIdsUpdater appIdsUpdater;

    public boolean isSDKLogOn = true;
    /**
     * Set only by the certificate-failure branch and cleared by the one-argument getDeviceIds;
     * checkUpdatePemFile retries only while it is true.
     */
    public boolean isInitCertError = false;

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    /**
     * loadLibrary runs first and swallows every Throwable, so a failed library load never makes
     * the constructor throw.
     */
    public MsaHelper(AppIdsUpdater appIdsUpdater, String lib) {
        loadLibrary(lib);
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context cxt) {
        isInitCertError = false;
        // For a package com.example.app the default is "res/pem/com.example.app.cert.pem", which
        // is opened as an asset path.
        String pemFilePath = getPemFilePath(cxt);
        getDeviceIds(cxt, pemFilePath);
    }


    public void getDeviceIds(Context cxt, String pemFilePath) {
        // Requests only the OAID, not VAID or AAID.
        getDeviceIds(cxt, true, false, false, pemFilePath);
        // Stamps the end when InitSdk returns, which may come before an asynchronous result;
        // onSupport stamps it again when that result arrives.
        endTimeNanos = System.nanoTime();
    }


    private String getPemFilePath(Context cxt) {
        return String.format("res/pem/%s.cert.pem", cxt.getApplicationContext().getPackageName());
    }

    public void checkUpdatePemFile(Context cxt, String oemCertAssetsPath) {
        // Strips the 7-character "assets/" prefix because asset paths are relative to the assets
        // root; for example, "assets/a.pem" becomes "a.pem".
        if (oemCertAssetsPath.startsWith("assets/")) {
            oemCertAssetsPath = oemCertAssetsPath.substring(7);
        }
        Log.i(TAG, "checkUpdatePemFile:" + oemCertAssetsPath);
        // An empty or default path needs no retry, because the default was already tried.
        if ("".equals(oemCertAssetsPath) || oemCertAssetsPath.equals(getPemFilePath(cxt))) {
            // default path, nothing to do
        } else {
            // two path not equal, need reinit cert
            if (isInitCertError) {
                Log.i(TAG, "need getDeviceIds");
                getDeviceIds(cxt, oemCertAssetsPath);

            }
        }
    }

    public void getDeviceIds(Context cxt, boolean getOAID, boolean getVAID, boolean getAAID, String pemFilePath) {
        if (!isCertInit) {
            try {
                // The start stamp is taken only when a certificate attempt is made; otherwise the
                // previous value is kept.
                startTimeNanos = System.nanoTime();
                isCertInit = MdidSdkHelper.InitCert(cxt, loadPemFromAssetFile(cxt, pemFilePath));

            } catch (Error e) {
                e.printStackTrace();
            }
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }
        try {
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error e) {
            e.printStackTrace();
        }


        // Stays 0 if InitSdk throws an Error, which reaches the unknown-code branch and triggers
        // no callback.
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, getOAID, getVAID, getAAID, this);
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "Time Consume:" + (System.nanoTime() - startTimeNanos));
        }


        // The five failure codes pass this empty supplier to onSupport so that the updater still
        // receives a call; the two informational codes leave onSupport to the SDK.
        IdSupplier emptySupplier = new IdSupplierImpl();
        if (errCode == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            isInitCertError = true;
            onSupport(emptySupplier);
        } else if (errCode == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(emptySupplier);
        } else if (errCode == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(emptySupplier);
        } else if (errCode == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(emptySupplier);
        } else if (errCode == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(emptySupplier);
        } else if (errCode == 1008614) {
            Log.i(TAG, "result delay (async)");
        } else if (errCode == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        // A null supplier or updater ends the call without notifying anyone.
        if (idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }
        if (appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }

        String oaid = null, vaid = null, aaid = null;
        boolean isSupport = false, isLimited = false;
        // On an unsupported architecture the supplier is never queried and every ID stays null, so
        // the updater receives null.
        if (isArchSupport) {
            isSupport = idSupplier.isSupported();
            isLimited = idSupplier.isLimited();
            oaid = idSupplier.getOAID();
            vaid = idSupplier.getVAID();
            aaid = idSupplier.getAAID();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("onSupport: ids: \n");
        builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
        builder.append("limit: ").append(isLimited ? "true" : "false").append("\n");
        builder.append("Is arch Support: ").append(isArchSupport ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");
        Log.d(TAG, builder.toString());
        appIdsUpdater.onIdsValid(oaid);
        endTimeNanos = System.nanoTime();
    }

    /**
     * A leading "/" selects an absolute file, and any other path is read from assets. Every line,
     * the last included, gets a trailing '\n', and an IOException yields "", which is still passed
     * to InitCert; the try-with-resources block closes the reader and the stream under it.
     */
    public static String loadPemFromAssetFile(Context cxt, String assetsPemFile) {
        try {
            InputStream in;

            if (assetsPemFile.startsWith("/")) {
                //if start with "/", do absolute path load
                in = new FileInputStream(assetsPemFile);
            } else {
                in = cxt.getAssets().open(assetsPemFile);
            }
            try (BufferedReader bin = new BufferedReader(new InputStreamReader(in))) {
                String line;
                StringBuilder buffer = new StringBuilder();
                while ((line = bin.readLine()) != null) {
                    buffer.append(line).append('\n');
                }
                return buffer.toString();
            }
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    public long getTimeConsume() {
        return endTimeNanos - startTimeNanos;
    }

    public String loadLibrary(final String name) {
        try {
            // Reads the system property ro.product.cpu.abi by reflection, defaulting to "" when it
            // is unset.
            @SuppressLint("PrivateApi") Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getString = systemProperties.getMethod("get", String.class, String.class);
            String value = (String) getString.invoke(systemProperties, "ro.product.cpu.abi", "");
            Log.i(TAG, "value:" + value);
            // For example, "x86_64" contains "x86" and skips the load, while "arm64-v8a" loads the
            // library.
            if (value.contains("x86")) {
                isArchSupport = false;
            } else {
                isArchSupport = true;
                System.loadLibrary(name);
            }
        } catch (Throwable ignored) {
        }
        // isArchSupport is set to true before System.loadLibrary, so a load failure swallowed
        // above still leaves it true; the returned text only reports the result.
        if (!isArchSupport) {
            return "Arch: x86\n";
        }
        return "Arch: Not x86";
    }

    @SuppressWarnings("unused")
    public boolean isArchSupport() {
        return isArchSupport;
    }

}
