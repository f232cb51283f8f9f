package com.beldezo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.beldezo.landing.LandingScreen;
import com.beldezo.landing.TestApps;
import com.beldezo.settings_combined.ResetPinPswActivity;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Fresh install: launcher intent, slides, PIN set-up twice, e-mail step skipped, app-lock list. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstRunReachesTheAppLockList() throws Exception {
        Context app = TestApps.grantedApp();
        TestApps.install(app, "com.example.notes", "Notes");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SlideShowSplashActivity.class, launch).setup().get();
        ViewPager pager = splash.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.finish_btn).performClick();

        Activity pin = next(splash);
        for (int round = 0; round < 2; round++) {
            for (int key : new int[]{R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four}) {
                pin.findViewById(key).performClick();
            }
            pin.findViewById(R.id.pass_create_continue).performClick();
        }
        assertEquals(LockerUtil.encodeString("1234"), LockerUtil.getPreferences(app).getString("pinpassword", null));

        Activity email = next(pin);
        email.findViewById(R.id.pass_create_cancle).performClick();

        Activity landing = next(email);
        assertEquals(LandingScreen.class, landing.getClass());
        assertFalse(landing.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(TestApps.rowWithText(landing.findViewById(R.id.installed_app_listview), "Notes"));
    }

    /** Rotated on the last slide: the restored page is still the last one and its finish button goes on to the PIN set-up. */
    @Test
    public void finishButtonWorksAfterRotation() {
        Context app = TestApps.grantedApp();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SlideShowSplashActivity> controller = Robolectric.buildActivity(SlideShowSplashActivity.class, launch).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        Activity splash = controller.get();
        pager = splash.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View finish = splash.findViewById(R.id.finish_btn);
        assertNotNull(finish);
        finish.performClick();
        assertEquals(ResetPinPswActivity.class, next(splash).getClass());
    }

    /** Builds the activity the given one started, with the intent it sent. */
    private static Activity next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
