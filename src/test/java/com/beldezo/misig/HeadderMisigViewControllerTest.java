package com.beldezo.misig;

import static com.beldezo.passwordlock.PinLockOverlayTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.landing.TestApps;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class HeadderMisigViewControllerTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApps.grantedApp();
    }

    @After
    public void unlock() {
        LockUtil.getInstance().unlock();
    }

    /** The window LockUtil added last (the lock layout holds info_tv), or null. */
    public static View overlay(Context context) {
        List<View> views = windows(context);
        View last = views.isEmpty() ? null : views.get(views.size() - 1);
        return last != null && last.findViewById(R.id.info_tv) != null ? last : null;
    }

    @Test
    public void ownerSignatureRemovesTheOverlayAndSwitchToPinRelocks() throws Exception {
        Random r = new Random(7);
        TrainActivityTest.train(app, r);
        LockUtil.getInstance().lock(app, false, true, null);
        assertTrue(LockUtil.isLockScreenShowing);
        View pad = overlay(app).findViewById(R.id.misiginput);
        TrainActivityTest.draw(pad, r, 80, 90, 0);
        assertTrue(LockUtil.isLockScreenShowing);
        TrainActivityTest.drawOwner(pad, r);
        assertFalse(LockUtil.isLockScreenShowing);
        assertNull(overlay(app));

        // "switch to PIN" re-locks with the PIN screen and keeps the signature as the lock mode
        LockUtil.getInstance().lock(app, false, true, null);
        int windows = windows(app).size();
        overlay(app).findViewById(R.id.ll_switch_to_pin).performClick();
        assertTrue(LockUtil.isLockScreenShowing);
        assertEquals(windows, windows(app).size());
        assertNotNull(windows(app).get(windows - 1).findViewById(R.id.key_zero));
        assertEquals(503, AppLockerManager.getInstance(app).getPasswordMode());
    }
}
