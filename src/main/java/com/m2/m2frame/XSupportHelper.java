/*
 * Static Android helpers for notifications and small UI tasks. buildNotification assembles a
 * notification from strings that name a raw sound resource and a large-icon image, and
 * showNotification and the clean methods post and cancel it by integer id. cleanNotificationById
 * also passes that id to NotificationHelper.cancelAlarm. The remaining helpers read the device
 * locale, check whether notifications are enabled, build an AppCompat-themed dialog builder and
 * turn a file into a Uri.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.ConfigurationCompat;

import com.m2.m2frame.notification.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class XSupportHelper {

	private static final String TAG = "XSupportHelper";

	/**
	 * Resources.getSystem gives the device configuration rather than one overridden for this app;
	 * the first entry is the preferred locale.
	 */
	public static Locale getSystemLanguage() {
        Configuration sysConfig = Resources.getSystem().getConfiguration();
        return ConfigurationCompat.getLocales(sysConfig).get(0); 
	}
     
    /**
     * sound and large_icon must be non-null, and "" skips that part; the title is the app label.
     */
    public static Notification buildNotification(Context _context,String channel_id,int iconResourceId,PendingIntent contentIntent,String content,String sound,String large_icon){    
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, channel_id)
				.setSmallIcon(iconResourceId)
				.setContentTitle(getApplicationName(_context))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
            
    			if(!sound.equals("")){
    				Log.i(TAG, "packageName:"+_context.getPackageName());
                    // getIdentifier returns 0 when no raw resource has that name, and the sound is
                    // then left unset.
                    int soundResId = _context.getResources().getIdentifier(sound,"raw", _context.getPackageName());
                    if(soundResId > 0){
                    	Log.i(TAG, "find sound:"+soundResId);
                	    builder.setSound(Uri.parse("android.resource://" + _context.getPackageName()
                	      + "/" + soundResId));
                    }
    			}
    			if(!large_icon.equals("")){
    				InputStream inputStream = null;
    		        // A path starting with "/" is read from the file system; anything else is an
    		        // asset with any leading "assets/" removed, so "assets/icon.png" opens
    		        // icon.png.
    		        if (!large_icon.startsWith("/")) {
    		        	if(large_icon.startsWith("assets/"))
    		        		large_icon = large_icon.substring(7);
                        AssetManager am = _context.getAssets();                
                        try {
                        	inputStream = am.open(large_icon);                
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            inputStream = new FileInputStream(large_icon);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
	
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap icon = BitmapFactory.decodeStream(inputStream, null, options);              
                    builder.setLargeIcon(icon);
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
    			}

    	return builder.build();               
    }
    
    public static void showNotification(Context context, Notification _notification,int nId){  				
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// Posting with an id that is already shown replaces that notification.
		notificationManager.notify(nId, _notification);
    }
     
   public static void cleanNotificationById(Context context,int nId) {
	   	NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.cancel(nId);
		NotificationHelper.cancelAlarm(context, nId);
    }
   
   public static void cleanAllNotification(Context context) {
	   NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
	   // cancelAll removes only this app's notifications; scheduled alarms are not touched here.
	   notificationManager.cancelAll();	  
   }

   public static boolean areNotificationsEnabled(Context context){
	   NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
	   // Reflects the user's app-level notification switch in system settings.
	   return notificationManager.areNotificationsEnabled();
   }

   private static String getApplicationName(Context context) {
	   PackageManager packageManager = context.getPackageManager();         
	   try {
		   // Falls back to "" on any exception, which gives an empty notification title.
		   return String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
	   } catch (Exception e) {           
		   e.printStackTrace();
	   }
	   return "";
   }

	public static AlertDialog.Builder getTipsBuilder(Context context){
	   	// Wrapping the context in Theme_AppCompat gives the dialog that theme whatever the
	   	// caller's theme is.
	   	return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat));
	}

    public static Uri getFileUri(Activity context, File file) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    		return FileProvider.getUriForFile(context, context.getPackageName() +
                    ".changeavatar.fileProvider", file);
    	}else{
    		return Uri.fromFile(file);
    	}
    }
}
