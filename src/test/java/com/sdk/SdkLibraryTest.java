/*
 * Runs the SDK library's helpers under Robolectric. It sets the active network through the
 * connectivity shadow and reads back network type and carrier code, turns beans and lists into
 * JSON, and fills and resets the static StringCache and GlobalHolder stores. It also reads asset
 * properties, clears saved access codes, and checks the signature digest against an MD5 computed
 * in the test. Static stores are reset at the start of their test because they keep state between
 * tests.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.sdk.assets.AssetProperties;
import com.sdk.base.model.InfoBean;
import com.sdk.base.model.JsonBuilder;
import com.sdk.base.model.RequestBean;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.base.store.GlobalHolder;
import com.sdk.base.store.StringCache;
import com.sdk.base.util.SdkHelper;
import com.sdk.base.util.model.ListEntry;
import com.sdk.crypto.DigestHelper;
import com.sdk.json.ObjectJsonConverter;
import com.sdk.network.CarrierUtil;
import com.sdk.network.CarrierUtil.CarrierType;
import com.sdk.network.CarrierUtil.NetworkType;
import com.sdk.network.NetworkUtil;
import com.sdk.storage.AccessCodeHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkLibraryTest {

    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * newInstance takes no type name, so mTypeName is set by reflection for getTypeName to report
     * "MOBILE" or "WIFI". Anything not connected is given the CONNECTING state.
     */
    static NetworkInfo info(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.CONNECTING,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @Test
    public void networkTypeAndCarrierComeFromTheActiveNetwork() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
        cm.setActiveNetworkInfo(mobile);
        assertEquals(NetworkType.NET, NetworkUtil.getNetworkType(ctx));
        assertEquals(NetworkType.NET, CarrierUtil.getNetworkType(ctx, null));
        // Each extra info value is paired by index with the carrier code expected. The extra is
        // the assertion message, so a failure names the value.
        String[] extras = {"cmwap", "uninet", "ctnet", "CMNET", null};
        int[] codes = {1, 3, 2, 0, 0};
        for (int i = 0; i < extras.length; i++) {
            shadowOf(mobile).setExtraInfo(extras[i]);
            assertEquals(extras[i], codes[i], CarrierUtil.getCarrierCode(ctx));
        }
        cm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI, "WIFI", true));
        assertEquals(NetworkType.WIFI, NetworkUtil.getNetworkType(ctx));
        // A Wi-Fi network that is not connected reports UNKNOW, as does no active network at all.
        cm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI, "WIFI", false));
        assertEquals(NetworkType.UNKNOW, NetworkUtil.getNetworkType(ctx));
        cm.setActiveNetworkInfo(null);
        assertEquals(NetworkType.UNKNOW, NetworkUtil.getNetworkType(ctx));
        assertEquals(0, CarrierUtil.getCarrierCode(ctx));
        // A null context also gives UNKNOW rather than throwing.
        assertEquals(NetworkType.UNKNOW, NetworkUtil.getNetworkType(null));
        // carrierOf maps 1 to CMCC, 2 to CTC and 0 to CUCC.
        assertEquals(CarrierType.CMCC, CarrierUtil.carrierOf(1));
        assertEquals(CarrierType.CTC, CarrierUtil.carrierOf(2));
        assertEquals(CarrierType.CUCC, CarrierUtil.carrierOf(0));
    }

    /** Bean with list fields for toJson. */
    static class Lists {
        ArrayList<Object> items = new ArrayList<>();
        /**
         * Left null to check that toJson writes a null list as an empty array.
         */
        ArrayList<Object> none;
    }

    @Test
    public void beansAndListsBecomeJson() throws Exception {
        RequestBean bean = new RequestBean();
        bean.setType(2);
        bean.setKey("k");
        JSONObject json = new JSONObject(bean.toString());
        assertEquals(2, json.getInt("type"));
        assertEquals("k", json.getString("key"));
        // A field never set is left out of the bean's JSON, and a bean with nothing set prints
        // "{}".
        assertFalse(json.has("value"));
        assertEquals("{}", new InfoBean().toString());
        Lists lists = new Lists();
        ListEntry entry = new ListEntry();
        entry.name = "n";
        entry.value = "v";
        // The list mixes a bean and a plain string. The bean becomes a JSON object and the string
        // stays a string.
        lists.items.addAll(Arrays.asList(entry, "plain"));
        json = new JSONObject(ObjectJsonConverter.toJson(lists));
        assertEquals("v", json.getJSONArray("items").getJSONObject(0).getString("value"));
        assertEquals("plain", json.getJSONArray("items").getString(1));
        assertEquals(0, json.getJSONArray("none").length());
        assertNull(ObjectJsonConverter.toJson(null));
        JsonBuilder builder = new JsonBuilder();
        // A null key returns the same builder and adds nothing, so only "a" appears below.
        assertSame(builder, builder.putSafely(null, "x"));
        builder.putSafely("a", 1);
        assertEquals("{\"a\":1}", builder.toString());
    }

    @Test
    public void stringCacheAndGlobalHolderKeepMessages() {
        StringCache.clear();
        StringCache.add("x");
        StringCache.add("y");
        // Entries are keyed by their index as a string, so the second add is under "1".
        assertEquals("y", StringCache.getInstance().entries.get("1"));
        StringCache.clear();
        StringCache.add("z");
        // clear restarts the numbering at "0".
        assertEquals("z", StringCache.getInstance().entries.get("0"));
        GlobalHolder.holder = null;
        // With no holder yet, this message is not kept. getHolder then creates the holder, and
        // only later adds are in its lists.
        GlobalHolder.addPrimary("lost");
        GlobalHolder.getHolder();
        GlobalHolder.addPrimary("p");
        GlobalHolder.addSecondary("s");
        GlobalHolder.setTertiary("t");
        assertEquals(Arrays.asList("p"), GlobalHolder.holder.body.primary);
        assertEquals(Arrays.asList("s"), GlobalHolder.holder.body.secondary);
        assertEquals("t", GlobalHolder.getHolder().body.tertiary);
    }

    @Test
    public void assetPropertiesAndSdkHelper() throws Exception {
        SDKManager.appContext = ctx;
        // The auth URL in the bundled properties points at the local test server.
        assertTrue(AssetProperties.getAssetProperty("sdk_auth.properties", "auth_url")
                .startsWith("http://127.0.0.1:18510/"));
        // An empty key and a missing file both give null.
        assertNull(AssetProperties.getAssetProperty("sdk_auth.properties", ""));
        assertNull(AssetProperties.getAssetProperty("missing.properties", "auth_url"));
        AccessCodeHelper.save(ctx, "accessCode", "c1");
        SdkHelper.clearCache(ctx);
        // clearCache removes the saved access code from the helper's preferences.
        assertFalse(ctx.getSharedPreferences(AccessCodeHelper.PREFS, Context.MODE_PRIVATE).contains("accessCode"));
        byte[] cert = {1, 2, 3};
        // The package's signature is replaced with three known bytes, so the expected digest is
        // the hex of their MD5.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
                new Signature[] {new Signature(cert)};
        assertEquals(DigestHelper.hex(MessageDigest.getInstance("MD5").digest(cert)), SdkHelper.getDigest(ctx));
    }
}
