/*
 * Watches window-state changes through the accessibility API and looks up the foreground package
 * in a cached list of locked apps. It then broadcasts to LockResultReceiver, asking it to launch a
 * lock screen, replace the app shown behind one, or report that a locked app was hidden. The cache
 * is loaded from TrackDataHelper in onCreate. It is refreshed whenever update() signals the
 * content URI, because TrackDataObserver then calls doUpdate. Static fields hold the just-unlocked
 * package, guarded by lock, and the last package a lock was sent for. The service also forwards
 * screen and Wi-Fi changes, and schedules its own restart when its task is removed.
 */
package com.beldezo.backgroundservice;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.applocker.LockResultReceiver;
import com.beldezo.applocker.TrackDataHelper;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.database.ProfileAppInfo;
import com.beldezo.util.ScreenOnOffReceiver;
import com.dalrotia.applockmodule.IAppModel;
import com.dalrotia.applockmodule.ITrackDataHelper;
import com.dalrotia.misiglock.utils.LockUtil;

import java.util.List;

/** 
 * 
 * 
 * Uses Accessibility APIs to track the currently running applications. 
 * 
*/ 

public class AppTrackerAccessibilityService extends AccessibilityService { 
    public static final int ACCESSIBILITY_FOREGROUND_SERVICE_ID = 1338; 

    /**
     * Guards mUnlockedFgApp, which setUnlockedPackage writes and processAppLock reads and clears.
     */
    static final Object lock = new Object(); 
    public static final String TAG = AppTrackerAccessibilityService.class.getSimpleName(); 
    // Package that was just unlocked; events for it are ignored until another app comes to the foreground.
    static String mUnlockedFgApp = null;
    
    // Last locked foreground app for which a lock broadcast was sent.
    static String mReplacedFgApp = "initialValue";

    private BroadcastReceiver mScreenOnOffReceiver;
    private BroadcastReceiver mWifiStateReceiver;
    public interface INotificationFactory {
        public Notification createNotification(Context context);
    }

    /**
     * Set in onServiceConnected and cleared in onUnbind, so getInstance returns null while the
     * system has the service unbound.
     */
    private static AppTrackerAccessibilityService sAppTrackerAccessibilityInstance = null;
    protected boolean isForground = false;

    @Nullable
    public static AppTrackerAccessibilityService getInstance() {
        return sAppTrackerAccessibilityInstance;
    }

    /**
     * Used by onTaskRemoved to attach a notification to the restart intent.
     */
    public static INotificationFactory notificationFactory = new INotificationFactory() {
        @Override 
        public Notification createNotification(Context context) {      
            return AppLockerManager.getServiceNotification(context, false); 
        }
    };    
    /**
     * processAppLock then ignores window events from this package until some other package reaches
     * the foreground. That clears the value, so returning to the app later locks it again.
     */
    public static void setUnlockedPackage(String pkg) {
        synchronized (lock) {
            mUnlockedFgApp = pkg;
        }
    }
    /**
     * Supplies both the tracked app models and the switch for whether locking is active;
     * TrackDataHelper's useAppLock always returns true.
     */
    private static ITrackDataHelper appLockManager = new TrackDataHelper();

    /**
     * Null until the first load succeeds. After that, doUpdate refills this same list instance
     * rather than replacing it.
     */
    private List<IAppModel> trackList = null; 
    /**
     * Reloads the owning service's list whenever CONTENT_URI or any URI below it changes. It posts
     * onChange through the Handler given at construction.
     */
    private static class TrackDataObserver extends ContentObserver { 
        private final Context context; 
        private final AppTrackerAccessibilityService service; 
    
        public TrackDataObserver(Context ctx, Handler handler, AppTrackerAccessibilityService service) { 
            super(handler); 
            this.context = ctx; 
            this.service = service; 
        } 
    
        @Override 
        public boolean deliverSelfNotifications() { 
            return false; 
        } 
    
