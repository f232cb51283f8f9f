package com.beldezo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.photovault.GalleryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the vault tests. LocalBroadcastManager outlives a test in the shared sandbox, so the screens a test
 * started are stopped after it: their move-result receivers must not answer the next test's broadcasts.
 */
public class VaultScreens {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** External storage mounted, the media store of the devices the app targets, and the permissions the landing screen needs. */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(context, AppTrackerAccessibilityService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryActivity.requiredPermissions);
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
        started.add(controller);
        return controller.get();
    }

    public static void stopAll() {
        for (ActivityController<?> c : started) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        started.clear();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the background loading tasks have delivered. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        assertTrue(done.call());
    }
}
