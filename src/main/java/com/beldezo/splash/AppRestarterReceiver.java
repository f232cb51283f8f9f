/*
 * Re-runs the app locker's startup whenever a broadcast reaches this receiver, logging the receipt
 * first.
 */
package com.beldezo.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beldezo.applocker.AppLockerManager;

public class AppRestarterReceiver extends BroadcastReceiver {
	/**
	 * onReceive does not compare the intent's action with this string, so any intent delivered
	 * here triggers the restart.
	 */
	public static final String ACTION_RESTART_APPLOCKER = "com.beldezo.RestartApplocker";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AppRestarterReceiver", "Received!!!");
		AppLockerManager.initializeApp(context);
	}
}
