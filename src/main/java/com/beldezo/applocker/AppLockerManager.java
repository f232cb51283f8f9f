/*
 * Central singleton that holds the application context. Screens and receivers use it to read and
 * write lock settings in the preferences returned by LockerUtil, to list launchable installed
 * apps, and to set the device, Wi-Fi, Bluetooth and mobile-data lock flags. Its static initializer
 * connects the lock library's handler registry and the lock service's notification to this app
 * before any instance exists. Time locks stored in the database become AlarmManager alarms that
 * fire AlarmReceiver with a profile id and title. Wi-Fi connect and disconnect events switch the
 * active profile through location-lock records and then re-run initializeApp; an in-app billing
 * helper queries inventory and consumes a found purchase.
 */
package com.beldezo.applocker;

import android.accessibilityservice.AccessibilityService;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.database.ProfileAppInfo;
import com.beldezo.in_app_billing.IabHelper;
import com.beldezo.in_app_billing.IabResult;
import com.beldezo.in_app_billing.Inventory;
import com.beldezo.in_app_billing.Purchase;
import com.beldezo.landing.InstalledAppInfo;
import com.beldezo.landing.LandingScreen;
import com.beldezo.locationlock.LocationLockInfo;
import com.beldezo.misig.LockScreenControllerFactory;
import com.beldezo.timelock.AlarmReceiver;
import com.beldezo.timelock.TimeLockInfo;
import com.beldezo.util.ImageLoder;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.PermissionActivity;
import com.dalrotia.misiglock.activities.SettingsPreferences;
import com.dalrotia.misiglock.algorithms.NNModel;
import com.dalrotia.misiglock.lockmodule.LockReceiver;
import com.dalrotia.misiglock.services.LockService;
import com.dalrotia.misiglock.utils.IOUtil;
import com.dalrotia.misiglock.utils.LockUtil;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.dalrotia.mydevicelock.R;

/**
 * Get it through getInstance. The context passed to the first call is kept in the singleton, and
 * no shown code replaces it.
 */
