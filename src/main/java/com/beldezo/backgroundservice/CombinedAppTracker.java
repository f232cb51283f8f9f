/*
 * Decides, for each foreground package it is given, whether to show, update or drop an app lock
 * screen. TrackAppService's poll first calls getCurrentFgApp, which finds the foreground package
 * by one of three methods depending on API level. It then calls modifyPackageName, which folds the
 * recents screens into one shared name, and finally trackAndLock. trackAndLock looks the package
 * up in the list of locked app models and posts a LockRunnable or ReplaceRunnable on
 * TrackAppService's UI handler, or, when that handler is null, broadcasts the matching action to
 * LockResultReceiver. The static volatile fields carry state between polls: the unlocked package,
 * the last package locked or replaced, and a flag that blocks repeated fading unlocks.
 */
package com.beldezo.backgroundservice;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.beldezo.applocker.LockResultReceiver;
import com.dalrotia.applockmodule.IAppModel;
import com.beldezo.backgroundservice.app_tracker_looper.TrackAppService;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.database.ProfileAppInfo;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.CustomApplication;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;

import java.util.List;
import java.util.TreeMap;

public abstract class CombinedAppTracker {
    /**
     * Names of recents screens; isRecentApp matches fgAppNow against these four exactly.
     */
    private static final String RECENT_APP_BUTTON_CLASS_NAME_HTC_41_42 = "com.android.systemui.recent.RecentAppFxActivity";
    private static final String RECENT_APP_BUTTON_CLASS_NAME_5_PLUS = "com.android.systemui.recents.RecentsActivity";
    private static final String RECENT_APP_BUTTON_CLASS_NAME_4_3_PLUS = "com.android.systemui.recent.RecentsActivity";
    private static final String RECENT_APP_BUTTON_CLASS_NAME_4_1_PLUS = "com.android.internal.policy.impl.RecentApplicationsDialog";
    /**
     * Returned by getCurrentFgApp when no foreground app is found; trackAndLock returns at once on
     * it.
     */
    private static final String IDLE = "IDLE";
    /**
     * Guards reads and writes of mUnlockedFgApp in trackAndLock and setUnlockedPackage.
     */
    public static final Object lock = new Object();
    /**
     * Shared with TrackAppService, which holds it while replacing or refilling trackList, so the
     * scan in getFgAppModelFromListOfLockedApps never sees a half-changed list.
     */
    public static final Object trackListLockObject = new Object();
    private static final String TAG = "CombinedAppTracker";
    /**
     * Package the user has unlocked; while it stays in front trackAndLock does nothing, and it is
     * cleared as soon as another, not ignored, package comes to front.
     */
    public static volatile String mUnlockedFgApp = null;
    /**
     * Last package a lock or replace was issued for; it starts non-null so the equals call in
     * trackAndLock cannot throw on the first poll.
     */
    public static volatile String mReplacedFgApp = "initialValue";
    public static volatile boolean isFadingUnlockInProgress = false;
    public static volatile String speedTestMessage = "";


