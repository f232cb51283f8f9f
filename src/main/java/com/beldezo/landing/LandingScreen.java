/*
 * Hosts the app's main screen: a drawer layout whose left menu swaps one content fragment at a
 * time, whose right drawer holds help pages, and whose header flips between a title bar and a
 * search box. onCreate loads the menu labels into static fields, handles launch extras (close,
 * lock, pick an SD card folder, open settings) and checks for an app update at most once a day
 * while a network is connected. onResume asks LockUtil to lock the screen, and it does so only
 * while the static screenOpened flag is still set and the very first run is over. The static
 * SELECTED_MENU label is shared with the help drawer and reset on destroy, so menu and help
 * choices follow the last clicked row. onActivityResult finishes the device admin, settings
 * protection and document tree requests started from here or from fragments.
 */
package com.beldezo.landing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.about.AboutFragment;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.help.HomeHelpFragment;
import com.beldezo.help.PhotoVaultHelpFragment;
import com.beldezo.help.ThemesHelpFragment;
import com.beldezo.help.VideoVaultHelpFragment;
import com.beldezo.leftmenu.LeftMenuAdapter;
import com.beldezo.leftmenu.LeftMenuModel;
import com.beldezo.photovault.PhotoVaultFragment;
import com.beldezo.settings_combined.SettingsFragmentCombined;
import com.beldezo.themes_combined.ThemesCombinedFragment;
import com.beldezo.util.FlipAnimation;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.PermissionActivity;
import com.beldezo.videovault.VideoVaultFragment;
import com.dalrotia.misiglock.lockmodule.LockReceiver;
import com.dalrotia.misiglock.utils.DevAdminReceiver;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as its own listener for header clicks, menu row clicks and the first half of the header
 * flip animation.
 */
public class LandingScreen extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Animation.AnimationListener {

	/**
	 * Menu row labels, read from string resources in onCreate and null until then; onItemClick and
	 * initHelpScreen pick the screen by comparing a row's label with these, so each label must
	 * differ from the others.
	 */
	public static String LOCK_APPLICATION_MENU = null;
	public static String PHOTO_VAULT_MENU = null;
	public static String VIDEO_VAULT_MNEU = null;
	public static String THEMES_MENU = null;
	public static String COVER_MENU = null;
	public static String PROFILES_MENU = null;
	public static String TIME_LOCK_MENU = null;
	public static String LOCATION_LOCK_MENU = null;
	public static String SETTINGS_MENU2 = null;
	public static String ABOUT_MENU = null;
	public static String UNINSTALL_MENU = null;
	public static String RATE_MENU = null;
	public static String REMOVE_ADS_MENU = null;

	/**
	 * Left menu position for the document vault. The menu has no document vault row, so no row
	 * is checked for it.
	 */
	public static final int DOC_VAULT_MENU = -1;

	/**
	 * The initializer copies LOCK_APPLICATION_MENU while that field is still null, so this stays
	 * null until onCreate or initUi assigns the loaded label; being static, it is shared by every
	 * instance of the screen.
	 */
	public static String SELECTED_MENU = LOCK_APPLICATION_MENU;

	/**
	 * Static, so it starts true once per process; onResume locks only while it is true and then
	 * clears it, so a later resume in the same process does not lock again.
	 */
	public static volatile boolean screenOpened = true;

	/**
	 * True between onResume and onPause of this screen.
	 */
	public static volatile boolean isLandingScreenForegroundNow = false;

	/**
	 * Set when the user leaves through an ad, so the screen shown on return locks.
	 */
	public static volatile boolean isLockNeeded = false;

	/**
	 * The header's FireScan update button; its fragment shows and hides it.
	 */
	public LinearLayout updateAvBtn = null;

	private DrawerLayout mDrawerLayout;

	private LinearLayout leftSideMenuButton = null;
	private LinearLayout rightSideMenuButton = null;

	private LinearLayout searchBarLay = null;
	private LinearLayout mLockAllBtn = null;
	private LinearLayout mSearchAppBtn = null;
	private LinearLayout backSearch = null;
	public RelativeLayout headerLay = null;
	public RelativeLayout headerContainer = null;

	private RelativeLayout mNavDrawerWrapperLeft = null;
	private RelativeLayout mNavDrawerWrapperRight = null;

