package com.dalrotia.misiglock.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevAdminReceiverTest {

    @Test
    public void disablingTheAdminTurnsTheLockNowTimerOff() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_unlock_timeout_time", 2).commit();

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setClass(app, DevAdminReceiver.class));
        ShadowLooper.idleMainLooper();

        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_key_unlock_timeout_time", -1));
        assertEquals(app.getString(R.string.device_admin_disabled), ShadowToast.getTextOfLatestToast());
    }
}
