package com.beldezo.misig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SignaturLockActivityTest {

    @Test
    public void ownerIsLetInForgerIsTurnedAwayAfterFiveTries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Random r = new Random(5);
        TrainActivityTest.train(app, r);

        ActivityController<SignaturLockActivity> c = Robolectric.buildActivity(SignaturLockActivity.class,
                new Intent(app, SignaturLockActivity.class)).setup();
        TrainActivityTest.pump();
        SignaturLockActivity a = c.get();
        View pad = a.findViewById(R.id.misiginput);
        TrainActivityTest.draw(pad, r, 80, 90, 0);
        assertFalse(a.isFinishing());
        TrainActivityTest.drawOwner(pad, r);
        assertTrue(a.isFinishing());
        assertEquals(SignaturLockActivity.SIGNATURE_MATCHED, shadowOf(a).getResultCode());
        c.pause().stop().destroy();

        a = Robolectric.buildActivity(SignaturLockActivity.class, new Intent(app, SignaturLockActivity.class)).setup().get();
        TrainActivityTest.pump();
        pad = a.findViewById(R.id.misiginput);
        for (int i = 0; i < 5; i++) {
            assertFalse(a.isFinishing());
            TrainActivityTest.draw(pad, r, 80, 90, 0);
        }
        assertTrue(a.isFinishing());
        assertEquals(SignaturLockActivity.SIGNATURE_FAILED, shadowOf(a).getResultCode());
    }

    /** The on-screen back button cancels like the back key: the caller's cancel intent runs. */
    @Test
    public void backButtonSendsTheCancelIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Intent intent = new Intent(app, SignaturLockActivity.class).putExtra(SignaturLockActivity.EXTRA_PENDING_INTENT_CANCEL,
                PendingIntent.getActivity(app, 0, home, PendingIntent.FLAG_IMMUTABLE));
        SignaturLockActivity a = Robolectric.buildActivity(SignaturLockActivity.class, intent).setup().get();
        a.findViewById(R.id.iv_back_btn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(SignaturLockActivity.USER_CANCELED, shadowOf(a).getResultCode());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
