package com.dalrotia.misiglock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.beldezo.landing.TestApps;
import com.beldezo.misig.HeadderMisigViewControllerTest;
import com.beldezo.misig.TrainActivityTest;
import com.dalrotia.misiglock.utils.DismissKeGuardAciviy;
import com.dalrotia.misiglock.utils.LockUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    @After
    public void unlock() {
        LockUtil.getInstance().unlock();
    }

    /** Starts LockService with its notification, as the app does. */
    private static LockService start(Application app) {
        Notification note = new Notification.Builder(app, "lock").build();
        return Robolectric.buildService(LockService.class, new Intent(app, LockService.class)
                .putExtra(LockService.EXTRA_NOTIFICATION, note)).create().startCommand(0, 1).get();
    }

    @Test
    public void screenOnShowsTheSignatureOverlay() throws Exception {
        Application app = TestApps.grantedApp();
        TrainActivityTest.train(app, new Random(5));
        start(app);
        assertNull(HeadderMisigViewControllerTest.overlay(app));
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();

        assertNotNull(HeadderMisigViewControllerTest.overlay(app));
        assertEquals(DismissKeGuardAciviy.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lowMemoryKeepsTheScreenOnLock() throws Exception {
        Application app = TestApps.grantedApp();
        TrainActivityTest.train(app, new Random(5));
        start(app).onLowMemory();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();

        assertNotNull(HeadderMisigViewControllerTest.overlay(app));
    }

    /** The keyguard screen left with back (destroyed without the close extra) still dismisses it on the next screen-on. */
    @Test
    public void keyguardScreenOpensAgainAfterTheLastOneWasDestroyed() throws Exception {
        Application app = TestApps.grantedApp();
        TrainActivityTest.train(app, new Random(5));
        start(app);
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        ActivityController<DismissKeGuardAciviy> first =
                Robolectric.buildActivity(DismissKeGuardAciviy.class, shadowOf(app).getNextStartedActivity()).setup();
        first.get().onBackPressed();
        first.pause().stop().destroy();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        ActivityController<DismissKeGuardAciviy> second =
                Robolectric.buildActivity(DismissKeGuardAciviy.class, shadowOf(app).getNextStartedActivity()).setup();
        assertFalse(second.get().isFinishing());
        second.pause().stop().destroy();
    }
}
