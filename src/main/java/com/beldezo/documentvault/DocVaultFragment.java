/*
 * Shows the documents kept in a hidden folder on external storage as a grid of buckets, and lets
 * the user add files chosen through the system document picker. Each onResume, each permission
 * grant and each matching move-result broadcast starts a new ReadDocVaultData, which scans the
 * folder on a background thread and rebuilds the grid adapter on the main thread. Picked URIs are
 * resolved to file paths, confirmed in a dialog and handed to MoveInOutIntentService. The
 * service's result broadcasts reach two receivers that are created in onActivityCreated,
 * registered in onStart and unregistered in onStop. Storage permission is requested in initUi, and
 * its outcome decides whether the empty-vault hint or a box linking to the app's settings page is
 * shown.
 */
package com.beldezo.documentvault;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.beldezo.firebase.AdCounter;
import com.beldezo.firebase.AdMobUtil;
import com.beldezo.firebase.FirebaseAnalyticsUtil;
import com.beldezo.landing.LandingScreen;
import com.beldezo.photovault.GalleryActivity;
import com.beldezo.util.LockerUtil;
import com.beldezo.vault_utils.FilePathHelper;
import com.beldezo.vault_utils.MoveInOutIntentService;
import com.beldezo.vault_utils.MovingResultReceiver;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DocVaultFragment extends Fragment {


    /**
     * Set to true in every onCreate, so once the fragment has been created it stays true. The
     * string is the stored preference name, so renaming it would orphan values already saved under
     * the old name.
     */
    public static final String PREF_KEY_IS_DOC_VAULT_VISITED = "isDocVaultWasVisited";
    /**
     * Marks that the info dialog has been dealt with; only showInfoDialogAboutDocVault reads and
     * writes it.
     */
    public static final String PREF_KEY_IS_DOC_VAULT_INFO_DIALOG_SHOWN = "isDialogAboutNewDocVaultWasShown";

    /**
     * Separates the document-picker result from the settings-screen result in onActivityResult,
     * which uses GalleryActivity.PERMISSIONS_REQUEST_CODE.
     */
    private static final int REQUEST_CODE_DOC_ALL_FILES = 2233;

    private GridView gridView = null;
    private LinearLayout mNoPermissionBox;
    /**
     * Maps bucket (subfolder) name to the absolute paths of the files in it, in the order
     * File.list returned them. A scan that finds a missing or empty vault leaves the previously
     * cleared map in place.
     */
    private LinkedHashMap<String, ArrayList<String>> galleryData = null;
    private DocVaultAdapter docVaultAdapter = null;
    private ProgressDialog progressDialog;
    private LinearLayout hintWrapper;
    /**
     * Created and loaded only when AdCounter allows it for this vault; otherwise it stays null, so
     * any reader has to check for null.
     */
    public InterstitialAd mInterstitialAd;
    private AdView adView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockerUtil.getPreferences(getContext()).edit().putBoolean(PREF_KEY_IS_DOC_VAULT_VISITED, true).apply();
        if (AdCounter.getInstance().isShowDocVaultOnExit(getActivity())) {
            mInterstitialAd = new InterstitialAd(this.getContext());
            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            mInterstitialAd.loadAd(AdMobUtil.getAdRequest(getContext()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // applyStyle with force set to true overwrites the highlight attribute in the host
        // context's theme, which the layout inflated on the next line then picks up.
        getContext().getTheme().applyStyle(R.style.colorControlHighlight_grey, true);
        return inflater.inflate(R.layout.doc_vault_fragment, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUi calls getView(), which is non-null here because onCreateView has already returned
        // the inflated layout.
        initUi();
        // The receivers must exist before onStart registers them. Both filters use the same
        // action, so every move-result broadcast reaches both this fragment's receiver and the
        // MovingResultReceiver.
        filesMovedResultReceiver = new VaultMovingResultReceiver();
        filesMovedResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");
        movingResultReceiver = new MovingResultReceiver(getActivity());
        movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");
        // The cast is inside the try so that a host activity of another type only prints the
        // ClassCastException instead of crashing.
        try {
            LandingScreen landingScreenActivity = (LandingScreen) getActivity();
            if (landingScreenActivity != null) {
                landingScreenActivity.initHelpScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    private void initUi() {
        (getView().findViewById(R.id.fab_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileChooser();
            }
        });

        hintWrapper = getView().findViewById(R.id.no_docs_yet_hint_wrapper);
        (getView().findViewById(R.id.vault_hint_add_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileChooser();
            }
        });



        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        gridView = (GridView) getView().findViewById(R.id.doc_vault_gallery_gridview);

        mNoPermissionBox = getView().findViewById(R.id.no_media_permission_alert_window);

        // Runtime permissions exist only above Lollipop MR1 (API 23 and later); older versions
        // grant them at install, so no request is made there.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!LockerUtil.hasPermissions(getActivity(), GalleryActivity.requiredPermissions)) {
                // The user's answer arrives in onRequestPermissionsResult under the same request
                // code.
                requestPermissions(GalleryActivity.requiredPermissions, GalleryActivity.PERMISSIONS_REQUEST_CODE);
            }
        }
        adView = AdMobUtil.showAdOnEveryPage(getContext(), "YOUR_BANNER_AD_UNIT_ID", (RelativeLayout) getView().findViewById(R.id.page_bottom_ad_wrapper));
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");

        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);

        startActivityForResult(intent, REQUEST_CODE_DOC_ALL_FILES);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers live only between onStart and onStop, so broadcasts sent while the fragment is
        // stopped are missed; the rescan in onResume picks up any files moved meanwhile.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(filesMovedResultReceiver, filesMovedResultFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(movingResultReceiver, movingResultFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalyticsUtil.eventScreenVisit(this.getActivity(), "Doc Vault", true);
        // An AsyncTask instance can run only once, so every refresh creates a new
        // ReadDocVaultData.
        new ReadDocVaultData().execute("");
        // The no-permission box is only hidden here, never shown; showing it is left to
        // noPermissionNoFiles.
        if (LockerUtil.hasPermissions(getContext(), GalleryActivity.requiredPermissions)) {
            mNoPermissionBox.setVisibility(View.GONE);
        }
        LockerUtil.updateLeftMenuCurrentItem(getActivity(), LandingScreen.DOC_VAULT_MENU);

    }




    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(filesMovedResultReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(movingResultReceiver);
        super.onStop();
    }

    /**
     * Scans the vault folder off the main thread and swaps the result into galleryData.
     * onPreExecute empties the current grid before the scan, so stale items are not shown while it
     * runs.
     */
    private class ReadDocVaultData extends AsyncTask<String, Integer, String> {
        private static final String FILE_PATH_SECURE_AREA = ".SecureArea";
        private static final String FILE_PATH_VAULT_DATA = ".VaultData";

        private static final String STATUS_SUCCESS = "success";

        /**
         * Stays null when the vault folder is missing or lists nothing, which tells onPostExecute
         * to keep the cleared galleryData.
         */
        private LinkedHashMap<String, ArrayList<String>> loadedData = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            if (galleryData != null) {
                galleryData.clear();
            }
            if (docVaultAdapter != null) {
                docVaultAdapter.refereshAdapter(galleryData);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // With external storage at /storage/emulated/0 this gives
            // /storage/emulated/0/.SecureArea/.VaultData/.DocVault; the leading dots mark the
            // folders as hidden by Unix convention.
            String vaultDirPath = Environment.getExternalStorageDirectory() + File.separator + FILE_PATH_SECURE_AREA + File.separator + FILE_PATH_VAULT_DATA + File.separator + ".DocVault";
            final File vaultRoot = new File(vaultDirPath);

            // A missing or empty folder returns early with loadedData still null; the status
            // string is the same in every case.
            if (!vaultRoot.exists() || vaultRoot.list() == null || vaultRoot.list().length <= 0) {
                return STATUS_SUCCESS;
            }
            // Each non-empty subfolder of the vault becomes one bucket with its file paths
            loadedData = new LinkedHashMap<String, ArrayList<String>>();
            String[] bucketNames = vaultRoot.list();
            if (bucketNames != null && bucketNames.length > 0) {
                // For a vault holding Work/a.pdf, Work/b.txt and an empty Old folder, the map gets
                // one entry, Work mapped to the two absolute paths. Old is skipped because it
                // lists no files, and a plain file at this level is skipped because list() returns
                // null for non-directories.
                for (String bucket : bucketNames) {
                    File currentBucket = new File(vaultRoot.getAbsolutePath(), bucket);
                    String bucketName = currentBucket.getName();
                    ArrayList<String> bucketAlbums = new ArrayList<>();
                    String[] currentBucketPhotos = currentBucket.list();
                    if (currentBucketPhotos != null && currentBucketPhotos.length > 0) {
                        for (String photo : currentBucketPhotos) {
                            bucketAlbums.add(currentBucket.getAbsolutePath() + File.separator + photo);
                        }
                        loadedData.put(bucketName, bucketAlbums);
                    }
                }
            }
            return STATUS_SUCCESS;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // For an empty vault loadedData is null, so galleryData keeps the map cleared in
            // onPreExecute and the else branch below shows the hint.
            if (loadedData != null) {
                galleryData = loadedData;
            }
            // The fragment may have been detached during the scan; the views are then left
            // untouched.
            if (getContext() == null || getActivity() == null) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if ( galleryData != null && galleryData.size() > 0) {
                hintWrapper.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // Each scan builds a fresh adapter instead of refreshing the old one, so it always
                // holds the map from this scan.
                docVaultAdapter = new DocVaultAdapter(getContext(), galleryData);
                gridView.setAdapter(docVaultAdapter);
            } else {
                // The empty-vault hint is only shown with permission granted; without it, that
                // space belongs to the no-permission box set up by noPermissionNoFiles.
                if (LockerUtil.hasPermissions(getContext(), GalleryActivity.requiredPermissions)) {
                    hintWrapper.setVisibility(View.VISIBLE);
                } else {
                    hintWrapper.setVisibility(View.GONE);
                }
                gridView.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (requestCode == GalleryActivity.PERMISSIONS_REQUEST_CODE) {
            // grantResults is empty when the request was interrupted. Otherwise
            // LockerUtil.hasPermissions, not the individual results, decides, so every required
            // permission must be held.
            if (grantResults.length > 0 && LockerUtil.hasPermissions(activity, GalleryActivity.requiredPermissions)) {
                mNoPermissionBox.setVisibility(View.GONE);
                hintWrapper.setVisibility(View.VISIBLE);
                new ReadDocVaultData().execute("");
            } else {
                noPermissionNoFiles();
            }
        }
    }

    /**
     * Swaps the hint for the no-permission box, whose button opens this app's system settings
     * page. That screen is started with the permission request code, so returning from it rechecks
     * permissions in onActivityResult.
     */
    private void noPermissionNoFiles() {
        final Context context = getActivity();
        if (context == null ) {
            return;
        }
        hintWrapper.setVisibility(View.GONE);
        mNoPermissionBox.setVisibility(View.VISIBLE);
        AppCompatButton btn = getView().findViewById(R.id.enable_storage_permission_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivityForResult(intent, GalleryActivity.PERMISSIONS_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final FragmentActivity activity = getActivity();
        if (activity == null ) {
            return;
        }
        // Reached on return from the settings screen; resultCode is not checked there, the
        // permissions themselves decide which branch runs.
        if (requestCode == GalleryActivity.PERMISSIONS_REQUEST_CODE) {
            if (LockerUtil.hasPermissions(activity, GalleryActivity.requiredPermissions)) {
                mNoPermissionBox.setVisibility(View.GONE);
                hintWrapper.setVisibility(View.VISIBLE);
                Toast.makeText(activity, R.string.permission_granted, Toast.LENGTH_LONG).show();
                new ReadDocVaultData().execute("");
            } else {
                noPermissionNoFiles();
            }
        }
        else if ( requestCode == REQUEST_CODE_DOC_ALL_FILES && resultCode == Activity.RESULT_OK) {
            // The picker returns a single file in getData and several in getClipData; with neither
            // present there is nothing to move.
            if (data == null || ( data.getData() == null && data.getClipData() == null)) {
                Toast.makeText(getContext(), R.string.invalid_source, Toast.LENGTH_SHORT).show();
                return;
            }
            Uri[] selectedUris;

            // getData wins when it is set, so clip data is read only when it is null. Picking
            // three files usually leaves getData null with a three-item ClipData, giving a
            // three-element array.
            if (data.getData() != null) {
                // single file selected
                selectedUris = new Uri[1];
                selectedUris[0] = data.getData();
            } else {
                //multiple files selected
                if (data.getClipData() != null) {
                    selectedUris = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < selectedUris.length; i++) {
                        selectedUris[i] = data.getClipData().getItemAt(i).getUri();
                    }
                } else  {
                    Toast.makeText(getContext(), R.string.invalid_source, Toast.LENGTH_SHORT).show();
                    return;
                }
            }


            // Resolution is all or nothing: the first URI that gives no path or throws stops the
            // whole batch with a toast, so a partial set is never offered for moving.
            ArrayList<String> filePaths = new ArrayList<>();
            for (Uri selectedUri : selectedUris) {
                try {
                    String filePath = FilePathHelper.getFilePathWithDateTakenFromUri(getContext(), selectedUri);
                    if (filePath == null) {
                        Toast.makeText(getContext(), R.string.invalid_source, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    filePaths.add(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.invalid_source, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Files are moved only after the user confirms; filePaths is never reassigned, which
            // lets the anonymous listener below capture it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.photo_vault_move_in));
            builder.setIcon(R.drawable.ic_lock_outline_black_24dp);
            builder.setMessage(getResources().getString(R.string.sure_move_in));
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startMovingFiles(filePaths);
                }
            });

            // The dialog is skipped when the activity is finishing, so no window is attached to an
            // activity that is going away.
            if ((getActivity() != null) && (!getActivity().isFinishing())) {
                builder.create().show();

            }
        }
    }

    /**
     * Hands the paths to MoveInOutIntentService as extras, with the numeric moveType and vaultType
     * values passed as they are. On Android O and later a background app must use
     * startForegroundService, and the started service then has to call startForeground soon.
     */
    private void startMovingFiles(ArrayList<String> filePaths) {
        // A null or empty list starts no service.
        if (filePaths == null || filePaths.isEmpty()) {
            return;
        }
        Intent i = new Intent(getContext(), MoveInOutIntentService.class);
        i.putExtra("moveType", 9001);
        i.putExtra("bucketInfo", filePaths);
        i.putExtra("vaultType", 9803);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getContext().startForegroundService(i);
        } else {
            getContext().startService(i);
        }

    }

    private IntentFilter filesMovedResultFilter;
    private VaultMovingResultReceiver filesMovedResultReceiver;

    /**
     * Rescans the vault when the service's result text contains error:: or success::, so the grid
     * is refreshed after either outcome; any other result text is ignored.
     */
    private class VaultMovingResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String result = intent.getStringExtra("moveInOutServiceResult");
            if (result.contains("error::") || result.contains("success::")) {
                new ReadDocVaultData().execute("");
            }
        }
    }

    private IntentFilter movingResultFilter;
    private MovingResultReceiver movingResultReceiver;

    @Override
    public void onDestroyView() {
        // The progress dialogs belong to this view's window, so they are closed together with
        // the view.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // onStop has already unregistered the receivers by now; onActivityCreated builds new ones
        // if the view is created again.
        filesMovedResultReceiver = null;
        if (movingResultReceiver != null && movingResultReceiver.movingProgressDialog != null ) {
            movingResultReceiver.movingProgressDialog.dismiss();
        }
        movingResultReceiver = null;
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }


    /**
     * Returns null when context is null or the preference says the dialog was already handled.
     * Otherwise it builds the dialog, shows it only while LandingScreen is in the foreground, and
     * marks it handled either way, so a dialog built in the background is never offered again. The
     * returned dialog lets the caller show or dismiss it.
     */
    public static MaterialDialog showInfoDialogAboutDocVault(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        if (LockerUtil.getPreferences(context).getBoolean(PREF_KEY_IS_DOC_VAULT_INFO_DIALOG_SHOWN, false)) {
            return null;
        }
        MaterialDialog docVaultDialog = new MaterialDialog.Builder(context)
                .customView(R.layout.info_dialog_doc_vault, false)
                .cancelable(true)
                .autoDismiss(true)
                .positiveText(R.string.ok)
                .positiveColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
                .build();
        if (LandingScreen.isLandingScreenForegroundNow) {
            docVaultDialog.show();
        }
        LockerUtil.getPreferences(context).edit()
                .putBoolean(PREF_KEY_IS_DOC_VAULT_INFO_DIALOG_SHOWN, true).apply();
        return docVaultDialog;
    }
}
