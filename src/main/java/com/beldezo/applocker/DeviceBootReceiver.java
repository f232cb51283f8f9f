/*
 * On the broadcast it receives, it warms up the AppLockerManager and DatabaseManager singletons.
 * It then restarts app tracking only if at least one app model is stored, starts the device-lock
 * service only when device lock is on, and always re-creates the time-based locks.
 */
package com.beldezo.applocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.dalrotia.misiglock.lockmodule.LockReceiver;

public class DeviceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLockerManager.getInstance(context);
		DatabaseManager.getInstance(context);
		TrackDataHelper mTrackDataHelper = new TrackDataHelper();

		if (mTrackDataHelper.getAppModels(context).size() > 0) {
			AppTrackerAccessibilityService.start(context);
		}
		
		if (AppLockerManager.getInstance(context).isDeviceLockOn())
			LockReceiver.startServiceIfNeeded(context);

		AppLockerManager.getInstance(context).initialiseTimeLocks();

	}

}
