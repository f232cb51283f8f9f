package com.beldezo.settings_combined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** PIN change as the settings screen starts it: extraUnlockMode 500, request 7010. */
@RunWith(RobolectricTestRunner.class)
public class ResetPinPswActivityTest {

    private static final int[] KEYS = {R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four, R.id.key_five};

    private static void type(Activity screen, int... digits) {
        for (int d : digits) screen.findViewById(KEYS[d - 1]).performClick();
        screen.findViewById(R.id.pass_create_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ResetPinPswActivity.class).putExtra("extraUnlockMode", 500);
        return Robolectric.buildActivity(ResetPinPswActivity.class, intent).setup().get();
    }

    @Test
    public void newPinTypedTwiceIsSavedAndBecomesTheMode() {
        SharedPreferences prefs = LockerUtil.getPreferences(RuntimeEnvironment.getApplication());
        AppLockerManager.getInstance(RuntimeEnvironment.getApplication()).setPasswordMode(501);
        Activity screen = start();
        type(screen, 1, 2, 3, 4);
        type(screen, 1, 2, 3, 4);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1234", LockerUtil.decodeString(prefs.getString("pinpassword", "")));
        assertEquals(500, AppLockerManager.getInstance(screen).getPasswordMode());
    }

    @Test
    public void differentConfirmationKeepsTheOldPin() {
        SharedPreferences prefs = LockerUtil.getPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("pinpassword", LockerUtil.encodeString("9999")).commit();
        Activity screen = start();
        type(screen, 1, 2, 3, 4);
        type(screen, 1, 2, 3, 5);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.plz_re_enter_same_pin), ShadowToast.getTextOfLatestToast());
        assertEquals("9999", LockerUtil.decodeString(prefs.getString("pinpassword", "")));
    }

    @Test
    public void firstRunPinIsFollowedByTheSecurityEmail() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent fromSplash = new Intent(app, ResetPinPswActivity.class).putExtra(ResetPinPswActivity.IS_FROM_SPLASH, true);
        Activity screen = Robolectric.buildActivity(ResetPinPswActivity.class, fromSplash).setup().get();
        type(screen, 4, 3, 2, 1);
        type(screen, 4, 3, 2, 1);
        assertEquals("4321", LockerUtil.decodeString(LockerUtil.getPreferences(app).getString("pinpassword", "")));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(next.getBooleanExtra(ResetPinPswActivity.FIRST_TIME_EMAIL, false));

        Activity email = Robolectric.buildActivity(ResetPinPswActivity.class, next).setup().get();
        ((EditText) email.findViewById(R.id.password_edittext)).setText("me@mail.example");
        email.findViewById(R.id.pass_create_continue).performClick();
        assertEquals("me@mail.example", LockerUtil.getPreferences(app).getString("securityemail", ""));
        assertEquals(LandingScreen.class.getName(), shadowOf(email).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void newPasswordFromTheLetterKeyboardIsSaved() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ResetPinPswActivity.class).putExtra("extraUnlockMode", 501);
        Activity screen = Robolectric.buildActivity(ResetPinPswActivity.class, intent).setup().get();
        for (int round = 0; round < 2; round++) {
            for (int key : new int[] {R.id.letter_q, R.id.btn_shift, R.id.letter_w, R.id.btn_shift, R.id.number_1}) {
                screen.findViewById(key).performClick();
            }
            screen.findViewById(R.id.pass_create_continue).performClick();
        }
        assertTrue(screen.isFinishing());
        assertEquals("qW1", LockerUtil.decodeString(LockerUtil.getPreferences(app).getString("alphanumericpassword", "")));
        assertEquals(501, AppLockerManager.getInstance(app).getPasswordMode());
    }
}
