/*
 * Shows the stored profiles in a list and lets the user add, delete or activate one, or make a
 * home-screen shortcut for it. onActivityCreated builds the views and adapter in initUi and seeds
 * two default profiles if the table is empty. onStart, which runs after it, reloads the list from
 * DatabaseManager each time the screen becomes visible. The adapter calls back into deleteProfile,
 * activateProfile and createProfileShortCut. The delete toggle shows only while more than two
 * profiles exist, because the first two rows are never deletable.
 */
package com.beldezo.profiles;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.tables.ProfilesTable;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class ProfilesFragment  extends Fragment implements View.OnClickListener {
    private ListView profilesListView = null;
    private ProfilesAdapter profilesAdapter = null;
    private Button addProfile = null;
    private Button deleteProfile = null;
    private LinearLayout addProfileLay = null;
    private LinearLayout deleteProfileLay = null;
    /**
     * Broadcast action and extra name for the launcher shortcut install request sent by
     * createProfileShortCut.
     */
    public static final String ACTION_INSTALL_SHORTCUT =  "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String EXTRA_DUPLICATE = "duplicate";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rView = inflater.inflate(R.layout.profiles_fragment, container, false);
        return rView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUi needs getView, which exists only after onCreateView has returned, and it must
        // create profilesAdapter before onStart uses it.
        initUi();
        try {
            // The help screen step is skipped when no activity is attached; a host of another type
            // throws ClassCastException, which the catch absorbs.
            LandingScreen landingActivity = (LandingScreen)getActivity();
            if(landingActivity != null) {
                landingActivity.initHelpScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUi() {
        profilesListView = (ListView) getView().findViewById(R.id.profiles_listview);
        // The adapter starts with no data and reports zero rows until the database read below
        // refreshes it.
        profilesAdapter = new ProfilesAdapter(null, getActivity().getLayoutInflater(), getActivity(), this);
        View footer = getActivity().getLayoutInflater().inflate(R.layout.blank_footer, null);
        // The footer is added with isSelectable false, so taps on it are ignored.
        profilesListView.addFooterView(footer, null, false);
        profilesListView.setAdapter(profilesAdapter);
        addProfile = (Button) getView().findViewById(R.id.add_new_profile);
        addProfileLay = (LinearLayout)getView().findViewById(R.id.add_new_profile_lay);
        addProfileLay.setOnClickListener(this);
        deleteProfile = (Button) getView().findViewById(R.id.delete_profile);
        deleteProfileLay = (LinearLayout)getView().findViewById(R.id.delete_profile_lay);
        deleteProfileLay.setOnClickListener(this);

        ((LinearLayout)getView().findViewById(R.id.profile_signout)).setOnClickListener(new View.OnClickListener() {
            // Finishes the host LandingScreen, which closes this screen with it.
            @Override
            public void onClick(View v) {
                ((LandingScreen)getActivity()).finish();
            }
        });


        try {
            ProfilesTable profilesTable = new ProfilesTable();
            SQLiteDatabase db = DatabaseManager.getInstance(getActivity()).getDbForRead();
            // checkForInitialProfile may replace this result with a fresh read after seeding the
            // defaults.
            ProfileModel model = (ProfileModel) profilesTable.getData(db, null, null);
            model = checkForInitialProfile(db, profilesTable, model);
            // Closes whichever handle was opened last, including the read handle reopened inside
            // checkForInitialProfile.
            DatabaseManager.getInstance(getActivity()).closeDb();
            profilesAdapter.refreshAdapter(model.getProfileList());
            // Deletion is offered only when a row beyond the two fixed ones exists: three profiles
            // show the toggle, two hide it.
            if(model.getProfileList() != null && model.getProfileList().size() > 2) {
                deleteProfileLay.setVisibility(View.VISIBLE);
            } else {
                deleteProfileLay.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    // creates the two default profiles when none are stored yet
    private ProfileModel checkForInitialProfile(SQLiteDatabase db, ProfilesTable profilesTable, ProfileModel model) throws Exception {
        // Seeds when the query returned no model at all or an empty list; a model whose list is
        // null is returned unchanged.
        if(model != null) {
                if (model.getProfileList() != null && model.getProfileList().size() == 0) {
                    // Each branch closes the read handle and inserts both rows through one write
                    // handle. It then closes that handle and re-reads, so the returned model holds
                    // the rows as stored rather than the unsaved ProfileInfo objects.
                    DatabaseManager.getInstance(getActivity()).closeDb();
                    ProfileInfo profileInfo1 = new ProfileInfo();
                    // The first profile inserted is the active one, named from
                    // R.string.unloack_all; the guest profile follows, inactive.
                    profileInfo1.setActivated(true);
                    profileInfo1.setProfileName(getResources().getString(R.string.unloack_all));

                    SQLiteDatabase dbForwrite = DatabaseManager.getInstance(getActivity()).getDbForwrite();
                    int i = (int) profilesTable.insertData(dbForwrite, profileInfo1);

                    ProfileInfo profileInfo2 = new ProfileInfo();
                    profileInfo2.setActivated(false);
                    profileInfo2.setProfileName(getResources().getString(R.string.guest));

                    int i1 = (int) profilesTable.insertData(dbForwrite, profileInfo2);

                    DatabaseManager.getInstance(getActivity()).closeDb();

                    model = (ProfileModel) profilesTable.getData(DatabaseManager.getInstance(getActivity()).getDbForRead(), null, null);

                }
            } else {
            DatabaseManager.getInstance(getActivity()).closeDb();
            SQLiteDatabase dbForwrite = DatabaseManager.getInstance(getActivity()).getDbForwrite();
            ProfileInfo profileInfo1 = new ProfileInfo();
            profileInfo1.setActivated(true);
            profileInfo1.setProfileName(getResources().getString(R.string.unloack_all));

            int i = (int) profilesTable.insertData(dbForwrite, profileInfo1);

            ProfileInfo profileInfo2 = new ProfileInfo();
            profileInfo2.setActivated(false);
            profileInfo2.setProfileName(getResources().getString(R.string.guest));

            int i1 = (int) profilesTable.insertData(dbForwrite, profileInfo2);

            DatabaseManager.getInstance(getActivity()).closeDb();

            model = (ProfileModel) profilesTable.getData(DatabaseManager.getInstance(getActivity()).getDbForRead(), null, null);
        }

        return model;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so changes made while another activity was in front appear on
        // return; the toggle rule matches the one in initUi.
        ArrayList<ProfileInfo> profiles = DatabaseManager.getInstance(getActivity()).getProfiles();
        profilesAdapter.refreshAdapter(profiles);
        if(profiles != null && profiles.size() > 2) {
            deleteProfileLay.setVisibility(View.VISIBLE);
        } else {
            deleteProfileLay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == addProfile) {
            addProfileLay.performClick();
        } else if(v == addProfileLay) {
          startActivity(new Intent(getActivity(), AddNewProfileActivity.class));
        } else if(v == deleteProfileLay) {
            // Toggles delete mode on the adapter, which redraws every row with the matching arrow
            // icon.
            if(profilesAdapter.delFlag) {
                profilesAdapter.refreshAdapter(false);
            } else {
                profilesAdapter.refreshAdapter(true);
            }
        }
    }

    public void deleteProfile(ProfileInfo model) {
        // A profile that DatabaseManager reports as in use is kept and only a toast is shown.
        // Otherwise it is deleted from the database and removed from the adapter's own list
        // object, the same list the adapter draws.
        if(DatabaseManager.getInstance(getActivity()).isProfileInUse(String.valueOf(model.getProfileId()))) {
            LockerUtil.displayToast(getActivity(), getResources().getString(R.string.do_not_delete_profile));
        } else {
            DatabaseManager.getInstance(getActivity()).deleteProfile(String.valueOf(model.getProfileId()));
            profilesAdapter.getDataSource().remove(model);
        }
        // Delete mode ends whether or not anything was removed. At exactly two rows left, for
        // example three minus the one just deleted, the toggle is hidden because nothing left can
        // be deleted.
        if(profilesAdapter.getDataSource().size() == 2)
        deleteProfileLay.setVisibility(View.GONE);
        profilesAdapter.refreshAdapter(false);
    }

    public void activateProfile(String id) {
        // After AppLockerManager switches profiles, the list is reloaded so each row's activated
        // flag, and with it the arrow colour, reflects the change.
        AppLockerManager.getInstance(getActivity()).activateProfile(id);
        ArrayList<ProfileInfo> profiles = DatabaseManager.getInstance(getActivity()).getProfiles();
        profilesAdapter.refreshAdapter(profiles);
        LockerUtil.displayToast(getActivity(), getResources().getString(R.string.profile_activated));

    }

    public void createProfileShortCut(final ProfileInfo model) {
        // Nothing is created until the user confirms; cancel only dismisses the dialog.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(getResources().getString(R.string.profile_create_shortcut_message));

        builder1.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder1.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The shortcut opens ShortcatActivity with its custom action, carrying the
                        // id as a string and the name under the keys ShortcatActivity reads back.
                        Intent shortcutIntent = new Intent(getActivity(), ShortcatActivity.class);
                        shortcutIntent.setAction(ShortcatActivity.PROFILE_SHORTCUT_CLICK_ACTION);
                        Bundle bundle = new Bundle();
                        bundle.putString("profileId", String.valueOf(model.getProfileId()));
                        bundle.putString("profileName", model.getProfileName());
                        shortcutIntent.putExtras(bundle);
                        Intent addIntent = new Intent();
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, model.getProfileName());
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(getActivity(),com.azeesoftlib.colorpicker.R.mipmap.ic_launcher));
                        // EXTRA_DUPLICATE false asks the launcher not to add a second shortcut
                        // with the same name. The request goes out as a broadcast, so whether a
                        // launcher acts on it lies outside this code.
                        addIntent.putExtra(EXTRA_DUPLICATE, false);
                        addIntent.setAction(ACTION_INSTALL_SHORTCUT);
                        getActivity().sendBroadcast(addIntent);
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
