/*
 * Builds the lock-screen controller that matches the stored password mode, and it decides whether
 * a lock is needed and whether the current mode has been set up. `build` reads
 * `AppLockerManager`'s mode and dispatches to one of the protected builder methods; unknown modes
 * get the alphanumeric password screen. `isNeedLock` and `onLocked` share the preference key
 * "last_device_unlock_time": `onLocked` writes the current time, and `isNeedLock` compares elapsed
 * time against the brief-exit timer. `isTrained` checks for a stored secret per mode and opens the
 * create-lock screen when none is found.
 */
package com.beldezo.misig;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldezo.applocker.ActivityLauncher;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.fingerprintlock.FingerPrintLockScreenController;
import com.beldezo.passwordlock.PasswordLockScreenController;
import com.beldezo.patternlock.PatternLockScreenController;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.MisigController;
import com.dalrotia.misiglock.lockmodule.ILockScreenController;
import com.dalrotia.misiglock.lockmodule.ILockScreenControllerFactory;

import com.dalrotia.mydevicelock.R;

public class LockScreenControllerFactory implements ILockScreenControllerFactory {

	@Override
	public ILockScreenController build(Context context) {
		ILockScreenController screenController;
		
		// Refreshes the shared static `appName` on every build, before any builder reads it.
		appName = context.getResources().getString(R.string.app_name);
		
		int passwordMode = AppLockerManager.getInstance(context).getPasswordMode();

		switch (passwordMode) {
		case AppLockerManager.PATTERN_LOCK:
			screenController = buildPatternScreenController(context);
			break;
		case AppLockerManager.SIGN_LOCK:
			screenController = buildMisigViewController(context);
			break;
		case AppLockerManager.PIN_LOCK:
			screenController = buildPasswordScreenController(context, com.dalrotia.mydevicelock.R.layout.activity_pin_matcher);
			break;
		case AppLockerManager.FINGERPRINT_LOCK:
			screenController = buildFingerPrintScreenController(context);
			break;
		case AppLockerManager.PASSWORD_LOCK:
			screenController = buildPasswordScreenController(context, com.dalrotia.mydevicelock.R.layout.activity_password_matcher);
			break;
		// Unknown modes fall back to the alphanumeric password layout, the same as
		// `PASSWORD_LOCK`.
		default:
			screenController = buildPasswordScreenController(context, com.dalrotia.mydevicelock.R.layout.activity_password_matcher);
			break;
		}
		return screenController;
	}

	/**
	 * Static and shared by all builders; it holds "AppLocker" only until the first `build` call
	 * overwrites it.
	 */
	protected static String appName = "AppLocker";
	
	protected ILockScreenController buildFingerPrintScreenController(Context context) {
		return new FingerPrintLockScreenController(context, LockScreenControllerFactory.appName);
	}

	protected ILockScreenController buildMisigViewController(Context context) {
		return new HeadderMisigViewController(context, com.dalrotia.mydevicelock.R.layout.lock,
				com.dalrotia.mydevicelock.R.id.misiginput, com.dalrotia.mydevicelock.R.id.info_tv);
	}

	
	/**
	 * The pattern comes from the "patternpassword" preference, is decoded by `LockerUtil`, and is
	 * passed as a char array together with the keyboard colour.
	 */
	protected ILockScreenController buildPatternScreenController(Context context) {
		String hexcolor = AppLockerManager.getInstance(context).getKeyboardColor();
		String patternStr = LockerUtil.getPreferences(context).getString("patternpassword", null);
		char[] pattern = LockerUtil.decodeString(patternStr).toCharArray();
		PatternLockScreenController patternController = new PatternLockScreenController(
				context, hexcolor, appName, pattern);
		return patternController;
	}
	

	protected ILockScreenController buildPasswordScreenController(
			Context context, int layoutId) {
		
		String hexcolor = AppLockerManager.getInstance(context).getKeyboardColor();
		
		// When the preference is unset, the keyboard is not randomized.
		boolean isKeyBoardRandom = LockerUtil.getPreferences(context).getBoolean("appseting_lockapp_autorandomkeyboard", false);
		PasswordLockScreenController passwordController = new PasswordLockScreenController(
				context, layoutId, hexcolor, isKeyBoardRandom, appName);

		return passwordController;
	}

	/**
	 * Returns true (lock) unless brief exit is enabled, the timer value is non-zero, a timestamp
	 * has been recorded, and fewer than the timer's milliseconds have passed since then.
	 */
	@Override
	public boolean isNeedLock(Context context) {
		boolean lock = true;
		SharedPreferences prefs = LockerUtil.getPreferences(context);
		boolean allowbriefexit = prefs.getBoolean("appseting_allowbriefexit", false);
		
		if (allowbriefexit) {
			int  timerKeyIndex = prefs.getInt("appseting_briefexittimer", 0);
			
			// The stored index is turned into milliseconds by `AppLockerManager`; the name says
			// seconds, but the value is compared with a millisecond difference.
			long  mlSeconds = AppLockerManager.getInstance(context).gettimerValue(timerKeyIndex, context);
			
			long lastDeviceUnlockedTime = prefs.getLong("last_device_unlock_time", -1);
			
			 
			// A zero timer or a missing timestamp (-1) leaves `lock` true, e.g. on the very first
			// check after brief exit is enabled.
			if (mlSeconds!=0 && lastDeviceUnlockedTime!=-1) {
				long now = System.currentTimeMillis();
				long diff = now - lastDeviceUnlockedTime;
				
				// Example: with a 30000 ms timer and a stamp 10000 ms old, 10000 >= 30000 is
				// false, so no lock is needed; at 30000 ms or more it locks again.
				boolean  lockedForTimer = diff>=mlSeconds;
				
				lock = lockedForTimer;
			}
		}
		
		return lock;
		
	}

	/**
	 * Writes the timestamp that `isNeedLock` measures from, so the brief-exit window starts at
	 * this call.
	 */
	@Override
	public void onLocked(Context context) {
		SharedPreferences prefs = LockerUtil.getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_device_unlock_time", System.currentTimeMillis());
		// `commit` writes synchronously, so a following `isNeedLock` sees the new value.
		editor.commit();
	}

	/**
	 * Side effect: whenever the result is false, the create-lock screen is launched. Mode 504 needs
	 * no stored secret; unknown modes are never trained here, so they always launch it.
	 */
	@Override
	public boolean isTrained(Context context) {
		boolean trained = false;
		
		int passwordMode = AppLockerManager.getInstance(context).getPasswordMode();
		switch (passwordMode) {
		case AppLockerManager.PATTERN_LOCK:
			// Any non-null stored string counts as trained; the value itself is not checked.
			trained = LockerUtil.getPreferences(context).getString("patternpassword", null)!=null;
			break;
		case AppLockerManager.SIGN_LOCK:
			trained = MisigController.isDeviceLockTrained(context);
			break;
		case AppLockerManager.PIN_LOCK:
			trained = LockerUtil.getPreferences(context).getString("pinpassword", null)!=null;
			break;
		case AppLockerManager.FINGERPRINT_LOCK:
			trained = true;
			break;
		case AppLockerManager.PASSWORD_LOCK:
			trained = LockerUtil.getPreferences(context).getString("alphanumericpassword", null)!=null;
			break;
		default:
			break;
		}
		
		if (!trained) {
			ActivityLauncher launcher = new ActivityLauncher(context);
			launcher.launchCreateLockIntent();
		}
		
		return trained;
	}
	
	

}