public class AppLockerManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile AppLockerManager appLockerManagerInstance = null;
    /**
     * Used by every instance method for preferences, the package manager and system services.
     * setDeviceLock and setMobileDataEnabled use their own context parameter instead.
     */
    private Context context = null;

    /**
     * Lock-mode values stored under PASSWORD_MODE. getPasswordMode returns PIN_LOCK when nothing
     * has been stored yet.
     */
    public static final int PIN_LOCK = 500;
    public static final int PASSWORD_LOCK = 501;
    public static final int PATTERN_LOCK = 502;
    public static final int SIGN_LOCK = 503;
    public static final int FINGERPRINT_LOCK = 504;

    /**
     * Preference keys that stay inside this class; the public keys below are also used by other
     * classes, such as the bundle keys read by AlarmReceiver.
     */
    private static final String BLUETOOTH_SWITCH = "bluetoothswitch";
    private static final String MOBILEDATA_SWITCH = "mobiledataswitch";
    private static final String WI_FI_SWITCH = "wifiswitch";
    private static final String PASSWORD_MODE = "passwordmode";
    private static final String COVER = "appliedcover";
    public static final String TIME_LOCK_TITLE = "timeLockTitle";
    public static final String TIME_LOCK_INTENT_CODE = "timeLockIntentCode";
    public static final String PROFILE_ID = "profileID";
    /**
     * Day tokens matched case-insensitively against each comma-separated entry of a time lock's
     * repeat days in initialiseTimeLocks.
     */
    public static final String SUN = "Sun";
    public static final String MON = "Mon";
    public static final String TUE = "Tue";
    public static final String WED = "Wed";
    public static final String THU = "Thu";
    public static final String FRI = "Fri";
    public static final String SAT = "Sat";
    public static final String DEVICE_LOCK = "devicelockflag";
    public static final String CONNECTE_NETWORK_NAME = "connecteNetworkName";
    public static final String KEYBOARD_COLOR = "keyboardcolor";
    public static final String KEYBOARD_SOLID_COLOR = "keyboard_solid_color";
    private static final String DEFAULT_THEME_BACK = "defaultthemebackground";
    public static final String DEFAULT_THEME = "default";
    /**
     * Cover names stored under the cover key. getAppliedCover falls back to the same text as
     * DEFAULT_COVER when none is set.
     */
    public static final String FORCE_CLOSE_COVER = "FC";
    public static final String FRINGERPRINT_COVER = "Fingerprint";
    public static final String DEFAULT_COVER = "None";


    public static final String FEATURED_THEME_ONE = "Featured_theme_one";
    public static final String FEATURED_THEME_TWO = "Featured_theme_two";
    public static final String FEATURED_THEME_THREE = "Featured_theme_three";
    public static final String FEATURED_THEME_FOUR = "Featured_theme_four";
    public static final String FEATURED_THEME_FIVE = "Featured_theme_five";
    public static final String FEATURED_THEME_SIX = "Featured_theme_six";

    /**
     * Member names looked up by reflection on ConnectivityManager and its inner service object in
     * setMobileDataEnabled.
     */
    public static final String GET_MOBILE_DATA_ENABLED_METHOD_NAME = "getMobileDataEnabled";
    public static final String SET_MOBILE_DATA_ENABLED_METHOD_NAME = "setMobileDataEnabled";
    public static final String SERVICE_FIELD_NAME = "mService";

    /**
     * Stays null until startInAppPurchaseService runs. The billing callbacks check it for null
     * before each use.
     */
    private IabHelper mHelper = null;

    // Base64-encoded licensing public key, used to verify in-app purchases.
    private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private String alreadyConnectedNetwork = "", newNetwork = "";

    /**
     * Cache of launchable apps built by retrieveInstalledApps; null means not built. It holds its
     * own objects, separate from those handed to callers, so callers' edits never reach the cache.
     */
    private volatile ArrayList<InstalledAppInfo> appList = null;

    static {
        // Runs once when the class loads, before any getInstance call, so the lock library, the
        // pattern screen and LockService use this app's directory name, controller factory and
        // notification from their first use. checkMiSigFiles reads the same directory name.
        SettingsPreferences.LOCK_DEVICE_DIR_NAME = "lockDevice";
        LockUtil.init(new LockScreenControllerFactory());
        // Forwards the pattern screen's handler registration to the LockUtil singleton, so
        // messages for a given id reach the lock controller.
        LockPatternActivity.setHandlerManager(new LockPatternActivity.IHandlerManager() {
            @Override
            public void unregisterHandler(String id) {
                LockUtil.getInstance().unregisterHandler(id);
            }

            @Override
            public void registerHandler(String id, Handler handler) {
                LockUtil.getInstance().registerHandler(id, handler);
            }
        });
        // LockService builds its notification here with reopenDeviceLock true, so tapping it uses
        // request code 1 and the device-lock text, unless mandatory permissions are missing.
        LockService.notificationFactory = new LockService.INotificationFactory() {
            @Override
            public Notification createNotification(Context ctx) {
                return AppLockerManager.getServiceNotification(ctx, true);
            }
        };
    }

    private AppLockerManager(Context context) {
        this.context  = context;
    }

    /**
     * Picks the icon and text by whether mandatory permissions are missing and by API level,
     * builds the notification, and then attaches a tap intent that relaunches this app's launcher
     * activity.
     */
    public static Notification getServiceNotification(Context context, boolean reopenDeviceLock) {
        String appName = context.getResources().getString(R.string.app_name);
        String contentText; int notifIconRes;
        // While permissions are missing, the inactive text is shown whatever reopenDeviceLock
        // says.
        if (PermissionActivity.isMandatoryPermissionNeeded(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                notifIconRes = com.dalrotia.mydevicelock.R.drawable.ic_notif_logo_disabled_24dp;
            else
                notifIconRes = com.dalrotia.mydevicelock.R.drawable.notif_icon_color_warning_48dp;
            contentText = context.getResources().getString(com.dalrotia.mydevicelock.R.string.app_lock_inactive);
        } else {
            if (Build.VERSION.SDK_INT >= 21)
                notifIconRes = com.dalrotia.mydevicelock.R.drawable.ic_notif_logo_ok_24dp;
            else
                notifIconRes = com.azeesoftlib.colorpicker.R.mipmap.ic_launcher;
            if (reopenDeviceLock) {
                contentText = context.getResources().getString(com.dalrotia.mydevicelock.R.string.device_lock_enabled);
            } else {
                contentText = context.getResources().getString(com.dalrotia.mydevicelock.R.string.app_lock_enabled);
            }
        }

        Notification.Builder noteBuilder = new Notification.Builder(context)
                .setContentTitle(appName)
                .setContentText(contentText)
                .setSmallIcon(notifIconRes);
        // From Android O a notification must name a channel, and it is shown only if a channel
        // with this id exists on the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            noteBuilder.setChannelId("silentNotificationChannel");
        }

        Notification note;
        // Below Jelly Bean a bare Notification is returned, without the builder's title, text or
        // icon; only the content intent is set on it below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           note = noteBuilder.build();
        } else {
            note = new Notification();
        }

        // Null when this package has no launcher activity; the notification then has no tap
        // action.
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage( context.getPackageName() );
        if (i != null) {
            // SINGLE_TOP with CLEAR_TOP brings an existing instance of the launcher activity
            // forward instead of stacking a new one on top.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int code = 0;
            // The intents are otherwise identical, and PendingIntent matching uses the request
            // code, so codes 0 and 1 keep the app-lock and device-lock tap intents from replacing
            // each other.
            if (reopenDeviceLock) {
                code = 1;   // reopening device lock
            }
            note.contentIntent = PendingIntent.getActivity(context, code, i, 0);
        }
        return note;
    }

    /**
     * Double-checked locking: only the first caller builds the instance. Contexts passed in later
     * calls are ignored.
     */
    public static AppLockerManager getInstance(Context context) {
        if(appLockerManagerInstance == null){
            synchronized (AppLockerManager.class) {
                if(appLockerManagerInstance == null){
                    appLockerManagerInstance = new AppLockerManager(context);
                }
            }
        }
        return appLockerManagerInstance;
    }

    /**
     * Prepares the process: reapplies a default configuration, makes sure this singleton and the
     * database singleton exist, and starts the tracking accessibility service when there are apps
     * to track. activateProfile calls it again after switching profiles.
     */
    public static void initializeApp(Context context){
        // A new Configuration holds default values and is applied over the current resources. A
        // failure is printed and startup goes on.
        Configuration config = new Configuration();
        try {
            context.getResources().updateConfiguration(config, context.getResources().
                    getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        getInstance(context);
        DatabaseManager.getInstance(context);
        TrackDataHelper trackDataHelper = new TrackDataHelper();
        // The tracking service is started only when TrackDataHelper returns at least one app
        // model; with an empty list nothing is started here.
        if(trackDataHelper.getAppModels(context).size() > 0){
            AppTrackerAccessibilityService.start(context);
        }
    }

    /**
     * Opens LandingScreen with the "close" extra in a cleared task, so the app's back stack is
     * dropped. NEW_TASK lets a non-activity context, such as a service, start it.
     */
    public static void forceClose(Context context) {
        Intent launchIntent = null;
        launchIntent = new Intent(context, LandingScreen.class);

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("close", true);
        context.startActivity(launchIntent);
    }

    /**
     * Sends the global Home action through the tracking accessibility service when it is running,
     * then fades out the lock screen either way.
     */
    public static void getBackToHomeScreen(Context context){
        AppTrackerAccessibilityService accessibilityService = AppTrackerAccessibilityService.getInstance();
        if(accessibilityService != null) accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);

        LockUtil.getInstance().fadingUnlock();
    }

    /**
     * Deletes the stored model and its companion files when the model's dummy status differs from
     * the algorithm's, so a model from the other mode is never loaded. Nothing happens if the
     * folder or model file is missing.
     */
    protected static void checkMiSigFiles(Context context) {
        String subFolderPath = SettingsPreferences.LOCK_DEVICE_DIR_NAME;
        File modelFolder = new File(context.getFilesDir(), subFolderPath);
        if (modelFolder.exists()) {
            File modelFile = new File(modelFolder, "model.txt");
            try {
                if (modelFile.exists()) {
                    String modelContents = IOUtil.getFileContent(modelFile);
                    boolean isModelDummy = NNModel.isDummy(modelContents);
                    boolean isAlgoDummy = NNModel.isDummyAlgo();
                    // For example, a stored model that NNModel.isDummy reports as dummy, with
                    // isDummyAlgo false, removes model.txt, vectors.dat, date.dat and scores.dat.
                    // The delete results are not checked.
                    if (isModelDummy != isAlgoDummy) {
                        // DELETE FILES
                        modelFile.delete();
                        File vectorsFile = new File(modelFolder, "vectors.dat");
                        vectorsFile.delete();
                        File dateFile = new File(modelFolder, "date.dat");
                        dateFile.delete();
                        File scoresFile = new File(modelFolder, "scores.dat");
                        scoresFile.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * True before the first retrieveInstalledApps call and after clearAppListCache or
     * appUnInstalled.
     */
    public boolean isAppListCacheEmpty() {
        return appList == null;
    }
    
    /**
     * Linear scan comparing package names exactly. A null list or no match gives false.
     */
    public boolean isAppLocked(String packageName, ArrayList<LockedApplicationInfo> lockedAppList ){
        if(lockedAppList != null){
            for(LockedApplicationInfo lockedApplicationInfo : lockedAppList){
                if(lockedApplicationInfo.getAppPackageName().equals(packageName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Drops the cache so the next retrieveInstalledApps queries the package manager again.
     */
    public void clearAppListCache() {
        if (appList != null) {
            appList.clear();
        }
        appList = null;
    }
    /**
     * An uninstall drops the whole cache rather than removing one entry, so the next listing is
     * rebuilt from the package manager.
     */
    public void appUnInstalled(String packageName) {
        if (appList != null) {
            appList.clear();
        }
        appList = null;
    }

    /**
     * Clears the caller's list and fills it with fresh objects. On the first call it queries the
     * package manager and fills the cache alongside; afterwards it copies every cached entry,
     * which is much cheaper.
     */
    public void retrieveInstalledApps(ArrayList<InstalledAppInfo> installedAppInfoArrayList) {
        long startTimeAppListNull, endTimeAppListNull;
        long startTimeAppListCached, endTimeAppListCached;
    	installedAppInfoArrayList.clear();
        if (appList == null) { // not cached yet
            startTimeAppListNull = System.currentTimeMillis();
            PackageManager pm = context.getPackageManager();
            appList = new ArrayList<InstalledAppInfo>();
            // get a list of installed apps.
            List<ApplicationInfo> l = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo applicationInfo : l) {
                // Only apps with a launch intent are listed, and this app itself is left out so it
                // cannot be locked through the list.
                if (pm.getLaunchIntentForPackage(applicationInfo.packageName) == null) {
                    continue;
                }
                if (applicationInfo.packageName.equals(context.getPackageName())) {
                    continue;
                }
                InstalledAppInfo installedApp = new InstalledAppInfo();
                InstalledAppInfo installedApp2 = new InstalledAppInfo();
                installedApp.setAppName(applicationInfo.loadLabel(pm).toString());
                installedApp.setAppPackageName(applicationInfo.packageName);
                installedApp.setProcessName(applicationInfo.processName);
                installedApp2.setAppName(applicationInfo.loadLabel(pm).toString());
                installedApp2.setAppPackageName(applicationInfo.packageName);
                installedApp2.setProcessName(applicationInfo.processName);

                // The type comes from the install path. For example, "/data/app/x/base.apk" gives
                // THIRD_PARTY_APPLICATION, while "/system/priv-app/..." does not contain
                // "/system/app" and so reaches the third branch. A path matching none keeps
                // InstalledAppInfo's default type.
                String appPath = applicationInfo.sourceDir;
                if (appPath.contains("/system/app")) {
                    // System Application
                    installedApp.setAppType(InstalledAppInfo.SYSTEM_APPLICATION);
                    installedApp2.setAppType(InstalledAppInfo.SYSTEM_APPLICATION);
                }
                else if (appPath.contains("/data/app")) {
                    // Third Party Application
                    installedApp.setAppType(InstalledAppInfo.THIRD_PARTY_APPLICATION);
                    installedApp2.setAppType(InstalledAppInfo.THIRD_PARTY_APPLICATION);
                }
                else if (appPath.contains("/system/priv-app")) {
                    // Advance System Application
                    installedApp.setAppType(InstalledAppInfo.ADVANCE_APPLICATION);
                    installedApp2.setAppType(InstalledAppInfo.ADVANCE_APPLICATION);
                }
                installedAppInfoArrayList.add(installedApp);
                appList.add(installedApp2);
            }
            endTimeAppListNull = System.currentTimeMillis();
            // Logs the end time and the elapsed milliseconds at error level, so the uncached cost
            // can be compared with the cached branch.
            Log.e("DEBUG_LOG_TAG", "end retrieveInstalledApps():  (appList was empty)" + endTimeAppListNull
                    + "; diff: " + (endTimeAppListNull - startTimeAppListNull));
        } else {
            // The cached path makes no package-manager calls; each entry is copied field by field
            // into a new object.
            startTimeAppListCached = System.currentTimeMillis();
            // reuse the cached list instead of rebuilding from ground up
            for (InstalledAppInfo installedApp2 : appList) {
                InstalledAppInfo installedApp = new InstalledAppInfo();
                installedApp.setAppIcon(installedApp2.getAppIcon());
                installedApp.setAppName(installedApp2.getAppName());
                installedApp.setAppPackageName(installedApp2.getAppPackageName());
                installedApp.setAppType(installedApp2.getAppType());
                installedApp.setProcessName(installedApp2.getProcessName());
                installedAppInfoArrayList.add(installedApp);
            }
            endTimeAppListCached = System.currentTimeMillis();
            Log.e("DEBUG_LOG_TAG", "end retrieveInstalledApps():  (appList is cached)" + endTimeAppListCached
                    + "; diff: " + (endTimeAppListCached - startTimeAppListCached));
        }
    }
    
    public int getPasswordMode() {
        // PIN_LOCK is the default when no mode has been saved.
        return LockerUtil.getPreferences(context).getInt(PASSWORD_MODE, PIN_LOCK); 
    }
    
    public void setPasswordMode(int passwordMode) {
        SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
        editor.putInt(PASSWORD_MODE, passwordMode);
        // commit writes synchronously, so a read right after this call sees the new mode.
        editor.commit();
    }
    
    public boolean isPatternVisible() {
        // Pattern visibility defaults to on, touch vibration and intruder selfie to off.
        return LockerUtil.getPreferences(context).getBoolean("PATTERNVISIBLITY", true);
    }

    public boolean isTouchVibrationOn() {
        return LockerUtil.getPreferences(context).getBoolean("TOUCHVIBRATE", false);
    }

    public boolean isIntruderSelfieOn() {
        return LockerUtil.getPreferences(context).getBoolean("intruderSelfieFeature", false);
    }

    public String getDefaultThemeBackgroundPath() {
        return LockerUtil.getPreferences(context).getString(DEFAULT_THEME_BACK, "");
    }

    /**
     * Returns the saved background as PNG bytes. It returns null when no path is stored or the
     * loader gives no bitmap, so callers must handle null.
     */
    public byte[] getDefaultThemeBackgroundBitmapArr() {
        String backgroundPAth = getDefaultThemeBackgroundPath();
        if (backgroundPAth != null && !backgroundPAth.equals("")) {
            ImageLoder loder = ImageLoder.getInstance(context);
            Bitmap backgroundBip = loder.getBitmap(backgroundPAth);
            if (backgroundBip != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                backgroundBip.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] b = baos.toByteArray();
                return b;
            }
        }
        return null;
    }

    public String getKeyboardColor(){
        // Default is a fully transparent ARGB color string; the solid color below defaults to an
        // opaque RGB string.
        return LockerUtil.getPreferences(context).getString(KEYBOARD_COLOR,"#00000000");
    }

    public void setKeyboardColor(String keyboardcolor){
        SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
        editor.putString(KEYBOARD_COLOR, keyboardcolor);
        editor.commit();
    }

    public String getKeyboardSolidColor(){
        return LockerUtil.getPreferences(context).getString(KEYBOARD_SOLID_COLOR,"#000000");
    }

    public void setKeyboardSolidColor(String keyboardcolor){
        SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
        editor.putString(KEYBOARD_SOLID_COLOR, keyboardcolor);
        editor.commit();
    }

    public void setCover(String cover){
        SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
        editor.putString(COVER, cover);
        editor.commit();
    }
    
    public boolean isDeviceLockOn() {
        return LockerUtil.getPreferences(context).getBoolean(DEVICE_LOCK, false);
    }
    
    /**
     * Saves the flag, then starts LockService through LockReceiver when it is on and stops it when
     * it is off. The flag is committed first, so the started service reads the new value.
     */
    public void setDeviceLock(Context context, boolean lockStatus) {
        SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
        editor.putBoolean(DEVICE_LOCK, lockStatus);
        editor.commit();
        if (lockStatus) {
            LockReceiver.startServiceIfNeeded(context);
        } else {
            context.stopService(new Intent(context, LockService.class));
        }
    }
    
    /**
     * These setters only store flags for other code to read; none of them changes the radios.
     */
    public void lockUnlockWifi(boolean lockStatus){
        SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
        editor.putBoolean(WI_FI_SWITCH, lockStatus);
        editor.commit();
    }

    public boolean isWifiLock(){
        return LockerUtil.getPreferences(context).getBoolean(WI_FI_SWITCH, false);
    }

    public void lockUnlockBluetooth(boolean lockStatus){
        SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
        editor.putBoolean(BLUETOOTH_SWITCH, lockStatus);
        editor.commit();
    }

    public boolean isBluetoothLock(){
        return LockerUtil.getPreferences(context).getBoolean(BLUETOOTH_SWITCH, false);
    }

    public void lockUnlockMobileData(boolean lockStatus){
        SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
        editor.putBoolean(MOBILEDATA_SWITCH, lockStatus);
        editor.commit();
    }

    public boolean isMobileDataLock(){
        return LockerUtil.getPreferences(context).getBoolean(MOBILEDATA_SWITCH, false);
    }

    /**
     * Reaches ConnectivityManager's private service field by reflection and calls its
     * setMobileDataEnabled(boolean). Any exception, such as a missing field or method on the
     * running platform, is swallowed and leaves mobile data as it was.
     */
    public void setMobileDataEnabled(Context context, boolean state) {
    	try {
	    	ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	Class<?> conmanClass = Class.forName(conman.getClass().getName());
	    	java.lang.reflect.Field iConnectivityManagerField = conmanClass.getDeclaredField(SERVICE_FIELD_NAME);
	    	iConnectivityManagerField.setAccessible(true);
	    	Object iConnectivityManager = iConnectivityManagerField.get(conman);
	    	Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
	    	java.lang.reflect.Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod(SET_MOBILE_DATA_ENABLED_METHOD_NAME, Boolean.TYPE);
	    	setMobileDataEnabledMethod.setAccessible(true);
	
	    	setMobileDataEnabledMethod.invoke(iConnectivityManager, state);
    	}catch(Exception exception){
    	}
    }
    
    /**
     * Calls getMobileDataEnabled on ConnectivityManager by reflection. It returns false when the
     * method cannot be found or called.
     */
    public boolean isMobileDataEnabled() {
    	boolean mobileDataEnabled = false; 
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	try {
    		Class<?> cmClass = Class.forName(cm.getClass().getName());
    		java.lang.reflect.Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
    		method.setAccessible(true);
    		mobileDataEnabled = (Boolean)method.invoke(cm);
    	} catch(Exception exception){
    	}
    	return mobileDataEnabled;
    }
    
    public String getAppliedCover(){
        return LockerUtil.getPreferences(context).getString(COVER, "None");
    }
    
    /**
     * Both flags default to false when unset; allowBriefExit reads its own key even though its
     * local variable is named like the screen-off flag.
     */
    public boolean relockAfterScreenOff(){
        boolean relockAfterScreenOff = LockerUtil.getPreferences(context).
                getBoolean("appseting_lockapp_on_screenoff", false);
        return relockAfterScreenOff;
    }
    
    public boolean allowBriefExit(){
        boolean relockAfterScreenOff = LockerUtil.getPreferences(context).
                getBoolean("appseting_allowbriefexit", false);
        return relockAfterScreenOff;
    }
    
    

    
    /**
     * Turns each active stored time lock into alarms that fire AlarmReceiver with the profile id
     * and title. Repeating locks get one weekly alarm per listed day; one-shot locks get a single
     * alarm. Because FLAG_CANCEL_CURRENT is used with the stored request codes, calling this again
     * replaces earlier alarms instead of doubling them.
     */
    public void initialiseTimeLocks() {
        AlarmManager alarms = (AlarmManager)context
                .getSystemService (Context.ALARM_SERVICE);
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        ArrayList<TimeLockInfo> lockList = databaseManager.getTimeLocks();
        if (lockList == null || lockList.size() == 0) {
            return;
        }
        for (TimeLockInfo timeLockInfo : lockList) {
            // An active value of 0 marks a disabled lock, which gets no alarm.
            if(timeLockInfo.getActive() == 0)
                continue;
            if(timeLockInfo.isRepeat()){
                String repeatDays = timeLockInfo.getRepeatDays();
                System.out.println("Repeat day = "+repeatDays);
                // Repeat days and intent codes are both comma-separated, and the codes are read by
                // position, so the codes list needs at least as many entries as the days list.
                String[] repeatDayArr = repeatDays.split(",");
                String[] intentCodeArr = timeLockInfo.getIntentCode().split(",");
                int dayIndex = 0;
                for(String day : repeatDayArr){
                    Calendar date = Calendar.getInstance();
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    Bundle parms = new Bundle();
                    parms.putString(AppLockerManager.PROFILE_ID, String.valueOf(timeLockInfo.getProfileID()));
                    parms.putString(AppLockerManager.TIME_LOCK_TITLE, timeLockInfo.getLockTitle());
                    intent.putExtras(parms);
                    // Lock time is "hours:minutes" in 24-hour form; for example "07:45" sets 7 and
                    // 45.
                    date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeLockInfo.getLockTime().split(":")[0]));
                    date.set(Calendar.MINUTE, Integer.parseInt(timeLockInfo.getLockTime().split(":")[1]));
                    date.set(Calendar.SECOND, 0);

                    // A token matching no day leaves the calendar on today's weekday.
                    if (day.equalsIgnoreCase(AppLockerManager.SUN )) {
                        date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    }else if (day.equalsIgnoreCase(AppLockerManager.MON )) {
                        date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    }else if (day.equalsIgnoreCase(AppLockerManager.TUE )) {
                        date.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                    }else if (day.equalsIgnoreCase(AppLockerManager.WED )) {
                        date.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                    }else if (day.equalsIgnoreCase(AppLockerManager.THU )) {
                        date.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                    }else if (day.equalsIgnoreCase(AppLockerManager.FRI )) {
                        date.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    }else if (day.equalsIgnoreCase(AppLockerManager.SAT )) {
                        date.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    }
                    // Each day's alarm uses the request code stored for that day (same order as
                    // the days), so each gets its own PendingIntent and deleting the lock cancels it.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            context, Integer.parseInt(intentCodeArr[dayIndex++]), intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    // One week in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in
                    // int arithmetic before it is widened to long.
                    long AlarmInterval = 1000 * 60 * 60 * 24 * 7;
                    // Forces the calendar to resolve the fields set above before the comparison.
                    date.getTime();
                    // A day and time already passed this week moves one week ahead. For example,
                    // on Wednesday 10:00 a Monday 09:00 lock resolves to this week's Monday, which
                    // is past, so the first alarm lands on next Monday.
                    if (System.currentTimeMillis() > date.getTimeInMillis()) {
                        date.setTimeInMillis(date.getTimeInMillis()
                                + AlarmInterval);
                    }
                    alarms.setRepeating(AlarmManager.RTC_WAKEUP,
                            date.getTime().getTime(), AlarmInterval,
                            pendingIntent);
                }
            }else{
                boolean runTimeLock = false;
                Calendar date = Calendar.getInstance();
                // A one-shot lock is scheduled only on the day it was created, and only if its
                // hour:minute has not passed today. At 14:20, a lock at 14:30 or 14:20 is set, and
                // one at 14:10 is not.
                Calendar created = Calendar.getInstance();
                created.setTimeInMillis(timeLockInfo.getCreateDate());
                if (created.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                        && created.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                    if (date.get(Calendar.HOUR_OF_DAY) > Integer
                            .parseInt(timeLockInfo.getLockTime().split(":")[0])) {
                        runTimeLock = false;
                    } else if (date.get(Calendar.HOUR_OF_DAY) == Integer
                            .parseInt(timeLockInfo.getLockTime().split(":")[0])) {
                        if (date.get(Calendar.MINUTE) > Integer.parseInt(timeLockInfo.getLockTime()
                                .split(":")[1])) {
                            runTimeLock = false;
                        } else {
                            runTimeLock = true;
                        }
                    } else {
                        runTimeLock = true;
                    }
                    if (runTimeLock) {
                        Intent intent = new Intent(context,
                                AlarmReceiver.class);
                        Bundle parms = new Bundle();
                        parms.putString(AppLockerManager.PROFILE_ID, String.valueOf(timeLockInfo.getProfileID()));
                        parms.putString(AppLockerManager.TIME_LOCK_TITLE, timeLockInfo.getLockTitle());
                        intent.putExtras(parms);
                        date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeLockInfo.getLockTime().split(":")[0]));
                        date.set(Calendar.MINUTE, Integer.parseInt(timeLockInfo.getLockTime().split(":")[1]));
                        date.set(Calendar.SECOND, 0);
                        Date dreamTime = date.getTime();
                        // A one-shot lock stores a single request code, parsed whole, instead of a
                        // comma list.
                        PendingIntent pendingIntent = PendingIntent
                                .getBroadcast(
                                        context,
                                        Integer.parseInt(timeLockInfo.getIntentCode()),
                                        intent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                        alarms.set(AlarmManager.RTC_WAKEUP,
                                dreamTime.getTime(), pendingIntent);
                    }
                }
            }
        }
    }
    
    /**
     * Does nothing for a null or empty id. Otherwise it switches the active profile in the
     * database, tells the tracking service to reload, and re-runs initializeApp so tracking starts
     * if the new profile has apps.
     */
    public void activateProfile(String profileId) {
        if (profileId != null && profileId.length() > 0) {
            DatabaseManager manager = DatabaseManager.getInstance(context);
            manager.activateProfile(profileId);
            AppTrackerAccessibilityService.update(context);
            initializeApp(context);
        }
    }
    
    public ArrayList<ProfileAppInfo> getActiveProfileApp() {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        return manager.getActiveProfileApps();
    }
    
    /**
     * Returns the next unused PendingIntent request code and saves it. The first call returns 1;
     * with 4 stored, the call returns 5 and stores 5.
     */
    public int getTimeLockRequestcode() {
        
        SharedPreferences preferences = LockerUtil.getPreferences(context);
        int code = preferences.getInt(TIME_LOCK_INTENT_CODE, 0);
        code = code + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TIME_LOCK_INTENT_CODE, code);
        editor.commit();
        return code;
    }
    
    /**
     * The stored name is the network that networkConnected and networkDissconnected treat as the
     * one being left.
     */
    public void setConnectedNetwork(String networkName) {
        SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
        editor.putString(CONNECTE_NETWORK_NAME, networkName);
        editor.commit();
    }

    public String getConnectedNetwork() {
        return LockerUtil.getPreferences(context).getString(CONNECTE_NETWORK_NAME, "");
    }
    
    /**
     * Removes double quotes so a quoted SSID and the bare name find the same record. The old
     * network's away profile is applied first and the new network's near profile second, so the
     * near profile wins when both exist. Reconnecting to the stored network applies its away
     * profile and then its near profile.
     */
    public void networkConnected(String name) {
        name = name.replace("\"", "");
        if (name != null && name.length() > 0) {
            String oldNetwork = getConnectedNetwork();
            if (oldNetwork != null && oldNetwork.length() > 0) {
                // Exiting from old wifi
                DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                LocationLockInfo locInfo = databaseManager.getLocationLock(oldNetwork);
                if (locInfo != null && locInfo.isActive()) {
                    // Old wifi profile need to activate
                    AppLockerManager.getInstance(context).activateProfile(locInfo.getLockAwayProfileId());
                    locationLockNotification(locInfo.getLockAwayProfileName());
                }
            }
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            LocationLockInfo locInfo = databaseManager.getLocationLock(name);
            if (locInfo != null && locInfo.isActive()) {
                // New wifi profile need to activate
                AppLockerManager.getInstance(context).activateProfile(locInfo.getLockNearProfileId());
                locationLockNotification(locInfo.getLockNearProfileName());
            }
            setConnectedNetwork(name);
        }
    }
    
    /**
     * Applies the stored network's away profile when Wi-Fi is off, or when it is on but the Wi-Fi
     * network reports not connected. With Wi-Fi still connected nothing changes. The stored name
     * is not cleared here, so the next networkConnected applies that away profile again before the
     * new near profile.
     */
    public void networkDissconnected() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        if(wifiManager.isWifiEnabled()){ 
            ConnectivityManager connManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connManager .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifiInfo != null && !wifiInfo.isConnected()) {
                String name = getConnectedNetwork();
                if (name != null && name.length() > 0) {
                    // Exiting from old wifi
                    DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                    LocationLockInfo locInfo = databaseManager.getLocationLock(name);
                    if (locInfo != null && locInfo.isActive()) {
                        // Old wifi profile need to activate
                        AppLockerManager.getInstance(context).activateProfile(locInfo.getLockAwayProfileId());
                        locationLockNotification(locInfo.getLockAwayProfileName());
                    }
                }
            }
        }else{
            // With Wi-Fi off, the away profile is applied when an active lock exists for the
            // stored network.
            String name = getConnectedNetwork();
            if (name != null && name.length() > 0) {
                // Exiting from old wifi
                DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                LocationLockInfo locInfo = databaseManager.getLocationLock(name);
                if (locInfo != null && locInfo.isActive()) {
                    // Old wifi profile need to activate
                    AppLockerManager.getInstance(context).activateProfile(locInfo.getLockAwayProfileId());
                    locationLockNotification(locInfo.getLockAwayProfileName());
                }
            }
        }
    }
    
    /**
     * Posts only when the auto-activate alert preference is on. The fixed id 300 means each alert
     * replaces the previous one, and the ticker shows the profile that was activated.
     */
    private void locationLockNotification(String profileName) {
        SharedPreferences preferences = LockerUtil.getPreferences(context);
        boolean isAlertEnabled = preferences.getBoolean("appseting_autoactiveprofilealert", false);
        if(isAlertEnabled) {
            
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getResources().getString(com.dalrotia.mydevicelock.R.string.notification_title_location_lock));
            builder.setTicker(profileName);
            builder.setSmallIcon(com.azeesoftlib.colorpicker.R.mipmap.ic_launcher);
            builder.setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            // dismissed when tapped
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            
            notificationManager.notify(300, notification);
        }
    }
    
    /**
     * Maps a setting index to a timeout in milliseconds. For example, 3 gives 3*60*1000 = 180,000.
     * Index 5 and any index outside 0 to 5 give 0.
     */
    public long gettimerValue(int tval){
        long val = 0;
        switch (tval) {
        case 0:
            val = 15*1000;
            break;
        case 1:
            val = 30*1000;
            break;
        case 2:
            val = 60*1000;
            break;
        case 3:
            val = 3*60*1000;
            break;
        case 4:
            val = 5*60*1000;
            break;
        case 5:
            val = 0;
            break;
        }
        return val;
    }
    
    /**
     * Position 0 gives 0. Any other position reads the value at that index of the resource array,
     * so an index past its end throws ArrayIndexOutOfBoundsException. The units are whatever the
     * array stores.
     */
    public long gettimerValue(int spinnertPosition,Context context){
        
        long timeout;
        
        if(spinnertPosition == 0){
            timeout = 0;
        }else{
            timeout = context.getResources().getIntArray(com.dalrotia.mydevicelock.R.array.brief_exit_timer_array_values)[spinnertPosition];
        }
        
        
        return timeout;
    }

    /**
     * Creates a new helper on each call, replacing the field. Setup runs asynchronously and, on
     * success, queries inventory with the listener passed in, which hides the listener field of
     * the same name. A failed setup returns without querying.
     */
    public void startInAppPurchaseService(IabHelper.QueryInventoryFinishedListener mGotInventoryListener) {
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                System.out.println("Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    public IabHelper getIabHelper() {
        return mHelper;
    }

    /**
     * Looks up a purchase by the SKU given to getPurchase and, when one is found, consumes it,
     * which lets the same item be bought again.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // See if purchase has been purchased
            Purchase gasPurchase = inventory.getPurchase("");
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                mHelper.consumeAsync(inventory.getPurchase(""), mConsumeFinishedListener);
            }
        }
    };

    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; nothing changes here on success or failure.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
            }
        }
    };




}
