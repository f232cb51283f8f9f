/*
 * Runs the foreground-app tracker as a service that polls every 300 ms on its own HandlerThread
 * and hands each result to CombinedAppTracker. The static trackList of locked app models is loaded
 * through TrackDataHelper and reloaded by TrackDataObserver whenever the content provider URI
 * changes. Commands come as an intent extra, start, stop or watchdog, sent by publicStart,
 * publicStop and an AlarmManager alarm, and onStartCommand runs each one on the background thread.
 * onCreate must run before onStartCommand because it creates both handlers; startService shows the
 * notification with the locked-app count and arms the watchdog, while stopService ends the
 * service.
 */
package com.beldezo.backgroundservice.app_tracker_looper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.beldezo.applocker.TrackDataHelper;
import com.beldezo.backgroundservice.CombinedAppTracker;
import com.beldezo.database.DatabaseManager;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.AppContentProvider;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.PermissionActivity;
import com.beldezo.util.ScreenOnOffReceiver;
import com.dalrotia.applockmodule.IAppModel;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.util.List;

public class TrackAppService extends Service {

    private static final String TAG = TrackAppService.class.getSimpleName();

    public static final String CONTENT_URI_MISIGLOCK = "content://com.dalrotia.applocker";
    /**
     * Base URI with the lowercased simple name of TrackDataObserver appended as a path segment.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_MISIGLOCK).buildUpon().appendPath(TrackDataObserver.class.getSimpleName().toLowerCase()).build();
    /**
     * Delay between two polls; each run of trackDataRunnable posts the next one.
     */
    public static final int TRACK_PERIOD = 300; //Track every 300 millis
    public static final int DELAY = 150;

    public static volatile AdView sAdView;

    public static final String EXTRA_ACTION_TRACK_SERVICE = "TrackServiceExtraAction";
    public static final String ACTION_STOP_TRACK_SERVICE = "TrackService.STOP";
    public static final String ACTION_START_TRACK_SERVICE = "TrackService.START";
    public static final String ACTION_WATCHDOG_TRACK_SERVICE = "TrackService.WatchDogCheck";
    // Watchdog wakeup interval in minutes
    private static final int TRACK_SERVICE_WATCHDOG_WAKEUP_INTERVAL_MINUTES = 4 * 60;

    /**
     * Sends the start command only when the service is not already running; on Android O and later
     * the service must call startForeground soon after the start, which onCreate does.
     */
    public static void publicStart(Context pContext) {
        if (pContext == null) {
            return;
        }
        //Check if service is not started, and start it if not
        if (!LockerUtil.isMyServiceRunning(pContext, TrackAppService.class)) {
            Intent intent = new Intent(pContext, TrackAppService.class);
            intent.putExtra(EXTRA_ACTION_TRACK_SERVICE, ACTION_START_TRACK_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pContext.startForegroundService(intent);
            } else {
                pContext.startService(intent);
            }
        }
    }

    /**
     * Sends the stop command even when the service is not running, so the service is created first
     * and then stopped on its background thread.
     */
    public static void publicStop(Context pContext) {
        if (pContext == null) {
            return;
        }

        Intent intent = new Intent(pContext, TrackAppService.class);
        intent.putExtra(EXTRA_ACTION_TRACK_SERVICE, ACTION_STOP_TRACK_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pContext.startForegroundService(intent);
        } else {
            pContext.startService(intent);
        }
    }

