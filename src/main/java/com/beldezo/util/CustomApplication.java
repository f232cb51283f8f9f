package com.beldezo.util;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class CustomApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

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
