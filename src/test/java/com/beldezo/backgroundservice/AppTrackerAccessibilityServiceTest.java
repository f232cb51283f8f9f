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
import com.beldezo.landing.TestApps;
import com.dalrotia.misiglock.utils.LockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTrackerAccessibilityServiceTest {

    @Test
    public void lockedAppComingToFrontAsksForTheLock() throws Exception {
        Application app = TestApps.resetSingletons();
        AppTrackerAccessibilityService service = Robolectric.setupService(AppTrackerAccessibilityService.class);

        // Locked after the service started: it reloads its list when the database notifies.
        int id = TestApps.lock(app, "com.example.notes");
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
        Application app = TestApps.resetSingletons();
        TestApps.lock(app, "com.example.notes");
        TestApps.lock(app, "com.example.mail");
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
