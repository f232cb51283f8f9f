/*
 * Reacts to system broadcasts by starting app tracking and the foreground lock service when they
 * are configured. It then locks the device through LockUtil when a signature is trained and fast
 * lock is enabled. On boot completion it also makes sure the lock service is started. Its two
 * static helpers, lockDevice and startServiceIfNeeded, are also called by LockReceiverBoot.
 */
package com.dalrotia.misiglock.lockmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.applocker.TrackDataHelper;
import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.services.LockService;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.misiglock.utils.PhoneHandlerUtil;

/**
 * BroadcastReceiver that locks the device in response to system broadcasts.
 */

public class LockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	  
		if (intent == null) {
			return;
		}
		
		String intentAction = intent.getAction();
		// The returned instances are discarded here, so these two calls run only for whatever
		// getInstance sets up on first use.
		AppLockerManager.getInstance(context);
		DatabaseManager.getInstance(context);
	  
		TrackDataHelper tracker = new TrackDataHelper();
		
		// Accessibility tracking starts only when at least one tracked app model exists.
		if (tracker.getAppModels(context).size() > 0) {
			AppTrackerAccessibilityService.start(context);
		}
  
		if (AppLockerManager.getInstance(context).isDeviceLockOn()) {
			startServiceIfNeeded(context);
		} 

		boolean isLocked = LockUtil.isLocked();
		boolean isTrained = LockUtil.isTrained(context);
		boolean isNeedFastLock = LockUtil.isNeedFastLock(context);
		boolean isCloseSystemDialog = Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intentAction);
		boolean isScreenOn = Intent.ACTION_SCREEN_ON.equals(intentAction);

		// Locking needs a trained signature and fast lock enabled. The close-system-dialogs
		// broadcast also requires isLocked. Every other action skips that check.
		if (((isLocked && isCloseSystemDialog) || !isCloseSystemDialog) && isTrained && isNeedFastLock) {
			// The lock is shown immediately when the broadcast was screen-on, and without that
			// flag for every other action that passes the checks.
			lockDevice(context, isScreenOn);
		}

		// On boot this is the second start attempt if device lock is on. The running-service check
		// inside keeps a duplicate start from being issued.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
			startServiceIfNeeded(context);
		}
	}

	/**
	 * Disables the keyguard only for a screen-on lock, then locks through the application context
	 * so the receiver's short-lived context is not held.
	 */
	public static void lockDevice(Context context, boolean isScreenOn) {
		if(isScreenOn) {
			LockUtil.getInstance().disableKeyguard(context);
		}
		LockUtil.getInstance().lock(context.getApplicationContext(), isScreenOn, true, null);
		PhoneHandlerUtil.getInstance().enabled(context);
	}

	/**
	 * Starts the service only when device lock is on and it is not already running. The
	 * notification extra is attached only when a factory has been registered.
	 */
	public static void startServiceIfNeeded(Context context) {
		if (AppLockerManager.getInstance(context).isDeviceLockOn()
				&& !LockerUtil.isMyServiceRunning(context, LockService.class)) {
			Intent intent = new Intent(context, LockService.class);
			if (LockService.notificationFactory != null) {
				intent.putExtra(LockService.EXTRA_NOTIFICATION, LockService.notificationFactory.createNotification(context));
			}
			ContextCompat.startForegroundService(context, intent);
		}
	}
}