	public ListView mLeftMenuList = null;
	private TextView headerMidleText = null;

	public EditText searchEdittext = null;
	private ImageButton searchdel = null;
	/**
	 * Per instance, so a recreated screen starts with the search bar closed.
	 */
	private boolean isSearchBarOpened = false;

	/**
	 * Set by whichever fragment wants search text; each edit of the search box is passed to it
	 * with this activity.
	 */
	private SearchListener searchListener = null;

	/**
	 * Backs the left menu adapter; row positions come from the order initUi adds rows, which
	 * onItemClick and updateMenu depend on.
	 */
	private ArrayList<LeftMenuModel> menuList = null;

	/**
	 * Starts true, so the first flip shows the search bar; onAnimationEnd inverts it after every
	 * half flip.
	 */
	public boolean isBackOfCardShowing = true;

	/**
	 * Time in milliseconds of the last back press that reached the exit check; 0 means none yet.
	 */
	private long mBackPressed = 0;

	private AppUpdater playStoreUpdater;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	public static final long DAY_MILIS = 24 * 60 * 60 * 1000;
	public static final String PREF_LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String PREF_VERY_FIRST_TIME = "veryFirstTime";
	public static final String EXRA_LOCK = "lock";
	public static final String EXRA_SELECT_SD_CARD = "selectSdCard";
	public static final String EXTRA_CLOSE = "close";
	public static final String SHARED_PREF_IS_APP_DISLIKED = "is_app_disliked";
	/**
	 * Request codes used to match results in onActivityResult.
	 */
	public static final int REQ_CODE_ADMIN_RIGHTS_RESULT_IN_LANDING = 10072;
	private static final int key = 458;

	public static final String EXTRA_OPEN_SETTINGS = "extra_open_settings";
	public static final int REQ_CODE_ADMIN_RIGHTS_RESULT_FOR_FULL_PROTECTION = 10062;
	public static final int PERMISSIONS_REQUEST_USAGE_STATS = 7701;
	public static final int NOTIF_ID_MOVE_IN_OUT_VAULT = 3003;


