/*
 * Forwards a broadcast to ActivityLauncher, passing whether its "Service" extra is true.
 */
package com.beldezo.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldezo.applocker.ActivityLauncher;

public class QuickLockSwitchReceiver extends BroadcastReceiver {



	public static final String ACTION_QUICK_LOCK_SWITCH_RECEIVER = "QuickLockSwitchReceiver";


	@Override
	public void onReceive(Context context, Intent intent) {


		ActivityLauncher launcher = new ActivityLauncher(context);


		// A missing "Service" key reads as false, but the intent must carry an extras bundle or
		// this throws.
		if (intent.getExtras().getBoolean("Service")) {

			launcher.launchFromServiceNotification(true);

		} else  {

			launcher.launchFromServiceNotification(false);

		}

	}
}
