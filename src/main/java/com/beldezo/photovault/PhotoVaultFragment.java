/*
 * Lists the vault's image buckets in a grid by scanning a fixed folder tree on external storage in
 * a background task. The task runs on every resume. It also runs after storage permission is
 * granted, either from the runtime dialog or on return from the app settings page, and whenever a
 * local broadcast reports a finished move. onPreExecute shows a blocking dialog and empties the
 * current data. doInBackground builds a bucket-to-paths map. onPostExecute either installs a fresh
 * adapter or shows the add-images hint. The broadcast receiver is registered only between onStart
 * and onStop.
 */
package com.beldezo.photovault;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PhotoVaultFragment extends Fragment {

    /**
     * Shared by the runtime permission request and the settings-screen launch, so both results
     * lead to the same grant check.
     */
    private static final int PERMISSION_REQUEST_CODE = 1710;

    private GridView gridView = null;
    /**
     * Maps bucket folder name to absolute file paths, in the order File.list returned the folders;
     * only buckets with at least one entry are stored.
     */
    private LinkedHashMap<String,ArrayList<String>> galleryData = null;
    private PhotoVaultAdapter photoVaultAdapter = null;
    private ProgressDialog progressDialog;

    private VaultMovingResultReceiver movingResultReceiver;
    private IntentFilter movingResultFilter;

    private LinearLayout mNoPermissionBox;

    private LinearLayout hintWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Applied to the theme before inflation, so the views created from the layout pick up the
        // style.
        getContext().getTheme().applyStyle(R.style.colorControlHighlight_grey, true);
        return inflater.inflate(R.layout.photovault_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUi();

        // Created here but registered in onStart, so the receiver exists before the first
        // registration.
        movingResultReceiver = new PhotoVaultFragment.VaultMovingResultReceiver();
        movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");

        // show help screen
        try {
            // The cast throws if the host is not a LandingScreen; that case is caught and only
            // logged.
            LandingScreen landingActivity = (LandingScreen)getActivity();
            if (landingActivity != null) {
                landingActivity.initHelpScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set up the fragment's ui elements; call this method after the fragment's view is created
    private void initUi()
    {
        ((LinearLayout)getView().findViewById(R.id.photovault_galleryicon)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent iLock=new Intent(getActivity(),GalleryActivity.class);
                iLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(iLock);
            }

        });

        ((LinearLayout)getView().findViewById(R.id.photovault_signout)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                LandingScreen landingActivity = (LandingScreen)getActivity();
                landingActivity.finish();
            }

        });

        hintWrapper = getView().findViewById(R.id.vault_hint_wrapper);
        Button hint_add_images = getView().findViewById(R.id.vault_hint_add_btn);
        hint_add_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iLock=new Intent(getActivity(),GalleryActivity.class);
                iLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(iLock);
            }
        });

        // Not cancelable, so it stays up until onPostExecute or onDestroyView dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        gridView = getView().findViewById(R.id.photovault_gallery_gridview);

        mNoPermissionBox = getView().findViewById(R.id.no_media_permission_alert_window);

        // request the permissions
        if (Build.VERSION.SDK_INT > 22) {
            // Runtime permissions apply from API 23 on, so older devices skip the request; the
            // answer arrives in onRequestPermissionsResult.
            if (!LockerUtil.hasPermissions(this.getActivity(), GalleryActivity.requiredPermissions)) {
                requestPermissions(GalleryActivity.requiredPermissions, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so move results only trigger reloads while the
        // fragment is started.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(movingResultReceiver, movingResultFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // call the async task on resume
        new ReadPhotoVaultData().execute("");

        // hide the permission box if the permissions are granted
        if(LockerUtil.hasPermissions(getContext(), GalleryActivity.requiredPermissions)) {
            // This only ever hides the box; it is made visible only by noPermissionNoFiles.
            mNoPermissionBox.setVisibility(View.GONE);
        }
        LockerUtil.updateLeftMenuCurrentItem(this.getActivity(),1);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(movingResultReceiver);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults is empty when the request was interrupted; otherwise all required
                // permissions are checked again, instead of reading individual results.
                if (grantResults.length > 0
                        && LockerUtil.hasPermissions(context, GalleryActivity.requiredPermissions)) {
                    mNoPermissionBox.setVisibility(View.GONE);
                    hintWrapper.setVisibility(View.VISIBLE);
                    new ReadPhotoVaultData().execute("");
                } else {
                    noPermissionNoFiles();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches to the no-permission state: the hint is hidden and the box's button opens this
     * app's system settings page. The result comes back to onActivityResult under the same request
     * code.
     */
    private void noPermissionNoFiles() {
        final Context context = getActivity();
        if (context == null) {
            return;
        }

        hintWrapper.setVisibility(View.GONE);
        mNoPermissionBox.setVisibility(View.VISIBLE);
        AppCompatButton mNoPermissionBtn = getView().findViewById(R.id.enable_storage_permission_button);
        mNoPermissionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "package:" URI with this app's package name selects its own details page.
                Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                startActivityForResult(myAppSettings, PERMISSION_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context context = this.getActivity();

        if (context == null) {
            return;
        }
        // The user may have changed the permission in settings, so it is checked again rather than
        // trusting resultCode.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if(LockerUtil.hasPermissions(context, GalleryActivity.requiredPermissions)) {
                mNoPermissionBox.setVisibility(View.GONE);
                hintWrapper.setVisibility(View.VISIBLE);
                Toast.makeText(context, R.string.permission_granted, Toast.LENGTH_LONG).show();
                new ReadPhotoVaultData().execute("");
            } else {
                noPermissionNoFiles();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        movingResultReceiver = null;
        super.onDestroyView();
    }

    private class ReadPhotoVaultData extends AsyncTask<String,Integer,String>
    {
        /**
         * Buckets are the subfolders of external storage/.SecureArea/.VaultData/.PhotoVault.
         */
        private static final String FILE_PATH_PHOTO_VAULT = ".PhotoVault";
        private static final String FILE_PATH_VAULT_DATA = ".VaultData";
        private static final String FILE_PATH_SECURE_AREA = ".SecureArea";
        private static final String STATUS_SUCCESS = "success";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // display the loading indicator
            progressDialog.show();
            // it's for refresh if remove all data in the photo vault
            if (galleryData != null) {
               // Clearing the map empties the grid before reloading. If the vault folder is
               // missing or empty, doInBackground leaves this cleared map in place, so
               // onPostExecute sees size 0 and shows the hint.
               galleryData.clear();
            }
            if (photoVaultAdapter != null) {
                photoVaultAdapter.refereshAdapter(galleryData);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            File vaultDir = new File(Environment.getExternalStorageDirectory() + File.separator + FILE_PATH_SECURE_AREA + File.separator
                    + FILE_PATH_VAULT_DATA + File.separator + FILE_PATH_PHOTO_VAULT);

            if (vaultDir.exists()) {
                // File.list returns null when the path is not a directory or cannot be read, so
                // that case is treated like an empty vault.
                String[] vaultDirChild = vaultDir.list();
                if (vaultDirChild != null && vaultDirChild.length > 0) {
                    LinkedHashMap<String,ArrayList<String>> data = new LinkedHashMap<>();

                    for (String vaultDirChild_strings : vaultDirChild) {
                        File vaultDirChild_folder = new File(vaultDir.getAbsolutePath(), vaultDirChild_strings);
                        String bucketName = vaultDirChild_folder.getName();
                        ArrayList<String> bucketchild = new ArrayList<String>();
                        String[] bucketchildArr = vaultDirChild_folder.list();
                        // Empty buckets are skipped. For example, bucket A holding x and y plus an
                        // empty bucket B gives {A: [.../A/x, .../A/y]}.
                        if (bucketchildArr != null && bucketchildArr.length > 0) {
                            for (String s1 : bucketchildArr) {
                                // Every child name is added without checking its type, so nested
                                // folders appear as paths too.
                                bucketchild.add(vaultDirChild_folder.getAbsolutePath() + File.separator + s1);
                            }
                            data.put(bucketName, bucketchild);
                        }
                    }
                    galleryData = data;
                }
            }

            // Always reports success; the outcome is judged from galleryData in onPostExecute.
            return STATUS_SUCCESS;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Context mContext = getContext();
            // The fragment may have been detached while the task ran; then no views are touched
            // and the dialog is left to onDestroyView.
            if (mContext == null) {
                return;
            }
            Activity mActivity = getActivity();
            if (mActivity == null) {
                return;
            }
            // hide the progress bar
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if(galleryData!=null&&galleryData.size()>0)
            {
                hintWrapper.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // A new adapter is built on every load instead of refreshing the existing one.
                photoVaultAdapter = new PhotoVaultAdapter( getActivity().getLayoutInflater(),getActivity(),galleryData );
                gridView.setAdapter( photoVaultAdapter );
            }
            else
            {
                // With an empty vault, the add-images hint is shown only when permission is held;
                // otherwise the no-permission box is the only prompt.
                if(LockerUtil.hasPermissions(PhotoVaultFragment.this.getContext(), GalleryActivity.requiredPermissions)) {
                    hintWrapper.setVisibility(View.VISIBLE);
                } else {
                    hintWrapper.setVisibility(View.GONE);
                }
                gridView.setVisibility(View.GONE);
            }
        }

    }

    private class VaultMovingResultReceiver extends BroadcastReceiver{

        public VaultMovingResultReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String result = intent.getStringExtra("moveInOutServiceResult");
                // Any result containing either prefix triggers a full rescan of the vault.
                if (result.contains("error::") || result.contains("success::")) {
                    new ReadPhotoVaultData().execute("");
                }
            }
        }
    }
}
