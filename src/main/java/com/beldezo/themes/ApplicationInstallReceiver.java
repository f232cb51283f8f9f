/*
 * Handles package-added and package-install broadcasts. Every time, it clears the app-list cache
 * held by AppLockerManager. If the boolean preference appseting_lock_thenewapp is on and the
 * broadcast is not part of an update, it reads the new app's label from PackageManager and opens
 * LockNewAppActivity in a fresh task, passing the label and package name in a Bundle. If the
 * package can no longer be found, nothing is launched.
 */
package com.beldezo.themes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.settings.LockNewAppActivity;
import com.beldezo.util.LockerUtil;

public class ApplicationInstallReceiver extends BroadcastReceiver {
	public static final String BUNDLE_APPLICATON_NAME = "newApplicatonName";
	public static final String BUNDLE_APP_PACKAGE_NAME = "newAppPackageName";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.intent.action.PACKAGE_ADDED")
				|| action.equals("android.intent.action.PACKAGE_INSTALL")) {
			// Cleared before the preference check, so any list built later includes the new app
			// even when no prompt is shown.
			AppLockerManager.getInstance(context).clearAppListCache();
			SharedPreferences prefs = LockerUtil.getPreferences(context);
			boolean lockNewAppEnable = prefs.getBoolean(
					"appseting_lock_thenewapp", false);
			// EXTRA_REPLACING is true when an update reinstalls an existing app, so only first
			// installs get the prompt. A broadcast without the extra defaults to false and counts
			// as a new install.
			if (lockNewAppEnable
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// The data string has the form "package:com.example.app", and removing the scheme
				// prefix leaves "com.example.app".
				String packageName = intent.getDataString().replace("package:",
						"");
				if (packageName != null && packageName.length() > 0) {

					try {
						PackageManager pm = context.getPackageManager();
						ApplicationInfo ai = pm.getApplicationInfo(packageName,
								0);
						String newApplicatonName = ai.loadLabel(pm).toString();
						Bundle bundle = new Bundle();
						bundle.putString(BUNDLE_APPLICATON_NAME,
								newApplicatonName);
						bundle.putString(BUNDLE_APP_PACKAGE_NAME, packageName);
						// The process-name entry carries the same value as the package name.
						bundle.putString("newAppProcessName",
								packageName);

						Intent intent2 = new Intent(context,
								LockNewAppActivity.class);
						// NEW_TASK is needed because a receiver's context is not an activity.
						// CLEAR_TASK then clears any task already holding that activity.
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent2.putExtras(bundle);
						context.startActivity(intent2);
					} catch (PackageManager.NameNotFoundException e) {

						if (e != null) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}
}
