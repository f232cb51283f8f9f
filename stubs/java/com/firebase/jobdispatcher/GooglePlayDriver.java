// Stand-in for Firebase JobDispatcher's GooglePlayDriver (not served here): a job is an AlarmManager
// alarm that starts its JobService with the tag as action; the first run is at the window start, a
// recurring job repeats (inexactly) every window start. The service class of each tag is kept in
// preferences so that cancel(tag) finds the alarm. Alarms do not survive a reboot.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

public class GooglePlayDriver {

    static final String EXTRA_CONSTRAINTS = "com.firebase.jobdispatcher.constraints";
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.firebase.jobdispatcher", Context.MODE_PRIVATE);
    }

    private Intent intent(String serviceClass, String tag) {
        return new Intent(tag).setClassName(context, serviceClass);
    }

    void schedule(Job job) {
        Intent intent = intent(job.service.getName(), job.tag);
        if (!job.replaceCurrent && PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null) return;
        cancel(job.tag);
        prefs().edit().putString(job.tag, job.service.getName()).apply();
        intent.putExtra(EXTRA_CONSTRAINTS, job.constraints);
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long start = job.trigger.windowStart * 1000L;
        if (job.recurring) {
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + start, Math.max(start, 60000L), pi);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + start, pi);
        }
    }

    void cancel(String tag) {
        String serviceClass = prefs().getString(tag, null);
        if (serviceClass == null) return;
        PendingIntent pi = PendingIntent.getService(context, 0, intent(serviceClass, tag), PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
        prefs().edit().remove(tag).apply();
    }

    static boolean constraintsMet(Context context, int constraints) {
        if ((constraints & Constraint.ON_UNMETERED_NETWORK) == 0) return true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && !cm.isActiveNetworkMetered();
    }
}
