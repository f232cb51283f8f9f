/*
 * Builds a new lock profile on screen. It lists installed apps in three titled sections and lets
 * the user lock or unlock each app or all of them, search by name, move locked apps to the top and
 * name the profile, then writes the profile and its locked apps to the database. The app data
 * lives in the static groupedList, which the GroupApp background task fills, or which is used as
 * it stands when the PROFILE_DATA_KEY extra is true. Bulk changes rebuild an InstalledAppAdapter
 * over groupedList or over a filtered view of it, and edits set saveRequired, which drives the
 * unsaved-changes prompt on back. A two-step flip animation swaps the header for a search bar and
 * back.
 */
package com.beldezo.profiles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.ProfileAppInfo;
import com.beldezo.database.tables.ProfileAppTable;
import com.beldezo.database.tables.ProfilesTable;
import com.beldezo.landing.InstalledAppAdapter;
import com.beldezo.landing.InstalledAppInfo;
import com.beldezo.landing.Item;
import com.beldezo.landing.LockUnlockListener;
import com.beldezo.util.FlipAnimation;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This activity will hold the add new profile options.
 */

public class AddNewProfileActivity extends Activity implements
        View.OnClickListener, LockUnlockListener, Animation.AnimationListener {

    private PinnedSectionListView appListView = null;
    private ArrayList<InstalledAppInfo> installedAppList = null;
    private InstalledAppAdapter installedAppAdapter = null;
    private ImageView backButton = null;

    private LinearLayout backButtonLay = null;

    private LinearLayout rightButton = null;

    private TextView headerMidleText = null;

    private LinearLayout refreshLay = null;
    private ImageView refreshButton = null;

    private LinearLayout lockUnlockAllLay = null;
    private ImageView lockUnlockAllButton = null;

    /**
     * Tag values on lockUnlockAllButton decide whether the next tap locks or unlocks everything;
     * the tag starts as LOCK_ALL and lockAllApp flips it after each confirmed change.
     */
    private final String LOCK_ALL = "Lock_all";

    private final String UNLOCK_ALL = "Unlock_all";

    private ProgressDialog progressDialog;

    /**
     * Section titles in the order that matches groupedList: every loop looks up groupedList.get(i)
     * with the title at index i here, so both lists must keep the same order and length.
     */
    private ArrayList<String> sectionlistHeader;

    /**
     * Static, so a list prepared before this activity starts can be reused when PROFILE_DATA_KEY
     * is true. Each element is a map keyed by section title. GroupApp and refreshList replace it,
     * so a reference to an older list sees stale or cleared data.
     */
    public static ArrayList<HashMap<String, List<InstalledAppInfo>>> groupedList;

    private LinearLayout editProfileNameLay = null;

    private ImageView editProfileNameButton = null;

    /**
     * Stays empty until the user enters a name; the save button treats a blank value as a request
     * to ask for a name first.
     */
    private String profileName = "";

    private LinearLayout searchLay = null;

    private ImageView searchButton = null;

    /**
     * Set by any single lock change, bulk change or rename; onBackPressed reads it to decide
     * whether to ask before leaving.
     */
    private boolean saveRequired = false;

    /**
     * Set only by the Save choice of the back-key dialog before that dialog clicks the save
     * button; both save paths clear it again.
     */
    private boolean saveonBackKey = false;

    private RelativeLayout headerContainer = null;

    private RelativeLayout header = null;

    private EditText searchBox = null;

    private ImageButton searchDelete = null;

    private LinearLayout searchLayHolder = null;
    /**
     * True while the header face is shown, so the next completed flip brings in the search bar;
     * onAnimationEnd toggles it once per flip.
     */
    private boolean isBackOfCardShowing = true;

    private LinearLayout backSearch = null;
    /**
     * Value to store into preference. This is just to auto generate the new profile name when
     * creating new profile.
     */
    private static final String PROFILE_DEFAULT_INDEX_KEY = "profile_default_index_key";

    /**
     * New Profile name
     */
    private static final String NEW_PROFILE = "New profile ";

    /**
     * Bundle key to pass profile data
     */
    public static final String PROFILE_DATA_KEY = "profileData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title bar has to be removed before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_new_profile_activity);

        initUi();
    }

    /**
     * Init UI
     */
    private void initUi() {

        appListView = (PinnedSectionListView) findViewById(R.id.apps_listview);
        View footer = (View) ((LayoutInflater) this.getLayoutInflater())
                .inflate(R.layout.blank_footer, null);
        // The blank footer is added as non-selectable, so taps on the padding after the last row
        // do nothing.
        appListView.addFooterView(footer, null, false);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButtonLay = (LinearLayout) findViewById(R.id.back_button_lay);
        // Enlarges the small back button's tap area through LockerUtil, so taps close to the icon
        // still count.
        LockerUtil.expandTouchArea(backButtonLay, 100);
        backButtonLay.setOnClickListener(this);
        rightButton = (LinearLayout) findViewById(R.id.right_button);
        rightButton.setOnClickListener(this);
        headerMidleText = (TextView) findViewById(R.id.header_middle_text);
        refreshButton = (ImageView) findViewById(R.id.add_new_profile_refresh);
        refreshLay = (LinearLayout) findViewById(R.id.add_new_profile_refresh_lay);
        refreshLay.setOnClickListener(this);
        lockUnlockAllButton = (ImageView) findViewById(R.id.add_new_profile_lock);
        // The first tap on the bulk button locks all apps.
        lockUnlockAllButton.setTag(LOCK_ALL);
        lockUnlockAllLay = (LinearLayout) findViewById(R.id.add_new_profile_lock_lay);
        lockUnlockAllLay.setOnClickListener(this);
        editProfileNameButton = (ImageView) findViewById(R.id.add_new_profile_edit);
        editProfileNameLay = (LinearLayout) findViewById(R.id.add_new_profile_edit_lay);
        editProfileNameLay.setOnClickListener(this);
        profileName = "";

        searchButton = (ImageView) findViewById(R.id.add_new_profile_search);
        searchLay = (LinearLayout) findViewById(R.id.add_new_profile_search_lay);
        searchLay.setOnClickListener(this);

        searchLayHolder = (LinearLayout) findViewById(R.id.addnewprofile_search_box_lay);
        searchBox = (EditText) findViewById(R.id.app_search_box);
        // Every edit reruns the filter over the full list, so deleting characters widens the
        // results again, and an empty box restores the unfiltered list.
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                performSearch(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchDelete = (ImageButton) findViewById(R.id.app_search_delete);
        searchDelete.setOnClickListener(this);

        // The order of these three titles is the order of the sections and of the groupedList
        // entries built in GroupApp.
        sectionlistHeader = new ArrayList<String>();
        sectionlistHeader.add(getResources()
                .getString(R.string.section_advance));
        sectionlistHeader.add(getResources().getString(
                R.string.section_system_app));
        sectionlistHeader.add(getResources().getString(
                R.string.section_third_party_app));

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        boolean isProfileDataPassed = getIntent().getBooleanExtra(
                PROFILE_DATA_KEY, false);
        // With the extra set, groupedList must already hold the three sections, because nothing is
        // loaded here and the adapter is built straight from it.
        if (isProfileDataPassed) {
            headerMidleText.setText(getResources().getString(
                    R.string.profile_save_as_new_profile));
            installedAppAdapter = new InstalledAppAdapter(this, this,
                    android.R.layout.simple_list_item_1, android.R.id.text1,
                    groupedList, sectionlistHeader);
            appListView.setAdapter(installedAppAdapter);
        } else {
            headerMidleText.setText(getResources().getString(
                    R.string.profile_create_new_profile));
            // Loads the apps in the background; the three string arguments are not read by
            // doInBackground.
            GroupApp groupApp = new GroupApp();
            groupApp.execute("", "", "");
        }
        backSearch = (LinearLayout) findViewById(R.id.search_back_button_lay);
        backSearch.setOnClickListener(this);

        headerContainer = (RelativeLayout) findViewById(R.id.header_container);
        header = (RelativeLayout) findViewById(R.id.add_new_profile_header_layout);
    }

    /**
     * Called through LockUnlockListener, since this activity is passed as the listener to each
     * adapter. It matches by package name, and break leaves only the inner loop, so the app is
     * updated in each section where it appears. The adapter is not rebuilt, because the row
     * already shows the new state.
     */
    @Override
    public void setItemLocked(Item item, boolean isLock, Context context) {
        saveRequired = true;
        for (int index = 0; index < groupedList.size(); index++) {
            ArrayList<InstalledAppInfo> appsInfo = (ArrayList<InstalledAppInfo>) groupedList.get(index).get(
                    sectionlistHeader.get(index));
            for (InstalledAppInfo installedAppInfo : appsInfo) {
                if (installedAppInfo.getAppPackageName().equals(
                        item.appppackage)) {
                    installedAppInfo.setLocked(isLock);
                    break;
                }
            }
        }
    }

    /**
     * Builds a per-section filtered copy for display only, and leaves groupedList as it is.
     * Example: the query "mail" matches "Gmail" and "MailBox" but not "Maps", because the match is
     * a case-insensitive substring search anywhere in the app name.
     */
    public void performSearch(String str) {
        if (str.length() > 0) {
            ArrayList<HashMap<String, List<InstalledAppInfo>>> filteredGroupedList = new ArrayList<HashMap<String, List<InstalledAppInfo>>>(
                    groupedList.size());
            for (int index = 0; index < groupedList.size(); index++) {
                ArrayList<InstalledAppInfo> appsInfo = (ArrayList<InstalledAppInfo>) groupedList.get(index)
                        .get(sectionlistHeader.get(index));
                // The clone is shallow: filtered rows are the same InstalledAppInfo objects, so
                // locking an app while a search is active also changes it in groupedList and in
                // what saveProfile stores.
                @SuppressWarnings("unchecked")
                ArrayList<InstalledAppInfo> appsInfoCoppy = (ArrayList<InstalledAppInfo>) appsInfo
                        .clone();
                ArrayList<InstalledAppInfo> newAppsInfo = new ArrayList<InstalledAppInfo>(
                        appsInfo.size());

                int flags = Pattern.CASE_INSENSITIVE;
                // Pattern.quote makes characters such as "." or "+" in the query match literally
                // instead of acting as regex syntax.
                Pattern p = Pattern.compile(Pattern.quote(str), flags);
                for (InstalledAppInfo installedAppInfo : appsInfoCoppy) {
                    Matcher m = p.matcher(installedAppInfo.getAppName());
                    boolean b = m.find();
                    if (b) {
                        newAppsInfo.add(installedAppInfo);
                    }
                }
                // Every section is kept even when nothing matches, so index i still pairs with
                // sectionlistHeader.get(i).
                HashMap<String, List<InstalledAppInfo>> aList = new HashMap<String, List<InstalledAppInfo>>();
                aList.put(sectionlistHeader.get(index), newAppsInfo);
                filteredGroupedList.add(aList);
            }
            installedAppAdapter = new InstalledAppAdapter(this, this,
                    android.R.layout.simple_list_item_1, android.R.id.text1,
                    filteredGroupedList, sectionlistHeader);
            appListView.setAdapter(installedAppAdapter);

        } else {
            // An empty query shows the full, unfiltered groupedList again.
            installedAppAdapter = new InstalledAppAdapter(this, this,
                    android.R.layout.simple_list_item_1, android.R.id.text1,
                    groupedList, sectionlistHeader);
            appListView.setAdapter(installedAppAdapter);
        }

    }

    @Override
    public void onClick(View v) {

        if (v == backButtonLay) {
            finish();

        } else if (v == rightButton) {

            // A name set earlier through the edit dialog saves straight away; otherwise the user
            // is asked for one first.
            if (profileName != null && profileName.trim().length() > 0) {
                saveProfile();
                if (saveonBackKey) {
                    saveonBackKey = false;
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(
                        R.string.profile_profile_name_text));
                final EditText editText = new EditText(this);
                // The suggested name uses a stored counter. If the counter holds 3, the box shows
                // "New profile 3" and the counter moves to 4, even if the user then cancels.
                editText.setText(NEW_PROFILE + getNewProfileIndex());
                editText.setHint(getResources().getString(
                        R.string.profile_enter_profile_name));
                builder.setView(editText);
                builder.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }

                        });

                // The positive button gets an empty handler here and is rewired after show, so a
                // blank name leaves the dialog open instead of closing it by default.
                builder.setPositiveButton(
                        getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });

                final AlertDialog dialog = builder.create();
                dialog.show();
                // getButton returns the button only after show(), so this lookup has to stay after
                // dialog.show().
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A name made only of spaces counts as blank; the toast appears and the
                        // dialog stays open.
                        if (editText.getText().toString() == null
                                || editText.getText().toString().trim().length() <= 0) {
                            LockerUtil.displayToast(
                                    AddNewProfileActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.profile_name_cannot_blank));
                        } else {
                            dialog.dismiss();
                            // The name is kept in the field, so if saving fails because the name
                            // already exists, the next tap on the save button retries with the
                            // same name without asking again.
                            profileName = editText.getText().toString();
                            saveProfile();
                            // saveProfile finishes only on success, so a name that already exists
                            // keeps the screen open, also when the save came from the back-key dialog.
                            if (saveonBackKey) {
                                saveonBackKey = false;
                            }

                        }
                    }
                });
            }
            // Saving collapses an open search bar; the header's visibility and isBackOfCardShowing
            // are not changed here.
            if (searchLayHolder.getVisibility() == View.VISIBLE) {
                searchLayHolder.setVisibility(View.GONE);
            }
        } else if (v == refreshLay) {
            refreshList();

        } else if (v == lockUnlockAllLay) {
            // The tag, not the icon, records which bulk action comes next.
            if (((String) lockUnlockAllButton.getTag()).equals(LOCK_ALL)) {
                lockAllApp(true);
            } else {
                lockAllApp(false);
            }
            if (searchLayHolder.getVisibility() == View.VISIBLE) {
                searchLayHolder.setVisibility(View.GONE);
            }
        } else if (v == editProfileNameLay) {
            if (searchLayHolder.getVisibility() == View.VISIBLE) {
                searchLayHolder.setVisibility(View.GONE);
            }
            // Renaming only stores the name and marks the screen dirty; nothing is written until
            // the save button is used.
            editProfileNameDialog();
        } else if (v == searchLay) {
            // Starts the flip that ends in onAnimationEnd, which shows the search bar when the
            // header was the visible face.
            flipHeaderFront(headerContainer);
        } else if (v == backSearch) {
            // Flips from the search bar back to the header: the flip that completes reaches
            // onAnimationEnd with isBackOfCardShowing false, which hides the keyboard and shows
            // the header again.
            FlipAnimation rotation = new FlipAnimation(0, -90, (headerContainer.getWidth() / 2.0f), (headerContainer.getHeight() / 2.0f), true);

            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setAnimationListener(this);
            headerContainer.startAnimation(rotation);
            flipHeaderFront(headerContainer);
        } else if (v == searchDelete) {
            // Clearing the text fires onTextChanged with an empty string, which restores the full
            // list through performSearch.
            searchBox.setText("");
        }
    }

    /**
     * Returns the stored counter and saves the next value. Example: with nothing stored it returns
     * 1 and stores 2; the next call returns 2 and stores 3. getPreferences keeps the counter
     * private to this activity, and commit writes it before the method returns.
     */
    private int getNewProfileIndex() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int defaultValue = pref.getInt(PROFILE_DEFAULT_INDEX_KEY, 1);
        editor.putInt(PROFILE_DEFAULT_INDEX_KEY, ++defaultValue);
        editor.commit();
        return --defaultValue;
    }

    /**
     * The first back press with unsaved changes shows a confirm dialog and clears saveRequired, so
     * a later back press leaves without asking. Save goes through the save button via performClick
     * with saveonBackKey set, and saveProfile finishes the activity once it has saved.
     */
    @Override
    public void onBackPressed() {

        if (saveRequired) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(
                    R.string.profile_save_confirm_msg));

            builder.setNegativeButton(
                    getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }

                    });

            builder.setPositiveButton(getResources().getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveonBackKey = true;
                            rightButton.performClick();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            saveRequired = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inserts the profile row first and uses its id to link the locked apps. An id of -1 from the
     * insert is treated as a name that already exists: a toast is shown and the screen stays open.
     * The activity finishes only after the rows are written and the tracking service has been told
     * to refresh.
     */
    private void saveProfile() {
        String profileNameTemp = profileName;

        try {
            SQLiteDatabase database = DatabaseManager.getInstance(this)
                    .getDbForwrite();
            ProfilesTable profilesTable = new ProfilesTable();
            ProfileInfo profileInfo = new ProfileInfo();
            // New profiles are stored inactive; this screen never activates one.
            profileInfo.setActivated(false);
            profileInfo.setProfileName(profileNameTemp);
            int id = (int) (profilesTable.insertData(database, profileInfo));
            if (id != -1) {
                ProfileAppTable profileAppTable = new ProfileAppTable();
                // Walks the full groupedList, not a search result, so locked apps hidden by an
                // active filter are still saved.
                for (int index = 0; index < groupedList.size(); index++) {
                    ArrayList<InstalledAppInfo> appsInfo = (ArrayList<InstalledAppInfo>) groupedList.get(
                            index).get(sectionlistHeader.get(index));
                    for (InstalledAppInfo info : appsInfo) {
                        if (info.isLocked()) {
                            ProfileAppInfo profileAppInfo = new ProfileAppInfo();
                            profileAppInfo.setAppName(info.getAppName());
                            profileAppInfo.setAppPackageName(info
                                    .getAppPackageName());
                            profileAppInfo.setProcessName(info.getProcessName());
                            profileAppInfo.setProfileId(id);
                            // One profile-app row per locked app, each tied to the new profile id;
                            // unlocked apps are not stored.
                            profileAppTable.insertData(database, profileAppInfo);
                        }
                    }
                }
                // Lets the accessibility service reload its data, so the new profile is seen
                // without restarting the service.
                AppTrackerAccessibilityService.update(this);
                finish();
            } else {
                LockerUtil.displayToast(
                        this,
                        getResources().getString(
                                R.string.profile_already_exist));
            }
            // The database is closed after a success and after a duplicate, and again in the catch
            // block below.
            DatabaseManager.getInstance(this).closeDb();
        } catch (Exception e) {
            // Errors are printed and swallowed: no message is shown and the screen stays open with
            // its changes.
            e.printStackTrace();
            DatabaseManager.getInstance(this).closeDb();
        }

    }

    /**
     * Prefills the current name and, on OK, only updates profileName and marks the screen dirty.
     */
    private void editProfileNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(
                R.string.profile_profile_name_text));
        final EditText editText = new EditText(this);
        editText.setHint(getResources().getString(
                R.string.profile_enter_profile_name));
        editText.setText(profileName);
        builder.setView(editText);
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });

        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty box leaves the dialog open. A name of only spaces is accepted here, but
                // the save button trims it, treats it as blank and asks for a name again.
                if (editText.getText().toString() == null
                        || editText.getText().toString().length() <= 0) {
                } else {
                    dialog.dismiss();
                    profileName = editText.getText().toString();
                    saveRequired = true;
                }

            }
        });
    }

    private void lockAllApp(final boolean isLock) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog title matches the action that OK will perform.
        if (isLock) {
            builder.setTitle(getResources().getString(
                    R.string.profile_sure_to_lock_all_app));
        } else {
            builder.setTitle(getResources().getString(
                    R.string.profile_sure_to_unlock_all_app));
        }

        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });

        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Changes every app in every section, including apps hidden by a search,
                        // and the rebuilt adapter shows the full list again.
                        saveRequired = true;
                        for (int index = 0; index < groupedList.size(); index++) {
                            ArrayList<InstalledAppInfo> appsInfo = (ArrayList<InstalledAppInfo>) groupedList
                                    .get(index).get(
                                            sectionlistHeader.get(index));
                            for (InstalledAppInfo installedAppInfo : appsInfo) {
                                installedAppInfo.setLocked(isLock);
                            }
                        }

                        installedAppAdapter = new InstalledAppAdapter(
                                AddNewProfileActivity.this,
                                AddNewProfileActivity.this,
                                android.R.layout.simple_list_item_1,
                                android.R.id.text1, groupedList,
                                sectionlistHeader);
                        appListView.setAdapter(installedAppAdapter);
                        // After a bulk lock the next tap offers unlock, and after a bulk unlock it
                        // offers lock.
                        if (isLock) {
                            lockUnlockAllButton.setTag(UNLOCK_ALL);
                            lockUnlockAllButton
                                    .setImageResource(R.drawable.home_help_unlock_white);
                        } else {
                            lockUnlockAllButton.setTag(LOCK_ALL);
                            lockUnlockAllButton
                                    .setImageResource(R.drawable.home_help_lock_white);
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Render list - Move all locked apps to top of each section.
     */
    private void refreshList() {
        @SuppressWarnings("unused")
        ArrayList<HashMap<String, List<InstalledAppInfo>>> groupedListApps = new ArrayList<HashMap<String, List<InstalledAppInfo>>>(
                groupedList);
        // Each new section list holds the locked apps in their existing order, followed by the
        // rest. Example: [A, B*, C, D*] with * for locked becomes [B*, D*, A, C].
        ArrayList<HashMap<String, List<InstalledAppInfo>>> groupedList2 = new ArrayList<HashMap<String, List<InstalledAppInfo>>>(
                groupedList.size());
        for (int index = 0; index < groupedList.size(); index++) {
            ArrayList<InstalledAppInfo> appsInfo = (ArrayList<InstalledAppInfo>) groupedList.get(index).get(
                    sectionlistHeader.get(index));
            @SuppressWarnings("unchecked")
            ArrayList<InstalledAppInfo> appsInfoCopy = (ArrayList<InstalledAppInfo>) appsInfo
                    .clone();
            ArrayList<InstalledAppInfo> newAppsInfo = new ArrayList<InstalledAppInfo>(
                    appsInfo.size());
            // Loops over the clone so that removing items from appsInfo inside the loop does not
            // break the iteration; appsInfo is left with only the unlocked apps.
            for (InstalledAppInfo installedAppInfo : appsInfoCopy) {
                if (installedAppInfo.isLocked()) {
                    newAppsInfo.add(installedAppInfo);
                    appsInfo.remove(installedAppInfo);
                    continue;
                }
            }
            newAppsInfo.addAll(appsInfo); // Add all unlocked items under locked
                                          // items.
            HashMap<String, List<InstalledAppInfo>> aList = new HashMap<String, List<InstalledAppInfo>>();
            aList.put(sectionlistHeader.get(index), newAppsInfo);
            groupedList2.add(aList);
        }
        // The old list is emptied before the static field points to the rebuilt one, so any other
        // holder of the old list reference sees it empty.
        groupedList.clear();
        groupedList = groupedList2;
        installedAppAdapter = new InstalledAppAdapter(
                AddNewProfileActivity.this, AddNewProfileActivity.this,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                groupedList, sectionlistHeader);
        appListView.setAdapter(installedAppAdapter);
    }

    /**
     * Fills groupedList in the background with the progress dialog shown, then attaches the
     * adapter on the UI thread in onPostExecute.
     */
    private class GroupApp extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // AppLockerManager fills this list with one entry per installed app.
            ArrayList<InstalledAppInfo> installedAppInfos = new ArrayList<InstalledAppInfo>();
            AppLockerManager.getInstance(AddNewProfileActivity.this)
            .retrieveInstalledApps(installedAppInfos);
            // A single map holds all sections, keyed by title.
            HashMap<String, List<InstalledAppInfo>> allDataMap = new HashMap<String, List<InstalledAppInfo>>();

            // A fresh list replaces any earlier data before the sections are added.
            groupedList = new ArrayList<HashMap<String, List<InstalledAppInfo>>>();
            for (int i = 0; i < sectionlistHeader.size(); i++) {
                String sectionHeader = sectionlistHeader.get(i);
                ArrayList<InstalledAppInfo> listData = new ArrayList<InstalledAppInfo>();
                for (int j = 0; j < installedAppInfos.size(); j++) {
                    int appType = installedAppInfos.get(j).getAppType();
                    // Sections are chosen by comparing the title string. appType values 0 and 1 go
                    // to the section_advance section, 2 to section_system_app and 3 to
                    // section_third_party_app; any other value is left out of every section.
                    if (sectionHeader.equals(getResources().getString(
                            R.string.section_advance))) {
                        if (appType == 0 || appType == 1) {
                            // Each app records the title of the section it was placed in.
                            installedAppInfos.get(j).setAppTitle(
                                    getResources().getString(
                                            R.string.section_advance));
                            listData.add(installedAppInfos.get(j));
                        }

                    } else if (sectionHeader.equals(getResources().getString(
                            R.string.section_system_app))) {
                        if (appType == 2) {
                            installedAppInfos.get(j).setAppTitle(
                                    getResources().getString(
                                            R.string.section_system_app));
                            listData.add(installedAppInfos.get(j));
                        }

                    } else if (sectionHeader.equals(getResources().getString(
                            R.string.section_third_party_app))) {
                        if (appType == 3) {
                            installedAppInfos
                            .get(j)
                            .setAppTitle(
                                    getResources()
                                    .getString(
                                            R.string.section_third_party_app));
                            listData.add(installedAppInfos.get(j));
                        }
                    }
                }
                allDataMap.put(sectionHeader, listData);
                // The same map is added on each pass, so all three entries of groupedList are one
                // map holding every section. A lookup with the title at index i still returns that
                // section's list.
                groupedList.add(allDataMap);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the list is shown, so the screen is usable as soon as
            // the adapter is set.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            installedAppAdapter = new InstalledAppAdapter(
                    AddNewProfileActivity.this, AddNewProfileActivity.this,
                    android.R.layout.simple_list_item_1, android.R.id.text1,
                    groupedList, sectionlistHeader);
            appListView.setAdapter(installedAppAdapter);
        }

    }

    /**
     * First half of the flip: it turns the view from 0 to -90 degrees around its centre over 500
     * ms and holds the edge-on pose because of fillAfter. With this activity as listener,
     * onAnimationEnd then swaps the header and the search bar and starts flipHeaderBack.
     */
    private void flipHeaderFront(final RelativeLayout container) {
        FlipAnimation rotation = new FlipAnimation(0, -90, (container.getWidth() / 2.0f), (container.getHeight() / 2.0f), true);

        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setAnimationListener(this);
        container.startAnimation(rotation);

    }

    private void flipHeaderBack(final RelativeLayout container) {
        // Second half: it turns from 90 back to 0 degrees so the new face rotates into view. It
        // reports to endAnimationListener instead of this activity, so finishing it does not start
        // another flip.
        FlipAnimation rotation = new FlipAnimation(90, 0, (container.getWidth() / 2.0f), (container.getHeight() / 2.0f), true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setAnimationListener(endAnimationListener);
        rotation.setInterpolator(new LinearInterpolator());
        container.startAnimation(rotation);
    }

    /**
     * Runs after each first-half flip, swaps which face is visible, records the new face and
     * starts the second half. When returning to the header, the keyboard is hidden first so it
     * does not stay open over the list.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
        if (isBackOfCardShowing) {
            header.setVisibility(View.GONE);
            searchLayHolder.setVisibility(View.VISIBLE);
        } else {
            LockerUtil.hideSoftInput(searchBox, this);
            header.setVisibility(View.VISIBLE);
            searchLayHolder.setVisibility(View.GONE);
        }

        isBackOfCardShowing = !isBackOfCardShowing;
        flipHeaderBack(headerContainer);

    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    /**
     * After the second half completes, a visible search bar, shown by the flag now being false,
     * gets focus and a forced keyboard, so the user can type at once.
     */
    private Animation.AnimationListener endAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            if (!isBackOfCardShowing) {
                searchBox.requestFocus();
                LockerUtil.showSoftInputForced(AddNewProfileActivity.this);
            }
        }
    };
}
