/*
 * Locks the device after a reboot, but only when a stored preference flag asks for it and a
 * signature is trained. It then makes sure the lock service runs. setIsLockNeededAfterBoot writes
 * the flag that onReceive reads.
 */
package com.dalrotia.misiglock.lockmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalrotia.misiglock.utils.LockUtil;

public class LockReceiverBoot extends BroadcastReceiver {
	public static final String PREFERENCES_NAME = "LockReceiverBootPreferences";
	public static final String LOCK_AFTER_REBOOT = "lockAfterReboot";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		String intentAction = intent.getAction();
		// A missing preference reads as false, so nothing happens after boot until the flag has
		// been set.
		boolean isLockNeeded = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(LOCK_AFTER_REBOOT,false);

		if (isLockNeeded && Intent.ACTION_BOOT_COMPLETED.equals(intentAction) && LockUtil.isTrained(context)) {
			LockReceiver.lockDevice(context, false);
			LockReceiver.startServiceIfNeeded(context);
		}
	}

	/**
	 * commit writes synchronously, so the flag is on disk before the method returns.
	 */
	public static void setIsLockNeededAfterBoot(Context context, boolean val) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(LOCK_AFTER_REBOOT, val);
		editor.commit();
	}
}
