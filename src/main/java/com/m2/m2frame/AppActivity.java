package com.m2.m2frame;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.m2.sdk.ChannelUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The start. It keeps itself for getActivity() and ChannelUtils.actionActivity, and the channel it
 * creates in the public field channel, through which the game's Lua side reaches the SDKs.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    private static AppActivity sActivity;

    public MainChannelBase channel;
    /**
     * Set once the agreement is accepted and the channel has started; luaInit waits for it.
     */
    public boolean hasEnterGame = false;
    public boolean isRequestPermissionsResult = false;

    public static AppActivity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        ChannelUtils.actionActivity = this;
        channel = new MainChannelBase();
        // Nothing below the agreement runs before it is accepted, crash reporting included. Bugly
        // starts after the channel has set the platform and TD has given its device id.
        channel.activityCreate(savedInstanceState, new ChannelBase.InitCallback() {
            @Override
            public void onFinish() {
                BuglyHelper.getInstance().init();
                channel.activityCreate(savedInstanceState);
                channel.activityRequestPermissions();
                hasEnterGame = true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        channel.activityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        channel.activityResume();
    }

    @Override
    protected void onDestroy() {
        channel.activityDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        channel.activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        isRequestPermissionsResult = true;
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            channel.keybackActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The device's first IPv4 address that is not loopback, for the FTP server dialog;
     * "127.0.0.1" when there is none.
     */
    public String getHostIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Log.w(TAG, "getHostIpAddress: " + e);
        }
        return "127.0.0.1";
    }

    /**
     * The exit-confirm dialog: confirm closes the game, cancel keeps it.
     */
    public void showTips() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XSupportHelper.getTipsBuilder(AppActivity.this)
                        .setTitle("提示")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton(DynamicResource.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(DynamicResource.cancel, null)
                        .create().show();
            }
        });
    }
}
