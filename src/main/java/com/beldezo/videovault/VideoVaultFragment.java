/*
 * Shows the contents of the hidden video vault folder on external storage as a grid of buckets, or
 * a hint to add videos when the vault is empty. Each load runs ReadVideoVaultData: onPreExecute
 * shows the shared progress dialog and empties the current grid, doInBackground builds a map from
 * bucket name to file paths off the UI thread, and onPostExecute moves that map into galleryData
 * and builds a new adapter. A load starts on every resume, after storage permissions are granted
 * through the system prompt or the settings screen, and whenever the local move-result broadcast
 * arrives while the fragment is started. Views are looked up in initUi, which needs the layout
 * that onCreateView returned.
 */
package com.beldezo.videovault;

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
import com.beldezo.photovault.GalleryActivity;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * This fragment shows the data inside the video vault.
 * It reads all the content in the vault and prompts the user
 * with a GridView to show the videos in there.
 *
 */
public class VideoVaultFragment extends Fragment {

    // UI
    private LinearLayout hintWrapper;
    private LinearLayout mNoPermissionBox;
    private ProgressDialog progressDialog;
    private GridView gridView = null;
    private LinkedHashMap<String, ArrayList<String>> galleryData = null;
    private VideoVaultAdapter photoVaultAdapter = null;