        @Override 
        public void onChange(boolean selfChange) { 
            if (this.service != null) { 
                this.service.doUpdate(); 
            } else { 
                // The service is fixed at construction, so this branch runs only when the observer
                // was built with null; it then stops listening.
                unRegisterMonitor(); 
            } 
            super.onChange(selfChange); 
        } 
    
        public void registerMonitor() { 
            context.getContentResolver().registerContentObserver(CONTENT_URI, true, this); 
        } 
    
        public void unRegisterMonitor () { 
            context.getContentResolver().unregisterContentObserver(this); 
        } 
    } 

    private static final String CONTENT_URI_MISIGLOCK="content://com.dalrotia.applocker";
    /**
     * Appends the observer's lowercased class name, "trackdataobserver", as a single path segment
     * after the authority. update() and registerMonitor must use this same URI for the refresh to
     * reach the observer.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_MISIGLOCK).buildUpon()
            .appendPath(TrackDataObserver.class.getSimpleName().toLowerCase()).build(); 

    private TrackDataObserver trackObserver = null; 
    public static final String EXTRA_NOTIFICATION="notification";

    // Delay time for re-querying the current foreground top activity after the lock screen or after the
    // display of a neutral screen.
    public static final int DOUBLE_CHECK_FG_APP_DELAY_MILLIS = 6000;

    public static void start (Context context) { 
        // The accessibility service does not need to be started from here.
    } 

    public static void stop (Context context) {      
        // The accessibility service does not need to be stopped from here.
    } 

    @Override 
    public void onCreate() { 
        // Fails before any setup if no model source is set, since every later step depends on
        // appLockManager.
        if(null == appLockManager){ 
            throw new RuntimeException("Error, no appModelSource is assigned, please setup service first."); 
        } 
    
        super.onCreate(); 
        // Loads the locked-app list and registers the observer that keeps it current.
        updateTrackList(); 
            
        if (mScreenOnOffReceiver == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            mScreenOnOffReceiver = new ScreenOnOffReceiver();
            registerReceiver(mScreenOnOffReceiver, filter);
        }
        // Location locks follow the Wi-Fi network: connected hands on its SSID, disconnected the loss.
        if (mWifiStateReceiver == null) {
            mWifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // NETWORK_STATE_CHANGED_ACTION carries the NetworkInfo in this extra;
                    // intermediate states such as connecting fall through both branches and are
                    // ignored.
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info != null && info.isConnected()) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // WifiInfo.getSSID normally returns the network name wrapped in double
                        // quotes, and it is passed on as returned.
                        AppLockerManager.getInstance(context).networkConnected(wifiManager.getConnectionInfo().getSSID());
                    } else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                        AppLockerManager.getInstance(context).networkDissconnected();
                    }
                }
            };
            registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    /**
     * firstTime is true for real events and false for the delayed recheck, so a recheck never
     * schedules another recheck.
     */
    private void processAppLock(AccessibilityEvent event, boolean firstTime) {
        Log.d("AccessibilityService","AccessibilityEvent:" + event.getEventType());
        if(event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED){
            return;
        }
        String mFgApp = (event != null && event.getPackageName() != null) ? event.getPackageName()
                .toString() : "";
        // Empty packages, the system UI and the framework's own windows are never locked and never
        // change the stored state.
        if (mFgApp.equals("") || mFgApp.equals("com.android.systemui") || mFgApp.equals("android")) {
            return;
        }
        Context mContext = getApplicationContext();
        boolean intendToLock;
        intendToLock = appLockManager.useAppLock(mContext);
        if (intendToLock) {
            synchronized (lock) {
                // Events from the app that was just unlocked are dropped. Any other package clears
                // the value, which ends that exemption.
                if (mFgApp.equals(mUnlockedFgApp)) {
                    return;
                }
                mUnlockedFgApp = null;
            }

            // This app's own windows (its screens and lock overlays) never change the lock state.
            if (!mFgApp.equals(mContext.getPackageName())) {
                // Get the model for this current foreground app from the list of locked apps.
                IAppModel appModelForLocking =
                        getFgAppModelFromListOfLockedApps(mFgApp);
                // A flag shared with the lock module, saying whether a lock screen is currently
                // displayed.
                boolean lockScreenShowing = LockUtil.isLockScreenShowing;
                if (lockScreenShowing) {
                    // The lock screen is up but a non-locked app came to the front, so the
                    // receiver is told the locked app is hidden.
                    if (appModelForLocking == null) {
                        // This current fg app is not in the list of locked apps
                        // and the locking screen is showing.
                        if(!mFgApp.equals("com.android.systemui")) {
                            Intent lockTheAppIntent = new Intent(mContext, LockResultReceiver.class);
                            lockTheAppIntent.setAction("com.beldezo.applocker.LockResultReceiver.lockedAppIsHiddenAction");
                            mContext.sendBroadcast(lockTheAppIntent);
                        }
                    } else {
                        // Only notify when another locked app replaced the previous one.
                        if(!mReplacedFgApp.equals(mFgApp)){
                            Intent lockTheAppIntent = new Intent(mContext, LockResultReceiver.class);
                            lockTheAppIntent.putExtra("keyBundleForAppLocking", convertIAppModelToAppLockBundle(appModelForLocking));
                            lockTheAppIntent.setAction("com.beldezo.applocker.LockResultReceiver.lockedAppIsReplacedAction");
                            mContext.sendBroadcast(lockTheAppIntent);
                            if (firstTime) doubleCheckCurrentForegroundApp();
                            // Recording the app here suppresses further replace broadcasts for it
                            // until another locked app takes over.
                            mReplacedFgApp = mFgApp;
                        }
                    }
                } else {
                    // With no lock screen showing, a locked app coming to the front triggers the
                    // launch broadcast. Non-locked apps need nothing.
                    if (appModelForLocking != null) {
                        // Ask the receiver to launch the corresponding locking activity.
                        Intent lockTheAppIntent = new Intent(mContext, LockResultReceiver.class);
                        lockTheAppIntent.putExtra("keyBundleForAppLocking", convertIAppModelToAppLockBundle(appModelForLocking));
                        lockTheAppIntent.setAction("com.beldezo.applocker.LockResultReceiver.lockedAppIsLaunchedAction");
                        mContext.sendBroadcast(lockTheAppIntent);
                        if (firstTime) doubleCheckCurrentForegroundApp();
                        // Also set here, so if the lock screen then shows and this same app sends
                        // more events, no replace broadcast follows.
                        mReplacedFgApp = mFgApp;
                    }
                }
            }
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) { 
        processAppLock(event, true);
    }

    /**
     * A linear search that returns the first model whose package matches. Because getAppModels
     * puts locked apps before profile apps, a package present in both resolves to its locked-app
     * entry.
     */
    private IAppModel getFgAppModelFromListOfLockedApps(String appPackageName){
        if (this.trackList == null) return null;
        for(IAppModel appModel : this.trackList)
        {
            if(appModel.getAppPackageName().equals(appPackageName)) return appModel;
        }
        return null;
    }

    /**
     * Packs the package name, a profile flag and the database id under the keys LockResultReceiver
     * reads. The id is read through a cast to LockedApplicationInfo for both kinds of model.
     */
    private Bundle convertIAppModelToAppLockBundle(IAppModel appModel){
        if(appModel == null) return null;
        boolean isProfileApp = (appModel instanceof ProfileAppInfo);
        Bundle appLockBundle = new Bundle();
        appLockBundle.putString("appPackageNameBundleKey", appModel.getAppPackageName());
        appLockBundle.putBoolean("isProfileAppBundleKey", isProfileApp);
        appLockBundle.putInt("dbIdBundleKey", ((LockedApplicationInfo)appModel).getDbId());
        return appLockBundle;
    }
    @Override 
    public void onInterrupt() { 
    } 

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        sAppTrackerAccessibilityInstance = this;
    }

