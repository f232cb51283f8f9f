package com.beldezo.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrotia.mydevicelock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/** The re-consent screen: asks for VPN consent again and starts FireScan once it is given. */
@RunWith(RobolectricTestRunner.class)
public class RestartFireScanAfterRebootActivityTest {

    @After
    public void resetConsent() {
        ShadowVpnService.reset();
    }

    @Test
    public void consentStartsFireScan() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        RestartFireScanAfterRebootActivity.launchDialogActivity(app);
        Activity activity = Robolectric.buildActivity(RestartFireScanAfterRebootActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.restart_firescan_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3412, asked.requestCode);

        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FireScanVpnService.ACTION_START_VPN, started.getStringExtra(FireScanVpnService.EXTRA_ACTION_VPN));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentAlreadyHeldClosesWithoutADialog() {
        ShadowVpnService.setPrepareResult(null);
        Activity activity = Robolectric.buildActivity(RestartFireScanAfterRebootActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
