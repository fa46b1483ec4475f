/*
 * Runs an embedded Apache FtpServer that serves the Cocos2d-x writable directory over the network.
 * init registers one user with write permission, whose home is that directory and whose password
 * is a new random hex string on each call. It adds a listener on port 8080, starts the server if
 * none is held, and then shows the address, port, root path and login in a dialog on the UI
 * thread. The server stays in the server field until stopSDK, which onDestroy also reaches, stops
 * it and clears the field, so a later init can start a new one.
 */
package com.m2.m2frame;

import android.app.AlertDialog;
import android.app.Application;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.cocos2dx.lib.Cocos2dxHelper;

public class FtpServerUtil {

    private static final String TAG = "FtpServerUtil";
    private static FtpServerUtil mFtpServerUtil;

    private FtpServerUtil() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static FtpServerUtil getInstance() {
        if (mFtpServerUtil == null) {
            mFtpServerUtil = new FtpServerUtil();
        }
        return mFtpServerUtil;
    }

    /**
     * Assigned by init before start is attempted and cleared only by stopSDK; while it is
     * non-null, init does not create another server.
     */
    FtpServer server = null;
    public void init(Application application) {

        FtpServerFactory serverFactory = new FtpServerFactory();

        final BaseUser user = new BaseUser();
        // A named user with a new password each start, shown in the dialog below; with no
        // "anonymous" user the server refuses anonymous logins.
        user.setName("m2ftp");
        // A random 64-bit value printed as unsigned hex without leading zeros, so the password is
        // 1 to 16 characters long; for example, 255 becomes "ff".
        final String password = Long.toHexString(new SecureRandom().nextLong());
        user.setPassword(password);
        final String rootPath = Cocos2dxHelper.getCocos2dxWritablePath();
        user.setHomeDirectory(rootPath);
        List<Authority> authorities = new ArrayList<Authority>();
        Authority writeAuthority = new WritePermission();
        authorities.add(writeAuthority);
        user.setAuthorities(authorities);
        try {
            // A failure to save the user is only printed, and init goes on to build the listener
            // and start the server.
            serverFactory.getUserManager().save(user);
        } catch (FtpException e) {
            e.printStackTrace();
        }

        ListenerFactory factory = new ListenerFactory();

        // set the port of the listener
        final int port = 8080;
        factory.setPort(port);

        // The user and listener are rebuilt on every call, but they are used only when server is
        // still null.
        serverFactory.addListener("default", factory.createListener());
        if (server == null) {
            server = serverFactory.createServer();
            try {
                server.start();

                // The dialog must be created on the UI thread, and it is posted only after start
                // returns without an FtpException.
                AppActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(AppActivity.getActivity())
                                .setTitle("FTP Server启动成功")
                                .setMessage("服务器地址：" + AppActivity.getActivity().getHostIpAddress() + " 端口：" + port + " rootPath:" + rootPath + " 用户：m2ftp 密码：" + password)
                                .create().show();
                    }
                });
            } catch (FtpException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopSDK() {
        // With no server held this does nothing; clearing the field lets a later init create and
        // start a fresh server.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public void onDestroy(Application application) {
        stopSDK();
    }

    /**
     * Lifecycle hooks that do no work in this class.
     */
    public void onCreate(Application application) {

    }

    public void onRequestPermissionsResult(
            Application application,
            int requestCode,
            String[] permissions, // 申请的权限
            int[] grantResults // 准许可否
    ) {

    }
}
