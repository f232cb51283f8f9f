/*
 * On each broadcast, it checks whether both the tracking service and the lock service appear among
 * running services. If either is missing, it sends the RestartApplocker broadcast to this package.
 * A partial wake lock is held around the check so the CPU stays awake while it runs.
 */
package com.beldezo.applocker;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class ServiceCheckReceiver extends BroadcastReceiver {

    public static final String ACTION_SERVICE_CHECK = "ServiceCheck";

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ServiceCheckReceiverWakelock");
        wakeLock.acquire();

        // Services are matched by fully qualified class name, so renaming or moving either service
        // class makes this check always fail and relaunch.
        boolean isService = isMyServiceRunning(context, "com.beldezo.backgroundservice.TrackDataServiceEx");
        boolean lockServ = isMyServiceRunning(context, "com.dalrotia.misiglock.services.LockService");

        if (isService && lockServ) {
        	
            System.out.println("TrackDataServiceEx Service is running.... ");
        } else {
            launchApp(context);
        }

        wakeLock.release();

    }

    private void launchApp(Context context) {
        Intent intent = new Intent("com.beldezo.RestartApplocker").setPackage(context.getPackageName());
        // setPackage limits delivery to this app, and FLAG_INCLUDE_STOPPED_PACKAGES lets the
        // broadcast reach its receivers even when the package is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);

    }

    public boolean isMyServiceRunning(Context appContext, String myServiceClass) {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the search scans the full list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (myServiceClass.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