    public static void trackAndLock(final Context context, String fgAppNow, final List<IAppModel> listOfLockedApps) {
        // Input methods, system UI, an empty name, IDLE and a fixed set of packages change
        // nothing, so a keyboard or the system UI appearing over a locked app leaves the lock
        // screen as it is.
        if (fgAppNow.equals(IDLE) || fgAppNow.equals("com.dalrotia.mydevicelock") || fgAppNow.equals("")
                || fgAppNow.equals("com.android.systemui") || fgAppNow.equals("android")
                || fgAppNow.contains("com.google.android.inputmethod")) {
            return;
        }
        synchronized (lock) {
            // Example: after setUnlockedPackage("A"), polls returning "A" stop here; once "B"
            // comes to front the field is nulled, so going back to "A" locks it again.
            if (fgAppNow.equals(mUnlockedFgApp)) {
                return;
            }
            mUnlockedFgApp = null;
        }

        final IAppModel fgAppNowLockedModel = getFgAppModelFromListOfLockedApps(fgAppNow, listOfLockedApps);

        // While a lock screen is shown, this branch can only hide it or switch it to another
        // locked app, never open a new one.
        if (LockUtil.isLockScreenShowing) {
            if (fgAppNowLockedModel == null) { //switched to some unlocked app
                // Recents and the landing screen do not count as leaving the locked app, so the
                // lock stays.
                if (!CustomApplication.isCommonRecentApp(fgAppNow) && !LandingScreen.isLandingScreenForegroundNow) {
                    if (TrackAppService.getmUiHandlerForLockUnlock() != null) {
                        // Once set, the flag makes every later call take this early return while
                        // it stays true.
                        if (isFadingUnlockInProgress) {
                            return; //if fading calculates inprogress, ignore all further fading calculation requests
                        }
                        isFadingUnlockInProgress = true;
                        // Pending lock or replace runnables are dropped first so none of them runs
                        // after the fade starts.
                        TrackAppService.clearUiHandler();
                        LockUtil.getInstance().fadingUnlock();
                    } else {
                        Intent intent = new Intent(context, LockResultReceiver.class);
                        intent.setAction("com.beldezo.applocker.LockResultReceiver.lockedAppIsHiddenAction");
                        context.sendBroadcast(intent);
                    }
                }
            } else if (!mReplacedFgApp.equals(fgAppNow)) {
                if (TrackAppService.getmUiHandlerForLockUnlock() != null) {
                    TrackAppService.clearUiHandler();
                    TrackAppService.getmUiHandlerForLockUnlock().post(new ReplaceRunnable(context, convertIAppModelToAppLockBundle(fgAppNowLockedModel)));
                } else {
                    Intent intent = new Intent(context, LockResultReceiver.class);
                    intent.putExtra("keyBundleForAppLocking", convertIAppModelToAppLockBundle(fgAppNowLockedModel));
                    intent.setAction("com.beldezo.applocker.LockResultReceiver.lockedAppIsReplacedAction");
                    context.sendBroadcast(intent);
                }
                mReplacedFgApp = fgAppNow;
            }
            return;
        }

        // A new lock is opened only while the device keyguard is not locked.
        if (fgAppNowLockedModel != null && !isKeyGuardLocked(context)) {
            if (TrackAppService.getmUiHandlerForLockUnlock() != null) {
                TrackAppService.clearUiHandler();
                TrackAppService.getmUiHandlerForLockUnlock().post(new LockRunnable(context, convertIAppModelToAppLockBundle(fgAppNowLockedModel)));
            } else {
                Intent intent = new Intent(context, LockResultReceiver.class);
                intent.putExtra("keyBundleForAppLocking", convertIAppModelToAppLockBundle(fgAppNowLockedModel));
                intent.setAction("com.beldezo.applocker.LockResultReceiver.lockedAppIsLaunchedAction");
                context.sendBroadcast(intent);
            }
            mReplacedFgApp = fgAppNow;
        }
    }

