/*
 * Lifecycle listener that forces each new activity's resources to the system locale reported by
 * XSupportHelper. Only onActivityCreated does work; the other callbacks are empty. It acts only
 * once registered on the Application, and only for activities created after that.
 */
package td.utils;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.m2.m2frame.XSupportHelper;

import java.util.Locale;

/**
 * Applies the system language to each activity as it is created, so the game follows the device's
 * language even when the app's own configuration says otherwise.
 */
public class MultiLanguageUtils {
    private static final String TAG = "MultiLanguageUtils";

    public static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs for every created activity, including one recreated after a configuration
            // change, so the locale is applied again each time.
            Locale locale = XSupportHelper.getSystemLanguage();
            Resources resources = activity.getResources();
            Configuration config = resources.getConfiguration();
            // setLocale changes the Configuration object held by these Resources, and
            // updateConfiguration applies it with the current display metrics, so strings looked
            // up afterwards come in the system language.
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            Log.d(TAG, activity.getClass().getSimpleName() + " language " + locale);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
