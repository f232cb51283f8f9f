/*
 * Receives a scheduled broadcast that names a profile and a lock title. If the user has turned on
 * the auto-activate alert preference, it posts a notification showing that title. It then
 * activates the named profile through AppLockerManager.
 */
package com.beldezo.timelock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String EXTRA_PROFILE_ID = "profileID";
    public static final String EXTRA_TIME_LOCK_TITLE = "timeLockTitle";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras are read under the key constants declared above, so whoever schedules this
        // broadcast must put them under these names.
        String profileID = intent.getExtras().getString(EXTRA_PROFILE_ID);
        String lockTitle = intent.getExtras().getString(EXTRA_TIME_LOCK_TITLE);
        // The preference defaults to false, so the notification is posted only after the user has
        // enabled it.
        boolean flag = LockerUtil.getPreferences(context).getBoolean("appseting_autoactiveprofilealert", false);
        if (flag) {
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getResources().getString(R.string.content_title));
            builder.setTicker(lockTitle);
            builder.setSmallIcon(com.azeesoftlib.colorpicker.R.mipmap.ic_launcher);
            builder.setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Every alert uses the fixed id 200, so a new alert replaces the previous one instead
            // of stacking.
            mNM.notify(200, notification);
        }
        // The profile is activated whether or not a notification was shown.
        AppLockerManager.getInstance(context).activateProfile(profileID);
    }

}
