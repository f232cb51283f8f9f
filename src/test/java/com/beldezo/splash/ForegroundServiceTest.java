package com.beldezo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.beldezo.applocker.ServiceCheckReceiver;
import com.beldezo.landing.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @Test
    public void startGoesForegroundOnTheSilentChannelAndArmsTheWatchdog() throws Exception {
        Context app = TestApps.resetSingletons();
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("silentNotificationChannel", shown.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shown.getChannelId()));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(15000, alarm.getIntervalMs());
        assertEquals(ServiceCheckReceiver.ACTION_SERVICE_CHECK, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(ServiceCheckReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