	/**
	 * Starts a fresh landing task whose onCreate opens the system folder picker for an SD card;
	 * NEW_TASK lets a context that is not an Activity start it, and CLEAR_TASK removes any older
	 * screens in that task.
	 */
	public static void launchSelectSdCard(Context context) {
		Intent intent = new Intent(context, LandingScreen.class);
		intent.putExtra(LandingScreen.EXRA_SELECT_SD_CARD, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The close and lock checks are independent, so an intent carrying both finishes the
		// screen and still locks.
		if (intent != null && intent.getExtras() != null
				&& intent.getBooleanExtra(EXTRA_CLOSE, false)) {
			finish();
		}
		if (intent != null && intent.getExtras() != null
				&& intent.getBooleanExtra(EXRA_LOCK, false)) {
			// Clearing the flag before the onResume that follows a new intent keeps onResume from
			// locking a second time.
			screenOpened = false;
			LockUtil.getInstance().lock(this, false, true, null);
		}
	}

	@Override
	protected void onResume() {
		final SharedPreferences preferences = LockerUtil
				.getPreferences(LandingScreen.this);
		boolean firstTime = false;
		// The first run stores false and skips the lock, since on that run there is nothing set up
		// to unlock with yet.
		if (preferences.getBoolean(PREF_VERY_FIRST_TIME, true)) {
			preferences.edit().putBoolean(PREF_VERY_FIRST_TIME, false).apply();
			firstTime = true;
		}

		if (screenOpened && !firstTime)
			LockUtil.getInstance().lock(LandingScreen.this, false, true,
					null);
		screenOpened = false;
		isLandingScreenForegroundNow = true;

		// The lock is requested before super.onResume, so it is issued before the screen is shown
		// again.
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so other code sees the screen as backgrounded as soon as it
		// starts leaving.
		isLandingScreenForegroundNow = false;
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When applist activity's intent has extra close then close it.
		Intent splashIntent = getIntent();
		// A close request finishes at once and skips all setup, including setContentView.
		if (splashIntent != null && splashIntent.getExtras() != null
				&& splashIntent.getBooleanExtra(EXTRA_CLOSE, false)) {
			finish();
		} else {

			Intent startIntent = getIntent();
			if (startIntent != null && startIntent.getExtras() != null
					&& startIntent.getBooleanExtra(EXRA_LOCK, false)) {
				LockUtil.getInstance().lock(this, false, true, null);
			}

			if (startIntent != null && startIntent.getExtras() != null
					&& startIntent.getBooleanExtra(EXRA_SELECT_SD_CARD, false)) {
				// The folder picker result comes back to onActivityResult under request code 777,
				// where the chosen tree is stored.
				startActivityForResult(
						new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
						777);
			}

			setContentView(R.layout.landing_screen_nav_drawer);
			// The launching intent may carry a pattern just drawn; savePattern stores it before
			// the user sees the screen.
			savePattern(getIntent());

			// Labels must be loaded before initUi, which builds the menu rows and the header text
			// from them.
			LOCK_APPLICATION_MENU = this.getResources().getString(
					R.string.lock_manager_menu);
			PHOTO_VAULT_MENU = this.getResources().getString(
					R.string.photo_vault_menu);
			VIDEO_VAULT_MNEU = this.getResources().getString(
					R.string.video_vault_menu);
			THEMES_MENU = this.getResources().getString(R.string.theme_menu);
			COVER_MENU = this.getResources().getString(R.string.cover_menu);
			TIME_LOCK_MENU = this.getResources().getString(
					R.string.time_lock_menu);
			LOCATION_LOCK_MENU = this.getResources().getString(
					R.string.location_lock_menu);
			SETTINGS_MENU2 = this.getResources().getString(
					R.string.settings_menu);
			ABOUT_MENU = this.getResources().getString(R.string.about_menu);
			UNINSTALL_MENU = this.getResources().getString(R.string.uninstall);
			RATE_MENU = this.getResources().getString(R.string.rate_menu);
			REMOVE_ADS_MENU = this.getResources().getString(R.string.remove_ads_menu);

			SELECTED_MENU = LOCK_APPLICATION_MENU;

			// Written on every create, so the keep-unlocked timer setting is reset to 6 each time
			// this screen is built.
			LockerUtil
					.getPreferences(LandingScreen.this)
					.edit()
					.putInt("appsetting_ukeep_unlocked_timer",
							6).apply();

			initUi();

			// ===========================For app update
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			playStoreUpdater = new AppUpdater(this);

			// From API 23 every network is checked and the first connected one stops the loop;
			// older devices only look at the Wi-Fi network.
			if (Build.VERSION.SDK_INT >= 23) {
				// ///new api
				Network[] allNetworks = connManager.getAllNetworks();

				for (int i = 0; i < allNetworks.length; i++) {
					NetworkInfo networkInfo = connManager
							.getNetworkInfo(allNetworks[i]);
					if (networkInfo.isConnected()) {
						// check only if a day has passed
						if (isOnceADay())
							playStoreUpdater.execute();
						break;
					}
				}
			} else {
				// ////////old api
				NetworkInfo mWifi = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mWifi.isConnected()) {
					if (isOnceADay()) {
						playStoreUpdater.execute();
					}
				}
			}
			// ==================End for app update
		}
	}

	/**
	 * Returns true when no check time is stored (0) or a full day has passed, and stores now as
	 * the new time; for example last = 1,000,000 and now = 87,400,000 differ by 86,400,000, so it
	 * returns true and saves 87,400,000.
	 */
	protected boolean isOnceADay() {
		boolean performCheck = false;
		SharedPreferences preferences = LockerUtil
				.getPreferences(LandingScreen.this);
		long lastUpdatecheckTime = preferences.getLong(PREF_LAST_UPDATE_TIME,
				0);
		Date now = new Date();
		long nowTime = now.getTime();

		if (lastUpdatecheckTime == 0
				|| nowTime - lastUpdatecheckTime >= DAY_MILIS) {
			performCheck = true;
			preferences.edit().putLong(PREF_LAST_UPDATE_TIME, nowTime).apply();
		}
		return performCheck;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If a required permission was withdrawn while the app was away, the screen closes rather
		// than running without it.
		boolean mandatoryPermissionNeeded = PermissionActivity
				.isMandatoryPermissionNeeded(this);
		if (mandatoryPermissionNeeded) {
			finish();
		}
	}

