/*
 * Turns off the universal-unlock notification preference and removes notification 5001. The
 * preference is written before the cancel, so readers see it off even if no such notification is
 * showing.
 */
package com.beldezo.applocker;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldezo.util.LockerUtil;

public class NotificationCancelReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LockerUtil.getPreferences(context).edit().putBoolean("sharedPref_showUniversalUnlockNotification", false).apply();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(5001);
	}

}
