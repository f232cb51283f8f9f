/*
 * Runs a foreground service that listens for screen on/off, close-system-dialogs and boot
 * broadcasts through a LockReceiver, and sets up the MiSigViewController for the lock-device
 * directory. onStartCommand re-registers the receiver on every start. It calls startForeground
 * with a notification taken from the start intent or, when the system restarts it with a null
 * intent, from the static notificationFactory. On destroy, shutDown saves the controller,
 * unregisters the receiver and leaves the foreground state. Unless the "devicelockflag" preference
 * is false, it then starts the service again.
 */
package com.dalrotia.misiglock.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.activities.SettingsPreferences;
import com.dalrotia.misiglock.lockmodule.LockReceiver;
import com.dalrotia.misiglock.lockmodule.MiSigViewController;

public class LockService extends Service {
	
	/**
	 * Supplies the foreground notification when no start intent carries one, as on a sticky
	 * restart.
	 */
	public interface INotificationFactory
	{
		public Notification createNotification(Context context);
	}
	
	public static final String EXTRA_NOTIFICATION = "notification";
	
	private BroadcastReceiver mReceiver = null;
	
	/**
	 * onStartCommand calls this with no null check when the intent is null, so it has to be
	 * assigned before the system can restart the service.
	 */
	public static INotificationFactory notificationFactory = null;
	
	/**
	 * Lets shutDown call stopForeground only after startForeground has run.
	 */
	protected boolean isForground = false;
		
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The returned instance is discarded; the call is kept only for what getInstance does with
		// the application context.
		AppLockerManager.getInstance(getApplicationContext());
		
		// onStartCommand can run many times on one instance, so the previous LockReceiver is
		// removed before a new one is added; otherwise each broadcast would reach several
		// receivers.
		if(mReceiver != null)
		{
			getApplicationContext().unregisterReceiver(mReceiver);
		}
		
		mReceiver = new LockReceiver();
		IntentFilter intentfilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentfilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentfilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		// Priority only affects ordered broadcasts, where this receiver is placed ahead of
		// lower-priority ones.
		intentfilter.setPriority(1000);
	
		getApplicationContext().registerReceiver(mReceiver, intentfilter);
		
		// The result is discarded here; onLowMemory and shutDown fetch the same controller later
		// to save it.
		MiSigViewController.getController(getApplicationContext(),SettingsPreferences.LOCK_DEVICE_DIR_NAME);

		Notification note = null;
		// A null intent means the system recreated this sticky service, so no extra is available
		// and the factory builds the notification.
		if(intent != null)
		{
			note = intent.getParcelableExtra(EXTRA_NOTIFICATION);
		}else
		{
			note = notificationFactory.createNotification(getApplicationContext());
		}
		startForeground(1337, note);
		isForground = true;
		
		// START_STICKY asks the system to recreate the service after it is killed, which delivers
		// the null intent handled above.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		shutDown();
	}
	
	
	public void onLowMemory() {
		super.onLowMemory();

		MiSigViewController.getController(getApplicationContext(),SettingsPreferences.LOCK_DEVICE_DIR_NAME).save(null);
	}
	
	private void shutDown()
	{
		// The controller is saved before the receiver and foreground state are torn down.
		MiSigViewController.getController(getApplicationContext(),SettingsPreferences.LOCK_DEVICE_DIR_NAME).save(null);
		try 
		{
			if (mReceiver != null) 
			{
				getApplicationContext().unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		}catch(Exception ex)
		{ex.printStackTrace();}

		if(isForground)
		{
			stopForeground(true);
			isForground = false;
		}
		
		// The preference defaults to true, so a missing value still leads to a restart.
		boolean autorestartService = LockerUtil.getPreferences(getBaseContext()).getBoolean("devicelockflag", true);	
		// The restart runs on every shutDown unless the preference is false.
		if(autorestartService)
		{
			boolean myServiceRunning = LockerUtil.isMyServiceRunning(getApplicationContext(), LockService.class);
			//start service only if it is not working first
			if(!myServiceRunning)
			{
			    Intent intent = new Intent(getApplicationContext(), LockService.class);    
			    // Putting the notification in the intent lets the new instance take the non-null
			    // intent branch of onStartCommand.
			    if(notificationFactory != null)
					{
						Notification noti = notificationFactory.createNotification(getApplicationContext());
						intent.putExtra(EXTRA_NOTIFICATION, noti);
					}
			    startService(intent);
			}
		}
	}

}
