package com.beldezo.settings_combined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.beldezo.splash.SlideShowSplashActivity;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HideIconActivationActivityTest {

    @Test
    public void confirmedHideDisablesTheLauncherActivityAndShowRestoresIt() {
        HideIconActivationActivity screen = Robolectric.buildActivity(HideIconActivationActivity.class).setup().get();
        ComponentName launcher = new ComponentName(screen, SlideShowSplashActivity.class);
        PackageManager pm = screen.getPackageManager();

        screen.findViewById(R.id.hide_icon_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertTrue(LockerUtil.getPreferences(screen).getBoolean(SettingsFragmentCombined.HIDE_APP_ICON, false));

        screen.findViewById(R.id.hide_icon_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
    }
}
