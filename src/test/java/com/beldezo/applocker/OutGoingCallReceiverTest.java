package com.beldezo.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.beldezo.landing.LandingScreen;
import com.beldezo.landing.TestApps;
import com.beldezo.util.LockerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutGoingCallReceiverTest {

    @Test
    public void dialingHashPinOpensTheAppOtherNumbersDoNot() throws Exception {
        Application app = TestApps.resetSingletons();
        LockerUtil.getPreferences(app).edit().putString("pinpassword", LockerUtil.encodeString("1234")).commit();

        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "#9999"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "#1234"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenDuplicate.class.getName(), splash.getComponent().getClassName());

        Activity duplicate = Robolectric.buildActivity(SplashScreenDuplicate.class, splash).setup().get();
        Intent landing = shadowOf(duplicate).getNextStartedActivity();
        assertEquals(LandingScreen.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getBooleanExtra(LandingScreen.EXRA_LOCK, false));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(duplicate.isFinishing());
    }
}
