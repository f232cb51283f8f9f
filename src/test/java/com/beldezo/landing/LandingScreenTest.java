package com.beldezo.landing;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrotia.misiglock.utils.LockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    @Test
    public void closeExtraFinishesLockExtraShowsTheLock() throws Exception {
        TestApps.resetSingletons();
        TestApps.grantPermissions(RuntimeEnvironment.getApplication());
        LockUtil.getInstance().unlock();
        Intent close = new Intent(RuntimeEnvironment.getApplication(), LandingScreen.class).putExtra(LandingScreen.EXTRA_CLOSE, true);
        assertTrue(Robolectric.buildActivity(LandingScreen.class, close).create().get().isFinishing());

        Intent lock = new Intent(RuntimeEnvironment.getApplication(), LandingScreen.class).putExtra(LandingScreen.EXRA_LOCK, true);
        Robolectric.buildActivity(LandingScreen.class, lock).setup();
        assertTrue(LockUtil.isLockScreenShowing);
        LockUtil.getInstance().unlock();
    }
}
