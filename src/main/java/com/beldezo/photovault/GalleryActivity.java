/*
 * Shows the device's images grouped by media-store folder (bucket) in a grid, after making sure
 * both storage permissions are held. onCreate either requests the permissions or starts
 * GetGalleryInfo right away. The permission result, and a return from the app's settings page,
 * start loading once the permissions are granted, or show the no-permission box otherwise.
 * GetGalleryInfo queries the media store off the main thread and builds a map from bucket name to
 * image paths. On success it copies that map into the one the GalleryAdapter already holds. Each
 * stored path carries its capture date after a DATE_TAKEN marker.
 */
package com.beldezo.photovault;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldezo.util.FileUtil;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.SelectSdCardDialogFragment;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Gallery Buckets Activity
 *
 */
public class GalleryActivity extends FragmentActivity implements View.OnClickListener {

    private GridView galleryGridView = null;
    private LinkedHashMap<String, ArrayList<String>> galleryData = null;
    private GalleryAdapter galleryAdapter = null;
    private ProgressDialog progressDialog;

    /**
     * Passed unchanged to LockUtil.checkLockStability in onCreate.
     */
    private static final int key = 239;
    private LinearLayout mNoPermissionBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LockUtil.checkLockStability(this, key);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_activity);
        // Replaces the handler for uncaught exceptions process-wide, so it covers every thread,
        // not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(LockerUtil.handleAppCrash);
        progressDialog = new ProgressDialog(this);
        // The user cannot dismiss the dialog while the query runs; onPostExecute dismisses it
        // whether or not loading succeeded.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        LinearLayout backButtonLay = (LinearLayout) findViewById(R.id.gallery_back_button_lay);
        backButtonLay.setOnClickListener(this);
        TextView headerMiddleText = (TextView) findViewById(R.id.gallery_header_middle_text);
        headerMiddleText.setOnClickListener(this);

        galleryGridView = (GridView) findViewById(R.id.gallery_gridview);
        // The adapter holds this same map instance. GetGalleryInfo fills a map of its own and
        // copies it in on the main thread, and a later refresh passes the same reference back.
        galleryData = new LinkedHashMap<String, ArrayList<String>>();
        galleryAdapter = new GalleryAdapter(getLayoutInflater(), this, galleryData);
        galleryGridView.setAdapter(galleryAdapter);

        mNoPermissionBox = (LinearLayout) findViewById(R.id.no_media_permission_alert_window);

        // Runtime permissions exist only from API 23, so on older versions loading starts at once.
        // When a request is sent, loading waits for onRequestPermissionsResult, and the SD-card
        // prompt below is not shown on that run.
        if (Build.VERSION.SDK_INT > 22 && !LockerUtil.hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSIONS_REQUEST_CODE);
        }
        else {
            // The empty-string argument is never read by doInBackground.
            new GetGalleryInfo().execute("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later with an SD card present, the card-access dialog is shown
                // until a value is saved under SHARED_PREF_KEY_SD_ROOT_DOC_TREE. A non-null saved
                // value skips it.
                if(FileUtil.isSdCardOnDevice(this)) {
                    String sdCardRootUri =
                            PreferenceManager.getDefaultSharedPreferences(this).
                                    getString("SHARED_PREF_KEY_SD_ROOT_DOC_TREE", null);
                    if (null == sdCardRootUri) {
                        SelectSdCardDialogFragment sdCardDialogFragment =
                                new SelectSdCardDialogFragment();
                        sdCardDialogFragment.show(getSupportFragmentManager(),
                                "FRAGMENT_TAG_GET_SD_CARD_ACCESS");
                    }
                }
            }
        }
    }

    /**
     * Requested together, and the same array is passed to LockerUtil.hasPermissions at every
     * check.
     */
    public static final String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Serves both as the permission request code and as the request code for the settings page, so
     * onRequestPermissionsResult and onActivityResult each match on it.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 1710;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // An empty grantResults, which happens when the request is cancelled, counts as a
                // refusal. Otherwise the decision comes from rechecking hasPermissions, not from
                // reading grantResults.
                if (grantResults.length > 0
                        && LockerUtil.hasPermissions(this, requiredPermissions)) {
                    mNoPermissionBox.setVisibility(View.GONE);
                    new GetGalleryInfo().execute("");
                } else {
                    noPermissionNoFiles();
                }
                return;
            }
        }
    }

    /**
     * Shows the alert box and points its button at this app's details page in system settings.
     * Each refusal calls this again and simply replaces the button's listener.
     */
    private void noPermissionNoFiles() {
        //Display the alert box
        mNoPermissionBox.setVisibility(View.VISIBLE);

        //Set up button listener
        AppCompatButton settingButton = (AppCompatButton)
                findViewById(R.id.enable_storage_permission_button);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The return lands in onActivityResult under the same code, where the current
                // permission state is checked again.
                startActivityForResult(intent, PERMISSIONS_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is ignored. Only whether the permissions are now held decides, whatever the
        // settings page returned.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (LockerUtil.hasPermissions(this, requiredPermissions)) {
                mNoPermissionBox.setVisibility(View.GONE);
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_LONG).show();
                new GetGalleryInfo().execute("");

            } else {
                noPermissionNoFiles();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back area and the title both close the screen.
        if (v.getId() == R.id.gallery_back_button_lay || v.getId() == R.id.gallery_header_middle_text) {
            finish();
        }

    }

    /**
     * This AsyncTask will get all the Images from Gallery.
     */
    private class GetGalleryInfo extends AsyncTask<String, Integer, String> {
        /**
         * onPostExecute compares the status against this value. Any other status is a message
         * string that is shown as a toast.
         */
        public static final String STATUS_SUCCESS = "success";

        /**
         * Each task instance starts with its own empty map, so a reload never adds to an earlier
         * task's result.
         */
        private final LinkedHashMap<String, ArrayList<String>> loadedData =
                new LinkedHashMap<String, ArrayList<String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            // Stays the no-photos message when the query throws, returns null or returns no rows.
            String status = getResources().getString(R.string.no_photo_gallery);
            // Filled here off the main thread, then copied into the adapter's map in onPostExecute.
            LinkedHashMap<String, ArrayList<String>> galleryData = loadedData;
            Uri imagesURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = null;
            try {
                // With a null projection, selection and sort order, the query returns all columns
                // of every external image in the provider's default order. An exception leaves
                // cursor null, which is handled as no photos.
                cursor = getContentResolver().query(imagesURI,null,null,null,null);

            } catch(Exception e) {
                e.printStackTrace();
            }
            // moveToFirst returns false for an empty result, which skips loading but still reaches
            // the close below.
            if(cursor != null && cursor.moveToFirst()) {
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int filePathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // DATE_TAKEN is in milliseconds since the epoch, the same unit File.lastModified
                // returns below.
                int captureDate = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                // If the bucket or path column is missing, nothing is loaded and the problem
                // message becomes the status.
                if(bucketColumn != -1 && filePathColumn != -1 ) {
                    do {
                        String bucketName = cursor.getString(bucketColumn);
                        String imagePath = cursor.getString(filePathColumn);
                        String d = cursor.getString(captureDate);
                        // Without a capture date the file's last change stands in, so the date
                        // stays a number that the vault screens can read.
                        if (d == null) d = String.valueOf(new File(imagePath).lastModified());
                        // Example: /sdcard/DCIM/a.jpg taken at 1500000000000 is stored as
                        // /sdcard/DCIM/a.jpgDATE_TAKEN1500000000000. The adapters split on the
                        // marker to get the path back.
                        imagePath = imagePath + "DATE_TAKEN" + d;
                        // When the bucket name is already a key, the entry is appended to that
                        // bucket's list; otherwise a new one-element list is started. Since
                        // LinkedHashMap keeps insertion order, buckets stay in the order they were
                        // first seen, which sets the grid order.
                        if(galleryData.size() != 0) {
                            boolean isExist = false;
                            for(String string : galleryData.keySet()) {
                                if(string.equals(bucketName)) {
                                    if(galleryData.get(bucketName) != null) {
                                        galleryData.get(bucketName).add(imagePath);
                                    } else {
                                        ArrayList<String> arrayList = new ArrayList<String>();
                                        arrayList.add(imagePath);
                                        galleryData.put(bucketName, arrayList);
                                    }
                                    isExist = true;
                                    break;
                                }
                            }
                            if(!isExist) {
                                ArrayList<String> arrayList = new ArrayList<String>();
                                arrayList.add(imagePath);
                                galleryData.put(bucketName, arrayList);
                            }

                        } else {
                            ArrayList<String> arrayList = new ArrayList<String>();
                            arrayList.add(imagePath);
                            galleryData.put(bucketName, arrayList);
                        }

                    } while(cursor.moveToNext());
                    status = STATUS_SUCCESS;

                } else {
                    status = getResources().getString(R.string.problem_in_gallery);
                }
            }
            // Runs on every path where the query returned a cursor, including the case where the
            // columns are missing.
            if(cursor != null) {
                cursor.close();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            // On success the loaded buckets go into the adapter's map. putAll replaces the list of
            // any bucket name already present and adds new names. On failure the status string
            // itself is the message shown.
            if(result.equals(STATUS_SUCCESS) && galleryAdapter != null) {
                galleryData.putAll(loadedData);
                // The same map reference is passed, so the adapter's data is unchanged; the call
                // mainly triggers notifyDataSetChanged.
                galleryAdapter.refereshAdapter(galleryData);

            } else {
                LockerUtil.displayToast(GalleryActivity.this, result);
            }
        }
    }

}
