package com.beldezo.videovault;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldezo.photovault.GalleryActivity;
import com.beldezo.util.FileUtil;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.SelectSdCardDialogFragment;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists device videos grouped by bucket (folder) name in a grid.
 */
public class VideoGalleryActivity extends FragmentActivity implements View.OnClickListener {
    private static final int key = 659;
    private ProgressDialog progressDialog;
    private GridView galleryGridView = null;
    private LinkedHashMap<String, ArrayList<String>> galleryData = null;
    private VideoGalleryAdapter galleryAdapter = null;
    private LinearLayout mNoPermissionBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockUtil.checkLockStability(this, key);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_gallery_activity);

        // The default handler applies to every thread that has no handler of its own, including
        // background loaders.
        Thread.setDefaultUncaughtExceptionHandler(LockerUtil.handleAppCrash);

        progressDialog = new ProgressDialog(VideoGalleryActivity.this);
        // Not cancelable; stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        LinearLayout backButton = (LinearLayout)findViewById(R.id.video_gallery_back_button_lay);
        backButton.setOnClickListener(this);

        TextView headeerMidText = (TextView)findViewById(R.id.video_gallery_header_middle_text);
        headeerMidText.setOnClickListener(this);

        galleryGridView = (GridView) findViewById(R.id.video_gallery_gridview);
        galleryData = new LinkedHashMap<String, ArrayList<String>>();
        galleryAdapter = new VideoGalleryAdapter(getLayoutInflater(), this, galleryData);
        galleryGridView.setAdapter(galleryAdapter);

        // Check: no media permission in API  23+:
        mNoPermissionBox = (LinearLayout)findViewById(R.id.no_media_permission_alert_window);
        // API 23+ needs runtime permissions. 1710 is the request code for both the permission
        // request and the settings screen, so both result callbacks check it.
        if (Build.VERSION.SDK_INT > 22 && !hasPermissions(GalleryActivity.requiredPermissions)) {
            ActivityCompat.requestPermissions(this, GalleryActivity.requiredPermissions,
                    GalleryActivity.PERMISSIONS_REQUEST_CODE);
        } else {
            // Run the task in API < 23 or when we have permissions in API 23+
            new GetVideoGalleryInfo().execute("");


            //Request for the new SDCard approach in Android 5.x+
            // Android 4.4- works on SdCardPath and the Android 5+ works with DocumentTreeUri
            if (Build.VERSION.SDK_INT >= 21) {

                // Check if there is SDCard on device at all
                if (FileUtil.isSdCardOnDevice(this)) {

                    // Check if the user selected the SDCard root dir yet:
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // The SD card prompt is shown only when permissions were held at start, and it
                    // is shown on every start until this key has a value.
                    String root = preferences.getString("SHARED_PREF_KEY_SD_ROOT_DOC_TREE", null);
                    if (null == root) {
                        SelectSdCardDialogFragment select = new SelectSdCardDialogFragment();
                        select.show(getSupportFragmentManager(), "FRAGMENT_TAG_GET_SD_CARD_ACCESS");
                    }
                }
            }
        }
    }

    /**
     * Utility method that checks permissions. Supports checking multiple permissions at once.
     *
     * @param permissions One or more Strings describing permissions, that were sent's to user.
     * @return true if all of theem are granted, or false otherwise.
     */
    private boolean hasPermissions(@NonNull String[] permissions) {
        // An empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case GalleryActivity.PERMISSIONS_REQUEST_CODE:
                // An empty grantResults means the request was cancelled. Otherwise permissions are
                // rechecked rather than read from grantResults.
                if (grantResults.length > 0 && hasPermissions(GalleryActivity.requiredPermissions)) {
                    mNoPermissionBox.setVisibility(View.GONE);
                    new GetVideoGalleryInfo().execute("");
                } else {
                    noPermissionNoFiles();
                }
            default:
                break;
        }
    }

    /**
     * Organize a screen when no permission was granted to the app.
     */
    private void noPermissionNoFiles() {
        mNoPermissionBox.setVisibility(View.VISIBLE);

        AppCompatButton enablePermissionButton = (AppCompatButton)findViewById(R.id.enable_storage_permission_button);
        enablePermissionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens this app's details page in system settings so the user can grant the
                // permission by hand; returning lands in onActivityResult with 1710.
                Intent myAppSettings = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse( "package:" + getPackageName() ) );
                myAppSettings.addCategory( Intent.CATEGORY_DEFAULT );
                startActivityForResult(myAppSettings, GalleryActivity.PERMISSIONS_REQUEST_CODE);
            }
        });
    }

    /**
     * Result of the activity called by {@link Activity#startActivityForResult(Intent, int)} method.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param data An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GalleryActivity.PERMISSIONS_REQUEST_CODE) {
            // The settings screen gives no meaningful resultCode, so the permission state is
            // checked again.
            if (hasPermissions(GalleryActivity.requiredPermissions)) {
                mNoPermissionBox.setVisibility(View.GONE);
                Toast.makeText(VideoGalleryActivity.this, R.string.permission_granted,
                        Toast.LENGTH_LONG).show();
                new GetVideoGalleryInfo().execute("");
            } else {
                noPermissionNoFiles();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.video_gallery_back_button_lay:
            case R.id.video_gallery_header_middle_text:
                finish();
                break;
            default:
                break;

        }
    }


    /**
     * Builds the bucket-name to path-list map on a worker thread. The result is STATUS_SUCCESS or
     * a message to show as a toast.
     */
    private class GetVideoGalleryInfo extends AsyncTask<String, Integer, String> {

        public static final String STATUS_SUCCESS = "success";

        private final LinkedHashMap<String, ArrayList<String>> loadedData =
                new LinkedHashMap<String, ArrayList<String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays the result when the query returns no rows.
            String status = getResources().getString(R.string.no_video_in_gallery);
            // Filled here off the main thread, then copied into the adapter's map in onPostExecute.
            LinkedHashMap<String, ArrayList<String>> galleryData = loadedData;
            Uri imagesURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // A null projection returns all columns.
            String[] projection = null;
            Cursor cursor = getContentResolver().query(imagesURI, projection, null, null, null);
            try {
            if (cursor.moveToFirst()) {
                int bucketColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int filePathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int captureDate = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);

                // Rows are read only when both the bucket and path columns exist.
                if (bucketColumn != -1 && filePathColumn != -1) {
                    do {
                        String bucketName = cursor.getString(bucketColumn);
                        String imagePath = cursor.getString(filePathColumn);
                        String dateTaken = cursor.getString(captureDate);
                        // Without a capture date the file's last change stands in, so the date
                        // stays a number that the vault screens can read.
                        if (dateTaken == null) dateTaken = String.valueOf(new File(imagePath).lastModified());
                        // Example: path "/sdcard/a.mp4", date "1500" gives
                        // "/sdcard/a.mp4DATE_TAKEN1500"; the adapter splits on "DATE_TAKEN" to
                        // recover the path.
                        imagePath += "DATE_TAKEN" + dateTaken;

                        // Every branch appends the path to its bucket's list, creating the list on
                        // first sight. LinkedHashMap keeps buckets in the order they first appear
                        // in the cursor.
                        if (galleryData.size() != 0) {
                            boolean isExist = false;
                            for (String bKey : galleryData.keySet()) {
                                if (!bKey.equals(bucketName)) {
                                    continue;
                                }
                                if (galleryData.get(bucketName) != null) {
                                    galleryData.get(bucketName).add(imagePath);
                                } else {
                                    ArrayList<String> imagesList = new ArrayList<String>();
                                    imagesList.add(imagePath);
                                    galleryData.put(bucketName, imagesList);
                                }
                                isExist = true;
                                break;
                            }
                            if (!isExist) {
                                ArrayList<String> imagesList = new ArrayList<String>();
                                imagesList.add(imagePath);
                                galleryData.put(bucketName, imagesList);
                            }
                        } else {
                            ArrayList<String> imagesList = new ArrayList<String>();
                            imagesList.add(imagePath);
                            galleryData.put(bucketName, imagesList);
                        }
                    } while (cursor.moveToNext());

                    // Reached once at least one row has been read.
                    status = STATUS_SUCCESS;
                } else
                    status = getResources().getString(R.string.problem_in_gallery);
            }
            } finally {
                cursor.close();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();

            if (result.equals(STATUS_SUCCESS)) {
                // galleryData is the same map the adapter already holds; the loaded buckets are
                // copied into it here on the UI thread.
                galleryData.putAll(loadedData);
                galleryAdapter.refereshAdapter(galleryData);
            } else {
                LockerUtil.displayToast(VideoGalleryActivity.this, result);
            }
        }
    }
}
