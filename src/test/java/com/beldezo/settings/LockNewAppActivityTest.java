package com.beldezo.settings;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.database.DatabaseManager;
import com.beldezo.landing.TestApps;
import com.beldezo.themes.ApplicationInstallReceiver;
import com.beldezo.themes.ApplicationUninstallReceiver;
import com.beldezo.util.LockerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The prompt ApplicationInstallReceiver opens for a newly installed app. */
@RunWith(RobolectricTestRunner.class)
public class LockNewAppActivityTest {

    @Test
    public void okLocksTheNewApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockNewAppActivity.class)
                .putExtra("newApplicatonName", "Notes").putExtra("newAppPackageName", "com.example.notes")
                .putExtra("newAppProcessName", "com.example.notes");
        Activity prompt = Robolectric.buildActivity(LockNewAppActivity.class, intent).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(DatabaseManager.getInstance(prompt).isAppLocked("com.example.notes"));
        assertTrue(prompt.isFinishing());
    }

    /** An update (PACKAGE_REMOVED then PACKAGE_ADDED, both replacing) keeps the app's lock and opens no new-app prompt. */
    @Test
    public void updatingALockedAppKeepsItsLockAndOpensNoPrompt() {
        Application app = TestApps.resetSingletons();
        TestApps.install(app, "com.example.notes", "Notes");
        TestApps.lock(app, "com.example.notes");
        LockerUtil.getPreferences(app).edit().putBoolean("appseting_lock_thenewapp", true).commit();
        Uri pkg = Uri.parse("package:com.example.notes");
        new ApplicationUninstallReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg).putExtra(Intent.EXTRA_REPLACING, true));
        new ApplicationInstallReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, pkg).putExtra(Intent.EXTRA_REPLACING, true));
        assertTrue(DatabaseManager.getInstance(app).isAppLocked("com.example.notes"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
