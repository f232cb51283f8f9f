package com.beldezo.settings_combined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.landing.LandingScreen;
import com.beldezo.landing.TestApps;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as LandingScreen opens it from its left menu (position 4). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentCombinedTest {

    private LandingScreen landing;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        prefs = LockerUtil.getPreferences(TestApps.grantedApp());
        landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
        ListView menu = landing.findViewById(R.id.left_drawer);
        menu.performItemClick(null, 4, 4);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        landing.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tappingRowsWritesTheirPreferences() {
        tap(R.id.vibrate_on_touch_button);
        assertTrue(prefs.getBoolean(SettingsFragmentCombined.TOUCH_VIBRATE, false));
        tap(R.id.lock_new_app_button);
        assertFalse(prefs.getBoolean(SettingsFragmentCombined.LOCKTHE_NEWAPP, true));
        tap(R.id.random_keyboard_button);
        assertTrue(prefs.getBoolean(SettingsFragmentCombined.AUTORANDOMKEYBOARD, false));
        tap(R.id.keep_unlocked_button);
        assertTrue(prefs.getBoolean(SettingsFragmentCombined.ALLOW_KEEP_UNLOCKED, false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void choosingPatternLockTypeStoresTheDrawnPattern() {
        tap(R.id.lock_type_button);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio_lock_type_3).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent started = shadowOf(landing).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, started.getAction());

        shadowOf(landing).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(LockPatternActivity.EXTRA_PATTERN, "1-2-5".toCharArray()));
        assertEquals("1-2-5", LockerUtil.decodeString(prefs.getString("patternpassword", "")));
        assertEquals(502, AppLockerManager.getInstance(landing).getPasswordMode());
    }

    @Test
    public void recoveryDialogSavesQuestionAndEmailOnlyWhenComplete() {
        tap(R.id.psw_recovery_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText question = dialog.findViewById(R.id.security_question);
        EditText answer = dialog.findViewById(R.id.security_answer);
        EditText email = dialog.findViewById(R.id.security_email);

        question.setText("pet?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(landing.getString(R.string.enter_q_and_a_both_or_leave_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString(SettingsFragmentCombined.SECURITY_QUESTION, ""));

        answer.setText("rex");
        email.setText("me@mail.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("pet?", prefs.getString(SettingsFragmentCombined.SECURITY_QUESTION, ""));
        assertEquals("rex", prefs.getString(SettingsFragmentCombined.SECURITY_ANSWER, ""));
        assertEquals("me@mail.example", prefs.getString(SettingsFragmentCombined.SECURITY_EMAIL, ""));
        assertEquals("pet?", ((TextView) landing.findViewById(R.id.security_question_secondary_text)).getText().toString());
    }
    @Test
    public void uninstallRowOpensTheSystemUninstallScreen() {
        tap(R.id.uninstall_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:" + landing.getPackageName(), started.getDataString());
    }
}
