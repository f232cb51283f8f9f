/*
 * Reacts to the screen turning off and on. On screen off it clears the unlocked package held by
 * AppTrackerAccessibilityService. If the keep-unlocked option is on with timer value 6, it also
 * stamps every locked app's password time with the marker 100 on a background task and saves the
 * same marker as the last unlock. It then sets LandingScreen.screenOpened. On screen on, it
 * restarts fingerprint listening on the lock screen controller when a lock screen is showing.
 */
package com.beldezo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.LockedAppModel;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.fingerprintlock.FingerPrintLockScreenController;
import com.beldezo.landing.LandingScreen;
import com.dalrotia.misiglock.utils.LockUtil;

import java.util.ArrayList;

public class ScreenOnOffReceiver extends BroadcastReceiver {


    public ScreenOnOffReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Passing null drops whatever package the accessibility service had recorded as
            // unlocked.
            AppTrackerAccessibilityService.setUnlockedPackage(null);

            // Both reads fall back to defaults: false for the toggle and 6 for the timer, so a
            // missing timer key with the toggle on still takes the screen-off branch.
            if (LockerUtil.getPreferences(context).getBoolean("appseting_allow_keep_unlocked", false)) {
                int timerValue = LockerUtil.getPreferences(context).getInt("appsetting_ukeep_unlocked_timer", 6);
                // timer option 6 keeps apps unlocked until the screen goes off
                if (timerValue == 6) {
                    // The per-app database update runs on an AsyncTask; the preference write below
                    // goes ahead without waiting for it.
                    new UpdateUnlockPswTimeTask(context).execute();
                    LockerUtil.getPreferences(context)
                            .edit()
                            .putString("keep_unlocked_last_unlock", UpdateUnlockPswTimeTask.PSW_TIME_SCREEN_OFF + "")
                            .apply();
                }
            }
            // Set on every screen off, whatever the keep-unlocked settings are.
            LandingScreen.screenOpened = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Fingerprint APIs need API 23 (M), and the controller's static instance must exist
            // before initFingerPrint can be called on it.
            if (LockUtil.isLockScreenShowing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    FingerPrintLockScreenController.instance != null && context != null) {
                FingerPrintLockScreenController.instance.initFingerPrint(context.getApplicationContext());
            }
        }
    }

    /**
     * Takes no parameters in practice; the Long varargs are ignored and the work depends only on
     * the stored context.
     */
    public static class UpdateUnlockPswTimeTask extends AsyncTask<Long, Void, Void> {

        public static final long PSW_TIME_SCREEN_OFF = 100;

        private Context context;

        public UpdateUnlockPswTimeTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Long... params) {
            LockedApplicationInfo appInfo;
            if (context != null) {
                LockedAppModel model = DatabaseManager.getInstance(context).getLockedAppModel();
                if (model != null) {
                    ArrayList<LockedApplicationInfo> list = model.getAppList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            appInfo = list.get(i);
                            // The id is each app's database id and the time is the marker as a
                            // string, so every listed app ends up with "100".
                            DatabaseManager.getInstance(context).updatePasswordTime(false, appInfo.getDbId(), PSW_TIME_SCREEN_OFF + "");
                        }
                        // Drops the context reference once the loop has finished, but only when a
                        // list was returned.
                        context = null;
                    }
                }
            }
            return null;
        }
    }
}
