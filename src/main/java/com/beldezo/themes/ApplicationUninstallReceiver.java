/*
 * Handles a package broadcast by reading the package name from the intent's data URI. Unless the
 * removal is part of an update, it deletes that app's lock entry from the database. In every case
 * it then clears AppLockerManager's app-list cache and calls
 * AppTrackerAccessibilityService.update.
 */
package com.beldezo.themes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.LockedApplicationInfo;

public class ApplicationUninstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Uri uri = intent.getData();
		String packageName = null;
		if (uri != null) {
			// For the URI "package:com.example.app" the scheme-specific part is "com.example.app".
			packageName = uri.getSchemeSpecificPart();
		}
		// An update sends this broadcast with EXTRA_REPLACING before it adds the app back, and
		// keeps the app's lock.
		if (packageName != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			LockedApplicationInfo delLockedApp = new LockedApplicationInfo();
			delLockedApp.setAppPackageName(packageName);
			DatabaseManager.getInstance(context).unlockApp(delLockedApp);
		}

		// Runs even when the URI held no package name, so the cache and the tracker are refreshed
		// on every broadcast.
		AppLockerManager.getInstance(context).clearAppListCache();
		AppTrackerAccessibilityService.update(context);
	}
}
