/*
 * Screen for creating a location lock that ties one configured Wi-Fi network to a near profile and
 * an away profile. onCreate builds the views and loads profile names from the database. onStart
 * loads the configured networks into two parallel arrays, one of network ids and one of unquoted
 * SSIDs. Single-choice dialogs store the chosen positions in selectedHotSpot, selectedNearProfile
 * and selectedAwayProfile. saveLock validates the fields, marks the lock active when the chosen
 * network is the current connection, stores it, and in that case activates the near profile. A
 * subclass reuses the screen for editing through setLockData, setselectedHotSpot and updateLock.
 */
package com.beldezo.locationlock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.profiles.ProfileInfo;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;
import java.util.List;

public class AddNewLocationLockActivity extends Activity implements View.OnClickListener {
    static final int TIME_DIALOG_ID = 998;
    private LinearLayout back = null;
    private LinearLayout save = null;

    private EditText locktitle = null;
    private EditText hotspotName = null;
    private EditText nearProfile = null;
    private EditText awayProfile = null;
    /**
     * Profiles from the database and their names, kept at the same positions so one index from
     * selectedNearProfile or selectedAwayProfile reaches both the name and the ProfileInfo.
     */
    private ArrayList<ProfileInfo> profileInfos = null;
    private String[] proflieNames;

    /**
     * Positions into the profile and hotspot arrays. They stay at 0 until a dialog, setLockData or
     * setselectedHotSpot changes them, so each dialog preselects its first entry by default.
     */
    private int selectedNearProfile = 0;
    private int selectedAwayProfile = 0;
    private int selectedHotSpot = 0;

    /**
     * onBackPressed reads this to decide whether to ask before leaving; onCreate and every failed
     * validation check set it to false.
     */
    private boolean isLockSaved = false;

