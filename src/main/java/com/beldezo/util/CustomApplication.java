package com.beldezo.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class CustomApplication extends Application {

	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * True for the common name every recents screen is mapped to, so the tracker treats the
	 * recents button as one app.
	 */
	public static boolean isCommonRecentApp(String packageName) {
		return "custom.common.name.for.recent.app.button".equals(packageName);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// The channel the services' ongoing notifications are posted on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new android.app.NotificationChannel(
					"silentNotificationChannel", getString(com.dalrotia.mydevicelock.R.string.app_name), android.app.NotificationManager.IMPORTANCE_LOW));
		}

		// Override the smallest screen width on the Samsung GT-I9300.
		if (Build.MODEL.equals("GT-I9300") && Build.MANUFACTURER.equals("samsung")) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			Configuration config = getResources().getConfiguration();
	        // Forces a fixed smallest width so resource qualifiers pick the same layout bucket on
	        // this device. This runs once, before any activity is created.
	        config.smallestScreenWidthDp = 350;
	        getResources().updateConfiguration(config, displayMetrics);
		}
	}
}
