package com.beldezo.landing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.email.GoDaddySender2;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.lockmodule.MiSigViewController;
import com.dalrotia.misiglock.utils.LockUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

/** Test set-up shared by all areas: fresh singletons, granted permissions, installed and locked apps. */
public final class TestApps {

    private TestApps() {
    }

    /**
     * All tests share one sandbox, and the app keeps process-wide singletons bound to the first Context (its data
     * dir, preferences, database, themes, window manager); each test has a new one. Bound at once to this test's
     * application, so a task left running by an earlier test gets these too. Returns that application.
     */
    public static Application resetSingletons() {
        try {
            clear(AppLockerManager.class, "appLockerManagerInstance", null);
            clear(DatabaseManager.class, "dbInstance", null);
            clear(ThemesStorageHelper.class, "themesDirPath", null);
            clear(ThemesStorageHelper.class, "activeTheme", null);
            clear(LockUtil.class, "mWindowManager", LockUtil.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MiSigViewController.setController(null);
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager.getInstance(app);
        AppLockerManager.getInstance(app);
        // LandingScreen's daily update check goes to this machine, where nothing answers
        LockerUtil.getPreferences(app).edit().putString(AppUpdater.PREF_UPDATE_CHECK_URL, "http://127.0.0.1:1/").commit();
        return app;
    }

    private static void clear(Class<?> owner, String name, Object of) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(of, null);
    }

    /** Fresh singletons and both permissions granted: what the landing screen and LockUtil.lock ask for. */
    public static Application grantedApp() {
        Application app = resetSingletons();
        grantPermissions(app);
        return app;
    }

    /** Registers a launchable third-party app (sourceDir under /data/app). */
    public static void install(Context context, String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.processName = pkg;
        ai.nonLocalizedLabel = label;
        ai.sourceDir = "/data/app/" + pkg + "/base.apk";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(context.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Accessibility service enabled and overlay allowed, as the user does in Settings. */
    public static void grantPermissions(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(context, AppTrackerAccessibilityService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** An SMTP server started on 127.0.0.1, the app's mailer pointed at it; its login is the caller's to set. */
    public static GreenMail mailServer(Context context) {
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        LockerUtil.getPreferences(context).edit().putString(GoDaddySender2.PREF_SMTP_HOST, "127.0.0.1")
                .putString(GoDaddySender2.PREF_SMTP_PORT, String.valueOf(mail.getSmtp().getPort())).commit();
        return mail;
    }

    /** The system settings app answers the intent with an activity of that name. */
    public static void settingsHandle(Context context, Intent intent, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = activity;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** A LOCKEDAPPTABLE row for the package, as its toggle on the list leaves it; returns the row's id. */
    public static int lock(Context context, String pkg) {
        LockedApplicationInfo info = new LockedApplicationInfo();
        info.setAppName(pkg);
        info.setAppPackageName(pkg);
        info.setProcessName(pkg);
        return DatabaseManager.getInstance(context).lockApp(info);
    }

    /** APPPASSWORDTIME of the package's LOCKEDAPPTABLE row, or null without a row. */
    public static String passwordTime(Context context, String pkg) {
        try (android.database.Cursor c = DatabaseManager.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT APPPASSWORDTIME FROM LOCKEDAPPTABLE WHERE APPPACKAGENAME = ?", new String[]{pkg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The list's row that shows text, waiting up to 10 s for the list's background load; or null. */
    public static View rowWithText(ViewGroup list, String text) throws InterruptedException {
        for (int wait = 0; wait < 500; wait++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
