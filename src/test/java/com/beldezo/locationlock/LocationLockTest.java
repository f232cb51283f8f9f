package com.beldezo.locationlock;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.landing.TestApps;
import com.beldezo.profiles.ProfileInfo;
import com.dalrotia.mydevicelock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationLockTest {
    private Application app;
    private WifiManager wifi;
    private int homeId;

    @Before
    public void setUp() {
        app = TestApps.resetSingletons();
        wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        homeId = wifi.addNetwork(home);
    }

    private static void choose(int item) {
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(item), item, item);
    }

    private AddNewLocationLockActivity fill(Class<? extends AddNewLocationLockActivity> cls, Intent intent, String title) {
        AddNewLocationLockActivity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ((EditText) activity.findViewById(R.id.add_location_lock_title)).setText(title);
        activity.findViewById(R.id.add_location_lock_hotspot).performClick();
        choose(0);
        activity.findViewById(R.id.add_location_lock_nearprofile_name).performClick();
        choose(1);
        activity.findViewById(R.id.add_location_lock_awayprofile_name).performClick();
        choose(0);
        activity.findViewById(R.id.location_lock_right_button).performClick();
        return activity;
    }

    /** Title, the configured network "Home", near = Guest, away = Unlock all: one row under the bare SSID. */
    @Test
    public void saveLocationLockStoresRow() {
        AddNewLocationLockActivity activity = fill(AddNewLocationLockActivity.class, null, "At home");
        assertTrue(activity.isFinishing());
        List<ProfileInfo> profiles = DatabaseManager.getInstance(app).getProfiles();
        LocationLockInfo lock = DatabaseManager.getInstance(app).getLocationLock("Home");
        assertEquals("At home", lock.getLockTitle());
        assertEquals(String.valueOf(homeId), lock.getLockHotspotId());
        assertEquals(String.valueOf(profiles.get(1).getProfileId()), lock.getLockNearProfileId());
        assertEquals(String.valueOf(profiles.get(0).getProfileId()), lock.getLockAwayProfileId());
        assertFalse(lock.isActive());
    }

    /** Saved while on that network: the lock is active and its near profile is switched on; the edit screen keeps it. */
    @Test
    public void lockForCurrentNetworkIsActiveAndActivatesNearProfile() {
        WifiInfo current = ShadowWifiInfo.newInstance();
        shadowOf(current).setSSID("Home");
        shadowOf(current).setNetworkId(homeId);
        shadowOf(wifi).setConnectionInfo(current);
        fill(AddNewLocationLockActivity.class, null, "At home");
        LocationLockInfo lock = DatabaseManager.getInstance(app).getLocationLock("Home");
        assertTrue(lock.isActive());
        assertTrue(DatabaseManager.getInstance(app).getProfiles().get(1).isActivated());

        Intent edit = new Intent(app, LocationLockDetailActivity.class)
                .putExtra(LocationLockDetailActivity.LOCATION_LOCK_INFO_KEY, lock);
        fill(LocationLockDetailActivity.class, edit, "Flat");
        assertEquals(1, DatabaseManager.getInstance(app).getLocationLocks().size());
        assertEquals("Flat", DatabaseManager.getInstance(app).getLocationLock("Home").getLockTitle());
    }

    /** With the tracker running, joining the lock's Wi-Fi switches its near profile on, and losing it the away one. */
    @Test
    public void wifiConnectAndDisconnectSwitchTheLocksProfiles() {
        WifiInfo current = ShadowWifiInfo.newInstance();
        shadowOf(current).setSSID("Home");
        shadowOf(current).setNetworkId(homeId);
        shadowOf(wifi).setConnectionInfo(current);
        fill(AddNewLocationLockActivity.class, null, "At home");
        DatabaseManager db = DatabaseManager.getInstance(app);
        db.activateProfile(String.valueOf(db.getProfiles().get(0).getProfileId()));
        Robolectric.setupService(AppTrackerAccessibilityService.class);

        wifiState(NetworkInfo.State.CONNECTED);
        assertTrue(db.getProfiles().get(1).isActivated());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo(NetworkInfo.State.DISCONNECTED));
        wifiState(NetworkInfo.State.DISCONNECTED);
        assertTrue(db.getProfiles().get(0).isActivated());
        assertFalse(db.getProfiles().get(1).isActivated());
    }

    /** A lock that is off leaves the profiles alone when Wi-Fi is switched off, as it does on a plain disconnect. */
    @Test
    public void wifiOffLeavesAnInactiveLocksProfilesAlone() {
        fill(AddNewLocationLockActivity.class, null, "At home");
        WifiInfo current = ShadowWifiInfo.newInstance();
        shadowOf(current).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(current);
        DatabaseManager db = DatabaseManager.getInstance(app);
        db.activateProfile(String.valueOf(db.getProfiles().get(1).getProfileId()));
        Robolectric.setupService(AppTrackerAccessibilityService.class);

        wifiState(NetworkInfo.State.CONNECTED);
        wifi.setWifiEnabled(false);
        wifiState(NetworkInfo.State.DISCONNECTED);
        assertTrue(db.getProfiles().get(1).isActivated());
    }

    private static NetworkInfo wifiInfo(NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    private void wifiState(NetworkInfo.State state) {
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo(state)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaving the edit screen by back and answering Yes saves the edit into the same lock, not a second one. */
    @Test
    public void backAndYesOnEditScreenUpdatesTheLock() {
        fill(AddNewLocationLockActivity.class, null, "At home");
        LocationLockInfo lock = DatabaseManager.getInstance(app).getLocationLock("Home");
        Intent edit = new Intent(app, LocationLockDetailActivity.class)
                .putExtra(LocationLockDetailActivity.LOCATION_LOCK_INFO_KEY, lock);
        LocationLockDetailActivity detail = Robolectric.buildActivity(LocationLockDetailActivity.class, edit).setup().get();
        ((EditText) detail.findViewById(R.id.add_location_lock_title)).setText("Flat");
        detail.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<LocationLockInfo> locks = DatabaseManager.getInstance(app).getLocationLocks();
        assertEquals(1, locks.size());
        assertEquals("Flat", locks.get(0).getLockTitle());
    }

    /** Back, then Yes with no title: the save is declined and the screen stays open for the entry. */
    @Test
    public void backAndYesWithoutTitleKeepsTheScreen() {
        AddNewLocationLockActivity activity = Robolectric.buildActivity(AddNewLocationLockActivity.class).setup().get();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
