/*
 * Shows the device's installed apps in a pinned-section list, grouped into three sections, with
 * each app's locked state, and handles search, per-app locking, unlocking everything and
 * refreshing. The GroupApp task loads apps on a background thread and marks those found in the
 * locked-app model or the active profile. On the main thread it then swaps the result into
 * groupedList and refreshes HomeAppAdapter. groupedList holds a single map from section title to
 * app list, and search, per-app locking, unlock-all and reordering all read its first element.
 * After each load the fragment may show a rate prompt and a one-time prompt to lock the system
 * settings app.
 */
package com.beldezo.landing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hb.views.PinnedSectionListView;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.LockedAppModel;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.database.ProfileAppInfo;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstalleAppFragement extends Fragment implements LockUnlockListener, View.OnClickListener, SearchListener, LeftMenuButtonListener {

    /**
     * Refilled on every load in doInBackground. The section lists are built from its elements, so
     * the same InstalledAppInfo objects appear in both.
     */
    private Vector<InstalledAppInfo> appList = new Vector<InstalledAppInfo>();
    /**
     * Only index 0 is ever read. It is a map from section title (the strings in sectionlistHeader)
     * to that section's apps. It stays null until the first load succeeds, and every reader checks
     * for null or empty first.
     */
    private ArrayList<HashMap<String, List<InstalledAppInfo>>> groupedList;
    /**
     * Section titles in display order. GroupApp matches them against the same resource strings to
     * decide which section an app type goes into.
     */
    private ArrayList<String> sectionlistHeader;
    private HomeAppAdapter installedAppAdapter = null;
    private EditText searchBox = null;
    private ImageButton searchDelete = null;
    private LinearLayout searchLayHolder = null;
    private boolean isHelpOpen = false;

    private LinearLayout helpViewContainer = null;
    private LinearLayout helpViewContainerHeader = null;
    private LinearLayout rateApp = null;
    private LinearLayout shareApp = null;
    private LinearLayout emailToFrnd = null;

    private LinearLayout ff;

    /**
     * Static and volatile, so it is shared by every instance and visible across threads. It is
     * true only between onResume and onPause, and the settings prompt is shown only while it is
     * true.
     */
    static volatile boolean active = false;
    private int screenHeight = 800;
    private int footerHeight = 0;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout mLockAllBtn;
    private ProgressBar pbCenter;
    private static final String DATE_FORMAT_D_M_Y = "dd/MM/yyyy";
    private AlertDialog mRateAlertDialog = null;
    /**
     * Set and cleared by LockUnlockAllTask. The unlock-all dialog's OK button checks it so a
     * second task is not started while one is running.
     */
    boolean mIsLockAllInProgress = false;

    /**
     * Read with a default of false, so the settings prompt appears only once something has stored
     * true under this key. AskToLockSettingsTask writes false once it has found the settings app.
     */
    public static final String PREF_KEY_IS_FIRST_APP_LOADING = "PREF_KEY_IS_FIRST_APP_LOADING";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before HONEYCOMB_MR2, Display.getSize is unavailable, so the older getHeight call is
        // used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenHeight = display.getHeight();
        } else {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        }

        // increase the run count
        LockerUtil.setAppRuncount(getActivity(), LockerUtil.appRuncount(getActivity()) + 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rView = inflater.inflate(R.layout.installed_app_fragment, container, false);
        return rView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUi must run before initHelpScreen. The cast to LandingScreen sits inside the try, so
        // a different host activity only logs the exception.
        initUi();

        try {
            LandingScreen landingActivity = (((LandingScreen) getActivity()));

            if (landingActivity != null) {
                landingActivity.initHelpScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the adapter and registers this fragment as the activity's search listener. It looks up
     * the unlock-all button, progress bar and swipe layout on the activity rather than the
     * fragment view, then starts the first load.
     */
    private void initUi() {

        PinnedSectionListView installedAppListView = (PinnedSectionListView) getView().findViewById(R.id.installed_app_listview);

        installedAppAdapter = new HomeAppAdapter(this, getActivity());

        installedAppListView.setAdapter(installedAppAdapter);

        ((LandingScreen) getActivity()).setSearchListener(this);
        // The order matters: it is the order in which GroupApp fills the section map.
        sectionlistHeader = new ArrayList<String>();
        sectionlistHeader.add(getResources().getString(R.string.section_advance));
        sectionlistHeader.add(getResources().getString(R.string.section_system_app));
        sectionlistHeader.add(getResources().getString(R.string.section_third_party_app));
        isHelpOpen = false;
        mLockAllBtn = (LinearLayout) getActivity().findViewById(R.id.unlock_all_button);
        // The button asks for confirmation first, and only OK starts LockUnlockAllTask, passing
        // the live groupedList. The task updates the same InstalledAppInfo objects the adapter
        // shows.
        mLockAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.unlock_all_dialog_title);
                builder.setIcon(R.drawable.ic_lock_open_black_24dp);
                builder.setMessage(R.string.unlock_all_dialog_text);
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!mIsLockAllInProgress) {
                            new LockUnlockAllTask(groupedList, sectionlistHeader, InstalleAppFragement.this).execute(false);
                        }
                    }
                });
                builder.create().show();
            }
        });

        pbCenter = (ProgressBar) getActivity().findViewById(R.id.pb_center);
        pbCenter.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swiperefresh);
        // A pull-to-refresh starts a full reload. GroupApp.onPostExecute turns the spinner off
        // whether or not the load produced data.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                executeGroupApp();
            }
        });

        executeGroupApp();
    }

    /**
     * The null check covers a call made before initUi has created the adapter. An adapter created
     * here is not attached to the list view.
     */
    private void refreshAdapter(final ArrayList<HashMap<String, List<InstalledAppInfo>>> installedAppList) {
        if (installedAppAdapter == null) {
            installedAppAdapter = new HomeAppAdapter(this, getActivity());
        }

        installedAppAdapter.refreshAdapter(installedAppList);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        active = true;
        LockerUtil.updateLeftMenuCurrentItem(getActivity(), 0);
        super.onResume();
    }

    @Override
    public void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    public void setItemLocked(Item item, boolean isLock, Context context) {
        if (groupedList != null && groupedList.size() != 0) {
            for (Map.Entry<String, List<InstalledAppInfo>> hMListOfAppsPerSection : groupedList.get(0).entrySet()) {
                List<InstalledAppInfo> appsInfo = hMListOfAppsPerSection.getValue();
                for (InstalledAppInfo installedAppInfo : appsInfo) {
                    if (item == null || installedAppInfo.getAppPackageName().equals(item.appppackage)) {
                        installedAppInfo.setLocked(isLock);

                        LockedApplicationInfo applicationInfo = new LockedApplicationInfo();

                        applicationInfo.setAppName(installedAppInfo.getAppName());
                        applicationInfo.setAppPackageName(installedAppInfo.getAppPackageName());
                        applicationInfo.setProcessName(installedAppInfo.getProcessName());

                        if (isLock) {
                            DatabaseManager.getInstance(context).lockApp(applicationInfo);
                            AppTrackerAccessibilityService.start(context);
                        } else {
                            DatabaseManager.getInstance(context).unlockApp(applicationInfo);
                        }
                        if (item != null) {
                            return;
                        }
                    }

                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == searchDelete) {
            searchBox.setText("");
        }
    }

    /**
     * Stable-partitions each section so locked apps come first, keeping the existing order within
     * each group. For example, [A unlocked, B locked, C unlocked] becomes [B, A, C]. The section
     * lists are reordered in place and re-added to a new map, which replaces the single element of
     * groupedList.
     */
    void refreshList(Context context) {

        HashMap<String, List<InstalledAppInfo>> newHashMap = new HashMap<String, List<InstalledAppInfo>>();
        if (groupedList == null || groupedList.size() == 0) {
            return;

        }
        for (Map.Entry<String, List<InstalledAppInfo>> hMListOfAppsPerSection : groupedList.get(0).entrySet()) {

            String keySectionName = hMListOfAppsPerSection.getKey();
            List<InstalledAppInfo> listOfAppsPerSection = hMListOfAppsPerSection.getValue();

            List<InstalledAppInfo> lockedAppsList = new ArrayList<InstalledAppInfo>();
            List<InstalledAppInfo> unlockedAppsList = new ArrayList<InstalledAppInfo>();

            for (InstalledAppInfo appInfo : listOfAppsPerSection) {
                if (appInfo.isLocked()) {
                    lockedAppsList.add(appInfo);
                } else {
                    unlockedAppsList.add(appInfo);
                }
            }

            listOfAppsPerSection.clear();
            listOfAppsPerSection.addAll(lockedAppsList);
            listOfAppsPerSection.addAll(unlockedAppsList);
            newHashMap.put(keySectionName, listOfAppsPerSection);

        }
        groupedList.clear();
        groupedList.add(newHashMap);
        refreshAdapter(groupedList);
    }

    @Override
    public void searchItem(String str, Context context) {
        performSearch(str, context);
    }

    /**
     * An empty text restores the full groupedList. Otherwise a new single-map list is built where
     * each section keeps only the apps whose name contains the text, ignoring case. groupedList
     * itself is left unchanged, so clearing the search brings every app back.
     */
    public void performSearch(String text, Context context) {
        if (text.length() > 0) {

            if (groupedList == null || groupedList.size() == 0) {
                return;
            }

            ArrayList<HashMap<String, List<InstalledAppInfo>>> newList = new ArrayList<HashMap<String, List<InstalledAppInfo>>>(groupedList.size());

            HashMap<String, List<InstalledAppInfo>> hashMap = new HashMap<String, List<InstalledAppInfo>>();

            for (Map.Entry<String, List<InstalledAppInfo>> hMListOfAppsPerSection : groupedList.get(0).entrySet()) {

                List<InstalledAppInfo> appsInfo = hMListOfAppsPerSection.getValue();

                ArrayList<InstalledAppInfo> appsInfoCopy = new ArrayList<InstalledAppInfo>(
                        appsInfo);

                ArrayList<InstalledAppInfo> newAppsInfo = new ArrayList<InstalledAppInfo>(appsInfo.size());

                // Pattern.quote makes the query literal. "a.b" matches only a real dot, and "mail"
                // matches both "Gmail" and "MAIL Client". The pattern is recompiled for each
                // section.
                Pattern pattern = Pattern.compile(Pattern.quote(text),
                        Pattern.CASE_INSENSITIVE);
                for (InstalledAppInfo installedAppInfo : appsInfoCopy) {
                    Matcher matcher = pattern.matcher(installedAppInfo
                            .getAppName());
                    if (matcher.find()) {
                        newAppsInfo.add(installedAppInfo);
                    }
                }
                hashMap.put(hMListOfAppsPerSection.getKey(), newAppsInfo);

            }
            newList.add(hashMap);

            refreshAdapter(newList);
        } else {
            refreshAdapter(groupedList);
        }
    }

    public void executeGroupApp() {
        // The three string arguments are ignored by doInBackground. Each call creates a new task,
        // because an AsyncTask instance can run only once.
        new GroupApp(getActivity()).execute("", "", "");
    }


    @Override
    public void leftMenuButtonClicked() {
        if (helpViewContainerHeader != null) {
            helpViewContainerHeader.performClick();
        }
    }

    /**
     * Loads and classifies apps off the main thread. Everything shared with the UI is published in
     * onPostExecute through loadedList, so groupedList changes only on the main thread.
     */
    private class GroupApp extends AsyncTask<String, String, String> {
        private static final int key = 368;
        private MaterialDialog progressDialog = null;
        public Runnable postTask = null;
        private ArrayList<HashMap<String, List<InstalledAppInfo>>> loadedList = null;

        private Activity activity = null;

        public GroupApp(Activity activity) {
            super();
            this.activity = activity;
        }

        /**
         * Any dialog still held is dismissed before a new one is created. Below Lollipop the
         * dialog can be cancelled; cancelling it hides the dialog and shows the centre progress
         * bar while loading continues. From Lollipop on, the dialog cannot be cancelled.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity != null) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    progressDialog = new MaterialDialog.Builder(activity)
                            .content(R.string.progress_msg)
                            .progress(true, 0)
                            .cancelable(true)
                            .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
                            .show();
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(progressDialog!=null){
                                progressDialog.dismiss();
                                progressDialog=null;
                            }
                            if (pbCenter != null) {
                                pbCenter.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    progressDialog = new MaterialDialog.Builder(activity)
                            .content(R.string.progress_msg)
                            .progress(true, 0)
                            .cancelable(false)
                            .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
                            .show();
                }

            }
        }

        /**
         * Returns "" in every path; the outcome is carried only by loadedList. If no apps are
         * retrieved, or any Throwable is caught, loadedList stays null. onPostExecute then keeps
         * the previous groupedList.
         */
        protected String doInBackground(String... args) {


            try {

                if (activity != null) {

                    LockUtil.checkLockStability(activity, key);

                    ArrayList<InstalledAppInfo> installedAppInfos = new ArrayList<InstalledAppInfo>();

                    AppLockerManager.getInstance(activity).retrieveInstalledApps(installedAppInfos);

                    if (appList != null) {
                        appList.clear();
                    } else {
                        appList = new Vector<InstalledAppInfo>();
                    }

                    appList.addAll(installedAppInfos);
                    if (appList == null || appList.size() == 0) {
                        return "";
                    }

                    LockedAppModel model = DatabaseManager.getInstance(activity).getLockedAppModel();
                    ArrayList<ProfileAppInfo> activeProfileApps = DatabaseManager.getInstance(activity).getActiveProfileApps();
                    // An app is marked locked if the locked-app model holds its package, or if an
                    // active profile entry matches both its package and its name. Apps matching
                    // neither keep the lock state retrieveInstalledApps gave them.
                    boolean areThereAppsLockedInProfile = (activeProfileApps == null || activeProfileApps.size() <= 0) ? false : true;

                    for (InstalledAppInfo installedApp : appList) {
                        if (model != null) {
                            if (model.getApplicationInfoBypackageName(installedApp.getAppPackageName()) != null) {
                                installedApp.setLocked(true);
                            }
                        }
                        if (areThereAppsLockedInProfile) {
                            for (ProfileAppInfo activeProfileApp : activeProfileApps) {
                                if (installedApp.getAppPackageName().equals(activeProfileApp.getAppPackageName())
                                        && (installedApp.getAppName().equals(activeProfileApp.getAppName()))) {
                                    installedApp.setLocked(true);
                                }
                            }
                        }
                    }

                    HashMap<String, List<InstalledAppInfo>> AlldataMap = new HashMap<String, List<InstalledAppInfo>>();
                    // The new list is built here, on the background thread, and is handed to
                    // groupedList on the main thread in onPostExecute.
                    ArrayList<HashMap<String, List<InstalledAppInfo>>> newGroupedList = new ArrayList<HashMap<String, List<InstalledAppInfo>>>();


                    // Outer loop over section titles, inner loop over all apps. Type 0 or 1 goes
                    // to the first section, 2 to the second and 3 to the third, each tagged with
                    // its section title. Apps of any other type are left out of every section.
                    // Each title key gets a list even when it is empty.
                    for (int i = 0; i < sectionlistHeader.size(); i++) {

                        String strgetHeader = sectionlistHeader.get(i);

                        ArrayList<InstalledAppInfo> ListData = new ArrayList<InstalledAppInfo>();

                        for (int j = 0; j < appList.size(); j++) {

                            int strgetType = appList.get(j).getAppType();
                            if (strgetHeader.equals(getResources().getString(R.string.section_advance))
                                    && (strgetType == 0 || strgetType == 1)) {
                                appList.get(j).setAppTitle(getResources().getString(R.string.section_advance));
                                ListData.add(appList.get(j));
                            }

                            if (strgetHeader.equals(getResources().getString(R.string.section_system_app))
                                    && (strgetType == 2)) {
                                appList.get(j).setAppTitle(getResources().getString(R.string.section_system_app));
                                ListData.add(appList.get(j));
                            }

                            if (strgetHeader.equals(getResources().getString(R.string.section_third_party_app))
                                    && (strgetType == 3)) {
                                appList.get(j).setAppTitle(getResources().getString(R.string.section_third_party_app));
                                ListData.add(appList.get(j));
                            }
                        }

                        AlldataMap.put(strgetHeader, ListData);

                    }
                    newGroupedList.add(AlldataMap);
                    loadedList = newGroupedList;

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Always stops the swipe spinner and hides both progress indicators, even when nothing
         * loaded. Only when data exists does it refresh the list, run postTask, check the rate
         * prompt and possibly start the settings prompt. Clearing activity at the end drops the
         * task's hold on it.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }

            if (pbCenter != null) {
                pbCenter.setVisibility(View.GONE);
            }
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            // Hands the background result to groupedList here on the main thread. It is then
            // cleared so the same list is not applied twice.
            if (loadedList != null) {
                groupedList = loadedList;
                loadedList = null;
            }
            if (activity != null && groupedList != null) {

                refreshAdapter(groupedList);

                if (postTask != null) {
                    postTask.run();
                }

                rateDisplayLogic(activity);

                if (LockerUtil.getPreferences(activity).getBoolean(PREF_KEY_IS_FIRST_APP_LOADING, false)) {
                    new AskToLockSettingsTask(InstalleAppFragement.this.getActivity()).execute();
                }
                activity = null;
            }
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so a pending task does not keep a
     * finished activity in memory. It loads the settings app's label and icon in the background
     * and builds the dialog on the main thread.
     */
    private static class AskToLockSettingsTask extends AsyncTask<Void, Void, Drawable> {

        private final WeakReference<Activity> activityWeakReference;

        public AskToLockSettingsTask(Activity activity) {
            this.activityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        protected Drawable doInBackground(Void... void1) {
            if (activityWeakReference.get() == null) {
                return null;
            }

            try {
                PackageManager pm = activityWeakReference.get().getPackageManager();
                // Stores the label in the static settingsAppName as a side effect, so
                // onPostExecute can read it. If the package is not found, null is returned, and
                // the default text stays.
                settingsAppName = (String) pm.getApplicationInfo("com.android.settings", 0).loadLabel(pm);
                return pm.getApplicationIcon("com.android.settings");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable icon) {
            if (activityWeakReference.get() == null) {
                return;
            }
            // A null icon skips everything, including resetting the preference, so the prompt is
            // tried again after a later load.
            if(icon!=null) {
                LockerUtil.getPreferences(activityWeakReference.get()).edit().putBoolean(PREF_KEY_IS_FIRST_APP_LOADING, false).commit();

                MaterialDialog dialog = new MaterialDialog.Builder(activityWeakReference.get())
                        .title(R.string.lock_settings_dialog_title)
                        .iconRes(R.drawable.ic_verified_user_black_36dp)
                        .negativeText(R.string.ok)
                        .autoDismiss(true)
                        .customView(R.layout.dialog_ask_to_lock_settings, false)
                        .build();
                View contentView = dialog.getCustomView();
                if (contentView != null) {
                    ImageView ivSettingsIcon = (ImageView) contentView.findViewById(R.id.iv_settings_icon);
                    TextView tvSettingsLabel = (TextView) contentView.findViewById(R.id.tv_settings_label);
                    tvSettingsLabel.setText(settingsAppName);
                    ivSettingsIcon.setImageDrawable(icon);

                    Resources res = activityWeakReference.get().getResources();
                    // One subtitle format is filled twice, once with the lock-manager menu name
                    // and once with the settings menu name.
                    String lockManagerSubtitle = res.getString(R.string.lock_settings_dialog_subtitle, res.getString(R.string.lock_manager_menu));
                    String setingsSubTitle = res.getString(R.string.lock_settings_dialog_subtitle, res.getString(R.string.settings_menu));
                    ((TextView) contentView.findViewById(R.id.tv_lock_settings_dialog_lock_manager)).setText(lockManagerSubtitle);
                    ((TextView) contentView.findViewById(R.id.tv_lock_settings_dialog_settings)).setText(setingsSubTitle);
                    // The dialog is built either way but shown only while some instance of this
                    // fragment is resumed. The preference is already false, so a prompt skipped
                    // here is not retried.
                    if (active) {
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Unlocks every app in groupedList's first map and saves each through DatabaseManager. It
     * holds the fragment and activity weakly. The Boolean argument is ignored, and doInBackground
     * always returns false.
     */
    private static class LockUnlockAllTask extends AsyncTask<Boolean, Void, Boolean> {

        private ArrayList<HashMap<String, List<InstalledAppInfo>>> groupedList;
        private ArrayList<String> sectionlistHeader;
        private WeakReference<InstalleAppFragement> weakParentFrag;
        private WeakReference<Activity> weakActivity;
        private MaterialDialog progressDialog;

        public LockUnlockAllTask(ArrayList<HashMap<String, List<InstalledAppInfo>>> groupedList, ArrayList<String> sectionlistHeader, InstalleAppFragement parentFrag) {
            this.groupedList = groupedList;
            this.sectionlistHeader = sectionlistHeader;
            this.weakParentFrag = new WeakReference<InstalleAppFragement>(parentFrag);
            this.weakActivity = new WeakReference<Activity>(parentFrag.getActivity());
        }


        @Override
        protected void onPreExecute() {
            // An early return here skips the in-progress flag and the dialog, but doInBackground
            // still runs its own checks.
            if (weakParentFrag.get() == null || weakParentFrag.get().getActivity() == null) {
                return;
            }

            if (groupedList == null || groupedList.size() == 0) {
                return;
            }
            if (sectionlistHeader.size() == 0) {
                return;
            }

            // The in-progress flag and the dimmed button together signal a running task.
            // onPostExecute clears both.
            weakParentFrag.get().mIsLockAllInProgress = true;
            weakParentFrag.get().mLockAllBtn.setAlpha(0.5f);
            try {
                progressDialog = new MaterialDialog.Builder(weakActivity.get())
                        .content(R.string.unlocking_all)
                        .progress(true, 0)
                        .cancelable(true)
                        .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {

            if (weakParentFrag.get() == null || weakParentFrag.get().getActivity() == null) {
                return false;
            }

            if (groupedList == null || groupedList.size() == 0) {
                return false;
            }
            if (sectionlistHeader.size() == 0) {
                return false;
            }
            for (Map.Entry<String, List<InstalledAppInfo>> hMListOfAppsPerSection : groupedList.get(0).entrySet()) {
                List<InstalledAppInfo> appsInfo = hMListOfAppsPerSection.getValue();
                // Changes the shared InstalledAppInfo objects on the background thread. Those are
                // the same objects the adapter shows, which is why the list is refreshed
                // afterwards.
                for (InstalledAppInfo installedAppInfo : appsInfo) {
                    installedAppInfo.setLocked(false);
                    LockedApplicationInfo applicationInfo = new LockedApplicationInfo();
                    applicationInfo.setAppName(installedAppInfo.getAppName());
                    applicationInfo.setAppPackageName(installedAppInfo.getAppPackageName());
                    applicationInfo.setProcessName(installedAppInfo.getProcessName());

                    DatabaseManager.getInstance(weakActivity.get()).unlockApp(applicationInfo);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isLockedAll) {
            if (weakParentFrag.get() != null) {
                weakParentFrag.get().mIsLockAllInProgress = false;
                weakParentFrag.get().mLockAllBtn.setAlpha(1f);
                weakParentFrag.get().refreshList(weakActivity.get());
                weakParentFrag.get().mLockAllBtn.setSelected(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            weakParentFrag = null;
            weakActivity = null;
        }
    }

    /**
     * Shows the rate prompt only when the app is not marked rated, the run count is at least 5,
     * and the current day is after the stored rate date's day. Formatting and re-parsing with
     * dd/MM/yyyy drops the time of day. For example, a stored 23:00 yesterday against 01:00 today
     * compares yesterday 00:00 with today 00:00, so the prompt shows. Two times on the same day
     * compare equal, so it does not.
     */
    private void rateDisplayLogic(Context context) {
        if (context == null) {
            return;
        }


        if (LockerUtil.isAppRated(context)) {
            return;
        }

        int i = LockerUtil.appRuncount(context);

        if (i < 5) {
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_D_M_Y);
        Date currentDate = Calendar.getInstance().getTime();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(LockerUtil.rateDate(context));

        Date rateDate = c.getTime();
        try {
            currentDate = sdf.parse(sdf.format(currentDate));
            rateDate = sdf.parse(sdf.format(rateDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (currentDate.compareTo(rateDate) > 0) {
            displayRateAlert(context);
            // Resets the run count as soon as the prompt is shown, so it needs 5 more runs before
            // it can show again.
            LockerUtil.setAppRuncount(context, 0);
        }
        return;
    }

    /**
     * The dialog field is used by both buttons and the cancel listener, and is nulled in each so
     * onDestroy does not dismiss it twice.
     */
    private void displayRateAlert(final Context context) {
        if (context == null || getActivity() == null) {
            return;
        }
        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate_me, null);
        if (content == null) {
            return;
        }
        AppCompatButton dontLikeBtn = (AppCompatButton) content.findViewById(R.id.dont_like_btn);
        dontLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dislike choice records is_app_disliked and refreshes the host's menu. Like
                // the rate choice, it marks rating done with true, which makes rateDisplayLogic
                // return early from then on.
                mRateAlertDialog.dismiss();
                mRateAlertDialog = null;
                LockerUtil.getPreferences(context).edit().putBoolean("is_app_disliked", true).apply();

                try{
                    LandingScreen instance = ((LandingScreen) getActivity());
                    instance.updateMenu();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                LockerUtil.appRatingDone(context, true);
                LockerUtil.dontLikeFeedback(getActivity());
            }
        });
        AppCompatButton rateItBtn = (AppCompatButton) content.findViewById(R.id.rate_it_btn);
        rateItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRateAlertDialog.dismiss();
                mRateAlertDialog = null;
                LockerUtil.appRatingDone(context, true);
                LockerUtil.rateTheApp(context);
            }
        });
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setView(content);
        mRateAlertDialog = builder1.create();
        // Cancelling marks rating done with false, resets the run count and stores now as the rate
        // date. The prompt can then return only after 5 more runs and on a later calendar day.
        mRateAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                LockerUtil.appRatingDone(context, false);
                LockerUtil.setAppRuncount(context, 0);
                LockerUtil.setRateDate(context, System.currentTimeMillis());
                mRateAlertDialog = null;
            }
        });
        mRateAlertDialog.show();
    }


    @Override
    public void onDestroy() {
        if (mRateAlertDialog != null) {
            mRateAlertDialog.dismiss();
            mRateAlertDialog = null;
        }
        if (installedAppAdapter != null && installedAppAdapter.universalUnlockDialog != null) {
            installedAppAdapter.universalUnlockDialog.dismiss();
            installedAppAdapter.universalUnlockDialog = null;
        }
        if (pbCenter != null) {
            pbCenter.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    /**
     * Default label for the settings app, overwritten by AskToLockSettingsTask with the label read
     * from PackageManager.
     */
    public static String settingsAppName = "Settings";
}
