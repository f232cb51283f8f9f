/*
 * Shows a splash layout for two seconds and meanwhile starts the app's background work. It
 * initialises the manager and database singletons, starts app tracking when any app model is
 * stored, starts the device-lock service when device lock is on, and schedules
 * ServiceCheckReceiver to repeat every 15 seconds. A STOP_SPLASH message posted 2000 ms later
 * finishes the activity.
 */
package com.beldezo.applocker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.lockmodule.LockReceiver;
import com.dalrotia.mydevicelock.R;

public class SplashScreen extends Activity {

	private final int STOP_SPLASH = 200;
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        LockerUtil.updateDefaultLocale(this);
		setContentView(R.layout.splash_screen);
		// The Handler is created on the thread running onCreate and routes messages to
		// handleEvent, which ignores any code other than STOP_SPLASH.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				handleEvent(msg.what);

			}
		};
		AppLockerManager.getInstance(SplashScreen.this);
		DatabaseManager.getInstance(this);
		TrackDataHelper mTrackDataHelper = new TrackDataHelper();
		
		if (mTrackDataHelper.getAppModels(SplashScreen.this).size() > 0) {
			AppTrackerAccessibilityService.start(SplashScreen.this);
		}
		
		Message message = handler.obtainMessage();
		message.what = STOP_SPLASH;
		handler.sendMessageDelayed(message, 2000);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(SplashScreen.this, ServiceCheckReceiver.class);
		i.setAction(ServiceCheckReceiver.ACTION_SERVICE_CHECK);
		i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// The fixed request code 5786 makes every splash reuse an equal pending intent, so
		// setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(SplashScreen.this, 5786, i,
				Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// RTC_WAKEUP lets each check wake the device, and 15000L is the repeat interval in
		// milliseconds.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,1000, 15000L, pi);

		if (AppLockerManager.getInstance(SplashScreen.this).isDeviceLockOn()) {
			LockReceiver.startServiceIfNeeded(SplashScreen.this);
		}

	}

	private void handleEvent(int msg) {
		switch (msg) {
		case STOP_SPLASH:
			finish();
			break;
		}

	}

}
