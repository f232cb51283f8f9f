package com.beldezo.backgroundservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.beldezo.applocker.LockResultReceiver;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.landing.TestApps;
import com.dalrotia.misiglock.utils.LockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTrackerAccessibilityServiceTest {

    @Test
    public void lockedAppComingToFrontAsksForTheLock() throws Exception {
        TestApps.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        AppTrackerAccessibilityService service = Robolectric.setupService(AppTrackerAccessibilityService.class);

        // Locked after the service started: it reloads its list when the database notifies.
        LockedApplicationInfo notes = new LockedApplicationInfo();
        notes.setAppName("Notes");
        notes.setAppPackageName("com.example.notes");
        notes.setProcessName("com.example.notes");
        int id = DatabaseManager.getInstance(app).lockApp(notes);
        shadowOf(Looper.getMainLooper()).idle();

        service.onAccessibilityEvent(windowOf("com.example.other"));
        assertFalse(lastIsLaunch(shadowOf(app).getBroadcastIntents()));

        service.onAccessibilityEvent(windowOf("com.example.notes"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent launch = sent.get(sent.size() - 1);
        assertEquals(LockResultReceiver.LOCKED_APP_IS_LAUNCHED_ACTION, launch.getAction());
        assertEquals(LockResultReceiver.class.getName(), launch.getComponent().getClassName());
        Bundle bundle = launch.getBundleExtra(LockResultReceiver.KEY_BUNDLE_FOR_APP_LOCK);
        assertEquals("com.example.notes", bundle.getString("appPackageNameBundleKey"));
        assertFalse(bundle.getBoolean("isProfileAppBundleKey"));
        assertEquals(id, bundle.getInt("dbIdBundleKey"));
    }

    @Test
    public void lockShowingAndJustUnlockedAppBranches() throws Exception {
        TestApps.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.example.notes", "com.example.mail"}) {
            LockedApplicationInfo info = new LockedApplicationInfo();
            info.setAppPackageName(pkg);
            DatabaseManager.getInstance(app).lockApp(info);
        }
        AppTrackerAccessibilityService service = Robolectric.setupService(AppTrackerAccessibilityService.class);
        AppTrackerAccessibilityService.setUnlockedPackage(null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();

        LockUtil.isLockScreenShowing = true;
        service.onAccessibilityEvent(windowOf("com.example.other"));
        assertEquals(LockResultReceiver.LOCKED_APP_IS_HIDDEN_ACTION, sent.get(sent.size() - 1).getAction());
        service.onAccessibilityEvent(windowOf("com.example.mail"));
        assertEquals(LockResultReceiver.LOCKED_APP_IS_REPLACED_ACTION, sent.get(sent.size() - 1).getAction());
        assertEquals("com.example.mail", sent.get(sent.size() - 1).getBundleExtra(LockResultReceiver.KEY_BUNDLE_FOR_APP_LOCK)
                .getString("appPackageNameBundleKey"));
        int count = sent.size();
        service.onAccessibilityEvent(windowOf("com.example.mail"));
        service.onAccessibilityEvent(windowOf(app.getPackageName()));
        assertEquals(count, sent.size());

        LockUtil.isLockScreenShowing = false;
        AppTrackerAccessibilityService.setUnlockedPackage("com.example.notes");
        service.onAccessibilityEvent(windowOf("com.example.notes"));
        service.onAccessibilityEvent(windowOf("com.example.other"));
        assertEquals(count, sent.size());
        service.onAccessibilityEvent(windowOf("com.example.notes"));
        assertEquals(LockResultReceiver.LOCKED_APP_IS_LAUNCHED_ACTION, sent.get(sent.size() - 1).getAction());
    }

    private static boolean lastIsLaunch(List<Intent> sent) {
        return !sent.isEmpty() && LockResultReceiver.LOCKED_APP_IS_LAUNCHED_ACTION.equals(sent.get(sent.size() - 1).getAction());
    }

    private static AccessibilityEvent windowOf(String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        return event;
    }
}
