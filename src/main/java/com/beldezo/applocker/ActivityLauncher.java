/*
 * Turns each lock trigger into a started lock activity: app start, a locked app coming forward, a
 * profile shortcut, a Bluetooth, Wi-Fi or mobile-data switch, the service notification, and lock
 * creation. Each public entry reads the lock mode from AppLockerManager and picks the PIN,
 * password, pattern or signature path. That path builds an intent whose extras hold PendingIntents
 * for each outcome, such as success, cancel, failure, forgot and switch to PIN. Those lead to the
 * landing screen, the home screen, the forgot-password screen or a broadcast to
 * LockResultReceiver, each under a fresh code from one static counter. The app, shortcut, switch
 * and notification entries then start the chosen cover activity.
 */
package com.beldezo.applocker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.beldezo.covers.FingerPrintCoverApplyActivity;
import com.beldezo.covers.ForceCloseCoverApplyActivity;
import com.beldezo.landing.LandingScreen;
import com.beldezo.misig.SignaturLockActivity;
import com.beldezo.misig.TrainActivity;
import com.beldezo.passwordlock.PasswordLockActivity;
import com.beldezo.settings.ForgotPasswordActivity;
import com.beldezo.splash.ForegroundService;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.MisigController;
import com.dalrotia.misiglock.activities.SettingsPreferences;
import com.dalrotia.mydevicelock.R;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds only the Context. Building an intent here usually builds a tree of PendingIntents, and
 * each one consumes a request code from the shared static counter, so a single launch can create
 * many system PendingIntent records.
 */
public class ActivityLauncher {

    /**
     * Used for preferences, resources, startActivity and as the creator of every PendingIntent.
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
     * context. The splash PIN/password and signature paths set no such flag, so they rely on this
     * being an Activity.
     */
    protected Context context;
    public static final String TAG = ActivityLauncher.class.getSimpleName();
    /**
     * Extra keys on the LandingScreen intent. The task value is the name of the slot the
     * PendingIntent was stored under, for example "pendingComparePatternOk" or "TrainComplete", so
     * the landing screen can tell which outcome brought it there.
     */
    public static final String EXTRA_LOCK_TYPE = "extraLockType";
    public static final String EXTRA_TASK = "extraTask";
    static final int REQ_COVER_APPLIED = 102;
    public static final int COVER_OPENED = 103;
    /**
     * Action set on the cover intents started by launchCover.
     */
    public static final String COVER_APPLIED = "cover_applied";
    public static final int REQ_CREATE_SIGNATURE = 105;
    public static final int REQ_MATCH_SIGNATURE = 106;

    /**
     * Shared by every instance and read only through the synchronized getRequestCode, so the first
     * code handed out is 101. It starts again at 100 whenever the process restarts.
     */
    private static int requestCode = 100;

    /**
     * Every construction checks whether ForegroundService is running and starts it if not, so the
     * service is requested before any lock screen is launched.
     */
    public ActivityLauncher(Context contx) {
        context = contx;
        boolean isServiceRunning = LockerUtil.isMyServiceRunning(context, ForegroundService.class);
        if (!isServiceRunning) {
            context.startService(new Intent(context, ForegroundService.class));
        }
    }


    /**
     * Lock shown when the app itself starts. No icon is passed, so the default launcher icon is
     * shown. A match leads to the landing screen, no cover is started, and an unknown mode starts
     * nothing.
     */
    public void launchFromSplash(String appName) {
        String pass = "";
        int lockType = AppLockerManager.getInstance(context).getPasswordMode();
        switch (lockType) {
            case AppLockerManager.PIN_LOCK:
                // The stored value is encoded and is decoded later in getPasswordPinIntent. An
                // empty default makes that method open the activity in create mode instead of
                // match mode.
                pass = LockerUtil.getPreferences(context).getString("pinpassword", "");
                launchPasswordPinLock(null, appName, true, pass, R.layout.activity_pin_matcher);
                break;
            case AppLockerManager.PASSWORD_LOCK:
                pass = LockerUtil.getPreferences(context).getString("alphanumericpassword", "");
                launchPasswordPinLock(null, appName, true, pass, R.layout.activity_password_matcher);
                break;
            case AppLockerManager.PATTERN_LOCK:
                launchPatternLock(null, appName);
                break;
            case AppLockerManager.SIGN_LOCK:
                launchSignLock(appName);
                break;
            default:
                break;
        }
    }

    /**
     * Lock for another app coming to the foreground. dbid and isProfileApp ride inside the success
     * broadcast so LockResultReceiver knows which app was unlocked, and cancelling sends the user
     * to the home screen.
     */
    public void launchFromAppLockService(byte[] iconBitmapdata, String appName, int dbid, boolean isProfileApp) {
        String pass = "";
        int lockType = AppLockerManager.getInstance(context).getPasswordMode();
        switch (lockType) {
            case AppLockerManager.PIN_LOCK:
                pass = LockerUtil.getPreferences(context).getString("pinpassword", "");
                launchPasswordPinAppLockIntent(iconBitmapdata, appName, pass, dbid, isProfileApp, R.layout.activity_pin_matcher);
                break;
            case AppLockerManager.PASSWORD_LOCK:
                pass = LockerUtil.getPreferences(context).getString("alphanumericpassword", "");
                launchPasswordPinAppLockIntent(iconBitmapdata, appName, pass, dbid, isProfileApp, R.layout.activity_password_matcher);
                break;
            case AppLockerManager.PATTERN_LOCK:
                launchPatternAppLock(iconBitmapdata, appName, dbid, isProfileApp);
                break;
            case AppLockerManager.SIGN_LOCK:
                launchSignAppLock(dbid, isProfileApp, appName);
                break;
            default:
                break;
        }
        // Runs after the switch whatever the mode, even when no case matched, so a configured
        // cover is started after the lock activity.
        launchCover();
    }

