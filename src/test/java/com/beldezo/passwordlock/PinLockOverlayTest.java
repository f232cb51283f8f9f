package com.beldezo.passwordlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.landing.TestApps;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.FailedAccessCounter;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The PIN and password overlays as LockUtil shows them for a locked app (LockScreenControllerFactory picks them). */
@RunWith(RobolectricTestRunner.class)
public class PinLockOverlayTest {

    public static final String PKG = "com.example.locked";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lockedApp(500).putString("pinpassword", LockerUtil.encodeString("1234"))
                .putString("alphanumericpassword", LockerUtil.encodeString("aB1"))
                .putBoolean("appseting_allow_keep_unlocked", true).commit();
    }

    @After
    public void tearDown() {
        LockUtil.getInstance().unlock();
    }

    /**
     * No lock left showing, fresh singletons (LockUtil's window manager among them), both permissions, the app PKG
     * installed, no failed attempts, the lock mode given and the lock screen's first-run hint seen. Returns the
     * preferences in edit for the caller's passwords: commit them.
     */
    public static SharedPreferences.Editor lockedApp(int mode) {
        LockUtil.getInstance().unlock();
        Application app = TestApps.grantedApp();
        TestApps.install(app, PKG, "Locked");
        FailedAccessCounter.clear(app, "MISIG");
        AppLockerManager.getInstance(app).setPasswordMode(mode);
        return LockerUtil.getPreferences(app).edit().putBoolean(LockerUtil.PREF_KEY_LOCK_SCREEN_FIRST_TIME_SHOWN, false);
    }

    /** Locks PKG as the tracker does and returns the overlay shown. */
    public static View lockApp(Context app) {
        Bundle bundle = new Bundle();
        bundle.putString("appPackageNameBundleKey", PKG);
        bundle.putInt("dbIdBundleKey", 7);
        LockUtil.getInstance().lock(app, false, false, bundle);
        assertTrue(LockUtil.isLockScreenShowing);
        return topWindow(app);
    }

    /** The windows LockUtil added, last on top. */
    public static List<View> windows(Context app) {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    public static View topWindow(Context app) {
        List<View> views = windows(app);
        return views.get(views.size() - 1);
    }

    public static void type(View lock, int... keys) {
        for (int key : keys) {
            assertTrue(lock.findViewById(key).performClick());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void cancel(View lock) {
        lock.findViewById(R.id.key_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private int failures() {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("MISIG" + FailedAccessCounter.COUNT_PROPERTY, 0);
    }

    @Test
    public void rightPinUnlocksTheLockedApp() {
        View lock = lockApp(app);
        type(lock, R.id.key_one, R.id.key_two, R.id.key_three);
        assertTrue(LockUtil.isLockScreenShowing);
        type(lock, R.id.key_four);
        assertFalse(LockUtil.isLockScreenShowing);
        // the locked app's success path: the keep-unlocked time is remembered
        assertTrue(LockerUtil.getPreferences(app).contains("keep_unlocked_last_unlock"));
    }

    /**
     * A PIN has no enter key: an entry counts as one failed attempt when its first digit is typed into a
     * fresh or cleared field, and a match clears the count. The fifth attempt blocks the screen.
     */
    @Test
    public void wrongPinAttemptsCountAndTheFifthBlocks() {
        View lock = lockApp(app);
        type(lock, R.id.key_nine, R.id.key_nine);
        lock.findViewById(R.id.password_delete_key).performLongClick();
        type(lock, R.id.key_nine, R.id.key_nine);
        assertEquals(2, failures());
        cancel(lock);
        assertFalse(LockUtil.isLockScreenShowing);
        assertFalse(LockerUtil.getPreferences(app).contains("keep_unlocked_last_unlock"));

        lock = lockApp(app);
        type(lock, R.id.key_nine);
        lock.findViewById(R.id.password_delete_key).performClick();
        type(lock, R.id.key_nine);
        lock.findViewById(R.id.password_delete_key).performLongClick();
        assertEquals(4, failures());
        type(lock, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four);
        assertTrue(LockUtil.isLockScreenShowing);
        assertEquals(app.getResources().getQuantityString(R.plurals.phone_disabled_time, 1, 1L),
                ((TextView) lock.findViewById(R.id.password_lable)).getText().toString());

        LockUtil.getInstance().unlock();
        FailedAccessCounter.clear(app, "MISIG");
        lock = lockApp(app);
        type(lock, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four);
        assertFalse(LockUtil.isLockScreenShowing);
        assertEquals(0, failures());
    }

    /** The first lock screen recycles its background when cleared; the next one still draws its own. */
    @Test
    public void secondLockScreenDrawsAfterTheFirstIsCleared() {
        type(lockApp(app), R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four);
        assertFalse(LockUtil.isLockScreenShowing);
        View second = lockApp(app);
        second.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        second.layout(0, 0, 720, 1280);
        second.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void passwordKeyboardWithShiftUnlocks() {
        AppLockerManager.getInstance(app).setPasswordMode(501);
        View lock = lockApp(app);
        type(lock, R.id.letter_a, R.id.btn_shift, R.id.letter_b, R.id.btn_shift, R.id.number_2);
        assertTrue(LockUtil.isLockScreenShowing);
        type(lock, R.id.btn_backspace);
        assertEquals("aB", ((TextView) lock.findViewById(R.id.password_edittext)).getText().toString());
        type(lock, R.id.number_1);
        assertFalse(LockUtil.isLockScreenShowing);
    }

    @Test
    public void passwordScreenSwitchesToPin() {
        AppLockerManager.getInstance(app).setPasswordMode(501);
        View lock = lockApp(app);
        type(lock, R.id.ll_switch_to_pin);
        View pin = topWindow(app);
        assertTrue(pin != lock && pin.findViewById(R.id.key_one) != null);
        type(pin, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four);
        assertFalse(LockUtil.isLockScreenShowing);
    }
}