    public static boolean isKeyGuardLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                .isKeyguardLocked();
    }

    public static boolean isKeyGuardSecure(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                .isKeyguardSecure();
    }

    /**
     * fgAppNow is the unlocked package passed in by the poll; a match with it is taken as
     * foreground even when a notification is newer. The result is IDLE when nothing fits.
     */
    public static String getCurrentFgApp(String fgAppNow, Context context) {
        String fgAppNewLocal = IDLE;
        if (Build.VERSION.SDK_INT >= 21) { 
            /* LOLLIPOP */
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            final long end = System.currentTimeMillis();
            // Looks back 15000 ms from now; an empty or null result gives IDLE.
            final long begin = end - 15000;
            List<UsageStats> usageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);
            if (usageStats == null
                    || usageStats.size() <= 0)
                return fgAppNewLocal;
            // Keyed by last-used time, so lastKey is the most recent app; two apps with the same
            // time collapse into the one listed later.
            TreeMap<Long, UsageStats> treeMap = new TreeMap<Long, UsageStats>();
            for (UsageStats stats : usageStats) {
                treeMap.put(stats.getLastTimeUsed(), stats);
            }

            if (!treeMap.isEmpty()) {
                Long time = treeMap.lastKey();
                String tempAppName = treeMap.get(time).getPackageName();
                // NotificationTracker's map is read under its own lock.
                synchronized (NotificationTracker.lock) {
                    Long notificationTime;
                    // Skip apps whose last usage was caused by a notification
                    while (time != null) {
                        notificationTime = NotificationTracker.notifications.get(tempAppName);
                        // Example: the newest entry is P used at 1000 and a notification for P is
                        // recorded at 1200, so P is skipped and lowerKey moves to the next newest
                        // app; if every entry is skipped, time becomes null and IDLE is returned.
                        if (fgAppNow != null && fgAppNow.equals(tempAppName)
                                || notificationTime == null
                                || notificationTime < time) {
                            fgAppNewLocal = tempAppName;
                            break;
                        } else {
                            time = treeMap.lowerKey(time);
                            if (time != null) {
                                tempAppName = treeMap.get(time).getPackageName();
                            }
                        }
                    }
                }
            }

        } else if (Build.VERSION.SDK_INT >= 19) {
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            // The first running process with foreground importance is taken as the foreground one.
            if (processes == null) {
                // A null process list gives this name, which is not in trackAndLock's ignored set.
                fgAppNewLocal = "unknown_app";
            } else {
                // The first process with foreground importance wins; if none has it, the result
                // stays IDLE.
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        fgAppNewLocal = process.processName;
                        break;
                    }
                }
            }
        } else {
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            // Takes the package of the base activity of the top running task.
            fgAppNewLocal = taskInfo == null ? "unknown_app" : taskInfo.get(0).baseActivity.getPackageName();
        }

        return fgAppNewLocal;
    }

    /**
     * Linear scan under trackListLockObject; the first model whose package name equals fgAppNow is
     * returned, and a null list or no match returns null.
     */
    private static IAppModel getFgAppModelFromListOfLockedApps(String fgAppNow, List<IAppModel> listOfLockedApps) {
        if (listOfLockedApps != null) {
            synchronized (trackListLockObject) {
                for (IAppModel iAppModel : listOfLockedApps) {
                    if (iAppModel.getAppPackageName().equals(fgAppNow)) {
                        return iAppModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Packs package name, a profile flag that is true only for ProfileAppInfo, and the database
     * id; the model must be a LockedApplicationInfo because it is cast to read the id.
     */
    private static Bundle convertIAppModelToAppLockBundle(IAppModel model) {
        if (model == null) {
            return null;
        }

        boolean isProfileAppBundleValue = false;
        if (model instanceof ProfileAppInfo) {
            isProfileAppBundleValue = true;
        }
        Bundle appForLockingPack = new Bundle();
        appForLockingPack.putString(IAppModel.APP_PACKAGE_NAME_BUNDLE_KEY, model.getAppPackageName());
        appForLockingPack.putBoolean(IAppModel.IS_PROFILE_APP_BUNDLE_KEY, isProfileAppBundleValue);
        appForLockingPack.putInt(IAppModel.DB_ID_BUNDLE_KEY, ((LockedApplicationInfo) model).getDbId());
        return appForLockingPack;
    }

    /**
     * Called when the user unlocks a package, so trackAndLock leaves that package alone until
     * another one comes to front.
     */
    public static void setUnlockedPackage(String packageName) {
        synchronized (lock) {
            mUnlockedFgApp = packageName;
        }
    }

    /**
     * Runs on the UI handler and switches the lock screen already shown to the app in the bundle.
     */
    private static class ReplaceRunnable implements Runnable {
        Context mContext;
        Bundle bundleWithDetails;

        public ReplaceRunnable(Context context, Bundle bundle) {
            mContext = context;
            bundleWithDetails = bundle;
        }

        @Override
        public void run() {
            LockUtil.getInstance().updateLockScreen(false, bundleWithDetails);
        }
    }

    /**
     * Runs on the UI handler; it shows the lock screen when LockResultReceiver says the device
     * needs locking, otherwise it posts the universal unlock heads-up notification.
     */
    private static class LockRunnable implements Runnable {
        Context mContext;
        Bundle bundleWithDetails;

        public LockRunnable(Context context, Bundle bundle) {
            mContext = context;
            bundleWithDetails = bundle;
        }

        @Override
        public void run() {
            if (LockResultReceiver.isDeviceNeedLock(mContext)) {
                LockUtil.getInstance().lock(mContext, false, false, bundleWithDetails);
                return;
            }

            LockerUtil.showUniversalUnlockHeadsUpNotification(mContext, "");
        }
    }

    /**
     * Example: "com.android.systemui.recents.RecentsActivity" becomes
     * "custom.common.name.for.recent.app.button"; any other value, null included, is returned
     * unchanged.
     */
    public static String modifyPackageName(String fgAppNow) {
        if (isRecentApp(fgAppNow)) {
            fgAppNow = "custom.common.name.for.recent.app.button";
        }
        return fgAppNow;
    }

    private static boolean isRecentApp(String fgAppNow) {
        if (fgAppNow != null
                && (fgAppNow.equals(RECENT_APP_BUTTON_CLASS_NAME_5_PLUS) || fgAppNow.equals(RECENT_APP_BUTTON_CLASS_NAME_4_3_PLUS)
                || fgAppNow.equals(RECENT_APP_BUTTON_CLASS_NAME_4_1_PLUS)
                || fgAppNow.equals(RECENT_APP_BUTTON_CLASS_NAME_HTC_41_42))) {
            return true;
        }
        return false;
    }
}