    @Override 
    public boolean onUnbind(Intent intent) { 
        sAppTrackerAccessibilityInstance = null;
        return super.onUnbind(intent); 
    } 

    /**
     * After 6000 ms, re-runs the lock logic on the package that owns the active window's root
     * node, to catch an app switch the events missed. If there is no root node the package is
     * empty, and processAppLock returns at once. The Handler posts to the looper of the thread
     * that calls this method.
     */
    private void doubleCheckCurrentForegroundApp(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                AccessibilityNodeInfo nodeInfo = getRootInActiveWindow();
                CharSequence currentApp = "";
                if (nodeInfo != null)
                {
                  currentApp = nodeInfo.getPackageName();
                }
                event.setPackageName(currentApp);
                 // Passing false stops this recheck from scheduling a further one.
                 processAppLock(event, false);
            }
        }, DOUBLE_CHECK_FG_APP_DELAY_MILLIS);
    }

    /**
     * Unregisters any previous observer first so that changes are not delivered twice. If the load
     * throws, trackList keeps its old value, which is null on the first call. A new observer is
     * registered either way.
     */
    protected void updateTrackList() { 
        if(trackObserver!=null) 
            trackObserver.unRegisterMonitor(); 
    
        try { 
            this.trackList = appLockManager.getAppModels(getBaseContext()); 
        } catch (Throwable th) { 
            Log.e(TAG, "Unabled to get track model data.", th); 
        } 
        trackObserver = new TrackDataObserver(getBaseContext(), new Handler(), this); 
        trackObserver.registerMonitor(); 

    } 

    /**
     * Clears the list and refills it in place. If the reload throws or returns null, the list
     * stays empty and no app is locked until the next change. When there is no list yet, it falls
     * back to a full updateTrackList.
     */
    protected void doUpdate() { 
        if (trackList != null) { 
            trackList.clear(); 
            try { 
                List<IAppModel> appResult = appLockManager.getAppModels(getBaseContext()); 
                if (appResult != null) { 
                    trackList.addAll(appResult); 
                } 
            } catch (Throwable th) { 
                Log.e(TAG, "Unable to get track model data in observer.", th); 
            } 
        } else { 
            updateTrackList(); 
        } 
    } 

    /**
     * Any component can call this after changing locked-app data; the notification reaches
     * TrackDataObserver, which reloads the list.
     */
    public static void update(Context context) { 
        context.getContentResolver().notifyChange(CONTENT_URI, null); 
    } 

    /**
     * Releases the observer and both receivers that onCreate registered.
     */
    @Override 
    public void onDestroy() { 
        super.onDestroy(); 
        if (trackObserver != null) { 
            trackObserver.unRegisterMonitor(); 
            trackObserver = null; 
        } 
        if (isForground) { 
            stopForeground(true); 
            isForground = false; 
        } 
        if (mScreenOnOffReceiver != null) {
            unregisterReceiver(mScreenOnOffReceiver);
        } 
        if (mWifiStateReceiver != null) {
            unregisterReceiver(mWifiStateReceiver);
        }
    } 

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
    @Override 
    public void onTaskRemoved(Intent rootIntent) { 
        if (isForground) { 
            stopForeground(true); 
            isForground = false; 
        } 

        Intent restartServiceIntent = new Intent(getApplicationContext(), getClass()); 

        if (notificationFactory != null) { 
            restartServiceIntent.putExtra(EXTRA_NOTIFICATION, notificationFactory.createNotification(getApplicationContext())); 
        } 
        restartServiceIntent.setPackage(getPackageName()); 

        PendingIntent restartServicePendingIntent = 
                PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT); 

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE); 
        alarmService.set( 
                AlarmManager.ELAPSED_REALTIME, 
                SystemClock.elapsedRealtime() + 500, 
                restartServicePendingIntent); 

        // onTaskRemoved exists only from API 14, so the superclass call is made only there.
        if (Build.VERSION.SDK_INT>=14) { 
            super.onTaskRemoved(rootIntent); 
        } 
    } 
}