    /**
     * The poll loop on the background thread; when the global preference is off it only reposts
     * itself, so tracking resumes by itself once the switch is turned on.
     */
    private Runnable trackDataRunnable = new Runnable() {

        @Override
        public void run() {
            final boolean isServiceEnabledGlobally = LockerUtil.getPreferences(getApplicationContext()).
                    getBoolean("prefKeyGlobalAppOnOrOff", true);
            if (!isServiceEnabledGlobally) {
                if (mBgThreadHandler != null) {
                    mBgThreadHandler.postDelayed(trackDataRunnable, TRACK_PERIOD);
                }
                return;
            }
            String fgAppNow = CombinedAppTracker.getCurrentFgApp(CombinedAppTracker.mUnlockedFgApp, getApplicationContext());
            fgAppNow = CombinedAppTracker.modifyPackageName(fgAppNow);
            CombinedAppTracker.trackAndLock(getApplicationContext(), fgAppNow, trackList);
            if (mBgThreadHandler != null) {
                mBgThreadHandler.postDelayed(trackDataRunnable, TRACK_PERIOD);
            }
        }

    };
    private TrackDataObserver trackObserver = null;
    /**
     * Static list read by CombinedAppTracker.trackAndLock; it is replaced or refilled only under
     * CombinedAppTracker.trackListLockObject.
     */
    public static List<IAppModel> trackList = null;
    /**
     * Created in onCreate; the null checks cover calls made before the service exists.
     */
    public static Handler mBgThreadHandler;
    @Nullable
    public static synchronized Handler getmUiHandlerForLockUnlock() {
        return mUiHandlerForLockUnlock;
    }
    /**
     * Drops every pending runnable and message on the UI handler, so a stale lock or replace
     * decision cannot run after a newer one.
     */
    public static synchronized void clearUiHandler() {
        if (getmUiHandlerForLockUnlock() != null) {
            getmUiHandlerForLockUnlock().removeCallbacksAndMessages(null); //pause msgs for handling queue
        }
    }
    /**
     * Created in onCreate with the main thread's looper, since service lifecycle callbacks run on
     * the main thread.
     */
    private static Handler mUiHandlerForLockUnlock;
    public static LockUtil instance;

    private static final int TRACK_APP_SERVICE_NOTIFICATION_ID = 1001;
    //to stop AppTracker when no app is locked
    protected static boolean stopServiceIfNoAppsLocked = true;
    private volatile HandlerThread mHandlerThread;
    private BroadcastReceiver mScreenOnOffReceiver;

    /**
     * Shared, not reference counted: one release undoes any number of acquires.
     */
    private static volatile PowerManager.WakeLock wakeLock;


