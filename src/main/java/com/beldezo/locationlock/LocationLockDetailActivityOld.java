/*
 * Edits an existing location lock received as a serialized LocationLockInfo extra. initUi loads
 * the profile list from DatabaseManager and finds the list positions of the stored near and away
 * profiles. onStart builds parallel arrays of configured Wi-Fi network ids and SSIDs and finds the
 * stored network among them. Taps on the hotspot and profile fields open single-choice dialogs
 * that only move those positions and the field text. saveLock validates the fields, copies the
 * selected entries back into the same LocationLockInfo, stores it, and switches to the near
 * profile when the chosen network is the connected one; onBackPressed asks before leaving unsaved
 * edits.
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

public class LocationLockDetailActivityOld extends Activity implements View.OnClickListener {


    /**
     * Intent extra key under which the caller must put a LocationLockInfo; initUi reads its fields
     * with no null check, so opening this screen without the extra fails at once.
     */
    public static final String      LOCATION_LOCK_INFO_KEY  = "locationlockinfo";
    static final int TIME_DIALOG_ID = 998;

    private LinearLayout backlay = null;
    private LinearLayout saveButtonlay = null;
    private EditText locktitleEditText = null;
    private EditText hotspotNameEditText = null;
    private EditText nearProfileEditText = null;
    private EditText awayProfileEditText = null;

    /**
     * Parallel to profileInfos: position i in both arrays is the same profile, and
     * selectedNearProfile and selectedAwayProfile index into both.
     */
    private String[] proflieNames = null;
    private ArrayList<ProfileInfo> profileInfos = null;
    private int selectedNearProfile = 0;
    private int selectedAwayProfile = 0;
    /**
     * Position in the hotSpotNetwordIDs and hotSpotNetwordSSIDs arrays; stays 0 when no configured
     * network matches the stored one.
     */
    private int       selectedHotSpot              = 0;
    /**
     * Decides whether onBackPressed asks for confirmation; set true only after a save passes every
     * check.
     */
    private boolean isLockSaved = false;

    private WifiManager wifiManager = null;
    /**
     * Both arrays stay null until onStart finds at least one configured network, and saveLock then
     * keeps the stored hotspot values instead of indexing them.
     */
    private String[]     hotSpotNetwordIDs       = null;
    private String[]     hotSpotNetwordSSIDs     = null;

    private LocationLockInfo locationLockInfo = null;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.add_new_locationlock_activity);

        initUi();

        isLockSaved = false;
    }

    private void initUi()
    {
        this.backlay              = (LinearLayout) this.findViewById(R.id.location_lock_back_button_lay);
        this.backlay.setOnClickListener(this);
        this.saveButtonlay             = (LinearLayout) this.findViewById(R.id.location_lock_right_button);
        this.saveButtonlay.setOnClickListener(this);

        this.locktitleEditText              = (EditText) this.findViewById(R.id.add_location_lock_title);
        this.hotspotNameEditText              = (EditText) this.findViewById(R.id.add_location_lock_hotspot);
        this.hotspotNameEditText.setOnClickListener(this);
        this.nearProfileEditText              = (EditText) this.findViewById(R.id.add_location_lock_nearprofile_name);
        this.nearProfileEditText.setOnClickListener(this);
        this.awayProfileEditText              = (EditText) this.findViewById(R.id.add_location_lock_awayprofile_name);
        this.awayProfileEditText.setOnClickListener(this);

        // The extra is the object that saveLock later fills in and passes to updateLocationLock,
        // so the stored lock id it carries decides which row is updated.
        locationLockInfo = (LocationLockInfo) this.getIntent().getSerializableExtra(LOCATION_LOCK_INFO_KEY);

        profileInfos = DatabaseManager.getInstance(this).getProfiles();

        proflieNames = new String[profileInfos.size()];
        int i = 0;
        // Finds the stored profiles by id; for example, with profile ids 3, 7 and 9 and a stored
        // near id of "7", selectedNearProfile becomes 1, while an id with no match leaves the
        // position at 0.
        for(ProfileInfo inf : profileInfos)
        {
            proflieNames[i] = inf.getProfileName();
            // Integer.parseInt throws NumberFormatException when the stored id is not integer
            // text, so both profile id fields must hold numbers.
            if(inf.getProfileId() == Integer.parseInt(locationLockInfo.getLockNearProfileId()))
            {
                selectedNearProfile = i;
            }
            if(inf.getProfileId() == Integer.parseInt(locationLockInfo.getLockAwayProfileId()))
            {
                selectedAwayProfile = i;
            }
            i++;
        }


        wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);


        ((TextView) findViewById(R.id.location_lock_header_middle_text)).setText(locationLockInfo.getLockTitle());
        // The fields show the stored text, not names looked up from the positions found above.
        locktitleEditText.setText(locationLockInfo.getLockTitle());
        hotspotNameEditText.setText(locationLockInfo.getLockHotspot());
        nearProfileEditText.setText(locationLockInfo.getLockNearProfileName());
        awayProfileEditText.setText(locationLockInfo.getLockAwayProfileName());

    }

    /**
     * Runs each time the screen becomes visible, so networks configured while it was hidden are
     * picked up; a null or empty list leaves the previous arrays and selection in place.
     */
    @Override protected void onStart() {
        super.onStart();


        List<WifiConfiguration> networkInfos = wifiManager.getConfiguredNetworks();
        if(networkInfos != null && networkInfos.size() > 0)
        {
            hotSpotNetwordIDs   = new String[networkInfos.size()];
            hotSpotNetwordSSIDs = new String[networkInfos.size()];
            int i = 0;
            for(WifiConfiguration info : networkInfos)
            {
                hotSpotNetwordIDs[i] = String.valueOf(info.networkId);
                // Configured SSIDs come wrapped in double quotes, so they are stripped to compare
                // with the stored name, for example "\"HomeNet\"" becomes HomeNet.
                hotSpotNetwordSSIDs[i] = info.SSID.replace("\"", "");
                // Both SSID and network id must match, so a different saved configuration with the
                // same name is not preselected.
                if(hotSpotNetwordSSIDs[i].equals(locationLockInfo.getLockHotspot())
                    && hotSpotNetwordIDs[i].equals(locationLockInfo.getLockHotspotId()))
                {
                    selectedHotSpot = i;
                }
                i++;
            }
        }
    }

    /**
     * Shows the profile names with selectedProfile checked; isnear decides whether the near or the
     * away position and field take the pick, and the dialog closes on the first tap.
     */
    private void displayProfilesAlert(int selectedProfile, boolean isnear)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(LocationLockDetailActivityOld.this);
        builder.setTitle(getResources().getString(R.string.profile_menu));

        builder.setSingleChoiceItems(proflieNames, selectedProfile, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

                if(isnear)
                {
                    selectedNearProfile = which;
                    nearProfileEditText.setText(proflieNames[selectedNearProfile]);
                }
                else
                {
                    selectedAwayProfile = which;
                    awayProfileEditText.setText(proflieNames[selectedAwayProfile]);
                }
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dispatches by view identity, because every clickable view in this screen shares this one
     * listener.
     */
    @Override public void onClick(View v) {
        if(v == backlay)
        {
            this.finish();
        }
        else if(v == saveButtonlay)
        {
            saveLock();
        }
        else if(v == nearProfileEditText)
        {
            displayProfilesAlert(selectedNearProfile, true);
        }
        else if(v == awayProfileEditText)
        {
            displayProfilesAlert(selectedAwayProfile, false);
        }
        else if(v == hotspotNameEditText)
        {
            displayHotSpotAlert();
        }
    }

    /**
     * Picking a network moves selectedHotSpot and updates the field; Cancel leaves both unchanged.
     */
    private void displayHotSpotAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(LocationLockDetailActivityOld.this);
        builder.setTitle(getResources().getString(R.string.location_lock_select_wifi));
        builder.setSingleChoiceItems(hotSpotNetwordSSIDs, selectedHotSpot, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                selectedHotSpot = which;
                hotspotNameEditText.setText(hotSpotNetwordSSIDs[selectedHotSpot]);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks title, hotspot, near profile and away profile in that order, and the first failure
     * shows its own toast and keeps isLockSaved false. Placeholder texts count as empty: the
     * hotspot field must not equal the choose-hotspot prompt, and the profile fields must not
     * equal the none text, compared ignoring case.
     */
    private void saveLock()
    {
        if (!locktitleEditText.getText().toString().equals("") && locktitleEditText.getText().toString().length() != 0) {
            if (!hotspotNameEditText.getText().toString().equals("") && !hotspotNameEditText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.location_lock_choose_hot_spot))) {
                if (!nearProfileEditText.getText().toString().equals("") && !nearProfileEditText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.location_lock_none))) {
                    if (!awayProfileEditText.getText().toString().equals("") && !awayProfileEditText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.location_lock_none))) {

                        boolean selectedHotSpotIsCurrent = false;

                        // The lock counts as active only when Wi-Fi is on, the network arrays
                        // exist, and the selected SSID and network id both equal those of the
                        // current connection.
                        if(wifiManager.isWifiEnabled() && hotSpotNetwordSSIDs != null)
                        {
                            WifiInfo connectedinfo = wifiManager.getConnectionInfo();
                            // getSSID also reports the name in quotes, so it is stripped the same
                            // way as in onStart before comparing.
                            if(hotSpotNetwordSSIDs[selectedHotSpot].equalsIgnoreCase(connectedinfo.getSSID().replace("\"", ""))
                                    && hotSpotNetwordIDs[selectedHotSpot].equalsIgnoreCase(String.valueOf(connectedinfo.getNetworkId())))
                            {
                                selectedHotSpotIsCurrent = true;
                            }
                        }
                        locationLockInfo.setLockTitle(locktitleEditText.getText().toString());
                        // With no network arrays, the previously stored hotspot name and id are
                        // kept.
                        locationLockInfo.setLockHotspot(hotSpotNetwordSSIDs != null ? hotSpotNetwordSSIDs[selectedHotSpot] : locationLockInfo.getLockHotspot());
                        locationLockInfo.setLockHotspotId(hotSpotNetwordIDs != null ? hotSpotNetwordIDs[selectedHotSpot] : locationLockInfo.getLockHotspotId());
                        // Names and ids are taken from the same position in the parallel profile
                        // arrays, so the stored name always belongs to the stored id.
                        locationLockInfo.setLockNearProfileName(proflieNames[selectedNearProfile]);
                        locationLockInfo.setLockNearProfileId(String.valueOf(profileInfos.get(selectedNearProfile).getProfileId()));
                        locationLockInfo.setLockAwayProfileName(proflieNames[selectedAwayProfile]);
                        locationLockInfo.setLockAwayProfileId(String.valueOf(profileInfos.get(selectedAwayProfile).getProfileId()));
                        // active is recomputed on every save from the connection at that moment,
                        // whatever it was before.
                        locationLockInfo.setActive(selectedHotSpotIsCurrent);

                        DatabaseManager.getInstance(this).updateLocationLock(locationLockInfo);
                        // When the device is already on the chosen network, the near profile is
                        // applied at once.
                        if(selectedHotSpotIsCurrent)
                        {
                            AppLockerManager.getInstance(this).activateProfile(String.valueOf(profileInfos.get(selectedNearProfile).getProfileId()));
                        }
                        LockerUtil.displayToast(this, getResources().getString(R.string.location_lock_updated));
                        // Set before finishing so the Yes handler in onBackPressed can tell that
                        // validation passed.
                        isLockSaved = true;
                        this.finish();
                    }
                    else
                    {
                        LockerUtil.displayToast(this, this.getResources().getString(R.string.location_lock_select_away_profile));
                        isLockSaved = false;
                    }
                }
                else
                {
                    LockerUtil.displayToast(this, this.getResources().getString(R.string.location_lock_select_near_profile));
                    isLockSaved = false;
                }
            }
            else
            {
                LockerUtil.displayToast(this, this.getResources().getString(R.string.location_lock_select_wifi));
                isLockSaved = false;
            }
        }
        else
        {
            LockerUtil.displayToast(this, this.getResources().getString(R.string.location_lock_enter_title));
            isLockSaved = false;
        }
    }

    /**
     * Without a successful save, Cancel drops the edits and closes, and Yes runs saveLock; a save
     * that fails validation leaves its toast showing and the screen open.
     */
    @Override
    public void onBackPressed() {
        if(!isLockSaved)
        {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(getResources().getString(R.string.location_lock_save_confirm_msg));
            builder1.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    LocationLockDetailActivityOld.this.finish();
                }
            });
            builder1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    saveLock();
                    // Closes only when validation passed; otherwise editing continues.
                    if(isLockSaved)
                    {
                        LocationLockDetailActivityOld.this.finish();
                    }
                }
            });

            AlertDialog alert = builder1.create();
            alert.show();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
