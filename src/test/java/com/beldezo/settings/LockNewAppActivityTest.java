package com.beldezo.settings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.database.DatabaseManager;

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
}
