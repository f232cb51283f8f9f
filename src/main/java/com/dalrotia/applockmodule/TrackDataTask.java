/*
 * Helpers that find the foreground app and map it to a tracked model. On API 21+, getCurrentFgApp
 * takes the most recently used package from usage stats of the last 15 seconds. It steps back past
 * any app that posted a notification at or after its last use, unless that app is currPackage, and
 * older APIs read the first running process or the top task. getFgAppModelFromListOfLockedApps
 * matches a package name against trackList, and convertIAppModelToAppLockBundle packs a model into
 * a Bundle under the IAppModel keys.
 */
package com.dalrotia.applockmodule;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.beldezo.backgroundservice.NotificationTracker;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.database.ProfileAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TimerTask;
import java.util.TreeMap;

public class TrackDataTask extends TimerTask {

    private static final String TAG = TrackDataTask.class.getSimpleName();

    /**
     * The constructor replaces this empty list with the list it is given.
     */
    private List<IAppModel> trackList = new ArrayList<>();
    private static final List<String> runningApps = new ArrayList<>();
    private Context mContext;

    public TrackDataTask(Context context, List<IAppModel> list) {
        mContext = context;
        trackList = list;
    }

    public static List<String> getRunningapps() {
        return runningApps;
    }

    /**
     * Returned when no usage stats fall in the window or every candidate is rejected.
     */
    private static final String IDLE = "IDLE";
    String mUnlockedFgApp = null;
    /**
     * Returns null below API 21. Otherwise it returns a map keyed by last-used time over the last
     * 30 seconds, which is empty rather than null when there is nothing. Entries with equal
     * last-used times overwrite each other, and the later one in the list wins.
     */
    private SortedMap<Long, UsageStats> getUsageStats() {
        SortedMap<Long, UsageStats> mySortedMap = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
        UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000*30, time);
        if (appList != null && appList.size() > 0) {
            mySortedMap = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : appList) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
        } else {
            mySortedMap = new TreeMap<Long, UsageStats>();
        }
        return mySortedMap;
    }

    private String getCurrentFgApp(String currPackage){
        String currentApp = IDLE;
        if(Build.VERSION.SDK_INT >= 21){
            UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats( UsageStatsManager.INTERVAL_DAILY,
                    time - 1000*15, time);
            TreeMap<Long, UsageStats> mySortedMap = null;
            if (appList != null && appList.size() > 0) {
                // Keying by last-used time sorts candidates by recency. Two packages with the same
                // timestamp collapse to whichever comes later in appList.
                mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
            } else return IDLE;
            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                //get current foreground app using timestamp
                Long lastTimestamp = mySortedMap.lastKey();
                String lastApp = mySortedMap.get(lastTimestamp).getPackageName();
                Long lastNotificationTimestamp = 0L;

                synchronized ( NotificationTracker.lock ) {
                    // Trace: with map {100: A, 200: B}, notifications {B: 250} and currPackage
                    // null, B is rejected because 250 is not below 200, so the walk steps to 100
                    // and accepts A, which has no notification entry. If currPackage is "B", B is
                    // accepted at once, because the && groups before the ||. A notification time
                    // equal to the last use also rejects. The whole walk holds
                    // NotificationTracker.lock.
                    while ( lastTimestamp != null ) {
                        lastNotificationTimestamp = NotificationTracker.notifications.get( lastApp );
                        if (currPackage != null && currPackage.equals(lastApp)
                                || lastNotificationTimestamp == null || lastNotificationTimestamp < lastTimestamp) {
                            // accept the app if it is the current package or has no notification newer than its last use
                            currentApp = lastApp;
                            break;

                        }
                        // lowerKey gives the next older timestamp, and null once every entry is
                        // rejected, which ends the loop with IDLE.
                        lastTimestamp = mySortedMap.lowerKey( lastTimestamp );
                        if ( lastTimestamp != null ) {
                            lastApp = mySortedMap.get( lastTimestamp ).getPackageName();
                        }
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= 19){
            // On API 19–20, the first entry of the running-process list is taken as the foreground
            // app.
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks =am.getRunningAppProcesses();
            currentApp = tasks.get(0).processName;
        } else{
            // Below API 19, the package of the top task's base activity is used.
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo p = tasks.get(0);
            currentApp = p.baseActivity.getPackageName();
        }

        return currentApp;
    }

    public void run() {
        return;
    }

    /**
     * Compares each model's package name, not its process name, by exact equality with the
     * argument. It returns the first match in trackList order, or null.
     */
    private IAppModel getFgAppModelFromListOfLockedApps(String processName) {
        IAppModel appModelFound = null;
        for (IAppModel appModel : trackList) {
            if ( appModel.getAppPackageName().equals( processName ) ) {
                appModelFound = appModel;
                break;
            }
        }
        return appModelFound;
    }

    /**
     * A null model yields a null Bundle.
     */
    private Bundle convertIAppModelToAppLockBundle(IAppModel appModel){
        Bundle appLockBundle = null;
        if(appModel != null){

            //check the instance type of the model to locked app
            boolean isProfileApp = (appModel instanceof  ProfileAppInfo);

            appLockBundle = new Bundle();

            // this returns package name instead of process name
            appLockBundle.putString(IAppModel.APP_PACKAGE_NAME_BUNDLE_KEY, appModel.getAppPackageName());
            appLockBundle.putBoolean(IAppModel.IS_PROFILE_APP_BUNDLE_KEY, isProfileApp);
            // The database id is read through a cast to LockedApplicationInfo, so the model must
            // be of that type or the cast throws ClassCastException.
            appLockBundle.putInt(IAppModel.DB_ID_BUNDLE_KEY, ((LockedApplicationInfo) appModel).getDbId() );

        }
        return appLockBundle;
    }
}
