package com.beldezo.covers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.beldezo.applocker.ActivityLauncher;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.landing.TestApps;
import com.dalrotia.mydevicelock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApps.resetSingletons();
    }

    private static CoverDetailActivity openCover(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverDetailActivity.class)
                .putExtra(CoverDetailActivity.EXTRA_INDEX, index);
        return Robolectric.buildActivity(CoverDetailActivity.class, intent).setup().get();
    }

    private static void clickApply(CoverDetailActivity activity, int page) {
        Fragment shown = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.covers_detail_pager + ":" + page);
        shown.getView().findViewById(R.id.cover_detail_apply).performClick();
    }

    /** Fingerprint page: apply opens the confirm screen; tap then long press saves it, and a lock screen then brings the cover. */
    @Test
    public void applyFingerprintCoverIsShownBeforeLockScreens() {
        CoverDetailActivity detail = openCover(1);
        clickApply(detail, 1);
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(FingerPrintCoverApplyActivity.class.getName(), confirm.getComponent().getClassName());

        FingerPrintCoverApplyActivity apply = Robolectric.buildActivity(FingerPrintCoverApplyActivity.class, confirm).setup().get();
        apply.findViewById(R.id.fingerprint_view).performClick();
        apply.findViewById(R.id.fingerprint_view).performLongClick();
        assertEquals("Fingerprint", AppLockerManager.getInstance(app).getAppliedCover());
        assertTrue(apply.isFinishing());
        assertTrue(detail.isFinishing());

        new ActivityLauncher(app).launchFromAppLockService(null, "App", 1, false);
        Intent last = shadowOf(app).getNextStartedActivity(); // the most recent one: on top of the lock screen
        assertEquals(FingerPrintCoverApplyActivity.class.getName(), last.getComponent().getClassName());
        assertEquals("cover_applied", last.getAction());
    }

    /** The header names the cover the pager opens on, not the first one. */
    @Test
    public void detailHeaderNamesTheOpenedCover() {
        TextView header = openCover(1).findViewById(R.id.covers_detail_header_middle_text);
        assertEquals("Fingerprint", header.getText().toString());
    }

    /** The None page saves "None" at once and closes the pager. */
    @Test
    public void applyNoneCoverSavesNone() {
        AppLockerManager.getInstance(app).setCover("FC");
        CoverDetailActivity detail = openCover(0);
        clickApply(detail, 0);
        assertEquals("None", AppLockerManager.getInstance(app).getAppliedCover());
        assertTrue(detail.isFinishing());
    }

    /** Before a lock screen the FC cover stays up (back ignored, a long press alone does nothing) until tap and long press open it. */
    @Test
    public void forceCloseCoverOpensOnlyOnTapThenLongPress() {
        AppLockerManager.getInstance(app).setCover("FC");
        new ActivityLauncher(app).launchFromAppLockService(null, "App", 1, false);
        Intent cover = shadowOf(app).getNextStartedActivity();
        assertEquals(ForceCloseCoverApplyActivity.class.getName(), cover.getComponent().getClassName());
        ForceCloseCoverApplyActivity activity = Robolectric.buildActivity(ForceCloseCoverApplyActivity.class, cover).setup().get();
        activity.onBackPressed();
        activity.findViewById(R.id.fc_alert_ok).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.fc_alert_ok).performClick();
        activity.findViewById(R.id.fc_alert_ok).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(103, shadowOf(activity).getResultCode());
    }
}
