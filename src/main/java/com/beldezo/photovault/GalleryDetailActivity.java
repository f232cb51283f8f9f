/*
 * Shows every image of one bucket in a grid where taps toggle selection, and hands the chosen
 * images to MoveInOutIntentService to move them into the vault. The entries and bucket name come
 * from the intent GalleryAdapter builds. One Boolean array, with a slot per entry, is shared by
 * reference with GalleryDetailAdapter and holds all selection state. The adapter flips slots on
 * tap, while select-all, deselect-all, the counter and the move all read or write that same array.
 * A MovingResultReceiver listens for the service's result broadcast only while the screen is
 * started.
 */
package com.beldezo.photovault;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.util.LockerUtil;
import com.beldezo.util.MoveInOutIntentService;
import com.beldezo.util.MovingResultReceiver;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

/**
 * Gallery Bucket data Buckets Activity
 *
 */
public class GalleryDetailActivity extends FragmentActivity implements View.OnClickListener {

    private GridView galleryGridView = null;
    private ArrayList<String> galleryData = null;
    /**
     * Slot i tells whether galleryData entry i is selected.
     */
    private Boolean selectionArray[] = null;
    private GalleryDetailAdapter galleryAdapter = null;
    private LinearLayout selectAll = null;
    private LinearLayout moveToVault = null;
    private TextView tvSelectedCount;
    private final int SELECT_ALL = 1;
    private final int NOTHING_SELECT = 0;

    private ProgressDialog progressDialog;

    private MovingResultReceiver movingResultReceiver;
    private IntentFilter movingResultFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_detail_activity);
        Thread.setDefaultUncaughtExceptionHandler(LockerUtil.handleAppCrash);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        LinearLayout backButtonLay = (LinearLayout) findViewById(R.id.gallerydetail_back_button_lay);
        backButtonLay.setOnClickListener(this);
        TextView headerMiddleText = (TextView) findViewById(R.id.gallerydetail_header_middle_text);
        headerMiddleText.setText(getIntent().getStringExtra("bucketName"));
        headerMiddleText.setOnClickListener(this);

        tvSelectedCount =(TextView) findViewById(R.id.selected_number_count);

        selectAll = (LinearLayout) findViewById(R.id.gallery_detail_select_all);
        selectAll.setOnClickListener(this);
        // The tag records the select-all state; selectAll and deselectAll write 1 and 0, the
        // values of SELECT_ALL and NOTHING_SELECT.
        selectAll.setTag(NOTHING_SELECT);

        moveToVault = (LinearLayout) findViewById(R.id.gallery_detail_movetovault);
        moveToVault.setOnClickListener(this);

        galleryGridView = (GridView) findViewById(R.id.gallerydetail_gridview);
        galleryData = getIntent().getStringArrayListExtra("bucketInfo");
        // A new Boolean array holds nulls, and unboxing a null throws, so every slot is set to
        // false before the adapter or any check reads it.
        selectionArray = new Boolean[galleryData.size()];
        for(int i=0;i<galleryData.size();i++) {
            selectionArray[i] = false;
        }
        galleryAdapter = new GalleryDetailAdapter(getLayoutInflater(), this, galleryData, selectionArray);
        galleryGridView.setAdapter(galleryAdapter);

        movingResultReceiver = new MovingResultReceiver(this);
        // Result broadcasts from the move must carry this action. The receiver is registered with
        // this filter in onStart.
        movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallerydetail_back_button_lay || v.getId() == R.id.gallerydetail_header_middle_text) {
            finish();
        } else if(v.getId()==R.id.gallery_detail_select_all) {
            // Selects everything when the tag says select-all is off, or when nothing is selected
            // right now, for example after single taps cleared a select-all. Otherwise it clears
            // all: with the tag at 1 and 2 of 5 selected, a tap deselects everything.
            int x = (Integer)selectAll.getTag();
            if(x==NOTHING_SELECT || galleryAdapter.getSelectedNumber() == 0)
                selectAll();
            else
                deselectAll();
        } else if(v.getId()==R.id.gallery_detail_movetovault) {
            boolean somethingSelected = false;
            for(Boolean element : selectionArray) {
                if(element) {
                    somethingSelected = true;
                    break;
                }
            }
            if(somethingSelected) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.photo_vault_move_in));
                builder.setIcon(R.drawable.ic_lock_outline_black_24dp);
                builder.setMessage(getResources().getString(R.string.sure_move_in));
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The service does the move. The dialog closes by itself after a
                                // button press.
                                startMovingFiles();
                            }
                        });
                builder.create().show();
            }
            else {
                LockerUtil.displayToast(this, getResources().getString(R.string.please_choose_one));
                return;
            }
        }
    }

    private void selectAll() {
        for(int i=0;i<selectionArray.length;i++) {
            selectionArray[i] = true;
        }
        selectAll.setTag(1);
        ((ImageView)selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_selected_white);
        // The same array is passed back, so this mainly redraws the grid.
        galleryAdapter.refereshAdapter(selectionArray);
        updateSelectedCount();
    }

    private void deselectAll() {
        for(int i=0;i<selectionArray.length;i++) {
            selectionArray[i] = false;
        }
        selectAll.setTag(0);
        ((ImageView)selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_unselected_white);
        galleryAdapter.refereshAdapter(selectionArray);
        updateSelectedCount();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The counter is refreshed each time the screen becomes visible. Registering here pairs
        // with unregistering in onStop, so results arrive only while the screen is started.
        updateSelectedCount();

        LocalBroadcastManager.getInstance(this).registerReceiver(movingResultReceiver, movingResultFilter);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(movingResultReceiver);

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The first back press clears the selection; the next one leaves the screen.
        if(galleryAdapter.getSelectedNumber()>0)
            deselectAll();
        else
            super.onBackPressed();
    }

    protected void updateSelectedCount() {
        // Shown as selected over total, for example 3 / 12.
        tvSelectedCount.setText(galleryAdapter.getSelectedNumber()+" / "+galleryAdapter.selectionArray.length);
    }

    /**
     * Collects the selected entries in grid order, still carrying their DATE_TAKEN suffix, and
     * sends them with the bucket name as the folder name. The moveType and mediaType numbers are
     * read by the service.
     */
    private void startMovingFiles() {
        Intent movingServiceIntent = new Intent(this, MoveInOutIntentService.class);
        movingServiceIntent.putExtra("moveType", 9001);
        ArrayList<String> vaultData = new ArrayList<>();
        for(int i = 0; i<selectionArray.length; i++) {
            if(selectionArray[i]) {
                vaultData.add(galleryData.get(i));
            }
        }
        movingServiceIntent.putExtra("bucketInfo", vaultData);
        movingServiceIntent.putExtra("folderName", getIntent().getStringExtra("bucketName"));
        movingServiceIntent.putExtra("mediaType", 9901);
        startService(movingServiceIntent);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the receiver's progress dialog if it exists, so it is not left attached to the
        // destroyed window.
        if(movingResultReceiver != null) {
            if(movingResultReceiver.movingProgressDialog != null) {
                movingResultReceiver.movingProgressDialog.dismiss();
            }
            movingResultReceiver = null;
        }
        super.onDestroy();
    }
}
