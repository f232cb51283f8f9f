package com.beldezo.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.beldezo.landing.LandingScreen;
import com.beldezo.landing.TestApps;
import com.beldezo.leftmenu.LeftMenuModel;
import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutMenuRowShowsAboutAndItsLinksOpenTheBrowser() throws Exception {
        TestApps.grantedApp();
        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
        ListView menu = landing.findViewById(R.id.left_drawer);
        int about = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (landing.getString(R.string.about_menu).equals(((LeftMenuModel) menu.getAdapter().getItem(i)).getLable())) {
                about = i;
            }
        }
        menu.performItemClick(null, about, about);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = landing.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof AboutFragment);
        shown.getView().findViewById(R.id.facebook_page).performClick();
        Intent started = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().startsWith("https://www.facebook.com/"));
    }
}