	@SuppressWarnings("unused")
	private void savePattern(Intent data) {

		// Acts only when the launch asked to finish a pattern creation and the chosen lock type is
		// pattern; any other intent leaves the stored password alone.
		if ("pendingCreatePatternOk".equals(data.getStringExtra("extraTask"))) {
			final int lockTypeCurrentlySelected = data.getIntExtra(
					"extraLockType", 0);
			if (lockTypeCurrentlySelected == AppLockerManager.PATTERN_LOCK) {
				char[] pattern = data
						.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);

				String _pattern = null;
				if (pattern != null) {
					_pattern = new String(pattern);
				}
				SharedPreferences prf = LockerUtil
						.getPreferences(LandingScreen.this);
				SharedPreferences.Editor editor = prf.edit();
				// The pattern characters are encoded with LockerUtil before saving, and commit
				// writes them synchronously before the lock check and the toast.
				editor.putString("patternpassword",
						LockerUtil.encodeString(_pattern));
				editor.commit();
				LockUtil.checkLockStability(this, 458);

				LockerUtil.displayToast(LandingScreen.this, LandingScreen.this
						.getResources().getString(R.string.pattern_created));

			}
		}

	}

	@SuppressLint("NewApi")
	private void initUi() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mNavDrawerWrapperLeft = (RelativeLayout) findViewById(R.id.nav_drawer_wrapper_left);
		mNavDrawerWrapperRight = (RelativeLayout) findViewById(R.id.nav_drawer_wrapper_right);

		mLeftMenuList = (ListView) findViewById(R.id.left_drawer);

		// Rows are added as lock, photo vault, video vault, themes, settings, about and, when the
		// user has not marked the app as disliked, rate, giving positions 0 to 6.
		menuList = new ArrayList<LeftMenuModel>();
		menuList.add(new LeftMenuModel(LOCK_APPLICATION_MENU,
				R.drawable.app_lock_menu));
		menuList.add(new LeftMenuModel(PHOTO_VAULT_MENU,
				R.drawable.photo_vault_menu));
		menuList.add(new LeftMenuModel(VIDEO_VAULT_MNEU,
				R.drawable.video_vault_menu));
		menuList.add(new LeftMenuModel(THEMES_MENU, R.drawable.thenme_menu));

		menuList.add(new LeftMenuModel(SETTINGS_MENU2, R.drawable.menu_settings));
		menuList.add(new LeftMenuModel(ABOUT_MENU, R.drawable.menu_about));

		if (!LockerUtil.getPreferences(this).getBoolean(
				SHARED_PREF_IS_APP_DISLIKED, false)) {
			menuList.add(new LeftMenuModel(RATE_MENU,
					R.drawable.ic_thumb_up_new_white_24dp));
		}

		LeftMenuAdapter adapter = new LeftMenuAdapter(menuList,
				getLayoutInflater());
		mLeftMenuList.setAdapter(adapter);
		mLeftMenuList.setOnItemClickListener(this);

		leftSideMenuButton = (LinearLayout) findViewById(R.id.left_menu_button);
		leftSideMenuButton.setOnClickListener(this);

		rightSideMenuButton = (LinearLayout) findViewById(R.id.right_menu_button);
		rightSideMenuButton.setOnClickListener(this);

		headerMidleText = (TextView) findViewById(R.id.header_middle_text);
		headerMidleText.setText(LOCK_APPLICATION_MENU);

		headerLay = (RelativeLayout) findViewById(R.id.floating_layout);

		searchBarLay = (LinearLayout) findViewById(R.id.landing_search_box_lay);
		headerContainer = (RelativeLayout) findViewById(R.id.wrapper_for_header_container);

		LinearLayout footerLay = (LinearLayout) findViewById(R.id.nav_drawer_footer);
		footerLay.setOnClickListener(this);

		backSearch = (LinearLayout) findViewById(R.id.search_back_button_lay);
		backSearch.setOnClickListener(this);

		searchEdittext = (EditText) findViewById(R.id.app_search_box);
		// Each text change, including the clear done by flipHeaderFront and the delete button, is
		// passed to the current search listener.
		searchEdittext.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				if (searchListener != null)
					searchListener.searchItem(s.toString(), LandingScreen.this);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		searchdel = (ImageButton) findViewById(R.id.app_search_delete);
		searchdel.setOnClickListener(this);

		SELECTED_MENU = LOCK_APPLICATION_MENU;
		rightSideMenuButton.setVisibility(View.VISIBLE);
		mLockAllBtn = (LinearLayout) findViewById(R.id.unlock_all_button);
		// The app list is the starting content and the first menu row is checked to match it.
		addFragment(new InstalleAppFragement());

		mLeftMenuList.setSelector(R.drawable.left_menu_item_selector);
		mLeftMenuList.setItemChecked(0, true);

		mSearchAppBtn = (LinearLayout) findViewById(R.id.search_app_button);
		mSearchAppBtn.setOnClickListener(this);
		updateAvBtn = (LinearLayout) findViewById(R.id.update_av_button);

		// open the settings menu directly when the intent asks for it
		Intent intent = getIntent();
		if (intent != null
				&& intent.getBooleanExtra(EXTRA_OPEN_SETTINGS, false)) {
			// Position 4 is the settings row in the order built above, so this opens settings as
			// if the user had tapped it.
			onItemClick(null, null, 4, 0);
		}
	}

	public void setSearchListener(SearchListener listener) {
		searchListener = listener;
	}

	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.left_menu_button:
				mDrawerLayout.openDrawer(mNavDrawerWrapperLeft);

				break;

			case R.id.right_menu_button:
				mDrawerLayout.openDrawer(mNavDrawerWrapperRight);
				break;

			// The drawer footer closes the whole screen.
			case R.id.nav_drawer_footer:
				finish();

				break;

			case R.id.search_app_button:
				// A null container opens the search bar; passing headerContainer closes it, as the
				// back button does.
				flipHeaderFront(null);
				break;

			case R.id.search_back_button_lay:
				flipHeaderFront(headerContainer);
				break;

			case R.id.app_search_delete:
				searchEdittext.setText("");
				break;

		}

	}

	@Override
	protected void onDestroy() {
		// Resets the shared label so the next instance starts on the app list.
		SELECTED_MENU = LOCK_APPLICATION_MENU;

		// The update dialog belongs to this window, so it is dismissed before the activity goes
		// away.
		if (playStoreUpdater != null
				&& playStoreUpdater.newUpdateAvailableDialog != null) {
			playStoreUpdater.newUpdateAvailableDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		switch (requestCode) {
			case REQ_CODE_ADMIN_RIGHTS_RESULT_IN_LANDING:
				// Both branches set the device lock flag and start the lock service; only a
				// granted admin request also saves the default unlock timeout of 2.
				if (resultCode != Activity.RESULT_CANCELED
						&& DevAdminReceiver.isAdminActive(this)) {
					// save default timeout
					PreferenceManager
							.getDefaultSharedPreferences(LandingScreen.this)
							.edit()
							.putInt("pref_key_unlock_timeout_time",
									2)
							.commit();
					LockerUtil.getPreferences(this)
							.edit()
							.putBoolean("devicelockflag",
									true).commit();
					// start lock service
					LockReceiver.startServiceIfNeeded(this);
				} else {
					LockerUtil
							.getPreferences(this)
							.edit()
							.putBoolean("devicelockflag", true)
							.commit();
					LockReceiver.startServiceIfNeeded(this);
				}
				break;

			case REQ_CODE_ADMIN_RIGHTS_RESULT_FOR_FULL_PROTECTION:
				// The app list fragment regroups its apps; if another fragment is showing, the
				// cast fails and is only logged.
				try {
					Fragment installe = getSupportFragmentManager()
							.findFragmentById(R.id.fragment_container);
					InstalleAppFragement installedAppFragment = ((InstalleAppFragement) installe);
					installedAppFragment.executeGroupApp();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}

				// add application into database
				if (DevAdminReceiver.isAdminActive(this)) {

					// With admin rights active, the system settings app is added to the locked
					// apps and the accessibility tracker is started so the lock applies.
					LockedApplicationInfo lockedApplication = new LockedApplicationInfo();
					lockedApplication
							.setAppName(InstalleAppFragement.settingsAppName);
					lockedApplication
							.setAppPackageName("com.android.settings");
					lockedApplication
							.setProcessName("com.android.settings");
					DatabaseManager.getInstance(this)
							.lockApp(lockedApplication);
					AppTrackerAccessibilityService.start(this);

					// If the settings fragment is showing its uninstall button is highlighted;
					// when another fragment is showing, the failed cast is caught and logged.
					try {
						Fragment settings = getSupportFragmentManager()
								.findFragmentById(R.id.fragment_container);
						if (settings != null)
							((SettingsFragmentCombined) settings)
									.highlightUninstallButton();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.lock_settings_dialog_success),
							Toast.LENGTH_SHORT).show();

				}
				break;

			case 777:
				// The chosen tree URI is saved as a string and its read and write grant is made
				// persistable, so access remains after the app restarts.
				if (resultCode == Activity.RESULT_OK
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Get Uri from Storage Access Framework.
					Uri treeUri = resultData.getData();
					// Persist URI in shared preference so that you can use it later.
					PreferenceManager.getDefaultSharedPreferences(this)
							.edit()
							.putString(
									"SHARED_PREF_KEY_SD_ROOT_DOC_TREE",
									treeUri.toString()).commit();

					// Persist access permissions.
					getContentResolver().takePersistableUriPermission(treeUri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

					NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this);
					notifBuilder.setContentTitle(getResources().getString(R.string.video_vault_menu));
					notifBuilder.setSmallIcon(com.azeesoftlib.colorpicker.R.mipmap.ic_launcher);
					notifBuilder.setContentText(getResources().getString(R.string.access_successfully_granted));
					// The notification uses NOTIF_ID_MOVE_IN_OUT_VAULT, so a new one replaces any
					// earlier one with that id.
					mNotifyMgr.notify(NOTIF_ID_MOVE_IN_OUT_VAULT, notifBuilder.build());
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.access_successfully_granted),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Replace leaves one fragment in the container, tagged by its class name; it is not put on the
	 * back stack, so back presses never return to an earlier fragment.
	 */
	public void addFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		fragmentTransaction.replace(R.id.fragment_container, fragment,
				fragment.getClass().getName());
		fragmentTransaction.commit();
	}

	/**
	 * Removes the left menu row with the given label, if there is one.
	 */
	public void removeItemInMenu(String label) {
		// Only the first row whose label equals the given one is removed, and the adapter is told
		// so the list redraws.
		for (int i = 0; i < menuList.size(); i++) {
			if (menuList.get(i).getLable().equals(label)) {
				menuList.remove(i);
				((LeftMenuAdapter) mLeftMenuList.getAdapter()).notifyDataSetChanged();
				return;
			}
		}
	}

	public void showCongratulationsFriendsInstalledDialog(int friendsInstalled) {
		new MaterialDialog.Builder(this)
				.content(getResources().getString(R.string.congratulations_friends_installed, friendsInstalled))
				.positiveText(R.string.ok)
				.show();
	}

	/**
	 * Fills the right drawer's help container the same way addFragment fills the content
	 * container.
	 */
	public void addHelpFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.help_frame_container, fragment,
				fragment.getClass().getName());
		fragmentTransaction.commit();

	}

	public void onItemClick(AdapterView<?> a, final View v, final int position,
							long id) {

		// Closing an open search first resets the header before the content changes.
		if (isSearchBarOpened)
			flipHeaderFront(headerContainer);

		// The row is found by position in menuList, so the label decides the screen, not the
		// position.
		SELECTED_MENU = menuList.get(position).getLable();

		if (SELECTED_MENU.equals(LOCK_APPLICATION_MENU)) {
			headerMidleText.setText(LOCK_APPLICATION_MENU);
			mDrawerLayout.closeDrawer(mNavDrawerWrapperLeft);
			mLockAllBtn.setVisibility(View.VISIBLE);
			mSearchAppBtn.setVisibility(View.VISIBLE);
			rightSideMenuButton.setVisibility(View.VISIBLE);
			// Only the app list shows the lock-all and search buttons; the right help drawer
			// button is hidden for about and settings.
			addFragment(new InstalleAppFragement());

		} else if (SELECTED_MENU.equals(ABOUT_MENU)) {
			headerMidleText.setText(ABOUT_MENU);
			mDrawerLayout.closeDrawer(mNavDrawerWrapperLeft);
			mLockAllBtn.setVisibility(View.GONE);
			mSearchAppBtn.setVisibility(View.GONE);
			rightSideMenuButton.setVisibility(View.GONE);
			addFragment(new AboutFragment());

		} else if (SELECTED_MENU.equals(SETTINGS_MENU2)) {

			headerMidleText.setText(SETTINGS_MENU2);
			mDrawerLayout.closeDrawer(mNavDrawerWrapperLeft);
			mLockAllBtn.setVisibility(View.GONE);
			mSearchAppBtn.setVisibility(View.GONE);
			rightSideMenuButton.setVisibility(View.GONE);

			addFragment(new SettingsFragmentCombined());

		} else if (SELECTED_MENU.equals(PHOTO_VAULT_MENU)) {

			headerMidleText.setText(PHOTO_VAULT_MENU);
			mDrawerLayout.closeDrawer(mNavDrawerWrapperLeft);
			mLockAllBtn.setVisibility(View.GONE);
			mSearchAppBtn.setVisibility(View.GONE);
			rightSideMenuButton.setVisibility(View.VISIBLE);
			addFragment(new PhotoVaultFragment());

		} else if (SELECTED_MENU.equals(VIDEO_VAULT_MNEU)) {

			headerMidleText.setText(VIDEO_VAULT_MNEU);
			mDrawerLayout.closeDrawer(mNavDrawerWrapperLeft);
			mLockAllBtn.setVisibility(View.GONE);
			mSearchAppBtn.setVisibility(View.GONE);
			rightSideMenuButton.setVisibility(View.VISIBLE);
			addFragment(new VideoVaultFragment());

		} else if (SELECTED_MENU.equals(THEMES_MENU)) {

			mDrawerLayout.closeDrawer(mNavDrawerWrapperLeft);
			headerMidleText.setText(THEMES_MENU);
			mLockAllBtn.setVisibility(View.GONE);
			mSearchAppBtn.setVisibility(View.GONE);
			rightSideMenuButton.setVisibility(View.VISIBLE);
			addFragment(new ThemesCombinedFragment());
		} else if (SELECTED_MENU.equals(RATE_MENU)) {
			LockerUtil.rateTheApp(this);
		}
		((LeftMenuAdapter) mLeftMenuList.getAdapter()).notifyDataSetChanged();

	}

	public void initHelpScreen() {

		// The app list and settings share the home help page; for any other label no help fragment
		// is added.
		if (SELECTED_MENU.equals(LOCK_APPLICATION_MENU) || SELECTED_MENU.equals(SETTINGS_MENU2))
			addHelpFragment(new HomeHelpFragment());

		else if (SELECTED_MENU.equals(VIDEO_VAULT_MNEU))
			addHelpFragment(new VideoVaultHelpFragment());

		else if (SELECTED_MENU.equals(PHOTO_VAULT_MENU))
			addHelpFragment(new PhotoVaultHelpFragment());

		else if (SELECTED_MENU.equals(THEMES_MENU))
			addHelpFragment(new ThemesHelpFragment());

	}

	/**
	 * Locking closed keeps the right help drawer from opening by swipe or by openDrawer calls
	 * until it is unlocked.
	 */
	public void disableHelpDrawer(boolean isLock) {
		mDrawerLayout.setDrawerLockMode(isLock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
				: DrawerLayout.LOCK_MODE_UNLOCKED, mNavDrawerWrapperRight);
	}

	/**
	 * Flip the search box layout
	 *
	 * @param container - Place where animation will be performed
	 */
	public void flipHeaderFront(RelativeLayout container) {

		// The container argument decides the direction: null opens search and sets the flag, any
		// other value closes it.
		if (container == null)
			isSearchBarOpened = true;
		else
			isSearchBarOpened = false;

		try {
			// The app list is reset to an empty search; if another fragment is shown the failed
			// cast is logged and skipped.
			Fragment installe = getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
			InstalleAppFragement installedAppFragment = ((InstalleAppFragement) installe);
			if (installedAppFragment != null)
				installedAppFragment.performSearch("", this);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		searchEdittext.setText("");

		if (container == null)
			container = headerContainer;

		// The pivot is the container's center; its size is read now, so a container not yet laid
		// out gives a pivot of 0,0.
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;

		// The first half turns from 0 to -90 degrees in 250 ms, leaving the header edge-on;
		// fill-after holds that angle until onAnimationEnd swaps the layers.
		FlipAnimation rotation = new FlipAnimation(-0, -90,
				centerX, centerY, false);

		rotation.setDuration(250);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setAnimationListener(this);

		// To display the back of card

		container.startAnimation(rotation);
	}

	/**
	 * flip the search box layout
	 *
	 * @param container - on which container the animation will perform
	 */
	@SuppressLint("NewApi")
	private void flipHeaderBack(RelativeLayout container) {
		// The second half turns from 90 back to 0 degrees, so the newly shown layer swings into
		// view from edge-on.
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;

		FlipAnimation rotation = new FlipAnimation(90, 0,
				centerX, centerY, false);

		rotation.setDuration(250);
		rotation.setFillAfter(true);
		rotation.setAnimationListener(endAnimationListener);
		rotation.setInterpolator(new LinearInterpolator());
		container.startAnimation(rotation);
	}

	/**
	 * on flip horizontal animation listener, it flip the header and take action
	 */
	@Override
	public void onAnimationEnd(Animation arg0) {
		// Called when the first half ends with the header edge-on, which is when the visible layer
		// is swapped: search bar in, title bar out, or the reverse.
		if (isBackOfCardShowing) {
			headerLay.setVisibility(View.INVISIBLE);
			searchBarLay.setVisibility(View.VISIBLE);
		} else {

			searchEdittext.postDelayed(new Runnable() {
				@Override
				public void run() {
					LockerUtil.hideSoftInput(searchEdittext, LandingScreen.this);
				}
			}, 100);

			searchBarLay.setVisibility(View.INVISIBLE);
			headerLay.setVisibility(View.VISIBLE);
		}

		// Inverts the flag; for example starting true, the first flip shows the search bar and
		// leaves false, and the next flip shows the title bar and leaves true.
		isBackOfCardShowing = !isBackOfCardShowing ? true : false;

		// The back half always runs on headerContainer, whichever container the front half used.
		flipHeaderBack(headerContainer);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	/**
	 * End animation for flip back animation to show the front search
	 */
	private Animation.AnimationListener endAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After flipping to the search bar the flag is false, so the box takes focus and the
			// keyboard is shown 100 ms later; after flipping back the keyboard is hidden.
			if (!isBackOfCardShowing) {
				searchEdittext.requestFocus();
				searchEdittext.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (searchEdittext != null)
							LockerUtil.showSoftInputForcedOnView(searchEdittext, LandingScreen.this);
					}
				}, 100);

			} else {
				searchEdittext.postDelayed(new Runnable() {
					@Override
					public void run() {
						LockerUtil.hideSoftInput(searchEdittext, LandingScreen.this);
					}
				}, 100);
			}
		}
	};

	/**
	 * 2 seconds interval between two back pressed for closing app
	 */
	private static final int TIME_INTERVAL = 2000;

	@Override
	public void onBackPressed() {

		// Back closes an open drawer first, then the search bar, and only then counts toward
		// leaving the screen.
		if (mDrawerLayout.isDrawerOpen(mNavDrawerWrapperLeft)) {
			mDrawerLayout.closeDrawer(mNavDrawerWrapperLeft);
		} else if (mDrawerLayout.isDrawerOpen(mNavDrawerWrapperRight)) {
			mDrawerLayout.closeDrawer(mNavDrawerWrapperRight);
		} else if (isSearchBarOpened) {
			flipHeaderFront(headerContainer);
		} else {

			// A second press within 2,000 ms finishes; e.g. presses at 10,000 and 11,500 finish,
			// since 12,000 > 11,500, while a press at 12,500 only shows the toast again.
			if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis())
				finish();
			else
				Toast.makeText(this, R.string.press_again_to_exit,
						Toast.LENGTH_SHORT).show();

			// Stored for every press that reaches this branch, so each toast starts a new 2 second
			// window.
			mBackPressed = System.currentTimeMillis();
		}
	}

	public void updateMenu() {
		// Returns without change when the list or its view is not set up or holds no rows.
		if (menuList == null) {
			return;
		}
		if (menuList.size() == 0) {
			return;
		}
		if (mLeftMenuList == null) {
			return;
		}
		// index 6 holds the rate menu entry
		menuList.remove(6);
		// invalidateViews redraws the visible rows from the changed list.
		mLeftMenuList.invalidateViews();
	}
}
