/*
 * Timer task that, on each tick when useAppLock is on, scans running processes and calls the lock
 * manager's launchAppLockActivity when a tracked app is in the foreground. mCurrentAppModel
 * remembers the last app a launch was made for, so one foreground stay triggers one launch rather
 * than one per tick. It is cleared when that app's process is seen with non-foreground importance.
 * No tracked app is checked while a process whose name contains this app's package name is in the
 * foreground.
 */
package com.dalrotia.applockmodule;

import android.app.ActivityManager;
import android.content.Context;

import com.dalrotia.misiglock.lockmodule.ProcessManager;
import com.dalrotia.misiglock.services.TrackAppService;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CopyOfTrackDataTask extends TimerTask {

    private static final String TAG = CopyOfTrackDataTask.class.getSimpleName();

    private List<IAppModel> trackList = null;
    private static final List<String> runningApps = new ArrayList<>();
    private Context mContext;

    /**
     * Holds the app last launched for, and is null when none is pending. State carries across
     * ticks, so this field is what suppresses repeat launches.
     */
    private IAppModel mCurrentAppModel = null;

    public CopyOfTrackDataTask(Context context, List<IAppModel> list) {
        mContext = context;
        trackList = list;
    }

    public static List<String> getRunningapps() {
        return runningApps;
    }

    public void run() {
        // check if user has registered a pattern of locked application
        boolean useAppLock = TrackAppService.getAppLockManager().useAppLock(mContext);
        if (useAppLock) {
            // get application manager
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ProcessManager.Process> apps = ProcessManager.getRunningApps();
            getActiveProcess(apps);

            // contain the list of running application on top bottom
            List<ActivityManager.RunningAppProcessInfo> listRunningApps = activityManager.getRunningAppProcesses();
            // check if lockActivity is in front
                if (!isLockActivityRun(listRunningApps)) {
                    // Each tick walks the whole process list, so several tracked foreground apps
                    // can each cause a launch in the same tick.
                    for (ActivityManager.RunningAppProcessInfo runningApp : listRunningApps) {
                        IAppModel appModel = getAppModelFromTrackList(runningApp);
                        if (appModel != null) {
                            if (runningApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                // Trace: on the first tick tracked app X is foreground, so a
                                // launch happens and X is remembered. On the next tick X is still
                                // foreground with the same process name, so nothing happens. Once
                                // X is reported non-foreground the field is cleared, and X's next
                                // foreground tick launches again.
                                if (mCurrentAppModel == null || !mCurrentAppModel.getProcessName().equals(appModel.getProcessName())) {
                                        TrackAppService.getAppLockManager().launchAppLockActivity(mContext, appModel);
                                    mCurrentAppModel = appModel;
                                }
                            } else {
                                // Clearing happens only when the remembered app's own process
                                // entry appears with non-foreground importance. An app that
                                // vanishes from the list stays remembered.
                                if (mCurrentAppModel != null && mCurrentAppModel.getProcessName().equals(runningApp.processName)) {
                                    mCurrentAppModel = null;
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * check if lockLauncherActivity is in front
     *
     * @param list list of running application on top bottom
     * @return launcherActivity is on front
     */
    private boolean isLockActivityRun(List<ActivityManager.RunningAppProcessInfo> list) {
        // Counts as running only if a matching process exists and its importance is exactly
        // IMPORTANCE_FOREGROUND. Visible or service importance counts as not running.
        return searchApplockerProcess(list) != null && searchApplockerProcess(list).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * search the ApplockerApp process among the running processes
     *
     * @param list contains list of running application
     * @return the ApplockerApp process, or null if it is not running
     */
    private ActivityManager.RunningAppProcessInfo searchApplockerProcess(List<ActivityManager.RunningAppProcessInfo> list) {
        ActivityManager.RunningAppProcessInfo runningAppProcess = null;
        for (ActivityManager.RunningAppProcessInfo process : list) {
            // The match uses contains, so sub-processes named like "<package>:name" also match.
            // The first match in list order wins.
            if (process.processName.contains(mContext.getPackageName())) {
                runningAppProcess = process;
                break;
            }
        }
        return runningAppProcess;
    }

    /**
     * get Model from list track list
     *
     * @param runningAppProcessInfo the running application
     * @return appModel
     */
    private IAppModel getAppModelFromTrackList(ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {

        IAppModel appModelFound = null;
        // The match is exact on process name, tracked models with a null process name are skipped,
        // and the first match in trackList order is returned, or null if there is none.
        for (IAppModel appModel : trackList) {
            String processName = appModel.getProcessName();
            if (processName != null && processName.equals(runningAppProcessInfo.processName)) {
                appModelFound = appModel;
                break;
            }
        }
        return appModelFound;
    }

    /**
     * The outer loop follows trackList order, so the earliest tracked app that is running wins
     * regardless of process list order. Its entry is matched by package name, and null is returned
     * if no tracked app is running.
     */
    private ProcessManager.Process getActiveProcess(List<ProcessManager.Process> runningAppList) {
        ProcessManager.Process activeProcess = null;
        for (IAppModel appModelFound : trackList) {
            String processName = appModelFound.getProcessName();
            for (ProcessManager.Process process : runningAppList) {
                if (processName != null && processName.equals(process.getPackageName())) {
                    activeProcess = process;
                    break;
                }
            }
            if (activeProcess != null) {
                break;
            }
        }

        return activeProcess;
    }
}
