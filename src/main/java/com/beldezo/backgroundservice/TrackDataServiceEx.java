/*
 * Configures the lock module's tracking service with this app's data source and notification. The
 * static block installs TrackDataHelper and a notification factory into TrackAppService when this
 * class is first initialised, before start can build an intent. start launches the service only if
 * it is not already running, attaching the notification under the "notification" extra.
 */
package com.beldezo.backgroundservice;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.applocker.TrackDataHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.services.TrackAppService;

public class TrackDataServiceEx extends TrackAppService { 

    static { 

        // Runs once at class initialisation, so every TrackAppService use after this class loads
        // gets its app models from the database through TrackDataHelper.
        setAppLockManager(new TrackDataHelper()); 

        TrackAppService.notificationFactory = new TrackAppService.INotificationFactory() { 
            @Override 
            public Notification createNotification(Context context) { 
                return AppLockerManager.getServiceNotification(context, false); 
            } 
        }; 
    } 

    public static void start(Context context) { 
        // Skips the start request when the service is already running, so the notification is not
        // rebuilt for a running instance.
        if (!LockerUtil.isMyServiceRunning(context, TrackDataServiceEx.class)) { 
            Intent intent = new Intent(context, TrackDataServiceEx.class); 
            if (notificationFactory != null) { 
                intent.putExtra("notification", 
                        notificationFactory.createNotification(context)); 
            } 
            context.startService(intent); 
        } 
    } 

    public static void stop(Context context) { 
        context.stopService(new Intent(context, TrackDataServiceEx.class)); 
    } 
}
