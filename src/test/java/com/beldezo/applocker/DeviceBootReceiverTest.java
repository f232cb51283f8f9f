package com.beldezo.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.beldezo.database.DatabaseManager;
import com.beldezo.landing.TestApps;
import com.beldezo.timelock.AlarmReceiver;
import com.beldezo.timelock.TimeLockInfo;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.services.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceBootReceiverTest {

    @Test
    public void bootSchedulesWeeklyAlarmsForActiveTimeLocksOnly() throws Exception {
        Context app = TestApps.resetSingletons();
        DatabaseManager.getInstance(app).savetimeLock(timeLock("Work", "Mon,Wed", "11,12", 1));
        DatabaseManager.getInstance(app).savetimeLock(timeLock("Off", "Fri", "13", 0));

        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(7L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            int day = at.get(Calendar.DAY_OF_WEEK);
            assertTrue(day == Calendar.MONDAY || day == Calendar.WEDNESDAY);
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
            assertEquals("2", fired.getStringExtra(AppLockerManager.PROFILE_ID));
            assertEquals("Work", fired.getStringExtra(AppLockerManager.TIME_LOCK_TITLE));
        }
    }

    /** The device lock's flag (LandingScreen's device-admin result) starts LockService at boot; switching it off stops it. */
    @Test
    public void deviceLockStartsTheLockServiceAtBootAndOffStopsIt() {
        Context app = TestApps.resetSingletons();
        LockerUtil.getPreferences(app).edit().putBoolean(AppLockerManager.DEVICE_LOCK, true).commit();

        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getParcelableExtra(LockService.EXTRA_NOTIFICATION));

        AppLockerManager.getInstance(app).setDeviceLock(app, false);
        assertFalse(AppLockerManager.getInstance(app).isDeviceLockOn());
        assertEquals(LockService.class.getName(),
                shadowOf((Application) app).getNextStoppedService().getComponent().getClassName());
    }

    private static TimeLockInfo timeLock(String title, String days, String codes, int active) {
        TimeLockInfo lock = new TimeLockInfo();
        lock.setLockTitle(title);
        lock.setLockTime("07:30");
        lock.setRepeat(true);
        lock.setRepeatDays(days);
        lock.setProfileID(2);
        lock.setProfileName("Guest");
        lock.setCreateDate(System.currentTimeMillis());
        lock.setIntentCode(codes);
        lock.setActive(active);
        return lock;
    }
}