    /**
     * Launch the lock screen for a shortcut profile activation.
     *
     * @param profileName name of profile
     * @param profileId   profile id
     */
    public void launchFromShortcut(String profileName, String profileId) {
        // A shortcut has no target app, so the lock screen shows this app's own name and default
        // icon.
        String appName = context.getResources().getString(R.string.app_name);
        String pass = "";
        int lockType = AppLockerManager.getInstance(context).getPasswordMode();
        switch (lockType) {
            case AppLockerManager.PIN_LOCK:
                pass = LockerUtil.getPreferences(context).getString("pinpassword", "");
                launchShortcutPasswordPinLock(appName, pass, profileName, profileId, R.layout.activity_pin_matcher);
                break;
            case AppLockerManager.PASSWORD_LOCK:
                pass = LockerUtil.getPreferences(context).getString("alphanumericpassword", "");
                launchShortcutPasswordPinLock(appName, pass, profileName, profileId, R.layout.activity_password_matcher);
                break;
            case AppLockerManager.PATTERN_LOCK:
                launchShortcutPatternLock(appName, profileName, profileId);
                break;
            case AppLockerManager.SIGN_LOCK:
                launchShortcutSignLock(profileName, profileId, appName);
                break;
            default:
                break;
        }
        launchCover();
    }


    /**
     * Lock in front of a Bluetooth, Wi-Fi or mobile-data toggle. switchapp chooses which broadcast
     * action reports the result.
     */
    public void launchFromSwitchLock(byte[] iconBitmapdata, String appName, int dbid,
                                     boolean isProfileApp, String switchapp) {
        String pass = "";
        int lockType = AppLockerManager.getInstance(context).getPasswordMode();
        switch (lockType) {
            case AppLockerManager.PIN_LOCK:
                pass = LockerUtil.getPreferences(context).getString("pinpassword", "");
                launchPasswordPinSwitchLockResultIntent(iconBitmapdata, appName, pass, dbid, isProfileApp,
                        switchapp, R.layout.activity_pin_matcher);
                break;
            case AppLockerManager.PASSWORD_LOCK:
                pass = LockerUtil.getPreferences(context).getString("alphanumericpassword", "");
                launchPasswordPinSwitchLockResultIntent(iconBitmapdata, appName, pass, dbid, isProfileApp,
                        switchapp, R.layout.activity_password_matcher);
                break;
            case AppLockerManager.PATTERN_LOCK:
                launchPatternLockSwitchResult(iconBitmapdata, appName, dbid, isProfileApp, switchapp);
                break;
            case AppLockerManager.SIGN_LOCK:
                // The signature path has no switch-specific variant. It reports success with the
                // same "LockSucced" broadcast as the app lock, and switchapp is not consulted.
                launchSignAppLock(dbid, isProfileApp, appName);
                break;
            default:
                break;
        }
        launchCover();
    }

    /**
     * Launch the lock screen for starting or stopping the service from the notification.
     *
     * @param serviceFlag Service flag
     */
    public void launchFromServiceNotification(boolean serviceFlag) {
        // As with shortcuts, the notification path has no target app and uses this app's name.
        String appName = context.getResources().getString(R.string.app_name);
        String pass = "";
        int lockType = AppLockerManager.getInstance(context).getPasswordMode();
        switch (lockType) {
            case AppLockerManager.PIN_LOCK:
                pass = LockerUtil.getPreferences(context).getString("pinpassword", "");
                launchServiceNotificationPasswordPinLock(appName, pass, serviceFlag, R.layout.activity_pin_matcher);
                break;
            case AppLockerManager.PASSWORD_LOCK:
                pass = LockerUtil.getPreferences(context).getString("alphanumericpassword", "");
                launchServiceNotificationPasswordPinLock(appName, pass, serviceFlag, R.layout.activity_password_matcher);
                break;
            case AppLockerManager.PATTERN_LOCK:
                launchServiceNotificationPatternLock(appName, serviceFlag);
                break;
            case AppLockerManager.SIGN_LOCK:
                launchNotificaServicetionSignLock(serviceFlag, appName);
                break;
            default:
                break;
        }
        launchCover();
    }

