package com.beldezo.profiles;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.applocker.TrackDataHelper;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.tables.ProfilesTable;
import com.beldezo.landing.TestApps;
import com.beldezo.util.LockerUtil;
import com.dalrotia.applockmodule.IAppModel;
import com.dalrotia.mydevicelock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApps.resetSingletons();
        TestApps.install(app, "com.example.mail", "Mail");
        TestApps.install(app, "com.example.maps", "Maps");
    }

    /** New profile: lock Mail, save under the proposed name; activating that profile makes the tracker guard Mail only. */
    @Test
    public void savedProfileLocksItsAppsWhenActivated() throws Exception {
        AddNewProfileActivity activity = Robolectric.buildActivity(AddNewProfileActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.apps_listview);
        TestApps.rowWithText(list, "Mail").findViewById(R.id.toggle_button).performClick();
        activity.findViewById(R.id.right_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());

        ProfileInfo saved = null;
        for (ProfileInfo p : DatabaseManager.getInstance(app).getProfiles()) {
            if ("New profile 1".equals(p.getProfileName())) saved = p;
        }
        assertNotNull(saved);
        AppLockerManager.getInstance(app).activateProfile(String.valueOf(saved.getProfileId()));
        List<String> guarded = new ArrayList<>();
        for (IAppModel model : new TrackDataHelper().getAppModels(app)) guarded.add(model.getAppPackageName());
        assertEquals(Collections.singletonList("com.example.mail"), guarded);
    }

    /** A profile shortcut (as ProfilesFragment builds it) opens the lock screen; its success activates that profile. */
    @Test
    public void shortcutActivatesProfileAfterLockScreen() throws Exception {
        ProfileInfo guest = DatabaseManager.getInstance(app).getProfiles().get(1);
        Intent shortcut = new Intent(app, ShortcatActivity.class).setAction(ShortcatActivity.PROFILE_SHORTCUT_CLICK_ACTION)
                .putExtra("profileId", String.valueOf(guest.getProfileId())).putExtra("profileName", guest.getProfileName());
        ShortcatActivity activity = Robolectric.buildActivity(ShortcatActivity.class, shortcut).setup().get();
        assertTrue(activity.isFinishing());
        Intent lock = shadowOf(app).getNextStartedActivity();
        ((PendingIntent) lock.getParcelableExtra("extraPendingPasswordMatched")).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DatabaseManager.getInstance(app).getProfiles().get(1).isActivated());
    }

    /** A name that exists already is refused, also when saving on the way back: no second row, the screen stays open. */
    @Test
    public void duplicateProfileNameIsRefused() throws Exception {
        AddNewProfileActivity activity = Robolectric.buildActivity(AddNewProfileActivity.class).setup().get();
        TestApps.rowWithText((ListView) activity.findViewById(R.id.apps_listview), "Mail");
        int before = DatabaseManager.getInstance(app).getProfiles().size();
        String existing = DatabaseManager.getInstance(app).getProfiles().get(1).getProfileName();
        activity.findViewById(R.id.add_new_profile_edit_lay).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEditText(dialog.getWindow().getDecorView());
        name.setText(existing);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.right_button).performClick();

        assertEquals(before, DatabaseManager.getInstance(app).getProfiles().size());
        assertEquals(app.getString(R.string.profile_already_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Editing a profile (ProfilesAdapter's row intent): lock Maps, lock and unlock Mail and the first app, save: the
     *  profile holds Maps only, and the device lock is untouched. */
    @Test
    public void editedProfileKeepsOnlyTheAppsLeftLocked() throws Exception {
        LockerUtil.getPreferences(app).edit().putBoolean(AppLockerManager.DEVICE_LOCK, true).commit();
        TestApps.install(app, "com.android.settings", "Settings"); // a privileged app: the first group's only one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.android.settings")
                .applicationInfo.sourceDir = "/system/priv-app/Settings/Settings.apk";
        ProfileInfo work = new ProfileInfo();
        work.setProfileName("Work");
        work.setProfileId((int) new ProfilesTable().insertData(DatabaseManager.getInstance(app).getDbForwrite(), work));
        DatabaseManager.getInstance(app).closeDb();
        Intent edit = new Intent(app, ProfileDetailActivity.class) // a row from the third on opens editable
                .putExtra(ProfileDetailActivity.EXTRA_PROFILE_ID, work.getProfileId())
                .putExtra(ProfileDetailActivity.EXTRA_PROFILE_NAME, work.getProfileName())
                .putExtra(ProfileDetailActivity.EXTRA_ENABLE_EDIT, true);
        ProfileDetailActivity activity = Robolectric.buildActivity(ProfileDetailActivity.class, edit).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.apps_listview);
        TestApps.rowWithText(list, "Maps").findViewById(R.id.toggle_button).performClick();
        TestApps.rowWithText(list, "Mail").findViewById(R.id.toggle_button).performClick();
        TestApps.rowWithText(list, "Mail").findViewById(R.id.toggle_button).performClick();
        View firstApp = TestApps.rowWithText(list, "Settings").findViewById(R.id.toggle_button); // position 1
        firstApp.performClick();
        firstApp.performClick();
        assertTrue(AppLockerManager.getInstance(app).isDeviceLockOn() && shadowOf(app).getNextStoppedService() == null);
        activity.findViewById(R.id.right_button).performClick();
        assertTrue(activity.isFinishing());

        AppLockerManager.getInstance(app).activateProfile(String.valueOf(work.getProfileId()));
        List<String> guarded = new ArrayList<>();
        for (IAppModel model : new TrackDataHelper().getAppModels(app)) guarded.add(model.getAppPackageName());
        assertEquals(Collections.singletonList("com.example.maps"), guarded);
    }
}
