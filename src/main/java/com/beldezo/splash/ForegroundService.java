/*
 * Keeps the locker running as a sticky foreground service, showing AppLockerManager's service
 * notification. Each start schedules a repeating wake-up alarm that broadcasts a ServiceCheck
 * intent to ServiceCheckReceiver.
 */
package com.beldezo.splash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.applocker.ServiceCheckReceiver;

public class ForegroundService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, ServiceCheckReceiver.class);
		i.setAction("ServiceCheck");
		i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// The fixed request code and identical intent mean every start targets the same
		// PendingIntent, so setRepeating replaces the earlier alarm instead of adding one.
		PendingIntent pi = PendingIntent.getBroadcast(this, 5786402, i, Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// With RTC_WAKEUP, 3000 is an absolute wall-clock time long past, so the first alarm fires
		// at once and then repeats about every 15 s.
		am.setRepeating(AlarmManager.RTC_WAKEUP, 3000, 15000, pi);
		startForeground(1002, AppLockerManager.getServiceNotification(this, false));
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
