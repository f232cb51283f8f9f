/*
 * Records, for each package, a time one second after its most recent notification was posted or
 * removed. Both callbacks overwrite the entry in one static map, and each write is made under
 * lock. Readers elsewhere should hold the same lock.
 */
package com.beldezo.backgroundservice;

import android.annotation.TargetApi;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;

@TargetApi(18)
public class NotificationTracker extends NotificationListenerService {
    
    /**
     * Maps a package name to the current epoch milliseconds plus 1000. Only the latest event per
     * package is kept, and entries are never removed here.
     */
    public static HashMap<String, Long> notifications = new HashMap<String, Long>();
   
    public static Object lock = new Object();
     
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
         
        Log.d("Notification", sbn.getPackageName() + " " + sbn.getNotification().toString()); 
        synchronized (lock) {
            // Adding 1000 moves the stored time one second past the event.
            notifications.put(sbn.getPackageName(), new Date().getTime() + 1000);
        }
            
          
        super.onNotificationPosted(sbn);
    }
    
     
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        synchronized (lock) {
            notifications.put(sbn.getPackageName(), new Date().getTime() + 1000);
        }
         
        super.onNotificationRemoved(sbn);
    }
}
