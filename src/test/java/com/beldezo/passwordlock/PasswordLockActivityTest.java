package com.beldezo.passwordlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.beldezo.applocker.ActivityLauncher;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.landing.LandingScreen;
import com.beldezo.misig.LockScreenControllerFactory;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The PIN screen as an activity, started through ActivityLauncher. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppLockerManager.getInstance(app).setPasswordMode(500);
    }

    private ActivityController<PasswordLockActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private Activity startedLockActivity() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordLockActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(PasswordLockActivity.class, started).setup();
        return controller.get();
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            assertTrue(activity.findViewById(id).performClick());
        }
    }

    @Test
    public void rightPinOnTheAppLockScreenSendsLockSucced() {
        LockerUtil.getPreferences(app).edit().putString("pinpassword", LockerUtil.encodeString("1234")).commit();
        new ActivityLauncher(app).launchFromAppLockService(null, "Mail", 7, false);
        Activity lock = startedLockActivity();

        click(lock, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_five);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        click(lock, R.id.password_delete_key, R.id.key_four);

        assertTrue(lock.isFinishing());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("LockSucced", sent.getAction());
        assertEquals(7, sent.getIntExtra("appDBID", -1));
    }

    /** Create (code 600): enter, Continue, a different PIN is refused, the same one stored; the landing screen opens once. */
    @Test
    public void createPinTwiceThenOpensTheLandingScreen() {
        LockerUtil.getPreferences(app).edit().putString("securityemail", "owner@example.org").commit();
        assertFalse(new LockScreenControllerFactory().isTrained(app));
        Activity create = startedLockActivity();
        Button next = (Button) create.findViewById(R.id.pass_create_continue);

        click(create, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four, R.id.pass_create_continue);
        assertEquals(app.getString(R.string.confirm), next.getText().toString());
        click(create, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_nine, R.id.pass_create_continue);
        assertFalse(create.isFinishing());
        click(create, R.id.password_delete_key, R.id.key_four, R.id.pass_create_continue);

        assertEquals("1234", LockerUtil.decodeString(LockerUtil.getPreferences(app).getString("pinpassword", "")));
        assertTrue(create.isFinishing());
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingScreen.class.getName(), landing.getComponent().getClassName());
        assertEquals("extraPendingPasswordCreated", landing.getStringExtra(ActivityLauncher.EXTRA_TASK));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** In alphanumeric mode the app-lock screen's field hides what is typed. */
    @Test
    public void alphanumericAppLockFieldIsAPasswordField() {
        AppLockerManager.getInstance(app).setPasswordMode(501);
        LockerUtil.getPreferences(app).edit().putString("alphanumericpassword", LockerUtil.encodeString("aB1")).commit();
        new ActivityLauncher(app).launchFromAppLockService(null, "Mail", 7, false);
        Activity lock = startedLockActivity();

        int type = ((EditText) lock.findViewById(R.id.password_edittext)).getInputType();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, type & InputType.TYPE_MASK_VARIATION);
    }
}
