/*
 * Shows one photo folder's images in a selectable grid and hands the chosen ones to a background
 * service that moves them into the vault. The folder name and the list of image entries arrive as
 * Intent extras. A Boolean array of the same length holds the selection and is shared by reference
 * with PhotoGalleryDetailAdapter, so grid taps and the select-all, counter and lock actions here
 * all read and write the same state. Confirming the lock dialog starts MoveInOutIntentService with
 * only the selected entries, and its result broadcasts reach a local receiver that is registered
 * only between onStart and onStop.
 */
package com.beldezo.photovault;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.beldezo.firebase.AdMobUtil;
import com.beldezo.firebase.FirebaseAnalyticsUtil;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.beldezo.vault_utils.MoveInOutIntentService;
import com.beldezo.vault_utils.MovingResultReceiver;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class PhotoGalleryDetailActivity extends FragmentActivity implements View.OnClickListener {

    private GridView galleryGridView = null;
    private ArrayList<String> galleryData = null;
    /**
     * One flag per entry of galleryData at the same index; the adapter holds this same array, so a
     * write on either side is seen by both.
     */
    private Boolean[] selectionArray = null;
    private PhotoGalleryDetailAdapter galleryAdapter = null;
    private LinearLayout selectAll = null;
    private TextView tvSelectedCount;
    private FloatingActionButton fabLock =null;
    /**
     * Values stored as the select-all button's tag, recording which action its next tap performs.
     */
    private final int SELECT_ALL = 1;
    private final int NOTHING_SELECT = 0;
    private AdView adView;
    private ProgressDialog progressDialog;

    private MovingResultReceiver movingResultReceiver;
    private IntentFilter movingResultFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_detail_activity);

        // Set Default exception handler
        Thread.setDefaultUncaughtExceptionHandler(LockerUtil.handleAppCrash);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        // back button in header
        LinearLayout backButton = (LinearLayout)findViewById(R.id.gallery_detail_back_button_lay);
        backButton.setOnClickListener(this);
        // folder name in header
        TextView titleTextView = (TextView)findViewById(R.id.gallery_detail_header_title);
        titleTextView.setText(getIntent().getStringExtra("bucketName"));
        titleTextView.setOnClickListener(this);
        tvSelectedCount = (TextView) findViewById(R.id.selected_number_count);

        // select all
        selectAll = (LinearLayout)findViewById(R.id.gallery_detail_select_all);
        selectAll.setOnClickListener(this);
        // Starts in the unselected state, so the first tap on select-all selects everything.
        selectAll.setTag(NOTHING_SELECT);

        // lock fab
        fabLock = (FloatingActionButton) findViewById(R.id.fab_lock);
        fabLock.setOnClickListener(this);

        galleryGridView = (GridView)findViewById(R.id.gallery_detail_gridview);
        galleryData = getIntent().getStringArrayListExtra("bucketInfo");
        // Boolean elements start as null, so each is set to false before the adapter or the
        // counting loops unbox them.
        selectionArray = new Boolean[galleryData.size()];

        for (int i = 0; i < galleryData.size(); i++) {
            selectionArray[i] = false;
        }
        galleryAdapter = new PhotoGalleryDetailAdapter(getLayoutInflater(), this, galleryData, selectionArray);
        galleryGridView.setAdapter(galleryAdapter);
        // The receiver and filter are only created here; onStart registers them and onStop
        // unregisters them.
        movingResultReceiver = new MovingResultReceiver(this);
        movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");
        adView = AdMobUtil.showAdOnEveryPage(this, "YOUR_AD_UNIT_ID",
                (RelativeLayout) findViewById(R.id.page_bottom_ad_wrapper));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read and then cleared, so the lock screen is shown at most once each time
        // LandingScreen sets it.
        if (LandingScreen.isLockNeeded){
            LockUtil.getInstance().lock(this,false,true,null);
        }
        LandingScreen.isLockNeeded=false;

        FirebaseAnalyticsUtil.eventScreenVisit(this, "Photo Vault Glr Fldr", true);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        // Tapping the header title closes the screen just as the back button does.
        if ((v.getId() == R.id.gallery_detail_back_button_lay) ||
                (v.getId() == R.id.gallery_detail_header_title)){
            finish();
        }
        else if (v.getId() == R.id.gallery_detail_select_all){
            // The tag, not the array contents, decides whether this tap selects or clears
            // everything.
            if ((int)selectAll.getTag() == NOTHING_SELECT) {
                selectAll();
            }
            else {
                deselectAll();
            }
        }
        else if (v.getId() == R.id.fab_lock){

            // Looks for any true flag and stops at the first one; with no selection a toast is
            // shown instead of the confirmation dialog.
            boolean isSelected = false;
            for (Boolean bee: selectionArray) {
                if (bee){
                    isSelected = true;
                    break;
                }
            }
            if (isSelected){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.photo_vault_move_in));
                builder.setIcon(R.drawable.ic_lock_outline_black_24dp);
                builder.setMessage(getResources().getString(R.string.sure_move_in));
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog_, int which) {
                        // Moving starts only after the user confirms with OK; Cancel just closes
                        // the dialog.
                        startMovingFiles();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                LockerUtil.displayToast(this, getResources().getString(R.string.please_choose_one));
            }
        }
    }

    /**
     * Marks every entry selected, flips the button's tag and icon, then redraws the grid and the
     * counter from the shared array.
     */
    private void selectAll () {
        for (int i = 0; i < selectionArray.length; i++) {
            selectionArray[i] = true;
        }
        selectAll.setTag(SELECT_ALL);
        ((ImageView) selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_selected_white);
        galleryAdapter.refereshAdapter(selectionArray);
        updateSelectedCount();
    }

    /**
     * Mirror of selectAll: clears every flag and resets the tag and icon to the unselected state.
     */
    private void deselectAll () {
        for (int i = 0; i < selectionArray.length; i++) {
            selectionArray[i] = false;
        }
        selectAll.setTag(NOTHING_SELECT);
        ((ImageView) selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_unselected_white);
        galleryAdapter.refereshAdapter(selectionArray);
        updateSelectedCount();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshes the counter each time the screen becomes visible.
        updateSelectedCount();
        // Registered through the local broadcast manager so that result broadcasts with the
        // moving-files action reach the receiver only while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                movingResultReceiver,
                movingResultFilter);
    }

    @Override
    protected void onStop() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(movingResultReceiver);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // While anything is selected, Back clears the selection instead of leaving; a second Back
        // then closes the screen.
        if (galleryAdapter.getSelectedNumber() > 0) {
            deselectAll();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Protected so that the adapter's tap listener can call it after toggling a cell. With 3 of 12
     * entries selected the label reads "3 / 12".
     */
    protected void updateSelectedCount () {
        tvSelectedCount.setText (galleryAdapter.getSelectedNumber() + " / "
                + galleryAdapter.selectionArray.length);
    }

    private void startMovingFiles () {
        Intent moveFileIntent = new Intent(this, MoveInOutIntentService.class);
        moveFileIntent.putExtra("moveType", 9001);
        // Entries are copied in grid order and whole, as received. With flags {true, false, true}
        // the list holds entries 0 and 2.
        ArrayList<String> selectedFiles = new ArrayList<>();
        for (int i = 0; i < selectionArray.length; i++) {
            if (selectionArray[i]){
                selectedFiles.add(galleryData.get(i));
            }
        }
        moveFileIntent.putExtra("bucketInfo", selectedFiles);
        moveFileIntent.putExtra("folderName", getIntent().getStringExtra("bucketName"));
        moveFileIntent.putExtra("vaultType", 9801);

        // From API level 26 the service is started with startForegroundService, which Android
        // requires the service to follow with a call to startForeground; older versions use
        // startService.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(moveFileIntent);
        }
        else {
            startService(moveFileIntent);
        }
    }


    @Override
    protected void onDestroy() {
        // Closes any progress dialog the receiver is still showing before the activity goes away,
        // then drops the receiver reference.
        if (movingResultReceiver != null && movingResultReceiver.movingProgressDialog != null) {
            movingResultReceiver.movingProgressDialog.dismiss();
        }
        movingResultReceiver = null;

        // The banner ad view is destroyed together with the activity to release its resources.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

}
