package com.beldezo.landing;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dalrotia.misiglock.utils.LockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    @Test
    public void closeExtraFinishesLockExtraShowsTheLock() {
        Application app = TestApps.grantedApp();
        LockUtil.getInstance().unlock();
        Intent close = new Intent(app, LandingScreen.class).putExtra(LandingScreen.EXTRA_CLOSE, true);
        assertTrue(Robolectric.buildActivity(LandingScreen.class, close).create().get().isFinishing());

        Intent lock = new Intent(app, LandingScreen.class).putExtra(LandingScreen.EXRA_LOCK, true);
        Robolectric.buildActivity(LandingScreen.class, lock).setup();
        assertTrue(LockUtil.isLockScreenShowing);
        LockUtil.getInstance().unlock();
    }
}