    /**
     * Track observer class which will watch content change, and will update trackList which is used to check
     * if an application is locked.
     */
    public class TrackDataObserver extends ContentObserver {
        private TrackDataObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {

            // Reloads trackList on every change of the watched URI and may stop the service when
            // the list ends up empty.
            doUpdateTrackList();

            super.onChange(selfChange);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        private void registerMonitor() {
            // Registered with descendants included, so a change to any child URI of the app URI
            // also triggers onChange.
            getContentResolver().registerContentObserver(AppContentProvider.getAppUri(), true, this);
        }

        private void unRegisterMonitor() {
            getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the foreground notification is shown at once with a count of
            // 1; startService later posts the same notification id with the real count.
            Notification notification = getTrackServiceNotification(this, R.string.apps_protected, 1);
            startForeground(TRACK_APP_SERVICE_NOTIFICATION_ID, notification);
        }
        mUiHandlerForLockUnlock = new Handler();
        mHandlerThread = new HandlerThread("TrackAppService.HandlerThread");
        mHandlerThread.start();
        // Polls and command handling run on this thread, not the main thread.
        mBgThreadHandler = new Handler(mHandlerThread.getLooper());
        // add screen receivers
        if (mScreenOnOffReceiver == null) {
            IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            mScreenOnOffReceiver = new ScreenOnOffReceiver();
            this.registerReceiver(mScreenOnOffReceiver, screenFilter);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        restartTrackScheduler();
        Intent callingIntent;
        if (intent == null) {
            callingIntent = new Intent(this, TrackAppService.class);
            if (trackList != null && !trackList.isEmpty()) {
                callingIntent.putExtra(EXTRA_ACTION_TRACK_SERVICE, TrackAppService.ACTION_START_TRACK_SERVICE);
            } else {
                callingIntent.putExtra(EXTRA_ACTION_TRACK_SERVICE, TrackAppService.ACTION_STOP_TRACK_SERVICE);
            }
        } else {
            callingIntent = intent;
        }
        final String action = callingIntent.getStringExtra(EXTRA_ACTION_TRACK_SERVICE);
        if (action == null) {
            return START_STICKY;
        }
        // Prevent device to enter in sleep to make watchdog work
        if (ACTION_WATCHDOG_TRACK_SERVICE.equals(action)) {
            acquireWakeLock();
        }
        mBgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ACTION_STOP_TRACK_SERVICE.equals(action)) {
                    stopService();
                } else if (ACTION_WATCHDOG_TRACK_SERVICE.equals(action)) {
                    watchDogCheck();
                } else {
                    startService();
                }
            }
        });
        return START_STICKY;
    }

    private void startService() {
        // No locked apps means the service does not go to the foreground; the wake lock is still
        // released.
        final List<IAppModel> appModels = new TrackDataHelper().getAppModels(getBaseContext());
        if (appModels == null || appModels.isEmpty()) {
            releaseWakeLock();
            return;
        }
        // Shows the notification with the number of locked apps, then arms the watchdog alarm.
        startForeground(TRACK_APP_SERVICE_NOTIFICATION_ID, getTrackServiceNotification(this,
                R.string.apps_protected, appModels.size()));
        setWatchDog(true);
        // Release Wake Lock used for started service check from WatchDog
        releaseWakeLock();
    }

    private void stopService() {
        stopForeground(true);
        // clear Notification
        stopSelf();
        releaseWakeLock();
    }

    /**
     * Text depends on textResId: apps_protected is formatted with the count, app_lock_inactive and
     * global_switch_disabled_notif_desc get plain text and the disabled icon, and any other id
     * leaves the text empty. Tapping opens LandingScreen with "lock" set to true.
     */
    public static Notification getTrackServiceNotification(Context context, int textResId, int quantityOfLockedApps) {
        if (context == null) {
            return null;
        }
        String notifText = "";
        int resourceForLargeIcon = R.drawable.ic_notif_logo_ok_24dp;

        Intent notificationIntent = new Intent(context, LandingScreen.class);
        notificationIntent.putExtra("lock", true);
        int requestCode = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (textResId == R.string.apps_protected) {
            //parse string for number of locked apps
            notifText = context.getString(textResId, quantityOfLockedApps);
        } else {
            if (textResId == R.string.app_lock_inactive || textResId == R.string.global_switch_disabled_notif_desc) {
                notifText = context.getString(textResId);
                resourceForLargeIcon = R.drawable.ic_notif_logo_disabled_24dp;
            }
        }

        Notification notification = new NotificationCompat.Builder(context, "silentNotificationChannel")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notifText)
                .setSmallIcon(resourceForLargeIcon)
                .setContentIntent(pendingIntent)
                .build();

        return notification;
    }

    /**
     * Ends any pending poll before posting the next one, so repeated start commands never run two
     * poll loops. It then reloads trackList under the shared lock, keeping the old list if loading
     * throws, and swaps in a new observer.
     */
    protected void restartTrackScheduler() {
        if (mBgThreadHandler == null) {
            return;
        }
        if (this.trackObserver != null) {
            this.trackObserver.unRegisterMonitor();
        }
        mBgThreadHandler.removeCallbacks(trackDataRunnable);
        mBgThreadHandler.postDelayed(trackDataRunnable, TRACK_PERIOD);

        try {
            synchronized (CombinedAppTracker.trackListLockObject) {
                trackList = new TrackDataHelper().getAppModels(getBaseContext());
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Unabled to get track model data.", throwable);
        }
        this.trackObserver = new TrackDataObserver(new Handler());
        this.trackObserver.registerMonitor();
    }

    /**
     * The wake lock is created once and acquired with no timeout; releaseWakeLock ends it.
     */
    private synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "myDeviceLock:" + TrackAppService.class.getSimpleName());
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    /**
     * Release the wake lock
     */
    private synchronized void releaseWakeLock() {
        // Releases only when held, and drops the reference so the next acquire builds a new lock.
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enable or disable watch dog
     *
     * @param status To set watchdog on or off
     */
    private void setWatchDog(boolean status) {
        // WatchDog callback intent
        Intent secondServiceIntent = new Intent(getApplicationContext(), TrackAppService.class);
        // Extras take no part in PendingIntent matching, so the action, component and request code
        // 1 identify this alarm; cancel and set below therefore work on the same alarm.
        secondServiceIntent.setAction(ACTION_WATCHDOG_TRACK_SERVICE);
        secondServiceIntent.putExtra(EXTRA_ACTION_TRACK_SERVICE, ACTION_WATCHDOG_TRACK_SERVICE);

        PendingIntent secondServicePendingIntent = PendingIntent.getService(this, 1,
                secondServiceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancel existing Watch Dog even if "status" is not, to avoid useless pending intent
        alarmManager.cancel(secondServicePendingIntent);
        if (status) {
            // ELAPSED_REALTIME does not wake the device; the first check comes 4 hours from now
            // and the rest about every 4 hours.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 60 * 1000L * TRACK_SERVICE_WATCHDOG_WAKEUP_INTERVAL_MINUTES,
                    60 * 1000L * TRACK_SERVICE_WATCHDOG_WAKEUP_INTERVAL_MINUTES,
                    secondServicePendingIntent);
        }
    }

    /**
     * Runs startService when the running check fails, which releases the wake lock itself;
     * otherwise the wake lock taken in onStartCommand is released here.
     */
    private void watchDogCheck() {
        if (!LockerUtil.isMyServiceRunning(getApplicationContext(), TrackAppService.class)) {
            // Restart service
            startService();
        } else {
            // Release Wake Lock even if service wasn't started
            releaseWakeLock();
        }
    }

    /**
     * Notifies the app URI, which reaches TrackDataObserver.onChange and so doUpdateTrackList.
     */
    public static void update(Context pContext) {
        ContentResolver cr = pContext.getContentResolver();
        cr.notifyChange(AppContentProvider.getAppUri(), null);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.trackObserver != null) {
            this.trackObserver.unRegisterMonitor();
            this.trackObserver = null;
        }
        if (mBgThreadHandler != null) {
            mBgThreadHandler.removeCallbacks(trackDataRunnable);
        }
        stopForeground(true);
        if (mScreenOnOffReceiver != null) {
            unregisterReceiver(mScreenOnOffReceiver);
            mScreenOnOffReceiver = null;
        }
        mHandlerThread.quit();
    }

    /**
     * Picks the notification by priority: global switch off, then a missing mandatory permission,
     * then the count of locked apps. A null list from the database leaves the notification
     * unchanged.
     */
    public static void updateNotificationStatus(Context context) {
        if (context == null) {
            return;
        }
        if (!LockerUtil.isMyServiceRunning(context, TrackAppService.class)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final boolean isServiceEnabledGlobally = LockerUtil.getPreferences(context).
                getBoolean("prefKeyGlobalAppOnOrOff", true);
        if (!isServiceEnabledGlobally) {
            notificationManager.notify(TRACK_APP_SERVICE_NOTIFICATION_ID, getTrackServiceNotification(context,
                    R.string.global_switch_disabled_notif_desc, 0));
            return;
        }
        if (PermissionActivity.isMandatoryPermissionNeeded(context)) {
            notificationManager.notify(TRACK_APP_SERVICE_NOTIFICATION_ID, getTrackServiceNotification(context,
                    R.string.app_lock_inactive, 0));
            return;
        }
        List<?> lockedApplications = DatabaseManager.getInstance(context).getLockedApps();
        if (lockedApplications == null) {
            return;
        }
        try {
            notificationManager.notify(TRACK_APP_SERVICE_NOTIFICATION_ID, getTrackServiceNotification(context,
                    R.string.apps_protected, lockedApplications.size()));
        } catch (SecurityException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Clear and refill happen under one lock, so a poll never sees a half-updated list.
     */
    protected void doUpdateTrackList() {
        if (trackList != null) {
            List<IAppModel> trackListLocal = null;
            try {
                trackListLocal = new TrackDataHelper().getAppModels(getBaseContext());
            } catch (Throwable throwable) {
                Log.e(TAG, "Unabled to get track model data in observer.", throwable);
            }
            synchronized (CombinedAppTracker.trackListLockObject) {
                trackList.clear();
                if (trackListLocal != null) {
                    trackList.addAll(trackListLocal);
                }
            }
        } else {
            restartTrackScheduler();
        }
        // Example: removing the last locked app changes the provider, the list reloads empty, and
        // the service stops instead of posting a notification.
        if (stopServiceIfNoAppsLocked && (trackList == null || trackList.size() == 0)) {
            stopService();
            return;
        }
        updateNotificationStatus(getApplicationContext());
    }

}
