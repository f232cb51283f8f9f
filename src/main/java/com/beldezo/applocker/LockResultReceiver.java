/*
 * Handles lock outcomes and quick toggles by dispatching on the intent action: it records unlock
 * times, activates profiles, tracks mobile-data state, flips app tracking from an ongoing
 * notification, or decides whether a launched or replaced locked app must show the lock. Two
 * timing rules read the same preferences: brief exit is per app and timed from the password time
 * in the database, while keep-unlocked is device-wide and timed from a preference.
 * LOCK_SUCCED_ACTION writes both timestamps that isAppNeedLock and isDeviceNeedLock later read, so
 * a successful unlock must be broadcast before those checks can skip a lock.
 */
package com.beldezo.applocker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.settings.QuickLockSwitchReceiver;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

public class LockResultReceiver extends BroadcastReceiver {
	public static final String LOCKED_APP_IS_REPLACED_ACTION = "com.beldezo.applocker.LockResultReceiver.lockedAppIsReplacedAction";
	public static final String LOCKED_APP_IS_HIDDEN_ACTION = "com.beldezo.applocker.LockResultReceiver.lockedAppIsHiddenAction";
	public static final String LOCKED_APP_IS_LAUNCHED_ACTION = "com.beldezo.applocker.LockResultReceiver.lockedAppIsLaunchedAction";
	public static final String SERVICE_EXTRA = "Service";
	public static final String START_STOP_SERVICE_ACTION = "StartStopServiceAction";
	public static final String QUICK_LOCK_SWITCH_RECEIVER_ACTION = "QuickLockSwitchReceiver";
	public static final String LOCK_SUCCED_ACTION = "LockSucced";
	public static final String APP_DB_ID = "appDBID";
	public static final String IS_PROFILE_APP = "isProfileApp";
	public static final String LOCK_FAILED_ACTION = "LockFailed";
	public static final String SHORTCUT_PROFILE_ACTION = "shortcutProfileAction";
	public static final String PROFILE_NAME_EXTRA = "profileName";
	public static final String PROFILE_ID_EXTRA = "profileId";
	public static final String BLUETOOH_PENDING_INTENT_ACTION = "bluetoothpendingintentaction";
	public static final String WIFI_PENDING_INTENT_ACTION = "wifipendingintentaction";
	public static final String MOBILEDATA_PENDING_INTENT_ACTION = "mobiledatapendingintentaction";
	public static final String KEY_BUNDLE_FOR_APP_LOCK = "keyBundleForAppLocking";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Timestamps are stored as decimal strings of System.currentTimeMillis(), and the readers
		// parse them back with Long.parseLong. dbid falls back to -1 when the extra is absent.
		if (LOCK_SUCCED_ACTION.equals(action)) {
			Boolean isProfileApp = intent.getBooleanExtra(IS_PROFILE_APP, false);
			int dbid = intent.getIntExtra(APP_DB_ID, -1);

			if (LockerUtil.getPreferences(context).getBoolean("appseting_allowbriefexit", false)) {
				DatabaseManager.getInstance(context).updatePasswordTime(isProfileApp, dbid,
						String.valueOf(System.currentTimeMillis()));
				// The tracking service is told to update right after the password time changes, so
				// it sees the new brief-exit start.
				AppTrackerAccessibilityService.update(context);
			}

			if (LockerUtil.getPreferences(context).getBoolean("appseting_allow_keep_unlocked", false)) {
				LockerUtil.getPreferences(context).edit()
						.putString("keep_unlocked_last_unlock", String.valueOf(System.currentTimeMillis())).apply();
			}
		} else if (SHORTCUT_PROFILE_ACTION.equals(action)) {
			String profileId = intent.getStringExtra(PROFILE_ID_EXTRA);
			String profileName = intent.getStringExtra(PROFILE_NAME_EXTRA);
			// Both extras must be present; otherwise the broadcast is ignored and no toast is
			// shown.
			if (profileId != null && profileName != null) {
				AppLockerManager.getInstance(context).activateProfile(profileId);
				LockerUtil.displayToast(context, profileName + " "
						+ context.getResources().getString(R.string.profile_toast_activated_successfully));
			}
		} else if (BLUETOOH_PENDING_INTENT_ACTION.equals(intent.getAction())
				|| WIFI_PENDING_INTENT_ACTION.equals(intent.getAction())) {
			// nothing to do for bluetooth and wifi results
		} else if (MOBILEDATA_PENDING_INTENT_ACTION.equals(intent.getAction())) {
			if (getResultCode() == 603) {
				// mobile data off listener
				AppLockerManager.getInstance(context).setMobileDataEnabled(context, false);
			} else {
				// Mobile data on listener
				AppLockerManager.getInstance(context).setMobileDataEnabled(context, true);
			}
		} else if (START_STOP_SERVICE_ACTION.equals(action)) {
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	  
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setWhen(System.currentTimeMillis());
			builder.setOngoing(true);
			
			Intent notificationIntent = new Intent(context, QuickLockSwitchReceiver.class);
			notificationIntent.setAction(QUICK_LOCK_SWITCH_RECEIVER_ACTION);
			
			// A missing Service extra defaults to true, which means stop. Each branch puts the
			// opposite value into the notification's intent, so tapping the notification requests
			// the reverse of what was just done.
			if (intent.getBooleanExtra(SERVICE_EXTRA, true)) {
				AppTrackerAccessibilityService.stop(context);
				
				Bundle bundle = new Bundle();
				bundle.putBoolean(SERVICE_EXTRA, false);
				notificationIntent.putExtras(bundle);
				
				builder.setSmallIcon(R.drawable.home_help_unlock);
				// Both branches use request code 11000 with FLAG_UPDATE_CURRENT and notification
				// id 11000. Each toggle therefore replaces the extras of the one pending intent
				// and updates the one ongoing notification instead of adding new ones.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 11000, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				builder.setContentTitle(context.getResources().getString(R.string.app_settings_mydevice_lock_running, context.getResources().getString(R.string.app_name)));
				builder.setContentText(context.getResources().getString(R.string.app_settings_tap_to_start, context.getResources().getString(R.string.app_name)));
				builder.setContentIntent(pendingIntent);

				
				Notification notification = builder.build();
				notificationManager.notify(11000, notification);
				
			} else {
				AppTrackerAccessibilityService.start(context);
				Bundle bundle = new Bundle();
				bundle.putBoolean(SERVICE_EXTRA, true);
				notificationIntent.putExtras(bundle);
				
				builder.setSmallIcon(R.drawable.home_help_lock);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 11000, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				
				builder.setContentTitle(context.getResources().getString(R.string.app_settings_mydevice_lock_running, context.getResources().getString(R.string.app_name)));
				builder.setContentText(context.getResources().getString(R.string.app_settings_tap_to_stop, context.getResources().getString(R.string.app_name)));
				builder.setContentIntent(pendingIntent);

				
				Notification notification = builder.build();
				notificationManager.notify(11000, notification);
			}
		} else if (LOCKED_APP_IS_LAUNCHED_ACTION.equals(action)) {
			Bundle bundleForAppLocking = intent.getBundleExtra(KEY_BUNDLE_FOR_APP_LOCK);
			// Order matters: the per-app brief-exit check runs first, then the device-wide
			// keep-unlocked check. The lock screen appears only when both say lock; when only the
			// keep-unlocked window is still open, a heads-up notification appears instead.
			if(!isAppNeedLock(context, bundleForAppLocking)){
				// opened again within the brief-exit time: no lock
			}else if(isDeviceNeedLock(context)){
				LockUtil.getInstance().lock(context, false, false,bundleForAppLocking);
			}else{
				LockerUtil.showUniversalUnlockHeadsUpNotification(context, "");
			}
		} else if (LOCKED_APP_IS_HIDDEN_ACTION.equals(action)) {
			LockUtil.getInstance().fadingUnlock();
		} else if (LOCKED_APP_IS_REPLACED_ACTION.equals(action)) {
			// The current lock is cleared first, then the incoming app is judged by the same rules
			// as a fresh launch.
			LockUtil.getInstance().unlock();
			Bundle bundleForAppLocking = intent.getBundleExtra(KEY_BUNDLE_FOR_APP_LOCK);
			if(!isAppNeedLock(context, bundleForAppLocking)){
				// opened again within the brief-exit time: no lock
			}else if(isDeviceNeedLock(context)){
				LockUtil.getInstance().lock(context, false, false,bundleForAppLocking);
			}else{
				LockerUtil.showUniversalUnlockHeadsUpNotification(context, "");
			}
		}
	}

	/**
	 * @return true if the device has to be locked, i.e. the keep-unlocked
	 *         period is not in use or has expired
	 */
	public static boolean isDeviceNeedLock(Context context) {

		SharedPreferences settingsPre = LockerUtil.getPreferences(context);

		// The method returns true when keep-unlocked is off, when the timer value maps to 0, or
		// when no unlock has been recorded yet (stored as -1).
		if (settingsPre.getBoolean("appseting_allow_keep_unlocked", false)) {
			String lastServiceStop = settingsPre.getString("keep_unlocked_last_unlock", "-1");

			// 6 is the default setting when none is stored; gettimerValue turns it into the
			// duration that diff is compared against.
			int value = settingsPre.getInt("appsetting_ukeep_unlocked_timer", 6);

			long timeStamp = AppLockerManager.getInstance(context).gettimerValue(value, context);

			if (!(timeStamp == 0) && !lastServiceStop.equals("-1")) {

				// Example: a last unlock stored as 1,000,000 with now at 1,400,000 gives a diff of
				// 400,000. Against a duration of 300,000 that returns true (lock); against 600,000
				// it returns false.
				long diff = System.currentTimeMillis() - Long.parseLong(lastServiceStop);

				if (diff >= timeStamp) {
					return true;
				} else {
					return false;
				}

			}
		}

		return true;
	}

	/**
	 * Returns true (lock) unless brief exit is on, the app's recorded password time is set, and
	 * less than the timer duration has passed since it. A null bundle always locks.
	 */
	private boolean isAppNeedLock(Context context,Bundle bundleForAppLocking) {

		if(bundleForAppLocking == null){
			return true;
		}
		
		SharedPreferences settingsPre = LockerUtil.getPreferences(context);

		if (settingsPre.getBoolean("appseting_allowbriefexit", false)) {
			// The app is identified by isProfileAppBundleKey and dbIdBundleKey in the bundle, not
			// by the intent extras. Absent keys give false and -1.
			Boolean isProfileApp = bundleForAppLocking.getBoolean("isProfileAppBundleKey", false);
			int dbid = bundleForAppLocking.getInt("dbIdBundleKey", -1);
			String passwordTime = DatabaseManager.getInstance(context).getAppPasswordTime(isProfileApp, dbid);

			// Brief exit defaults to setting 0, unlike keep-unlocked's 6. A zero duration from
			// gettimerValue locks at once, as does an unset password time of -1.
			int value = settingsPre.getInt("appseting_briefexittimer", 0);
			long timeStamp = AppLockerManager.getInstance(context).gettimerValue(value, context);
			if (timeStamp == 0) {
				return true;
			}
			if (!passwordTime.equals("-1")) {
				// Example: a password time of 5,000,000 with now at 5,020,000 gives 20,000.
				// Against a 30,000 duration that returns false, so the app opens without the lock.
				long timerLong = System.currentTimeMillis() - Long.parseLong(passwordTime);

				if (timerLong >= timeStamp) {
					return true;
				} else {
					return false;
				}
			}

		}

		return true;
	}

}
