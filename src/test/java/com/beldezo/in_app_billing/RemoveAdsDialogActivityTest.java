package com.beldezo.in_app_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Without the Play billing service the set-up answers unpaid (the Buy spinner stops) and so does the purchase: ads stay on. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsDialogActivityTest {

    @Test
    public void buyingWithoutBillingServiceLeavesAdsOn() {
        RemoveAdsDialogActivity screen = Robolectric.buildActivity(RemoveAdsDialogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.billing_service_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.remove_ads_buy_progress_bar).getVisibility());
        assertTrue(screen.findViewById(R.id.remove_ads_buy_btn).isClickable());

        screen.findViewById(R.id.remove_ads_buy_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GoPremiumActivity.isNoAds(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