    private WifiManager wifiManager = null;
    /**
     * Parallel arrays filled in onStart: entry i holds the networkId as text and the unquoted SSID
     * of the same configured network. They stay null while no configured network has been loaded.
     */
    private String[] hotSpotNetwordIDs = null;
    private String[] hotSpotNetwordSSIDs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing application title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_new_locationlock_activity);
        initUi();
        isLockSaved = false;
    }

    private void initUi() {
        back = (LinearLayout) findViewById(R.id.location_lock_back_button_lay);
        LockerUtil.expandTouchArea(back, 100);
        back.setOnClickListener(this);

        save = (LinearLayout) findViewById(R.id.location_lock_right_button);
        save.setOnClickListener(this);

        locktitle = (EditText) findViewById(R.id.add_location_lock_title);

        hotspotName = (EditText) findViewById(R.id.add_location_lock_hotspot);
        hotspotName.setOnClickListener(this);

        nearProfile = (EditText) findViewById(R.id.add_location_lock_nearprofile_name);
        nearProfile.setOnClickListener(this);

        awayProfile = (EditText) findViewById(R.id.add_location_lock_awayprofile_name);
        awayProfile.setOnClickListener(this);

        // Names are copied in list order so a dialog position maps back to the same ProfileInfo
        // through profileInfos.get(index).
        profileInfos = DatabaseManager.getInstance(this).getProfiles();
        proflieNames = new String[profileInfos.size()];
        int i = 0;
        for (ProfileInfo inf : profileInfos) {
            proflieNames[i] = inf.getProfileName();
            i++;
        }
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Fills the form from a stored lock and finds the list positions of its near and away profile
     * ids, which are stored as strings and parsed here. The dialogs and the later save then start
     * from those positions. If no profile matches an id, that index keeps its previous value, 0 by
     * default.
     */
    protected void setLockData(LocationLockInfo locationLockInfo) {
        int i = 0;
        for (ProfileInfo inf : profileInfos) {
            proflieNames[i] = inf.getProfileName();
            if (inf.getProfileId() == Integer.parseInt(locationLockInfo.getLockNearProfileId())) { // selected Near profile
                selectedNearProfile = i;
            }
            if (inf.getProfileId() == Integer.parseInt(locationLockInfo.getLockAwayProfileId())) {// selected Away profile
                selectedAwayProfile = i;
            }
            i++;
        }

        ((TextView) findViewById(R.id.location_lock_header_middle_text)).setText(locationLockInfo.getLockTitle());
        // editing Lock values from DB
        locktitle.setText(locationLockInfo.getLockTitle());
        hotspotName.setText(locationLockInfo.getLockHotspot());
        nearProfile.setText(locationLockInfo.getLockNearProfileName());
        awayProfile.setText(locationLockInfo.getLockAwayProfileName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start, so networks configured while the screen was hidden appear in the
        // list. When the list is null or empty, the arrays keep their earlier contents, which are
        // null on the first start.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null && list.size() > 0) {
            hotSpotNetwordIDs = new String[list.size()];
            hotSpotNetwordSSIDs = new String[list.size()];
            int i = 0;
            for (WifiConfiguration wcg : list) {
                hotSpotNetwordIDs[i] = String.valueOf(wcg.networkId);
                // Configured SSIDs carry surrounding double quotes, so "Home" in quotes becomes
                // Home. This is the form that is shown, validated and stored.
                hotSpotNetwordSSIDs[i] = wcg.SSID.replace("\"", "");
                i++;
            }
        }
    }

    /**
     * Points selectedHotSpot at the configured network whose SSID and id both equal the stored
     * lock's. It indexes the arrays built in onStart, so it must run after them. When several
     * networks match, the last one wins; when none match, the index keeps its value.
     */
    protected void setselectedHotSpot(LocationLockInfo locationLockInfo) {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null && list.size() > 0) {
            int i = 0;
            for (WifiConfiguration wcg : list) {
                if (hotSpotNetwordSSIDs[i].equals(locationLockInfo.getLockHotspot())
                        && hotSpotNetwordIDs[i].equals(locationLockInfo.getLockHotspotId())) {
                    selectedHotSpot = i;
                }
                i++;
            }
        }
    }

    /**
     * One dialog serves both profile fields: isnear decides which index and text box receive the
     * choice. Tapping an item applies it and closes the dialog at once, with no confirm button.
     */
    private void displayProfilesAlert(int selectedProfile, final boolean isnear) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.profile_menu));
        builder.setSingleChoiceItems(proflieNames, selectedProfile, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isnear) {
                    selectedNearProfile = which;
                    nearProfile.setText(proflieNames[selectedNearProfile]);
                } else {
                    selectedAwayProfile = which;
                    awayProfile.setText(proflieNames[selectedAwayProfile]);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            this.finish();
        } else if (v == save) {
            saveLock();

        } else if (v == nearProfile) {
            displayProfilesAlert(selectedNearProfile, true);

        } else if (v == awayProfile) {
            displayProfilesAlert(selectedAwayProfile, false);

        } else if (v == hotspotName) {
            displayHotSpotAlert();

        }

    }

    /**
     * Lists only SSIDs. The matching network id is taken later from the same position in
     * hotSpotNetwordIDs. The text placed in hotspotName is what validateData compares with the
     * array entry.
     */
    private void displayHotSpotAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.location_lock_select_wifi));
        builder.setSingleChoiceItems(hotSpotNetwordSSIDs, selectedHotSpot, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                selectedHotSpot = which;
                hotspotName.setText(hotSpotNetwordSSIDs[selectedHotSpot]);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a new lock from the selected positions. The lock starts active only when Wi-Fi is on
     * and the current connection has the same unquoted SSID, ignoring case, and the same network
     * id as the chosen entry. For example, choosing Home with id 3 while connected to Home with id
     * 3 gives an active lock. A result of -1 from saveLocationLock is reported as an already
     * existing title and keeps the screen open.
     */
    protected void saveLock() {
        if (validateData()) {
            boolean selectedHotSpotIsCurrent = false;
            if (wifiManager.isWifiEnabled()) {
                WifiInfo temp = wifiManager.getConnectionInfo();
                if (hotSpotNetwordSSIDs[selectedHotSpot].equalsIgnoreCase(temp.getSSID().replace("\"", ""))
                        && hotSpotNetwordIDs[selectedHotSpot].equalsIgnoreCase(String.valueOf(temp.getNetworkId()))) {
                    selectedHotSpotIsCurrent = true;
                }
            }

            LocationLockInfo lock = new LocationLockInfo();
            lock.setLockTitle(locktitle.getText().toString());
            lock.setLockHotspot(hotSpotNetwordSSIDs[selectedHotSpot]);
            lock.setLockHotspotId(hotSpotNetwordIDs[selectedHotSpot]);
            lock.setLockNearProfileName(proflieNames[selectedNearProfile]);
            lock.setLockNearProfileId(String.valueOf(profileInfos.get(selectedNearProfile).getProfileId()));
            lock.setLockAwayProfileName(proflieNames[selectedAwayProfile]);
            lock.setLockAwayProfileId(String.valueOf(profileInfos.get(selectedAwayProfile).getProfileId()));
            lock.setActive(selectedHotSpotIsCurrent);
            if (DatabaseManager.getInstance(this).saveLocationLock(lock) != -1) {
                // An active lock means the device is already near the hotspot, so the near profile
                // is applied right away.
                if (selectedHotSpotIsCurrent) {
                    AppLockerManager.getInstance(this).activateProfile(
                            String.valueOf(profileInfos.get(selectedNearProfile).getProfileId()));
                }
                LockerUtil.displayToast(this, getResources().getString(R.string.location_lock_created));
                finish();
            } else {
                LockerUtil.displayToast(this, locktitle.getText().toString()
                        + getResources().getString(R.string.location_lock_is_already_exist));
            }
        }
    }

    /**
     * Same steps as saveLock, but the fields are written into the given lock, which is updated in
     * place. No return value from updateLocationLock is read, so any input that passes validation
     * leads to the updated message and finish.
     */
    protected void updateLock(LocationLockInfo locationLockInfo) {
        if (validateData()) {
            boolean selectedHotSpotIsCurrent = false;
            if (wifiManager.isWifiEnabled()) {
                WifiInfo temp = wifiManager.getConnectionInfo();
                if (hotSpotNetwordSSIDs[selectedHotSpot].equalsIgnoreCase(temp.getSSID().replace("\"", ""))
                        && hotSpotNetwordIDs[selectedHotSpot].equalsIgnoreCase(String.valueOf(temp.getNetworkId()))) {
                    selectedHotSpotIsCurrent = true;
                }
            }

            locationLockInfo.setLockTitle(locktitle.getText().toString());
            locationLockInfo.setLockHotspot(hotSpotNetwordSSIDs[selectedHotSpot]);
            locationLockInfo.setLockHotspotId(hotSpotNetwordIDs[selectedHotSpot]);
            locationLockInfo.setLockNearProfileName(proflieNames[selectedNearProfile]);
            locationLockInfo.setLockNearProfileId(String.valueOf(profileInfos.get(selectedNearProfile).getProfileId()));
            locationLockInfo.setLockAwayProfileName(proflieNames[selectedAwayProfile]);
            locationLockInfo.setLockAwayProfileId(String.valueOf(profileInfos.get(selectedAwayProfile).getProfileId()));
            locationLockInfo.setActive(selectedHotSpotIsCurrent);
            DatabaseManager.getInstance(this).updateLocationLock(locationLockInfo);
            if (selectedHotSpotIsCurrent) {
                AppLockerManager.getInstance(this).activateProfile(
                        String.valueOf(profileInfos.get(selectedNearProfile).getProfileId()));
            }
            LockerUtil.displayToast(this, getResources().getString(R.string.location_lock_updated));
            finish();
        }
    }

    /**
     * Runs every check instead of stopping at the first, so several toasts can appear together.
     * The hotspot check fails when no networks were loaded, when the field is empty or still shows
     * the choose prompt, or when its text differs from the SSID at selectedHotSpot. That last test
     * keeps the saved SSID and id in line with what is displayed. A profile field fails when it is
     * empty or shows the none text.
     */
    private boolean validateData() {
        boolean isValidated = true;
        // title
        if (locktitle.getText().toString().equals("") || locktitle.getText().toString().length() == 0) {
            LockerUtil.displayToast(this, getResources().getString(R.string.location_lock_enter_title));
            isLockSaved = false;
            isValidated = false;
        }
        // hotspotName
        if (hotSpotNetwordSSIDs == null || hotspotName.getText().toString().equals("")
                || !hotspotName.getText().toString().equals(hotSpotNetwordSSIDs[selectedHotSpot])
                || hotspotName.getText().toString()
                        .equalsIgnoreCase(getResources().getString(R.string.location_lock_choose_hot_spot))) {
            LockerUtil.displayToast(this, getResources().getString(R.string.location_lock_select_wifi));
            isLockSaved = false;
            isValidated = false;
        }
        // nearProfile
        if (nearProfile.getText().toString().equals("")
                || nearProfile.getText().toString().equalsIgnoreCase(getResources().getString(R.string.location_lock_none))) {
            LockerUtil.displayToast(this, getResources().getString(R.string.location_lock_select_near_profile));
            isLockSaved = false;
            isValidated = false;
        }
        // awayProfile
        if (awayProfile.getText().toString().equals("")
                || awayProfile.getText().toString().equalsIgnoreCase(getResources().getString(R.string.location_lock_none))) {
            LockerUtil.displayToast(this, getResources().getString(R.string.location_lock_select_away_profile));
            isLockSaved = false;
            isValidated = false;
        }
        return isValidated;
    }

    @Override
    public void onBackPressed() {
        // Asks whether to save before leaving. No closes the screen; Yes calls saveLock, which
        // closes it only when the lock was saved.
        if (!isLockSaved) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(getResources().getString(R.string.location_lock_save_confirm_msg));
            builder1.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveLock();
                }
            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } else {
            // A lock already counted as saved leaves with the default back behaviour, without the
            // dialog.
            super.onBackPressed();
        }

    }

}
