package com.beldezo.timelock;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.beldezo.database.DatabaseManager;
import com.beldezo.landing.TestApps;
import com.beldezo.profiles.ProfileInfo;
import com.dalrotia.mydevicelock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeLockTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApps.resetSingletons();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    /** Title, repeat on Mon and Wed, the second profile: one row, two weekly alarms that activate that profile. */
    @Test
    public void saveRepeatingLockSchedulesWeeklyAlarmsThatActivateItsProfile() throws Exception {
        AddNewTimeLockActivity activity = Robolectric.buildActivity(AddNewTimeLockActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.add_time_lock_title)).setText("Work");
        activity.findViewById(R.id.add_time_lock_checkbox).performClick();
        activity.findViewById(R.id.monday).performClick();
        activity.findViewById(R.id.wednesday).performClick();
        activity.findViewById(R.id.add_time_lock_profile_name).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        activity.findViewById(R.id.time_lock_right_button).performClick();

        assertTrue(activity.isFinishing());
        List<TimeLockInfo> locks = DatabaseManager.getInstance(app).getTimeLocks();
        assertEquals(1, locks.size());
        TimeLockInfo lock = locks.get(0);
        ProfileInfo guest = DatabaseManager.getInstance(app).getProfiles().get(1);
        assertEquals("Work", lock.getLockTitle());
        assertEquals("Mon,Wed", lock.getRepeatDays());
        assertEquals(guest.getProfileId(), lock.getProfileID());
        assertEquals(2, lock.getIntentCode().split(",").length);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(7L * 24 * 60 * 60 * 1000, scheduled.get(0).getIntervalMs());

        scheduled.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileInfo active = null;
        for (ProfileInfo p : DatabaseManager.getInstance(app).getProfiles()) {
            if (p.isActivated()) active = p;
        }
        assertEquals(guest.getProfileId(), active.getProfileId());
    }

    /** Editing a saved lock (TimeLockAdapter's row intent): the row changes, the old alarms go, the new ones come. */
    @Test
    public void editLockUpdatesRowAndReplacesAlarms() throws Exception {
        AddNewTimeLockActivity add = Robolectric.buildActivity(AddNewTimeLockActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.add_time_lock_title)).setText("Night");
        add.findViewById(R.id.add_time_lock_checkbox).performClick();
        add.findViewById(R.id.add_time_lock_select_all_checkbox).performClick();
        add.findViewById(R.id.time_lock_right_button).performClick();
        assertEquals(7, alarms().getScheduledAlarms().size());

        TimeLockInfo saved = DatabaseManager.getInstance(app).getTimeLocks().get(0);
        Intent edit = new Intent(app, TimeLockDetailActivity.class).putExtra(TimeLockAdapter.EXTRA_TIME_LOCK_INFO, saved);
        TimeLockDetailActivity detail = Robolectric.buildActivity(TimeLockDetailActivity.class, edit).setup().get();
        assertEquals("Night", ((EditText) detail.findViewById(R.id.add_time_lock_title)).getText().toString());
        ((EditText) detail.findViewById(R.id.add_time_lock_title)).setText("Late");
        detail.findViewById(R.id.sunday).performClick();
        detail.findViewById(R.id.time_lock_right_button).performClick();

        List<TimeLockInfo> locks = DatabaseManager.getInstance(app).getTimeLocks();
        assertEquals(1, locks.size());
        assertEquals("Late", locks.get(0).getLockTitle());
        assertEquals("Mon,Tue,Wed,Thu,Fri,Sat", locks.get(0).getRepeatDays());
        assertEquals(6, alarms().getScheduledAlarms().size());
    }

    /** A one-shot lock saved today comes back after a reboot (date change/boot), under the code its delete cancels. */
    @Test
    public void oneShotLockIsRescheduledUnderItsOwnCodeAfterReboot() throws Exception {
        AddNewTimeLockActivity activity = Robolectric.buildActivity(AddNewTimeLockActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.add_time_lock_title)).setText("Once");
        activity.findViewById(R.id.time_container).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.time_lock_right_button).performClick();
        TimeLockInfo lock = DatabaseManager.getInstance(app).getTimeLocks().get(0);
        assertEquals("23:59", lock.getLockTime());
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation); // a reboot drops every alarm
        }

        new DateChangedRecever().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));

        assertEquals(1, alarms().getScheduledAlarms().size());
        PendingIntent own = PendingIntent.getBroadcast(app, Integer.parseInt(lock.getIntentCode()),
                new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
        assertEquals(own, alarms().getScheduledAlarms().get(0).operation);
    }

    /** A title already used is refused: no second row, no alarm, the screen stays open. */
    @Test
    public void duplicateTitleIsRefused() throws Exception {
        for (int hour = 8; hour <= 9; hour++) {
            AddNewTimeLockActivity activity = Robolectric.buildActivity(AddNewTimeLockActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.add_time_lock_title)).setText("Work");
            activity.findViewById(R.id.time_container).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(hour, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            activity.findViewById(R.id.add_time_lock_checkbox).performClick();
            activity.findViewById(R.id.friday).performClick();
            activity.findViewById(R.id.time_lock_right_button).performClick();
            assertEquals(hour == 8, activity.isFinishing());
        }
        assertEquals(1, DatabaseManager.getInstance(app).getTimeLocks().size());
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(app.getString(R.string.change_lock_name_or_time), ShadowToast.getTextOfLatestToast());
    }

    /** Back, then Yes with no title: the save is declined and the screen stays open for the entry. */
    @Test
    public void backAndYesWithoutTitleKeepsTheScreen() {
        AddNewTimeLockActivity activity = Robolectric.buildActivity(AddNewTimeLockActivity.class).setup().get();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
