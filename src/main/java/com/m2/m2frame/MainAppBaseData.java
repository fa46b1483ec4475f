/*
 * Application subclass that sets up process-wide state before any activity runs. attachBaseContext
 * installs MultiDex. onCreate then stores the instance for getApplication, registers the language
 * lifecycle callbacks, starts M2SDK and creates the MsaHelper. The helper's callback copies a
 * non-empty OAID into PlatformInfo and M2SDK, and it also notifies TrackingIOUtil when the helper
 * reports isInitCertError. checkMainProcess uses getProcessName to give WebView a separate data
 * directory in non-main processes.
 */
package com.m2.m2frame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.m2.motusdk.api.M2SDK;

import java.util.List;

import td.utils.MultiLanguageUtils;

public class MainAppBaseData extends Application {

    /**
     * Created on first use by getMsaHelper and reused after that.
     */
    private static MsaHelper msaHelper;
    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK and the helper start, so the MsaHelper callback sees a non-null
        // application when it passes it to TrackingIOUtil.
        application = this;
        registerActivityLifecycleCallbacks(MultiLanguageUtils.callbacks);
        M2SDK.onCreate(this);
        getMsaHelper();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    public static Application getApplication(){
        return application;
    }

    public static MsaHelper getMsaHelper(){
        if(msaHelper == null){
            msaHelper = new MsaHelper(new MsaHelper.AppIdsUpdater() {
                @Override
                public void onIdsValid(String ids) {
                    // Null or empty ids are ignored, so PlatformInfo.oaid keeps whatever value it
                    // held before.
                    if (ids != null && !"".equals(ids)) {
                        PlatformInfo.oaid = ids;
                        M2SDK.setOAID(PlatformInfo.oaid);

                        if(msaHelper.isInitCertError){
                            TrackingIOUtil.getInstance().onOAIDGet(application);
                        }
                    }
                }

            }, "msaoaidsec");
        }
        return msaHelper;
    }

    public void checkMainProcess(Context context) {
        String mainProcessName = getPackageName();
        String processName = getProcessName(context);

        Log.d("Appbase", "MainProcessName " + mainProcessName + " processName " + processName);

        if (!mainProcessName.equals(processName)) {
            // setDataDirectorySuffix is available only from API 28 (P), so older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 非主进程的webview使用不同的data目录
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Searches the running processes for the one whose pid matches this process and returns its
     * name. It returns null for a null context, a missing ActivityManager, a null process list or
     * no match.
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : runningApps) {
            if (appProcess.pid == android.os.Process.myPid()) {
                return appProcess.processName;
            }
        }

        return null;
    }

}