    /**
     * Launch password lock activity to create a new password.
     */
    public void launchCreateLockIntent() {
        // Opens the creation screen for whichever lock mode is currently set.
        String appName = context.getResources().getString(R.string.app_name);
        Intent intent = getCreateLockIntent(appName);
        // The PIN fallback is built with isFromSplash false and id -1. That is the app-lock
        // flavour: a PIN match through it sends a "LockSucced" broadcast with appDBID -1, and
        // cancelling goes home.
        intent.putExtra("extraPndingSwitchToPin",
                getPendingPinIntent(null, appName, false, -1, false));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Launch cover if set any.
     */
    private void launchCover() {
        // Matching is exact and case-sensitive: only "Fingerprint" and "FC" start a cover, and any
        // other stored name starts nothing.
        String coverName = AppLockerManager.getInstance(context).getAppliedCover();
        Intent coverIntent = null;
        if (coverName.equals("Fingerprint")) {
            coverIntent = new Intent(context, FingerPrintCoverApplyActivity.class);
            coverIntent.setAction(COVER_APPLIED);
        } else if (coverName.equals("FC")) {
            coverIntent = new Intent(context, ForceCloseCoverApplyActivity.class);
            coverIntent.setAction(COVER_APPLIED);
        }
        if (coverIntent != null) {
            coverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(coverIntent);
        }
    }


    /**
     * Supplies the "appIcon" bytes when a caller passes no icon. It loads the launcher mipmap from
     * the color-picker library's resources and expects a BitmapDrawable, because the cast would
     * throw for any other drawable type.
     */
    private byte[] getDefaultIconBitmapData() {
        Drawable dummyDrawable = context.getResources().getDrawable(com.azeesoftlib.colorpicker.R.mipmap.ic_launcher);
        Bitmap dummybitmap = ((BitmapDrawable) dummyDrawable).getBitmap();
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            dummybitmap.compress(Bitmap.CompressFormat.PNG, 100, bstream);
            return bstream.toByteArray();
        } finally {
            try {
                // ByteArrayOutputStream.close does nothing, but it declares IOException, so the
                // call needs this try/catch to compile.
                bstream.close();
            } catch (IOException e) {
                Log.e(TAG, "Unable to close icon stream", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Splash PIN/password launch: the matched and created outcomes lead to LandingScreen. Unlike
     * the other launchers it sets no task flags on the intent.
     */
    private void launchPasswordPinLock(byte[] iconBitmapdata, String appName, boolean isFromSplash, String pass, int layoutID) {
        Intent intent = getPasswordPinLockIntent(iconBitmapdata, appName, isFromSplash, pass, layoutID);
        intent.putExtra("extraPndingSwitchToPin",
                getPendingPinIntent(iconBitmapdata, appName, isFromSplash, -1, false));
        context.startActivity(intent);
    }

    /**
     * Create intent which starts the password activity, either to compare against the saved
     * password or to create a new one.
     *
     * @param iconBitmapdata Bitmap icon data for application
     * @param appName        name of application to be displayed on password activity.
     * @param pass           encoded password saved previously.
     * @return intent which launches the password activity.
     */
    private Intent getPasswordPinIntent(byte[] iconBitmapdata, String appName,
                                        boolean isFromSplash, String pass,
                                        boolean isPasswordRecovery, int layoutID) {
        // A null icon is replaced so the activity always receives icon bytes.
        byte[] iconBitmapData = iconBitmapdata;
        if (iconBitmapData == null) {
            iconBitmapData = getDefaultIconBitmapData();
        }

        Intent intent = new Intent();
        // The target is named by package and class strings rather than a class literal. Renaming
        // or moving PasswordLockActivity is therefore not caught at compile time and only fails
        // when the activity is started.
        intent.setClassName("com.beldezo.applocker", "com.beldezo.passwordlock.PasswordLockActivity");
        intent.putExtra("background", AppLockerManager.getInstance(context).getDefaultThemeBackgroundBitmapArr());
        intent.putExtra("keyboardcolor", AppLockerManager.getInstance(context).getKeyboardColor());
        intent.putExtra("themelayout", layoutID);
        // The activity is told whether to shuffle its keys from the
        // "appseting_lockapp_autorandomkeyboard" preference, defaulting to false.
        intent.putExtra("autoarrangekeyboard",
                LockerUtil.getPreferences(context).getBoolean("appseting_lockapp_autorandomkeyboard",
                        false));
        intent.putExtra("appIcon", iconBitmapData);
        intent.putExtra("appName", appName);
        intent.putExtra("isFromSplash", isFromSplash);

        // The decoded stored password is handed to the activity, which does the comparison itself.
        intent.putExtra("userPassword", LockerUtil.decodeString(pass));
        //check which task password lock want to perform.
        if (pass.equals("") || isPasswordRecovery) {
            intent.putExtra("requestCode", PasswordLockActivity.ACTION_CREATE_PASSWORD);
            intent.putExtra("passRecovery", isPasswordRecovery);
        } else {
            intent.putExtra("requestCode", PasswordLockActivity.ACTION_MATCH_PASSWORD);
        }
        // Added in both modes. The lock type is read again at call time, so the landing screen
        // receives the mode that was current when the intent was built.
        intent.putExtra("extraPendingPasswordCreated",
                getPendingLandingScreenIntent(AppLockerManager.getInstance(context).getPasswordMode(),
                        "extraPendingPasswordCreated"));
        return intent;
    }

    private Intent getPasswordPinLockIntent(byte[] iconBitmapdata, String appName,
                                            boolean isFromSplash, String pass, int layoutID) {
        // Plain flavour used by splash launches and by splash-mode PIN fallbacks: a match goes to
        // LandingScreen and "forgot" opens ForgotPasswordActivity.
        Intent intent = getPasswordPinIntent(iconBitmapdata, appName,
                isFromSplash, pass, false, layoutID);
        int lockType = AppLockerManager.getInstance(context).getPasswordMode();
        intent.putExtra("extraPendingPasswordMatched",
                getPendingLandingScreenIntent(lockType, "extraPendingPasswordMatched"));
        intent.putExtra("extraPendingUserForgotPassword",
                getPendingForgotPasswordIntent(appName));
        return intent;
    }

    private Intent getPasswordPinAppLockIntent(byte[] iconBitmapdata, String appName,
                                               String pass, int appBDId, boolean isProfileApp,
                                               int layoutID) {
        // App-lock flavour: the base intent is built with isFromSplash true, and the success,
        // cancel and forgot callbacks are then attached for a foreground app.
        Intent intent = getPasswordPinIntent(iconBitmapdata, appName,
                true, pass, false, layoutID);
        // A match sends the "LockSucced" broadcast carrying appBDId and isProfileApp to
        // LockResultReceiver.
        intent.putExtra("extraPendingPasswordMatched",
                getPendingLockResultIntent(appBDId, isProfileApp));
        intent.putExtra("extraPendingUserCanceled",
                getPendingHomeScreenIntent());
        intent.putExtra("extraPendingUserForgotPassword",
                getPendingForgotPasswordIntent(appName));
        return intent;
    }

    /**
     * Shortcut flavour: a match sends the "shortcutProfileAction" broadcast with the profile data
     * instead of unlocking an app.
     */
    private void launchShortcutPasswordPinLock(String appName, String pass, String profileName,
                                               String profileId, int layoutID) {
        Intent intent = getPasswordPinIntent(null, appName,
                false, pass, false, layoutID);
        // The PIN fallback is the app-lock flavour with id -1 and no profile data. A match through
        // it therefore goes out as a "LockSucced" broadcast, not as the profile activation.
        intent.putExtra("extraPndingSwitchToPin",
                getPendingPinIntent(null, appName, false, -1, false));
        intent.putExtra("extraPendingPasswordMatched",
                getPendingProfileActivateIntent(profileName, profileId));
        intent.putExtra("extraPendingUserForgotPassword",
                getPendingForgotPasswordIntent(appName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Notification flavour: a match sends "StartStopServiceAction" carrying serviceFlag, whose
     * meaning is left to LockResultReceiver.
     */
    private void launchServiceNotificationPasswordPinLock(String appName, String pass,
                                                          boolean serviceFlag, int layoutID) {
        Intent intent = getPasswordPinIntent(null, appName,
                false, pass, false, layoutID);
        intent.putExtra("extraPndingSwitchToPin",
                getPendingPinIntent(null, appName, false, -1, false));
        intent.putExtra("extraPendingPasswordMatched",
                getPendingNotificationServiceIntent(serviceFlag));
        intent.putExtra("extraPendingUserForgotPassword",
                getPendingForgotPasswordIntent(appName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Switch flavour: the success callback goes under "extraPendingPasswordMatchedForResult"
     * rather than "extraPendingPasswordMatched", and its action names which toggle was guarded.
     */
    private Intent getPasswordPinSwitchLockIntent(byte[] iconBitmapdata, String appName,
                                                  String pass, int appDDId, boolean isProfileApp,
                                                  String switchApp, int layoutID) {
        Intent intent = getPasswordPinIntent(iconBitmapdata, appName,
                false, pass, false, layoutID);
        // switchApp is compared with localized string resources read at call time, so the caller
        // must pass the same localized label. If no label matches, the success extra is left out
        // entirely.
        if (switchApp.equals(context.getResources().getString(R.string.bluetooth))) {
            intent.putExtra("extraPendingPasswordMatchedForResult",
                    getPendingSwitchLockResultIntent(appDDId, isProfileApp,
                            "bluetoothpendingintentaction"));
        } else if (switchApp.equals(context.getResources().getString(R.string.wifi))) {
            intent.putExtra("extraPendingPasswordMatchedForResult",
                    getPendingSwitchLockResultIntent(appDDId, isProfileApp,
                            "wifipendingintentaction"));
        } else if (switchApp.equals(context.getResources().getString(R.string.mobile_data))) {
            intent.putExtra("extraPendingPasswordMatchedForResult",
                    getPendingSwitchLockResultIntent(appDDId, isProfileApp,
                            "mobiledatapendingintentaction"));
        }

        // The PIN fallback is the app-lock flavour, so a PIN match reports "LockSucced" for this
        // id rather than the toggle-specific action chosen above.
        intent.putExtra("extraPndingSwitchToPin",
                getPendingPinIntent(iconBitmapdata, appName, false, appDDId, isProfileApp));
        intent.putExtra("extraPendingUserCanceled",
                getPendingHomeScreenIntent());
        intent.putExtra("extraPendingUserForgotPassword",
                getPendingForgotPasswordIntent(appName));
        return intent;
    }

    /**
     * Starts the app-lock PIN/password screen. NEW_TASK with CLEAR_TASK clears any existing task
     * for the lock activity before it starts, so a stale lock screen is not left underneath.
     */
    private void launchPasswordPinAppLockIntent(byte[] iconBitmapdata, String appName,
                                                String pass, int appBDId, boolean isProfileApp,
                                                int layoutID) {
        Intent intent = getPasswordPinAppLockIntent(iconBitmapdata, appName, pass, appBDId,
                isProfileApp, layoutID);
        intent.putExtra("extraPndingSwitchToPin",
                getPendingPinIntent(iconBitmapdata, appName, false, appBDId, isProfileApp));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void launchPasswordPinSwitchLockResultIntent(byte[] iconBitmapdata, String appName,
                                                         String pass, int appBDId, boolean isProfileApp,
                                                         String switchapp, int layoutID) {
        // The switch path sets only NEW_TASK, so an existing task for the lock activity is not
        // cleared first.
        Intent intent = getPasswordPinSwitchLockIntent(iconBitmapdata, appName, pass, appBDId,
                isProfileApp, switchapp, layoutID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /*--------------------------------------- Pattern Lock --------------------------------------------------------*/

    /**
     * Create intent for the pattern lock, comparing against the saved pattern or creating a new one.
     *
     * @param iconBitmapdata Bitmap icon data for application
     * @param appName        name of application to be displayed on pattern activity.
     * @return intent which launches the pattern activity.
     */
    private Intent getPatternLockIntent(byte[] iconBitmapdata, String appName,
                                        boolean isPasswordRecovery) {
        // As in the password builder, a null icon falls back to the default launcher icon.
        byte[] iconBitmapData = iconBitmapdata;
        if (iconBitmapData == null) {
            iconBitmapData = getDefaultIconBitmapData();
        }

        /* Enable/Disable Pattern Stealth Mode */
        DisplayPrefs.setStealthMode(context,
                !AppLockerManager.getInstance(context).isPatternVisible());

        /* Enable/Disable Pattern Touch Vibrate */
        LockPatternView.enableTouchVibrate(AppLockerManager.getInstance(context).isTouchVibrationOn());

        // The stealth and vibration settings applied above are global library settings. They are
        // set again on every build, including the create and recovery paths, and stay in effect
        // for later pattern screens.
        Intent intentPattern = new Intent();
        // The target is named by strings, so moving LockPatternActivity is not caught at compile
        // time.
        intentPattern.setClassName("com.beldezo.applocker", "group.pals.android.lib.ui.lockpattern.LockPatternActivity");
        intentPattern.putExtra("background", AppLockerManager.getInstance(context).getDefaultThemeBackgroundBitmapArr());
        intentPattern.putExtra("keyboardcolor", AppLockerManager.getInstance(context).getKeyboardColor());

        // A null default means no saved pattern. Together with recovery this decides the mode: a
        // saved pattern without recovery means compare, anything else means create.
        String patternStr = LockerUtil.getPreferences(context).getString("patternpassword", null);
        if (patternStr != null && !isPasswordRecovery) {
            // The stored pattern is decoded and sent as a char array under the library's
            // EXTRA_PATTERN key for the compare action. appName is added only in compare mode.
            char[] pattern = LockerUtil.decodeString(patternStr).toCharArray();
            intentPattern.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);
            intentPattern.putExtra(LockPatternActivity.EXTRA_PATTERN, pattern);
            intentPattern.putExtra("appName", appName);
        } else {
            intentPattern.setAction(LockPatternActivity.ACTION_CREATE_PATTERN);
            // Only the create branch gets a creation callback, which leads to LandingScreen with
            // PATTERN_LOCK and task "pendingCreatePatternOk".
            intentPattern.putExtra("pendingCreatePatternOk",
                    getPendingLandingScreenIntent(AppLockerManager.PATTERN_LOCK,
                            "pendingCreatePatternOk"));
        }
        intentPattern.setData(null);
        intentPattern.putExtra("appIcon", iconBitmapData);
        // "extraShowLifebuy" mirrors the "appseting_lock_advanceprotection" preference, defaulting
        // to false.
        intentPattern.putExtra("extraShowLifebuy",
                LockerUtil.getPreferences(context).
                        getBoolean("appseting_lock_advanceprotection",
                                false));

        return intentPattern;
    }

    /**
     * Splash pattern launch: success and creation both lead to LandingScreen, while failure and
     * forgot open ForgotPasswordActivity.
     */
    private void launchPatternLock(byte[] iconBitmapdata, String appName) {
        Intent intent = getPatternLockIntent(iconBitmapdata, appName, false);
        // Built in splash flavour, so a PIN match through this fallback also reaches the landing
        // screen.
        intent.putExtra("pendingComparePatternSwitchtopass",
                getPendingPinIntent(iconBitmapdata, appName, true, -1, false));
        // Failure and forgot go to the same screen, but each call builds a separate PendingIntent
        // under its own request code.
        intent.putExtra("pendingComparePatternFailed",
                getPendingForgotPasswordIntent(appName));
        intent.putExtra("pendingForgotPattern",
                getPendingForgotPasswordIntent(appName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pendingComparePatternOk",
                getPendingLandingScreenIntent(AppLockerManager.PATTERN_LOCK,
                        "pendingComparePatternOk"));
        context.startActivity(intent);
    }

    /**
     * App-lock pattern launch: success broadcasts "LockSucced" for appDBID, cancel goes home, and
     * NEW_TASK with CLEAR_TASK clears any old lock task.
     */
    private void launchPatternAppLock(byte[] iconBitmapdata, String appName,
                                      int appDBID, boolean isProfileApp) {
        Intent intent = getPatternLockIntent(iconBitmapdata, appName, false);
        intent.putExtra("pendingComparePatternSwitchtopass",
                getPendingPinIntent(iconBitmapdata, appName, false, appDBID, isProfileApp));
        intent.putExtra("pendingComparePatternOk",
                getPendingLockResultIntent(appDBID, isProfileApp));
        intent.putExtra("pendingComparePatternFailed",
                getPendingForgotPasswordIntent(appName));
        intent.putExtra("pendingForgotPattern",
                getPendingForgotPasswordIntent(appName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("pendingComparePatternCanceled",
                getPendingHomeScreenIntent());
        context.startActivity(intent);
    }

    /**
     * Shortcut pattern launch. The PIN fallback is the splash flavour, so a PIN match there goes
     * to LandingScreen rather than the profile broadcast, and no cancel callback is attached.
     */
    private void launchShortcutPatternLock(String appName, String profileName, String profileId) {
        Intent intent = getPatternLockIntent(null, appName, false);
        intent.putExtra("pendingComparePatternSwitchtopass",
                getPendingPinIntent(null, appName, true, -1, false));
        intent.putExtra("pendingComparePatternOk",
                getPendingProfileActivateIntent(profileName, profileId));
        intent.putExtra("pendingComparePatternFailed",
                getPendingForgotPasswordIntent(appName));
        intent.putExtra("pendingForgotPattern",
                getPendingForgotPasswordIntent(appName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Notification pattern launch: a pattern match sends the start/stop service broadcast, and the
     * PIN fallback is the splash flavour.
     */
    private void launchServiceNotificationPatternLock(String appName, boolean serviceFlag) {
        Intent intent = getPatternLockIntent(null, appName, false);
        intent.putExtra("pendingComparePatternSwitchtopass",
                getPendingPinIntent(null, appName, true, -1, false));
        intent.putExtra("pendingComparePatternOk",
                getPendingNotificationServiceIntent(serviceFlag));
        intent.putExtra("pendingComparePatternFailed",
                getPendingForgotPasswordIntent(appName));
        intent.putExtra("pendingForgotPattern",
                getPendingForgotPasswordIntent(appName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Switch pattern launch. The success callback is chosen by comparing switchApp with localized
     * labels, and when none match, "pendingComparePatternOk" is left out.
     */
    private void launchPatternLockSwitchResult(byte[] iconBitmapdata, String appName,
                                               int appDBID, boolean isProfileApp, String switchApp) {
        Intent intent = getPatternLockIntent(iconBitmapdata, appName, false);
        intent.putExtra("pendingComparePatternSwitchtopass",
                getPendingPinIntent(iconBitmapdata, appName, false, appDBID, isProfileApp));
        intent.putExtra("pendingForgotPattern",
                getPendingForgotPasswordIntent(appName));
        if (switchApp.equals(context.getResources().getString(R.string.bluetooth))) {
            intent.putExtra("pendingComparePatternOk",
                    getPendingSwitchLockResultIntent(appDBID, isProfileApp,
                            "bluetoothpendingintentaction"));
        } else if (switchApp.equals(context.getResources().getString(R.string.wifi))) {
            intent.putExtra("pendingComparePatternOk",
                    getPendingSwitchLockResultIntent(appDBID, isProfileApp,
                            "wifipendingintentaction"));
        } else if (switchApp.equals(context.getResources().getString(R.string.mobile_data))) {
            intent.putExtra("pendingComparePatternOk",
                    getPendingSwitchLockResultIntent(appDBID, isProfileApp,
                            "mobiledatapendingintentaction"));
        }
        intent.putExtra("pendingComparePatternFailed",
                getPendingForgotPasswordIntent(appName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pendingComparePatternCanceled",
                getPendingHomeScreenIntent());
        context.startActivity(intent);
    }
    /*--------------------------------------- Signature Lock --------------------------------------------------------*/

    private void launchSignLock(String appName) {
        // Signature lock needs training first. If the device lock has not been trained, the
        // training screen opens instead, and its completion leads to the landing screen.
        Intent intent;
        if (!MisigController.isDeviceLockTrained(context)) {
            intent = new Intent(context, TrainActivity.class);
            // The training screen receives the device-lock directory constant under "datadir".
            intent.putExtra("datadir", SettingsPreferences.LOCK_DEVICE_DIR_NAME);
            intent.putExtra("TrainComplete", getPendingLandingScreenIntent(
                    AppLockerManager.SIGN_LOCK, "TrainComplete"));
        } else {
            // For a trained lock, success leads to LandingScreen and failure or forgot opens
            // ForgotPasswordActivity. The PIN fallback is the splash flavour.
            intent = new Intent(context, SignaturLockActivity.class);
            intent.putExtra("background",
                    AppLockerManager.getInstance(context).getDefaultThemeBackgroundBitmapArr());
            intent.putExtra("extraPendingIntentOk",
                    getPendingLandingScreenIntent(AppLockerManager.SIGN_LOCK,
                            "extraPendingIntentOk"));
            intent.putExtra("extraPendingIntentFailed",
                    getPendingForgotPasswordIntent(appName));
            intent.putExtra("extraPendingIntentSwitchToPin",
                    getPendingPinIntent(null, appName, true, -1, false));
            intent.putExtra("extraPendingIntentForgotPass",
                    getPendingForgotPasswordIntent(appName));
        }
        context.startActivity(intent);
    }

    /**
     * App-lock signature launch. In the untrained branch only a cancel callback is attached, so
     * finishing training on this path carries no callback for the app.
     */
    private void launchSignAppLock(int appDBID, boolean isProfileApp, String appName) {
        Intent intent;
        if (!MisigController.isDeviceLockTrained(context)) {
            intent = new Intent(context, TrainActivity.class);
            intent.putExtra("datadir", SettingsPreferences.LOCK_DEVICE_DIR_NAME);
            intent.putExtra("userCancel", getPendingHomeScreenIntent());
        } else {
            // Trained branch: success broadcasts "LockSucced" for appDBID, and cancel goes home.
            intent = new Intent(context, SignaturLockActivity.class);
            intent.putExtra("background",
                    AppLockerManager.getInstance(context).getDefaultThemeBackgroundBitmapArr());
            intent.putExtra("extraPendingIntentCancel",
                    getPendingHomeScreenIntent());
            intent.putExtra("extraPendingIntentOk",
                    getPendingLockResultIntent(appDBID, isProfileApp));
            intent.putExtra("extraPendingIntentFailed",
                    getPendingForgotPasswordIntent(appName));
            intent.putExtra("extraPendingIntentSwitchToPin",
                    getPendingPinIntent(null, appName, false, appDBID, isProfileApp));
            intent.putExtra("extraPendingIntentForgotPass",
                    getPendingForgotPasswordIntent(appName));
        }
        // NEW_TASK with CLEAR_TASK applies to whichever activity was chosen, training or lock.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Shortcut signature launch: completing training and matching the signature both send the
     * profile activation broadcast.
     */
    private void launchShortcutSignLock(String profileName, String profileId, String appName) {
        Intent intent;
        if (!MisigController.isDeviceLockTrained(context)) {
            intent = new Intent(context, TrainActivity.class);
            intent.putExtra("datadir", SettingsPreferences.LOCK_DEVICE_DIR_NAME);
            intent.putExtra("TrainComplete", getPendingProfileActivateIntent(profileName, profileId));
        } else {
            intent = new Intent(context, SignaturLockActivity.class);
            intent.putExtra("background",
                    AppLockerManager.getInstance(context).getDefaultThemeBackgroundBitmapArr());
            intent.putExtra("extraPendingIntentCancel",
                    getPendingHomeScreenIntent());
            intent.putExtra("extraPendingIntentOk",
                    getPendingProfileActivateIntent(profileName, profileId));
            intent.putExtra("extraPendingIntentFailed",
                    getPendingForgotPasswordIntent(appName));
            intent.putExtra("extraPendingIntentSwitchToPin",
                    getPendingPinIntent(null, appName, true, -1, false));
            intent.putExtra("extraPendingIntentForgotPass",
                    getPendingForgotPasswordIntent(appName));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Notification signature launch: completing training and matching both send the start/stop
     * service broadcast. This trained branch sets no "extraPendingIntentFailed" extra.
     */
    private void launchNotificaServicetionSignLock(boolean serviceFlag, String appName) {
        Intent intent;
        if (!MisigController.isDeviceLockTrained(context)) {
            intent = new Intent(context, TrainActivity.class);
            intent.putExtra("datadir", SettingsPreferences.LOCK_DEVICE_DIR_NAME);
            intent.putExtra("TrainComplete", getPendingNotificationServiceIntent(serviceFlag));
        } else {
            intent = new Intent(context, SignaturLockActivity.class);
            intent.putExtra("background",
                    AppLockerManager.getInstance(context).getDefaultThemeBackgroundBitmapArr());
            intent.putExtra("extraPendingIntentCancel",
                    getPendingHomeScreenIntent());
            intent.putExtra("extraPendingIntentOk",
                    getPendingNotificationServiceIntent(serviceFlag));
            intent.putExtra("extraPendingIntentSwitchToPin",
                    getPendingPinIntent(null, appName, true, -1, false));
            intent.putExtra("extraPendingIntentForgotPass",
                    getPendingForgotPasswordIntent(appName));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /*--------------------------------------- Common Methods --------------------------------------------------------*/

    /**
     * Create intent for creating any kind of password i.e pin,alphanumaric, pattern or signature
     * on the basis of previously set settings.
     *
     * @param appName name of application.
     * @return password creation intent.
     */
    private Intent getCreateLockIntent(String appName) {
        // Stays null when the mode matches no case, and callers use the result without a null
        // check.
        Intent intent = null;
        int lockType = AppLockerManager.getInstance(context).getPasswordMode();
        switch (lockType) {
            case AppLockerManager.PIN_LOCK:
                // Passing "" and recovery true gives create mode with passRecovery true, whatever
                // password is stored.
                intent = getPasswordPinIntent(null, appName,
                        false, "", true, R.layout.activity_pin_matcher);
                break;
            case AppLockerManager.PASSWORD_LOCK:
                intent = getPasswordPinIntent(null, appName,
                        false, "", true, R.layout.activity_password_matcher);
                break;
            case AppLockerManager.PATTERN_LOCK:
                intent = getPatternLockIntent(null, appName, true);
                break;
            case AppLockerManager.SIGN_LOCK:
                // For signatures, creation means opening the training screen, with the directory
                // constant and no callbacks.
                intent = new Intent(context, TrainActivity.class);
                intent.putExtra("datadir", SettingsPreferences.LOCK_DEVICE_DIR_NAME);
                break;
            default:
                break;
        }
        return intent;
    }

    /**
     * Home-screen PendingIntent used for every cancel outcome. NEW_TASK with CLEAR_TASK starts the
     * launcher as a fresh task.
     */
    protected PendingIntent getPendingHomeScreenIntent() {
        Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
        startHomescreen.addCategory(Intent.CATEGORY_HOME);
        startHomescreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startHomescreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, getRequestCode(),
                startHomescreen, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Always builds a PIN screen: it reads "pinpassword" and uses the PIN layout whatever the
     * current mode. With no stored PIN the screen opens in create mode. isFromSplash chooses the
     * flavour: true means success leads to LandingScreen, false means a "LockSucced" broadcast for
     * appDBID.
     */
    private PendingIntent getPendingPinIntent(byte[] iconBitmapdata, String appName,
                                              boolean isFromSplash, int appDBID, boolean isProfileApp) {
        Intent intent;
        String pass = LockerUtil.getPreferences(context).getString("pinpassword", "");

        if (isFromSplash) {
            intent = getPasswordPinLockIntent(iconBitmapdata, appName, isFromSplash,
                    pass, R.layout.activity_pin_matcher);
        } else {
            intent = getPasswordPinAppLockIntent(iconBitmapdata, appName, pass,
                    appDBID, isProfileApp, R.layout.activity_pin_matcher);
        }

        // Marks the intent as a PIN-mode screen even though the launch came from another lock
        // mode.
        intent.putExtra("extraMode", AppLockerManager.PIN_LOCK);
        // Because the counter restarts with the process, a code can meet a PendingIntent left from
        // an earlier run. CANCEL_CURRENT cancels that older one here, while the other builders use
        // UPDATE_CURRENT and overwrite its extras instead.
        PendingIntent pIntent = PendingIntent.getActivity(context, getRequestCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return pIntent;
    }

    /**
     * The forgot screen gets two nested callbacks: cancelling goes home, and the reset leads to
     * the creation screen for the current mode.
     */
    private PendingIntent getPendingForgotPasswordIntent(String appName) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra("ForgotPasswordUserCancel",
                getPendingHomeScreenIntent());
        intent.putExtra("ForgotPasswordResetScreen",
                getPendingCreateLockIntent(appName));
        return PendingIntent.getActivity(context, getRequestCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPendingCreateLockIntent(String appName) {
        // The create intent is built when this PendingIntent is made, so it holds the lock mode
        // current at that moment, not the mode when the reset is used.
        Intent intent = getCreateLockIntent(appName);
        return PendingIntent.getActivity(context, getRequestCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Success broadcast for an unlocked app. The receiver reads "appDBID" and "isProfileApp", with
     * -1 used as the id where no app applies.
     */
    private PendingIntent getPendingLockResultIntent(int appDBID, boolean isProfileApp) {
        Intent intent = new Intent(context, LockResultReceiver.class);
        intent.setAction("LockSucced");
        intent.putExtra("isProfileApp", isProfileApp);
        intent.putExtra("appDBID", appDBID);
        return PendingIntent.getBroadcast(context, getRequestCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same receiver and extras as the app-lock result, but the action is one of the three toggle
     * actions chosen by the callers.
     */
    private PendingIntent getPendingSwitchLockResultIntent(int appDBId, boolean isProfileApp,
                                                           String action) {
        Intent intent = new Intent(context, LockResultReceiver.class);
        intent.setAction(action);
        intent.putExtra("isProfileApp", isProfileApp);
        intent.putExtra("appDBID", appDBId);
        return PendingIntent.getBroadcast(context, getRequestCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Landing-screen PendingIntent. The caller passes its own slot name as the task, for example
     * "extraPendingPasswordCreated".
     */
    private PendingIntent getPendingLandingScreenIntent(int lockType, String task) {
        Intent intent = new Intent(context, LandingScreen.class);
        intent.putExtra(EXTRA_LOCK_TYPE, lockType);
        intent.putExtra(EXTRA_TASK, task);
        return PendingIntent.getActivity(context, getRequestCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcast that activates a shortcut profile. It carries the id and name strings as given,
     * with no checks here.
     */
    private PendingIntent getPendingProfileActivateIntent(String profileName, String profileId) {
        Intent intent = new Intent(context, LockResultReceiver.class);
        intent.setAction("shortcutProfileAction");
        intent.putExtra("profileId", profileId);
        intent.putExtra("profileName", profileName);
        return PendingIntent.getBroadcast(context, getRequestCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcast that carries serviceFlag under "Service", for starting or stopping the service
     * from the notification.
     */
    private PendingIntent getPendingNotificationServiceIntent(boolean serviceFlag) {
        Intent intent = new Intent(context, LockResultReceiver.class);
        intent.setAction("StartStopServiceAction");
        intent.putExtra("Service", serviceFlag);
        return PendingIntent.getBroadcast(context, getRequestCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns the next value of a counter as the request code for every PendingIntent built
     * here. Extras take no part in PendingIntent matching, so the request code is what separates
     * two callbacks to the same target, such as "LockSucced" broadcasts for different apps, and
     * stops FLAG_UPDATE_CURRENT from overwriting one's extras with the other's.
     */
    private static synchronized int getRequestCode() {
        // For example, after the constructor-free first use the calls return 101, 102, 103 and so
        // on. Past Integer.MAX_VALUE the value wraps to negative numbers, which are still distinct
        // from recent codes.
        requestCode++;
        return requestCode;
    }

}