    // receiver
    private VaultMovingResultReceiver movingResultReceiver;
    private IntentFilter movingResultFilter;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The style is applied before inflating so the inflated views resolve its attributes.
        // Passing true lets it replace values already in the theme, and it changes the host
        // context's theme, not only this fragment's views.
        getContext().getTheme().applyStyle( R.style.colorControlHighlight_grey, true  );
        return inflater.inflate(R.layout.video_vault_fragment, container,false);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // initUi calls getView(), which is non-null here because onActivityCreated runs after
        // onCreateView has returned the layout.
        initUi();
        // The receiver and filter are created here and registered in onStart, which runs later, so
        // both exist before registration. The action string must match the one the sender
        // broadcasts.
        movingResultReceiver = new VaultMovingResultReceiver();
        movingResultFilter = new IntentFilter( "com.applocker.action.moving_files_result_action" );
        try {
            // If the host is not a LandingScreen, the cast throws ClassCastException, which the
            // catch below absorbs.
            LandingScreen landingActivity = (LandingScreen) getActivity();
            if( landingActivity != null ) landingActivity.initHelpScreen();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    private void initUi() {
        LinearLayout galleryButton = (LinearLayout) getView().findViewById( R.id.videovault_galleryicon );
        galleryButton.setOnClickListener( new View.OnClickListener() {

            @Override public void onClick( View v ) {
                Intent intent = new Intent( VideoVaultFragment.this.getActivity(), VideoGalleryActivity.class );
                // Both the gallery icon and the hint's add button open the same
                // VideoGalleryActivity with this flag.
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                VideoVaultFragment.this.startActivity( intent );
            }
        });
        LinearLayout areaButton = (LinearLayout) getView().findViewById( R.id.videovault_signout );
        areaButton.setOnClickListener( new View.OnClickListener() {

            // Signing out finishes the whole host activity rather than only removing this
            // fragment.
            @Override public void onClick( View v ) {
                ((LandingScreen) VideoVaultFragment.this.getActivity() ).finish();
            }
        });
        hintWrapper = (LinearLayout) getView().findViewById( R.id.video_vault_hint_wrapper );
        Button addBtn = (Button) getView().findViewById( R.id.vault_hint_add_btn );
        addBtn.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                Intent intent = new Intent( VideoVaultFragment.this.getActivity(), VideoGalleryActivity.class );
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                VideoVaultFragment.this.startActivity( intent );
            }
        });
        // One dialog is built here and shared by every ReadVideoVaultData run, which shows it in
        // onPreExecute and dismisses it in onPostExecute. Because it is not cancelable, the user
        // cannot dismiss it while a read is running.
        progressDialog = new ProgressDialog( getActivity() );
        progressDialog.setCancelable( false );
        progressDialog.setMessage( getResources().getString( R.string.loading ) );
        gridView = (GridView) (getView().findViewById( R.id.videovault_gallery_gridview ));
        mNoPermissionBox = (LinearLayout) getView().findViewById( R.id.no_media_permission_alert_window );
        // Runtime permissions exist only from API 23, so older versions skip the request. The
        // answer arrives in onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
        if( Build.VERSION.SDK_INT > 22 ) {
            if( !LockerUtil.hasPermissions( getActivity(), GalleryActivity.requiredPermissions ) ) {
                requestPermissions( GalleryActivity.requiredPermissions, GalleryActivity.PERMISSIONS_REQUEST_CODE );
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop, so move results trigger a
        // reload only while the fragment is started.
        LocalBroadcastManager.getInstance( getActivity() ).registerReceiver( movingResultReceiver, movingResultFilter );
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance( getActivity() ).unregisterReceiver( movingResultReceiver );
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The vault is reloaded on every resume, so returning from the gallery screen shows newly
        // added videos. The reload runs even without permission, in which case onPostExecute hides
        // the hint.
        new ReadVideoVaultData().execute( "" );
        // always hide the no media permission alert box if the set is granted
        if( LockerUtil.hasPermissions( getContext(), GalleryActivity.requiredPermissions ) ) {
            mNoPermissionBox.setVisibility( View.GONE );
        }
        LockerUtil.updateLeftMenuCurrentItem( getActivity(), 2 );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        Context context = getActivity();
        // getActivity() is null once the fragment is detached, and a result arriving then is
        // ignored.
        if( context != null ) {
            switch( requestCode ) {
            case GalleryActivity.PERMISSIONS_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if( grantResults.length > 0 &&
                        LockerUtil.hasPermissions( context, GalleryActivity.requiredPermissions ) ) {
                    mNoPermissionBox.setVisibility( View.GONE );
                    hintWrapper.setVisibility(View.VISIBLE);
                    // read vault data
                    new ReadVideoVaultData().execute( "" );
                } else {
                    noPermissionNoFiles();
                }
                return;
            }
            }
        }
    }

    /**
     * Hides the hint, shows the no-permission box, and wires its button to this app's system
     * settings page. startActivityForResult reuses PERMISSIONS_REQUEST_CODE, so onActivityResult
     * rechecks the permissions when the user returns. Each call sets the listener again, replacing
     * the previous one.
     */
    private void noPermissionNoFiles() {
        final Context context = getActivity();
        if( context != null ) {
            hintWrapper.setVisibility(View.GONE);
            mNoPermissionBox.setVisibility( View.VISIBLE );
            AppCompatButton button = (AppCompatButton) getView().findViewById( R.id
                    .enable_storage_permission_button );
            button.setOnClickListener( new View.OnClickListener() {
                @Override public void onClick( View v ) {
                    Intent myAppSettings = new Intent( Settings
                            .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse( "package:" + context
                            .getPackageName() ) );
                    myAppSettings.addCategory( Intent.CATEGORY_DEFAULT );
                    startActivityForResult( myAppSettings, GalleryActivity.PERMISSIONS_REQUEST_CODE );
                }
            } );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        super.onActivityResult( requestCode, resultCode, data );
        Context context = getActivity();
        if( context != null ) {
            switch( requestCode ) {
            case GalleryActivity.PERMISSIONS_REQUEST_CODE:
                // resultCode is not consulted. The permission state itself decides whether the
                // vault loads or the no-permission box stays.
                if( LockerUtil.hasPermissions( context, GalleryActivity.requiredPermissions ) ) {
                    mNoPermissionBox.setVisibility( View.GONE );
                    hintWrapper.setVisibility(View.VISIBLE);
                    Toast.makeText( context, R.string.permission_granted, Toast.LENGTH_LONG ).show();
                    new ReadVideoVaultData().execute( "" );
                } else {
                    noPermissionNoFiles();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        movingResultReceiver = null;
        // Dismissing here keeps a dialog that a running task has shown from outliving the view.
        // The receiver was already unregistered in onStop, which runs before onDestroyView.
        if( progressDialog != null ) progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Reloads the vault when the extra under "moveInOutServiceResult" contains either the
     * "error::" or the "success::" marker, so a failed move also refreshes the grid. Any other
     * value is ignored.
     */
    private class VaultMovingResultReceiver extends BroadcastReceiver {

        @Override public void onReceive( Context context, Intent intent ) {
            if( intent != null ) {
                String result = intent.getStringExtra( "moveInOutServiceResult" );
                if( result.contains( "error::" ) || result.contains( "success::" ) ) {
                    // reload the vault content
                    new ReadVideoVaultData().execute( "" );
                }
            }
        }
    }

    /**
     * The String parameter and the returned status are not inspected. The map is built in
     * vaultData on the worker thread and handed to galleryData only in onPostExecute, on the UI
     * thread.
     */
    private class ReadVideoVaultData extends AsyncTask<String, Integer, String> {

        private static final String FILE_PATH_SECURE_AREA = ".SecureArea";
        private static final String FILE_PATH_VAULT_DATA = ".VaultData";
        private static final String FILE_PATH_VIDEO_VAULT = ".VideoVault";
        private static final String STATUS_SUCCESS = "success";
        private LinkedHashMap<String, ArrayList<String>> vaultData = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

            // The previous map is cleared and passed to the current adapter so the grid shows no
            // stale entries while the read runs.
            if( galleryData != null ) galleryData.clear();
            if( photoVaultAdapter != null ) {
                photoVaultAdapter.refereshAdapter( galleryData );
            }
        }

        @Override
        protected String doInBackground( String... params ) {
            // The resolved path has the form <external
            // storage>/.SecureArea/.VaultData/.VideoVault. The leading dots mark these as hidden
            // folders.
            File folder = new File( Environment.getExternalStorageDirectory() +
                    File.separator +
                    FILE_PATH_SECURE_AREA +
                    File.separator +
                    FILE_PATH_VAULT_DATA +
                    File.separator +
                    FILE_PATH_VIDEO_VAULT );
            // If the folder is missing, unreadable or empty, vaultData stays null,
            // and onPostExecute treats that as an empty vault.
            if( folder.exists() && folder.list() != null && folder.list().length > 0 ) {
                // Each child of the video vault folder is treated as a bucket. For example,
                // .VideoVault/Trip/a.mp4 becomes the key "Trip" with the value ["<vault
                // path>/Trip/a.mp4"]. The LinkedHashMap keeps the order that folder.list()
                // returns, and File.list does not guarantee any order.
                vaultData = new LinkedHashMap<String, ArrayList<String>>();
                String[] files = folder.list();
                // The listing is checked again because it is a fresh call, and the folder may have
                // changed since the check above.
                if ( files != null && files.length > 0 ) {
                    for( String fName : files ) {
                        File bucketFolder = new File( folder.getAbsolutePath(), fName );
                        String bucketName = bucketFolder.getName();

                        ArrayList<String> bucketchild = new ArrayList<String>();
                        String[] bucketchildArr = bucketFolder.list();
                        // A plain file lists as null and an empty folder lists as zero entries, so
                        // both are left out. The map holds only buckets with at least one entry.
                        if ( bucketchildArr != null && bucketchildArr.length > 0 ) {
                            for( String string : bucketchildArr ) {
                                bucketchild.add( bucketFolder.getAbsolutePath() +
                                        File.separator +
                                        string );
                            }
                            vaultData.put( bucketName, bucketchild );
                        }

                    }
                }
            }
            return STATUS_SUCCESS;
        }

        @Override
        protected void onPostExecute( String result ) {
            super.onPostExecute( result );
            // stop the progress bar
            if( progressDialog != null ) {
                progressDialog.dismiss();
            }
            // galleryData is replaced before the activity check, so it holds the new result even
            // if the UI update is skipped.
            galleryData = vaultData;
            // The fragment may have been left while the task ran.
            if( getActivity() == null ) {
                return;
            }

            // A fresh adapter is built on each successful load, not refreshed in place.
            if( galleryData != null && galleryData.size() > 0 ) {
                hintWrapper.setVisibility(View.GONE);
                gridView.setVisibility( View.VISIBLE );
                photoVaultAdapter = new VideoVaultAdapter( getActivity().getLayoutInflater(), getActivity
                        (), galleryData);
                gridView.setAdapter( photoVaultAdapter );
            } else {
                // With an empty vault, the add hint appears only when permissions are granted.
                // Otherwise it stays hidden so that only the no-permission box shows.
                if( LockerUtil.hasPermissions( getContext(), GalleryActivity.requiredPermissions ) ) {
                    hintWrapper.setVisibility(View.VISIBLE);
                } else {
                    hintWrapper.setVisibility(View.GONE);
                }
                // show no file exists view
                gridView.setVisibility( View.GONE );
            }
        }
    }
}
