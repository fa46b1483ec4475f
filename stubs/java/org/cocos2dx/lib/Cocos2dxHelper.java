// Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here): only the writable
// path, a folder under the app's files directory as the engine gives it.
package org.cocos2dx.lib;

import android.app.Application;

import java.io.File;

public class Cocos2dxHelper {
    private static String writablePath;

    public static String getCocos2dxWritablePath() {
        if (writablePath == null) {
            Application app = android.app.ActivityThread.currentApplication();
            File dir = new File(app.getFilesDir(), "writable");
            dir.mkdirs();
            writablePath = dir.getAbsolutePath();
        }
        return writablePath;
    }
}
