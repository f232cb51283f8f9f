package com.beldezo.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.beldezo.splash.AppRestarterReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceCheckReceiverTest {

    @Test
    public void watchdogAsksForARestartWhenTheServicesAreNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        new ServiceCheckReceiver().onReceive(app, new Intent(ServiceCheckReceiver.ACTION_SERVICE_CHECK));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent restart = sent.get(sent.size() - 1);
        assertEquals("com.beldezo.RestartApplocker", restart.getAction());
        assertTrue(shadowOf(app).hasReceiverForIntent(restart));
        assertEquals(AppRestarterReceiver.class.getName(),
                shadowOf(app).getReceiversForIntent(restart).get(0).getClass().getName());
    }
}
