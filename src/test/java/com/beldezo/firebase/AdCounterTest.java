package com.beldezo.firebase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.beldezo.in_app_billing.GoPremiumActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCounterTest {

    @Test
    public void adsWaitFor48HoursAfterInstallAndStopWhenPaid() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("show_rate_doc_vault_on_exit", 1));
        AdCounter.refreshInstance();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        long hour = 60 * 60 * 1000L;

        info.firstInstallTime = System.currentTimeMillis() - 47 * hour;
        assertFalse(AdCounter.getInstance().isShowDocVaultOnExit(app));

        info.firstInstallTime = System.currentTimeMillis() - 49 * hour;
        assertTrue(AdCounter.getInstance().isShowDocVaultOnExit(app));

        GoPremiumActivity.setIsNoAds(app, true); // paid, set by the test: the store stand-in never sells
        assertFalse(AdCounter.getInstance().isShowDocVaultOnExit(app));
    }

    @After
    public void dropRates() {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        AdCounter.refreshInstance();
    }
}
