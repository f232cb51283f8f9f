/*
 * Shows and edits the set of locked apps stored for one profile. initUi reads the profile id, name
 * and active flag from the intent. GroupApp then loads the installed apps off the UI thread, marks
 * the ones stored in the profile as locked, and sorts them into three sections keyed by header
 * string. groupedList and sectionlistHeader are shared by every later step: item toggles, lock-all
 * and refresh change the InstalledAppInfo objects held there, and search builds filtered lists
 * over those same objects. Leaving by the back key, the back button or the right button runs
 * updateProfile, which rewrites the profile's rows from groupedList and then finishes.
 */
package com.beldezo.profiles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener, as the adapter's lock callback through setItemLocked, and as the
 * listener for the first half of the header flip animation.
 */
public class ProfileDetailActivity extends Activity implements
		View.OnClickListener, LockUnlockListener, Animation.AnimationListener {

	private PinnedSectionListView appListView = null;
	private ArrayList<InstalledAppInfo> mergedAppList = null;
	private InstalledAppAdapter installedAppAdapter = null;

	private LinearLayout rightButton = null;
	private LinearLayout backButton = null;
	private TextView middleText = null;

	/**
	 * Stays -1 when the intent carries no id extra, and is used as the only where argument for
	 * every profile read and write below.
	 */
	private int profileId = -1;
	private String profileName = "";

	private boolean saveRequired = false;
	private boolean saveonBackKey = false;
	private LinearLayout refreshLay = null;
	private ImageView refreshButton = null;

	private LinearLayout lockUnlockAllLay = null;
	private ImageView lockUnlockAllButton = null;

	/**
	 * Tag values on lockUnlockAllButton that tell the next lock-all click whether to lock or
	 * unlock every app; initUi starts it at LOCK_ALL.
	 */
	private final String LOCK_ALL = "Lock_all";
	private final String UNLOCK_ALL = "Unlock_all";

	private ProgressDialog progressDialog;

	// SEARCH
	private LinearLayout searchLay = null;
	private ImageView searchButton = null;
	private LinearLayout editProfileNameLay = null;
	private ImageView editProfileNameButton = null;
	private RelativeLayout headerContainer = null;
	private RelativeLayout header = null;
	private EditText searchBox = null;
	private ImageButton searchDelete = null;

	private LinearLayout searchLayHolder = null;

	/**
	 * Entry i is a map read with the key sectionlistHeader.get(i). GroupApp adds the same map
	 * three times, so each of its entries holds all sections, while performSearch and refreshList
	 * build one single-section map per index; the indexed lookup works for both shapes.
	 */
	private ArrayList<HashMap<String, List<InstalledAppInfo>>> groupedList;
	/**
	 * Fixes the section order (advanced, system, third party) and must stay index-aligned with
	 * groupedList.
	 */
	private ArrayList<String> sectionlistHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The edit layout adds the rename control; the same extra is checked again in initUi
		// before binding that control.
		if (getIntent().getBooleanExtra(EXTRA_ENABLE_EDIT, false)) {
			setContentView(R.layout.profiledetail_activity_with_edit);
		} else {
			setContentView(R.layout.profiledetail_activity);
		}

		initUi();
	}

	private void initUi() {
		mergedAppList = new ArrayList<>();
		appListView = (PinnedSectionListView) findViewById(R.id.apps_listview);

		// Adding additional blank view on footer
		View view = getLayoutInflater().inflate(R.layout.blank_footer, null);
        // Passing false for isSelectable keeps the blank footer from reacting to taps.
        appListView.addFooterView(view, null, false);

		backButton = (LinearLayout) findViewById(R.id.back_button_lay);
		LockerUtil.expandTouchArea(backButton, 100);
		backButton.setOnClickListener(this);

		rightButton = (LinearLayout) findViewById(R.id.right_button);
		rightButton.setOnClickListener(this);

		middleText = (TextView) findViewById(R.id.header_middle_text);

		refreshButton = (ImageView) findViewById(R.id.profile_detail_refresh);
		refreshLay = (LinearLayout) findViewById(R.id.profile_detail_refresh_lay);
		refreshLay.setOnClickListener(this);

		lockUnlockAllButton = (ImageView) findViewById(R.id.profile_detail_lock);
		// The first lock-all press therefore asks to lock everything.
		lockUnlockAllButton.setTag(LOCK_ALL);
		lockUnlockAllLay = (LinearLayout) findViewById(R.id.profile_detail_lock_lay);
		lockUnlockAllLay.setOnClickListener(this);

		searchButton = (ImageView) findViewById(R.id.profile_detail_search);
		searchLay = (LinearLayout) findViewById(R.id.profile_detail_search_lay);
		searchLay.setOnClickListener(this);

		searchLayHolder = (LinearLayout) findViewById(R.id.addnewprofile_search_box_lay);
		searchBox = (EditText) findViewById(R.id.app_search_box);
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke, so each change rebuilds the adapter from the current
				// text.
				performSearch(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchDelete = (ImageButton) findViewById(R.id.app_search_delete);
		searchDelete.setOnClickListener(this);
		// Without the edit layout editProfileNameLay stays null, so its branch in onClick can
		// never match a clicked view.
		if (getIntent().getBooleanExtra(EXTRA_ENABLE_EDIT, false)) {
			editProfileNameButton = (ImageView) findViewById(R.id.profile_detail_edit);
			editProfileNameLay = (LinearLayout) findViewById(R.id.profile_detail_edit_lay);
			editProfileNameLay.setOnClickListener(this);
		}

		// profileName may come back null; both places that show it fall back to an empty string.
		profileId = getIntent().getIntExtra(EXTRA_PROFILE_ID, -1);

		profileName = getIntent().getStringExtra(EXTRA_PROFILE_NAME);

		isActive = getIntent().getBooleanExtra(EXTRA_IS_ACTIVE,
				false);

		middleText.setText(profileName != null ? profileName : "");

		sectionlistHeader = new ArrayList<>();
		// GroupApp compares these strings to choose the type filter for each section, so the three
		// resource strings must differ from each other.
		sectionlistHeader.add(getResources().getString(R.string.section_advance));
		sectionlistHeader.add(getResources().getString(R.string.section_system_app));
		sectionlistHeader.add(getResources().getString(R.string.section_third_party_app));

		backSearch = (LinearLayout) findViewById(R.id.search_back_button_lay);
		backSearch.setOnClickListener(this);

		headerContainer = (RelativeLayout) findViewById(R.id.header_container);
		header = (RelativeLayout) findViewById(R.id.add_new_profile_header_layout);

		// The dialog cannot be cancelled, so the list stays hidden behind it until GroupApp's
		// onPostExecute dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.loading));

		// The three empty arguments are ignored by doInBackground.
		new GroupApp().execute("", "", "");

	}

	/**
	 * Builds mergedAppList and groupedList on a worker thread and installs the adapter on the UI
	 * thread once they are ready.
	 */
	private class GroupApp extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<InstalledAppInfo> installedApp = new ArrayList<>();
			AppLockerManager.getInstance(ProfileDetailActivity.this)
					.retrieveInstalledApps(installedApp);

			// Removals happen on this copy so the nested loop can keep iterating installedApp
			// unchanged.
			ArrayList<InstalledAppInfo> installedAppCopy = new ArrayList<InstalledAppInfo>(
					installedApp);
			ProfileAppTable profileAppTable = new ProfileAppTable();
			String[] whereArgs = { String.valueOf(profileId) };
			ProfileModel profileModel = (ProfileModel) profileAppTable
					.getData(
							DatabaseManager.getInstance(
									ProfileDetailActivity.this)
									.getReadableDatabase(), " WHERE "
									+ profileAppTable.whereClause(), whereArgs);

			if (profileModel != null
					&& profileModel.getProfileAppList() != null) {
				ArrayList<ProfileAppInfo> profileAppArray = profileModel
						.getProfileAppList();
				// For each stored profile app, every installed app with the same package is marked
				// locked and moved to mergedAppList. Example: profile [b, d] and installed [a, b,
				// c, d] give mergedAppList [b, d, a, c]. A package stored twice is added twice,
				// and its second remove finds nothing.
				for (ProfileAppInfo profileAppInfo : profileAppArray) {

					for (InstalledAppInfo installAppInfo : installedApp) {

						if (profileAppInfo.getAppPackageName().equals(
								installAppInfo.getAppPackageName())) {
							installAppInfo.setLocked(true);

							// Adding this to locked list and remove from global
							// list so this will never add in other part.
							mergedAppList.add(installAppInfo);
							installedAppCopy.remove(installAppInfo);
						}

					}
				}
			}

			mergedAppList.addAll(installedAppCopy);

			HashMap<String, List<InstalledAppInfo>> allDataMap = new HashMap<String, List<InstalledAppInfo>>();

			groupedList = new ArrayList<>();

			// Each pass over the headers scans all of mergedAppList and keeps the apps whose type
			// belongs to that header.
			for (int i = 0; i < sectionlistHeader.size(); i++) {
				String allInstalledAppSectionName = sectionlistHeader.get(i);
				ArrayList<InstalledAppInfo> installAppArray = new ArrayList<>();

				for (int j = 0; j < mergedAppList.size(); j++) {

					int appType = mergedAppList.get(j).getAppType();

					if (allInstalledAppSectionName.equals(getResources()
							.getString(R.string.section_advance))) {
						// Types 0 and 1 go to the advanced section, 2 to system and 3 to third
						// party; apps with any other type appear in no section.
						if (appType == 0
								|| appType == 1) {

							// The section name is also stored on each app as its title.
							mergedAppList.get(j).setAppTitle(
									getResources().getString(
											R.string.section_advance));
							installAppArray.add(mergedAppList.get(j));
						}
					} else if (allInstalledAppSectionName.equals(getResources()
							.getString(R.string.section_system_app))) {
						if (appType == 2) {

							mergedAppList.get(j).setAppTitle(
									getResources().getString(
											R.string.section_system_app));
							installAppArray.add(mergedAppList.get(j));
						}
					} else if (allInstalledAppSectionName
							.equals(getResources().getString(
									R.string.section_third_party_app))) {
						if (appType == 3) {

							mergedAppList.get(j).setAppTitle(
									getResources()
											.getString(
													R.string.section_third_party_app));
							installAppArray.add(mergedAppList.get(j));
						}
					}

				}

				allDataMap.put(allInstalledAppSectionName, installAppArray);
				// The same allDataMap is added on every pass, and it gains one key each time.
				groupedList.add(allDataMap);

			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// The adapter receives the activity twice, once as context and once as the listener
			// that gets setItemLocked calls.
			installedAppAdapter = new InstalledAppAdapter(
					ProfileDetailActivity.this, ProfileDetailActivity.this,
					android.R.layout.simple_list_item_1, android.R.id.text1,
					groupedList, sectionlistHeader);
			appListView.setAdapter(installedAppAdapter);
		}
	}

	/**
	 * Finds the app by package in each section, sets its lock flag, and then writes that single
	 * item to the database straight away through updateProfileItem. updateProfile still rewrites
	 * the whole list on exit.
	 */
	@Override
	public void setItemLocked(Item item, boolean status, Context context) {
		saveRequired = true;
		for (int i = 0; i < groupedList.size(); i++) {
			ArrayList<InstalledAppInfo> installedAppInfoArray = (ArrayList<InstalledAppInfo>) groupedList
					.get(i).get(sectionlistHeader.get(i));
			for (Iterator<InstalledAppInfo> iterator = installedAppInfoArray
					.iterator(); iterator.hasNext();) {
				InstalledAppInfo installedAppInfo = iterator.next();
				if (installedAppInfo.getAppPackageName().equals(
						item.appppackage)) {
					installedAppInfo.setLocked(status);
					// This break leaves only the inner loop, so every section is still searched
					// for the package.
					break;
				}
			}
		}
		DatabaseManager.getInstance(this).updateProfileItem(profileId, item,
				this);
	}

	/**
	 * A non-empty key gives an adapter over filtered copies of each section. The copies hold the
	 * same InstalledAppInfo objects, so toggling a lock in the results changes groupedList as
	 * well.
	 */
	public void performSearch(String searchkey) {
		if (searchkey.length() > 0) {
			ArrayList<HashMap<String, List<InstalledAppInfo>>> groupedSearchedList = new ArrayList<HashMap<String, List<InstalledAppInfo>>>(
					groupedList.size());
			for (int i = 0; i < groupedList.size(); i++) {
				ArrayList<InstalledAppInfo> installedAppInfoArray = (ArrayList<InstalledAppInfo>) groupedList
						.get(i).get(sectionlistHeader.get(i));
				ArrayList<InstalledAppInfo> installedAppInfoArrayCopy = (ArrayList<InstalledAppInfo>) installedAppInfoArray
						.clone();
				ArrayList<InstalledAppInfo> groupedSearchedinstalledAppInfoArray = new ArrayList<InstalledAppInfo>(
						installedAppInfoArray.size());
				for (Iterator<InstalledAppInfo> iterator = installedAppInfoArrayCopy
						.iterator(); iterator.hasNext();) {
					InstalledAppInfo installedAppInfo = iterator.next();
					// Pattern.quote makes the key a literal, case-insensitive substring match, so
					// "cam" finds "Camera" and a "+" in the key matches only a plus sign.
					Pattern pattern = Pattern.compile(
							Pattern.quote(searchkey), Pattern.CASE_INSENSITIVE);

					if (pattern.matcher(installedAppInfo.getAppName()).find()) {
						groupedSearchedinstalledAppInfoArray
								.add(installedAppInfo);
					}
				}

				HashMap<String, List<InstalledAppInfo>> allDataMap = new HashMap<String, List<InstalledAppInfo>>();
				allDataMap.put(sectionlistHeader.get(i),
						groupedSearchedinstalledAppInfoArray);
				groupedSearchedList.add(allDataMap);
			}
			// Every section is still passed in, even one left empty by the filter.
			installedAppAdapter = new InstalledAppAdapter(
					ProfileDetailActivity.this, ProfileDetailActivity.this,
					android.R.layout.simple_list_item_1, android.R.id.text1,
					groupedSearchedList, sectionlistHeader);
			appListView.setAdapter(installedAppAdapter);
		} else {
			// Clearing the box brings back the full, unfiltered groupedList.
			installedAppAdapter = new InstalledAppAdapter(
					ProfileDetailActivity.this, ProfileDetailActivity.this,
					android.R.layout.simple_list_item_1, android.R.id.text1,
					groupedList, sectionlistHeader);
			appListView.setAdapter(installedAppAdapter);
		}
	}

	public static final String EXTRA_PROFILE_ID = "profileID";
	public static final String EXTRA_PROFILE_NAME = "profileName";
	public static final String EXTRA_ENABLE_EDIT = "enableEdit";
	public static final String EXTRA_IS_ACTIVE = "isActive";
	private LinearLayout backSearch = null;
	/**
	 * True while the normal header is showing, so the next flip swaps in the search bar;
	 * onAnimationEnd inverts it on each flip.
	 */
	private boolean isBackOfCardShowing = true;

	@Override
	public void onClick(View v) {
		// updateProfile already calls finish, and the call after it runs finish again.
		if (v == backButton) {
			updateProfile();
			finish();
		} else if (v == rightButton) {

			updateProfile();
			// Each action other than search hides an open search bar without playing the flip, so
			// isBackOfCardShowing is not updated by these branches.
			if (searchLayHolder.getVisibility() == View.VISIBLE) {
				searchLayHolder.setVisibility(View.GONE);
			}
			finish();

		} else if (v == refreshLay) {
			if (searchLayHolder.getVisibility() == View.VISIBLE) {
				searchLayHolder.setVisibility(View.GONE);
			}
			refreshList();
		} else if (v == lockUnlockAllLay) {
			// The tag, not the icon, decides the action; lockAllApp swaps the tag only after the
			// user confirms.
			if (((String) lockUnlockAllButton.getTag()).equals(LOCK_ALL)) {
				// Lock all the applications
				lockAllApp(true);
			} else {
				// UnLock all the applications
				lockAllApp(false);
			}
			if (searchLayHolder.getVisibility() == View.VISIBLE) {
				searchLayHolder.setVisibility(View.GONE);
			}

		} else if (v == searchLay) {
			// Both the search button and the search back button run the same flip, and
			// isBackOfCardShowing decides which way it goes.
			flipHeaderFront(headerContainer);
		} else if (v == backSearch) {
			flipHeaderFront(headerContainer);
		} else if (v == searchDelete) {
			searchBox.setText("");
		} else if (v == editProfileNameLay) {
			editProfileNameDialog();
			if (searchLayHolder.getVisibility() == View.VISIBLE) {
				searchLayHolder.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Saves before the default back handling closes the activity.
		updateProfile();
		super.onBackPressed();
	}

	// Shows a dialog to edit the profile name
	private void editProfileNameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ProfileDetailActivity.this);
		builder.setTitle(getResources().getString(R.string.profile_profile_name_text));

		final EditText editText = new EditText(ProfileDetailActivity.this);
		editText.setHint(getResources().getString(R.string.profile_enter_profile_name));
		editText.setText(profileName);
		builder.setView(editText);
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Do nothing here because we override this button later
						// to change the close behaviour.
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();

		// getButton returns the button only after show(). Replacing its listener at that point
		// keeps the dialog open when the text is empty.
		Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// check edittext is empty or not
				// if it is empty do nothing
				// else update profile name into database and dismiss the
				// dialogue box
				if (editText.getText().toString() != null
						&& editText.getText().toString().length() > 0) {
					dialog.dismiss();
					// The new name is written at once through updateProfileName, not left for the
					// save on exit.
					saveRequired = true;
					profileName = editText.getText().toString();
					updateProfileName();
				}
			}
		});

	}

	/**
	 * Writes the name and active flag to the profile row, deletes every app row for profileId, and
	 * then inserts one row for each locked app in groupedList. Any exception skips the remaining
	 * writes, but the database is still closed and the activity still finishes.
	 */
	private void updateProfile() {
		try {
			int i = 0;

			// ***********Saving all the latest values to the database Begins

			SQLiteDatabase profiledb = DatabaseManager.getInstance(this)
					.getDbForwrite();

			ProfilesTable profilesTable = new ProfilesTable();
			ProfileInfo value = new ProfileInfo();
			value.setActivated(isActive);
			value.setProfileName(profileName);
			value.setProfileId(profileId);
			String[] whereArgs = { String.valueOf(profileId) };
			profilesTable.updateData(profiledb, value,
					profilesTable.whereClause(), whereArgs);

			ProfileAppTable profileAppTable = new ProfileAppTable();
			// Deleting first means apps unlocked in this screen leave no stale rows behind once
			// the locked set is inserted again.
			profileAppTable.deleteData(profiledb, profileAppTable
					.whereClause(), whereArgs);

			// Reads every section through its header key, so it needs the index alignment between
			// groupedList and sectionlistHeader.
			for (i = 0; i < groupedList.size(); i++) {
				ArrayList<InstalledAppInfo> installedAppInfoArray = (ArrayList<InstalledAppInfo>) groupedList
						.get(i).get(sectionlistHeader.get(i));

				for (Iterator<InstalledAppInfo> iterator = installedAppInfoArray
						.iterator(); iterator.hasNext();) {
					InstalledAppInfo installedAppInfo = iterator.next();
					if (installedAppInfo.isLocked()) {
						ProfileAppInfo profileAppInfo = new ProfileAppInfo();
						profileAppInfo.setAppName(installedAppInfo.getAppName());
						profileAppInfo.setAppPackageName(installedAppInfo
								.getAppPackageName());
						profileAppInfo.setProcessName(installedAppInfo
								.getProcessName());
						profileAppInfo.setProfileId(profileId);
						profileAppTable.insertData(profiledb, profileAppInfo);
					}
				}
			}

			// Updating lock/unlocked application list
			AppTrackerAccessibilityService.update(this);

			// The database is closed on both the success and the exception path.
			DatabaseManager.getInstance(this).closeDb();
			// ***********Saving all the latest values to the database Ends

		} catch (Exception e) {
			DatabaseManager.getInstance(this).closeDb();
		}
		// Runs after the try block, so it happens whether or not the save succeeded.
		AppLockerManager.initializeApp(ProfileDetailActivity.this);
		finish();

	}

	/**
	 * Updates only the profile row, reusing the current active flag and id, and refreshes the
	 * header title only if the write does not throw.
	 */
	public void updateProfileName() {

		try {
			SQLiteDatabase profiledb = DatabaseManager.getInstance(this)
					.getDbForwrite();

			ProfilesTable profilesTable = new ProfilesTable();
			ProfileInfo value = new ProfileInfo();
			value.setActivated(isActive);
			value.setProfileName(profileName);
			value.setProfileId(profileId);
			String[] whereArgs = { String.valueOf(profileId) };
			profilesTable.updateData(profiledb, value,
					profilesTable.whereClause(), whereArgs);

			DatabaseManager.getInstance(this).closeDb();

			middleText.setText(profileName != null ? profileName : "");

		} catch (Exception e) {
			DatabaseManager.getInstance(this).closeDb();
		}

	}

	/**
	 * Asks for confirmation first; only OK changes anything. It then sets every app's lock flag to
	 * status, rebuilds the adapter from the full groupedList, and flips the tag and icon so the
	 * next press does the opposite.
	 */
	private void lockAllApp(final boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ProfileDetailActivity.this);
		if (status) {
			builder.setTitle(getResources().getString(
					R.string.profile_sure_to_lock_all_app));
		} else {
			builder.setTitle(getResources().getString(
					R.string.profile_sure_to_unlock_all_app));
		}
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						saveRequired = true;
						// Nothing is written here; the change reaches the database when
						// updateProfile runs on exit.
						for (int i = 0; i < groupedList.size(); i++) {
							ArrayList<InstalledAppInfo> installedAppInfoArray = (ArrayList<InstalledAppInfo>) groupedList
									.get(i).get(sectionlistHeader.get(i));
							for (Iterator<InstalledAppInfo> iterator = installedAppInfoArray
									.iterator(); iterator.hasNext();) {
								InstalledAppInfo installedAppInfo = iterator.next();
								installedAppInfo.setLocked(status);
							}
						}
						installedAppAdapter = new InstalledAppAdapter(
								ProfileDetailActivity.this,
								ProfileDetailActivity.this,
								android.R.layout.simple_list_item_1,
								android.R.id.text1, groupedList,
								sectionlistHeader);
						appListView.setAdapter(installedAppAdapter);

						// A completed lock-all makes the button offer unlock-all next, and the
						// reverse.
						if (status) {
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
		builder.create().show();
	}

	/*
	 * Refresh the list by moving the locked apps to the top of each section.
	 */
	private void refreshList() {
		ArrayList<InstalledAppInfo> installedAppArray;
		ArrayList<InstalledAppInfo> installedAppArrayCopy;
		// Example: a section [A, B locked, C, D locked] becomes [B, D, A, C], with the order kept
		// inside both the locked and the unlocked groups.
		ArrayList<HashMap<String, List<InstalledAppInfo>>> doublecopy = new ArrayList<HashMap<String, List<InstalledAppInfo>>>(
				groupedList.size());
		for (int i = 0; i < groupedList.size(); i++) {
			installedAppArray = (ArrayList<InstalledAppInfo>) groupedList
					.get(i).get(sectionlistHeader.get(i));
			installedAppArrayCopy = (ArrayList<InstalledAppInfo>) installedAppArray
					.clone();
			ArrayList<InstalledAppInfo> ummm = new ArrayList<InstalledAppInfo>(
					installedAppArray.size());
			// Iterating over the clone lets the loop remove locked apps from installedAppArray
			// without a ConcurrentModificationException.
			for (Iterator<InstalledAppInfo> iterator = installedAppArrayCopy
					.iterator(); iterator.hasNext();) {
				InstalledAppInfo installedApp = iterator.next();
				if (installedApp.isLocked()) {
					ummm.add(installedApp); // locked app added
					// This removes from the list held in the current map, so that list changes
					// too.
					installedAppArray.remove(installedApp); // removed from section list
				}
			}
			// What is left in installedAppArray is the unlocked apps, and they follow the locked
			// ones.
			ummm.addAll(installedAppArray);
			HashMap<String, List<InstalledAppInfo>> allDataMap = new HashMap<String, List<InstalledAppInfo>>();
			allDataMap.put(sectionlistHeader.get(i), ummm);
			doublecopy.add(allDataMap);
		}
		// The old list object is emptied and then replaced by the newly built one.
		groupedList.clear();
		groupedList = doublecopy;
		installedAppAdapter = new InstalledAppAdapter(
				ProfileDetailActivity.this, ProfileDetailActivity.this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				groupedList, sectionlistHeader);
		appListView.setAdapter(installedAppAdapter);
	}

	/**
	 * Read from the intent and written back unchanged by both save methods.
	 */
	private boolean isActive = false;

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param containerLayout
	 *            the header container to rotate
	 */
	private void flipHeaderFront(RelativeLayout containerLayout) {

		// Find the center of the container
		final float centerX = containerLayout.getWidth() / 2.0f;
		final float centerY = containerLayout.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final FlipAnimation rotation = new FlipAnimation(0f, -90f, centerX,
				centerY, true);
		// FillAfter keeps the header at -90 degrees, edge-on, until onAnimationEnd swaps the views
		// and starts the return half.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setAnimationListener(this);

		containerLayout.startAnimation(rotation);
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param containerLayout
	 *            the header container to rotate
	 */
	private void flipHeaderBack(RelativeLayout containerLayout) {

		// Find the center of the container
		final float centerX = containerLayout.getWidth() / 2.0f;
		final float centerY = containerLayout.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		final FlipAnimation rotation = new FlipAnimation(90f, 0f, centerX,
				centerY, true);
		// The return half turns from 90 degrees back to 0. It reports to endAnimationListener, not
		// to the activity, so the flip does not start over.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setAnimationListener(endAnimationListener);
		rotation.setInterpolator(new LinearInterpolator());

		containerLayout.startAnimation(rotation);
	}

	private Animation.AnimationListener endAnimationListener = new Animation.AnimationListener() {

		public void onAnimationStart(final Animation animation) {
		}

		public void onAnimationRepeat(final Animation animation) {
		}

		public void onAnimationEnd(final Animation animation) {
			// isBackOfCardShowing has already been flipped by this point, so false means the
			// search bar is now visible and ready to receive typing.
			if (!isBackOfCardShowing) {
				searchBox.requestFocus();
				LockerUtil.showSoftInputForced(ProfileDetailActivity.this);
			}
		}
	};

	/**
	 * Runs when the first half of the flip ends. It swaps the header and the search bar while they
	 * are edge-on, hides the keyboard when the search bar goes away, inverts the flag, and then
	 * starts the second half.
	 */
	@Override
	public void onAnimationEnd(final Animation animation) {

		if (isBackOfCardShowing) {
			header.setVisibility(View.GONE);
			searchLayHolder.setVisibility(View.VISIBLE);
		} else {
			LockerUtil.hideSoftInput(searchBox, ProfileDetailActivity.this);
			header.setVisibility(View.VISIBLE);
			searchLayHolder.setVisibility(View.GONE);
		}
		isBackOfCardShowing = !isBackOfCardShowing;

		flipHeaderBack(headerContainer);

	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationStart(final Animation animation) {

	}
	
	@Override
	public void finish() {
		// Every finish shows the saved toast, including finishes from updateProfile and from the
		// default back handling.
		LockerUtil.displayToast(this, getResources().getString(R.string.profile_saved));
		super.finish();
	}
}
