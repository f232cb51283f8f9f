/*
 * Supplies the app lock module with the apps to guard, and opens the lock screen for one of them.
 * getAppModels merges the locked apps and the active profile apps from the database into one list,
 * with locked apps first. launchAppLockActivity reads the target's label and icon from the package
 * manager and turns the icon into PNG bytes. It then asks ActivityLauncher to show the lock
 * screen, unless the brief-exit grace period stored in shared preferences still covers that app.
 * useAppLock always answers true.
 */
package com.beldezo.applocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.beldezo.database.DatabaseManager;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.database.ProfileAppInfo;
import com.beldezo.util.LockerUtil;
import com.dalrotia.applockmodule.IAppModel;
import com.dalrotia.applockmodule.ITrackDataHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TrackDataHelper implements ITrackDataHelper{
    public static final String TAG = TrackDataHelper.class.getSimpleName();
        /* 
        * Pick up locked apps info from database, and pass to app lock module, 
        */ 
        @Override 
        public List<IAppModel> getAppModels(Context context) { 
            // Each call returns a new mutable list, so the accessibility service can later clear
            // and refill it in place.
            ArrayList<LockedApplicationInfo> data = DatabaseManager.getInstance(context).getLockedApps(); 
            ArrayList<ProfileAppInfo> profileData = DatabaseManager.getInstance(context).getActiveProfileApps(); 
            List<IAppModel> result = new ArrayList<>(); 
            // Either query may return null; that source is then skipped, so the method returns an
            // empty list rather than null when nothing is stored.
            if (data != null) { 
                result.addAll(data); 
            } 
            if (profileData != null) { 
                result.addAll(profileData); 
            } 
            return result; 
        } 
    
        @Override 
        public void launchAppLockActivity(Context context, IAppModel appInfo) { 
            ActivityLauncher launcher = new ActivityLauncher(context); 
            // If the package is not installed, the icon bytes stay null and the label stays empty,
            // and the lock screen is still requested with those values.
            byte[] bitmapdata = null; 
            String appName = ""; 
            try { 
                final PackageManager pm = context.getPackageManager(); 
                ApplicationInfo ai; 
                ai = pm.getApplicationInfo(appInfo.getAppPackageName(), PackageManager.GET_META_DATA); 
                Drawable dr = ai.loadIcon(context.getPackageManager()); 
                appName = pm.getApplicationLabel(ai).toString(); 
    
                if (dr != null) { 
                    Bitmap bitmap; 
                    if (dr instanceof BitmapDrawable) { 
                        bitmap = ((BitmapDrawable) dr).getBitmap(); 
                    } else { 
                        // Drawables with no intrinsic size report -1. Clamping each side to at
                        // least 1 keeps createBitmap from rejecting the size, and the drawable is
                        // then drawn to fill that canvas.
                        bitmap = Bitmap.createBitmap(Math.max(1, dr.getIntrinsicWidth()), 
                                Math.max(1, dr.getIntrinsicHeight()), Bitmap.Config.ARGB_8888); 
                        Canvas canvas = new Canvas(bitmap); 
                        dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
                        dr.draw(canvas); 
                    } 
                    ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); 
                    bitmapdata = stream.toByteArray(); 
                } 
            } catch (PackageManager.NameNotFoundException e) { 
                Log.e(TAG, "Unabled get application info", e); 
                e.printStackTrace(); 
            } 
            LockedApplicationInfo info = (LockedApplicationInfo) appInfo; 
            // The grace-period check runs even when the icon or label lookup failed, because it
            // depends only on the stored model and preferences.
            boolean needLockAgain = isNeedLock(info, context); 
            if (needLockAgain) { 
                // Profile apps are flagged so the launcher can tell the two database sources apart
                // when it uses the id.
                boolean isProfileApp = (appInfo instanceof ProfileAppInfo); 
                launcher.launchFromAppLockService(bitmapdata, appName, info.getDbId(), isProfileApp); 
            } 
        } 

    /**
     * Returns false only when all of these hold: brief exit is enabled, the selected timer is
     * nonzero, the app's stored password time is not "-1", and less than the timer has passed
     * since that time. For example, a timer of 60000 with a password time 30000 ms ago gives a
     * dateDiff of 30000, which is under 60000, so the app stays unlocked. At 90000 ms ago it locks
     * again.
     */
    private boolean isNeedLock(LockedApplicationInfo applicationInfo, Context context) {
        boolean needlock = true;
        SharedPreferences mPrefs = LockerUtil.getPreferences(context);
        boolean applayAppSetting = mPrefs.getBoolean("appseting_allowbriefexit", false);
        if (applayAppSetting) {
            int position = mPrefs.getInt("appseting_briefexittimer", 0);
            // The stored position is turned into a timer length by AppLockerManager, and that
            // length is compared below against a difference in milliseconds.
            long timertime = AppLockerManager.getInstance(context).gettimerValue(position,context);
            if (timertime != 0 && !applicationInfo.getAppPasswordTime().equals("-1")) {
                long dateDiff = System.currentTimeMillis() - Long.parseLong(applicationInfo.getAppPasswordTime());
                if (dateDiff < timertime) {
                    needlock = false;
                }
            }
        }
        return needlock;
    }
    
        @Override 
        public boolean useAppLock(Context context) { 
            return true; 
        } 
    
    }
