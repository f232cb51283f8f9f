package com.beldezo.applocker;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;

/**
 * The universal-unlock notification's "Settings" action: opens the settings behind the app's own
 * lock screen.
 */
public class NotificationOpenSettingsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(LockerUtil.UNIVERSAL_UNLOCK_NOTIF_ID);
		Intent settings = new Intent(context, LandingScreen.class);
		settings.putExtra(LandingScreen.EXTRA_OPEN_SETTINGS, true);
		settings.putExtra(LandingScreen.EXRA_LOCK, true);
		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(settings);
	}

}
