package com.beldezo.landing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;

import org.robolectric.shadows.ShadowSettings;

/** Test set-up shared by the core tests: a launchable app, granted permissions, fresh singletons. */
public final class TestApps {

    private TestApps() {
    }

    /** The app keeps process-wide singletons bound to the first Context; each test has a new one. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{DatabaseManager.class, AppLockerManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Bound at once to this test's application, so a task left running by an earlier test gets these too.
        DatabaseManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        AppLockerManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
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
