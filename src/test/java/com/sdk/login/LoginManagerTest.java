/*
 * Robolectric tests that drive LoginManager logins after SDKManager setup, checked against a stub
 * AuthServer and Android networks simulated through the shadow ConnectivityManager. setUp starts
 * the stub server and registers app1 with key1. Each test then calls an SDKManager init, sets the
 * networks, and waits on a Result for the callback's answer. The tests share static state:
 * SessionInfo.token, TokenStore.token and AuthServer.requests, which lets them see the token reach
 * every holder and count the requests that reach the server.
 */
package com.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.sdk.auth.session.secondary.store.SecondarySessionStore;
import com.sdk.base.listener.AuthCallback;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.runtime.TokenStore;
import com.sdk.session.SessionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.AuthServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    static final int WIFI = NetworkCapabilities.TRANSPORT_WIFI;
    static final int CELL = NetworkCapabilities.TRANSPORT_CELLULAR;
    final Context ctx = RuntimeEnvironment.getApplication();

    /** Records one login answer. */
    static class Result implements AuthCallback<String> {
        /**
         * Released by whichever callback runs first, so await returns after the single answer.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * -9 marks "no answer yet", distinct from 0 for success and 1 for a refused login.
         */
        int code = -9, status;
        String token;

        public void onSuccess(int code, String msg, String response) {
            this.code = code;
            token = response;
            done.countDown();
        }

        public void onFailed(int code, int status, String msg, String seq) {
            this.code = code;
            this.status = status;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test after 10 seconds rather than hanging when neither callback is called.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Without this entry the correct key would not match, and the wrong-key test relies on it
        // being the only key for app1.
        AuthServer.apps.put("app1", "key1");
        // The static token outlives a test, so a token from an earlier login could otherwise
        // satisfy or break later asserts.
        SessionInfo.token = null;
    }

    void networks(int... transports) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing first makes each call replace the networks rather than add to them; the
        // no-network test relies on this after a Wi-Fi call.
        cm.clearAllNetworks();
        for (int t : transports) {
            // Ids follow the transport constants: CELL (0) gets 100 and WIFI (1) gets 101, so two
            // transports never share a network.
            Network n = ShadowNetwork.newInstance(100 + t);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(t);
            cm.addNetwork(n, null);
            cm.setNetworkCapabilities(n, caps);
        }
    }

    Result login() {
        Result r = new Result();
        // Login type 3 is the value later expected in the request's loginType field.
        LoginManager.getInstance(ctx).login(3, r);
        return r;
    }

    @Test
    public void initThenLoginOnMobileDataGetsTokenFromAuthServer() throws Exception {
        // Set before init so the null check below shows that init drops a cached token.
        TokenStore.token = "old";
        SDKManager.init(ctx, "app1", "key1", "cucc", "md5");
        assertNull(TokenStore.token);
        networks(CELL);
        Result r = login().await();
        assertEquals(0, r.code);
        // The stub server's token is 32 characters long.
        assertEquals(32, r.token.length());
        assertEquals(r.token, SessionInfo.token);
        assertEquals(r.token, SDKManager.getToken());
        assertEquals(r.token, LoginManager.getInstance(ctx).getLoginTask().sessionToken);
        // Only the newest recorded request is checked, the one this login sent.
        assertEquals("3", AuthServer.requests.get(AuthServer.requests.size() - 1).get("loginType"));
    }

    @Test
    public void initSimpleWithWrongKeyOnBothNetworksIsRefused() throws Exception {
        SDKManager.initSimple(ctx, "app1", "wrong");
        // Both networks are present, so the request reaches the server and the server refuses it
        // with 40101.
        networks(WIFI, CELL);
        Result r = login().await();
        assertEquals(1, r.code);
        assertEquals(40101, r.status);
        assertNull(SessionInfo.token);
    }

    @Test
    public void wifiOnlyNoNetworkAndOldDualNetworkFailWithCodes() throws Exception {
        SDKManager.initSimple(ctx, "app1", "key1");
        // Counted before the three failures, so the last assert shows none of them reached the
        // server.
        int asked = AuthServer.requests.size();
        networks(WIFI);
        // Wi-Fi alone gives 102003, no network gives 102002, and both networks on API 22 give
        // 102001.
        assertEquals(102003, login().await().status);
        networks();
        assertEquals(102002, login().await().status);
        networks(WIFI, CELL);
        // API 22 takes the older-platform path even though both networks are present.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertEquals(102001, login().await().status);
        } finally {
            // Set in finally so later tests see 35 even when the assert above fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(asked, AuthServer.requests.size());
    }

    @Test
    public void clearCachesDropsBothSessions() {
        // This callback never answers here; the sessions only need it to be built.
        Result r = new Result();
        SessionInfo first = new SessionInfo(ctx, 0, r);
        first.sessionToken = "t1";
        SessionInfo second = new SessionInfo(ctx, 0, r);
        second.sessionToken = "t2";
        LoginManager.getInstance(ctx).setLoginTask(first);
        SecondarySessionStore.getInstance(ctx).setSession(second);
        // The global token equals first's token, and first is the session whose token the test
        // expects clearCaches to null.
        SessionInfo.token = "t1";
        SDKManager.clearCaches(ctx);
        assertNull(LoginManager.getInstance(ctx).getLoginTask());
        assertNull(SecondarySessionStore.getInstance(ctx).getSession());
        assertNull(SDKManager.getToken());
        assertNull(first.sessionToken);
        // The global token was already gone, so the second session keeps its own.
        assertEquals("t2", second.sessionToken);
    }
}
