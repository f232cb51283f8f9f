package com.beldezo.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.landing.LandingScreen;
import com.beldezo.landing.TestApps;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.file.Files;

/** The FireScan screen inside LandingScreen: the privacy gate, the on/off switch, the doze dialog, the update button. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusFragmentTest {

    private Application app;
    private LandingScreen landing;
    private View view;

    @Before
    public void openFireScan() {
        app = TestApps.resetSingletons();
        FireScanVpnService.state = FireScanVpnService.State.OFF;
        ShadowVpnService.setPrepareResult(null);
        landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
        AntivirusFragment fragment = new AntivirusFragment();
        landing.addFragment(fragment);
        idle();
        view = fragment.getView();
    }

    @After
    public void resetState() {
        FireScanVpnService.state = FireScanVpnService.State.OFF;
        ShadowVpnService.reset();
    }

    @Test
    public void policyGateThenSwitchStartsTheVpn() {
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_policy_blocker_dimmed_panel).getVisibility());
        assertEquals(FireScanVpnService.ACTION_STOP_VPN, nextVpnAction());
        view.findViewById(R.id.cb_policy_agree).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.no_policy_blocker_dimmed_panel).getVisibility());

        view.findViewById(R.id.antivirus_switch_btn).performClick();
        idle();
        assertTrue(LockerUtil.getPreferences(app).getBoolean("isUserAgreeWithPrivacyPolicy", false));
        assertEquals(View.GONE, view.findViewById(R.id.policy_wrapper).getVisibility());
        assertEquals(FireScanVpnService.ACTION_START_VPN, nextVpnAction());

        sendState(FireScanVpnService.State.ON);
        assertEquals(app.getString(R.string.firescan_on), label());
        assertTrue(((SwitchCompat) view.findViewById(R.id.switch_antivirus)).isEnabled());
    }

    @Test
    public void switchAsksForVpnConsentAndARefusalTurnsItOff() {
        Intent prepare = new Intent("android.net.vpn.PREPARE");
        ShadowVpnService.setPrepareResult(prepare);
        view.findViewById(R.id.antivirus_switch_btn).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(prepare.getAction(), asked.intent.getAction());

        shadowOf(landing).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.firescan_off), label());
        assertFalse(((SwitchCompat) view.findViewById(R.id.switch_antivirus)).isChecked());
    }

    @Test
    public void vpnOnAsksToLeaveBatteryOptimization() {
        TestApps.settingsHandle(app, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), "BatteryOptimization");
        sendState(FireScanVpnService.State.ON);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.getCustomView().findViewById(R.id.cb_doze_dont_show_again)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(LockerUtil.getPreferences(app).getBoolean("disableDozeModeForOurApp", false));
        Intent started;
        do {
            started = shadowOf(landing).getNextStartedActivity();
        } while (!Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS.equals(started.getAction()));
    }

    @Test
    public void updateButtonDownloadsTheLists() throws Exception {
        SshServer sshd = FireScanUpdateUtilTest.serve(Files.createTempDirectory("sftp").toFile(), "version=3",
                new byte[]{8, 8, 4, 4}, new byte[]{10, 0, 0, 0, 8});
        TextView lastUpdate = view.findViewById(R.id.last_update_label);
        try {
            landing.updateAvBtn.performClick();
            for (int i = 0; i < 200 && !app.getString(R.string.today).contentEquals(lastUpdate.getText()); i++) {
                Thread.sleep(50);
                idle();
            }
        } finally {
            FireScanUpdateUtilTest.stop(sshd);
        }
        assertEquals(app.getString(R.string.today), lastUpdate.getText().toString());
        assertTrue(FireScanVpnService.mapOfSingleIps.containsKey("8.8.4.4"));
    }

    private String label() {
        return ((TextView) view.findViewById(R.id.antivirus_btn_label)).getText().toString();
    }

    private void sendState(FireScanVpnService.State state) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(FireScanVpnService.FILTER_ACTION_SERVICE_STATUS)
                .putExtra("extraForStatusOfVpnService", state));
        idle();
    }

    private String nextVpnAction() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (FireScanVpnService.class.getName().equals(started.getComponent().getClassName())) {
                return started.getStringExtra(FireScanVpnService.EXTRA_ACTION_VPN);
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
