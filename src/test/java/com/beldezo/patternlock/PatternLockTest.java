package com.beldezo.patternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beldezo.applocker.ActivityLauncher;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.landing.LandingScreen;
import com.beldezo.misig.LockScreenControllerFactory;
import com.beldezo.passwordlock.PinLockOverlayTest;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternUtils;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

/** Pattern created on the lock-pattern screen ActivityLauncher starts, then checked by the pattern overlay. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    @After
    public void tearDown() {
        LockUtil.getInstance().unlock();
    }

    /** Draws through the centres of the given cells (row * 3 + column). */
    static void draw(View root, int... cells) {
        LockPatternView view = (LockPatternView) root.findViewById(R.id.alp_view_lock_pattern);
        if (view.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action,
                    view.getPaddingLeft() + (cell % 3 + 0.5f) * w, view.getPaddingTop() + (cell / 3 + 0.5f) * h, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createdPatternUnlocksTheOverlayAndAWrongOneFails() {
        Application app = RuntimeEnvironment.getApplication();
        PinLockOverlayTest.lockedApp(502).remove("patternpassword").commit();

        assertFalse(new LockScreenControllerFactory().isTrained(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, started.getAction());
        ActivityController<LockPatternActivity> creating = Robolectric.buildActivity(LockPatternActivity.class, started).setup();
        Activity create = creating.get();
        View screen = create.getWindow().getDecorView();
        draw(screen, 0, 1, 2, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        draw(screen, 0, 1, 2, 5);
        assertTrue(create.findViewById(R.id.alp_button_confirm).performClick());
        assertTrue(create.isFinishing());
        creating.pause().stop().destroy();

        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingScreen.class.getName(), landing.getComponent().getClassName());
        Robolectric.buildActivity(LandingScreen.class, landing).create();
        assertTrue(new LockScreenControllerFactory().isTrained(app));

        View lock = PinLockOverlayTest.lockApp(app);
        draw(lock, 0, 1, 2, 4);
        assertTrue(LockUtil.isLockScreenShowing);
        assertEquals(app.getString(R.string.alp_msg_try_again),
                ((TextView) lock.findViewById(R.id.alp_textview_info)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        draw(lock, 0, 1, 2, 5);
        assertFalse(LockUtil.isLockScreenShowing);
    }

    /** The app-lock path of ActivityLauncher: the library screen compares; a match sends LockSucced. */
    @Test
    public void appLockPatternScreenSendsLockSuccedOnlyForTheStoredPattern() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockerManager.getInstance(app).setPasswordMode(502);
        String sha1 = LockPatternUtils.patternToSha1(Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(2, 1)));
        LockerUtil.getPreferences(app).edit().putString("patternpassword", LockerUtil.encodeString(sha1)).commit();

        new ActivityLauncher(app).launchFromAppLockService(null, "Mail", 9, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, started.getAction());
        ActivityController<LockPatternActivity> comparing = Robolectric.buildActivity(LockPatternActivity.class, started).setup();
        View screen = comparing.get().getWindow().getDecorView();

        draw(screen, 0, 4, 8, 5);
        assertFalse(comparing.get().isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        draw(screen, 0, 4, 8, 7);
        assertTrue(comparing.get().isFinishing());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("LockSucced", sent.getAction());
        assertEquals(9, sent.getIntExtra("appDBID", -1));
        comparing.pause().stop().destroy();
    }

    /** The app locks itself (isMainApp, as LandingScreen does) with the pattern; the right pattern just releases it, with no keep-unlocked time. */
    @Test
    public void rightPatternOnTheMainAppLockOnlyReleasesIt() {
        Application app = RuntimeEnvironment.getApplication();
        String sha1 = LockPatternUtils.patternToSha1(Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
        PinLockOverlayTest.lockedApp(502).putString("patternpassword", LockerUtil.encodeString(sha1))
                .putBoolean("appseting_allow_keep_unlocked", true).commit();

        LockUtil.getInstance().lock(app, false, true, null);
        assertTrue(LockUtil.isLockScreenShowing);
        draw(PinLockOverlayTest.topWindow(app), 0, 1, 2, 5);
        assertFalse(LockUtil.isLockScreenShowing);
        assertFalse(LockerUtil.getPreferences(app).contains("keep_unlocked_last_unlock"));
    }
}
