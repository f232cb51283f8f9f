/*
 * Shows the documents of one vault folder in a grid, built from a list of file paths passed in the
 * intent, and lets the user select some of them to delete or to move out of the vault. A Boolean
 * flag array, with one flag per path index, is shared with the grid adapter and drives the
 * selected count, the delete button and the unlock button shown in selecting mode. Deletion runs
 * in a background task and then returns to the landing screen. Moving out is handed to a service,
 * and its results reach a local broadcast receiver that is registered only between onStart and
 * onStop. Each resume may lock the app and drops paths whose files are gone.
 */
package com.beldezo.documentvault;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.beldezo.firebase.AdCounter;
import com.beldezo.firebase.AdMobUtil;
import com.beldezo.firebase.FirebaseAnalyticsUtil;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.beldezo.vault_utils.FileUtil;
import com.beldezo.vault_utils.MoveInOutIntentService;
import com.beldezo.vault_utils.MovingResultReceiver;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as the click listener for its own header, toolbar and floating button, telling them apart
 * in onClick by view id or by view reference; itemLongPressed is public so long presses can be
 * reported from outside this class.
 */
public class DocVaultDetailActivity extends FragmentActivity implements View.OnClickListener {

    public static final String EXTRA_PHOTO_ZOOM_DATA = "photozoomdata";
    //grid view to show all photo of the folder  in grid view
    private GridView galleryGridView = null;
    //all the files in the folder
    private ArrayList<String> galleryData = null;
    //array to hold if a particular photo is selected or not
    private Boolean[] selectionArray = null;
    /**
     * Handed the same path list and flag array objects this activity edits; after
     * updateListOfFiles replaces the flag array, the new one is passed in again.
     */
    private DocVaultDetailAdapter galleryAdapter = null;

    //---------Ui bindings----------
    private LinearLayout selectAll = null;
    private LinearLayout delete = null;
    private Vibrator vibrator;

    //---------other utils----------
    private ProgressDialog progressDialog = null;

    /**
     * Stored as the tag of the select-all view: SELECT_ALL after a select-all tap, NOTHING_SELECT
     * at creation and after every deselectAll.
     */
    private final int SELECT_ALL = 1;
    private final int NOTHING_SELECT = 0;
    private LinearLayout editButtonLay = null;
    private FloatingActionButton fabUnlock;
    private TextView tvSelectLabel = null;
    private TextView tvSelectedCount = null;

    //---------------Receiver-----------------
    private MovingResultReceiver movingResultReceiver;
    /**
     * Only local broadcasts with this action are delivered to movingResultReceiver.
     */
    private IntentFilter movingResultFilter;

    //---------ads----------
    private AdView adView = null;
    /**
     * Created and loaded in onCreate only when the ad counter allows it, and shown in onDestroy
     * only if it has finished loading by then.
     */
    private InterstitialAd mInterstitialAd = null;

    /**
     * Static, so it is shared by every instance of this screen. It is reset in onCreate, so a new
     * screen opens out of selecting mode, and onStart sets it from this screen's delete button, so
     * a restarted screen keeps its own mode.
     */
    public static boolean isSelectingMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doc_vault_folder_activity);

        // Not cancelable, so the user cannot dismiss it while a delete runs; DeleteImages shows it
        // before starting and dismisses it when done.
        progressDialog = new ProgressDialog(DocVaultDetailActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.photo_vault_delete_operation_in_porgress));

        tvSelectedCount = (TextView) findViewById(R.id.selected_number_count);
        tvSelectLabel = (TextView) findViewById(R.id.tv_select_label);

        editButtonLay = (LinearLayout) findViewById(R.id.vaultdetail_edit_button_lay);
        editButtonLay.setOnClickListener(this);

        fabUnlock = (FloatingActionButton) findViewById(R.id.fab_unlock);
        fabUnlock.setOnClickListener(this);
        //set the actionBar Listeners....back,Title clickListeners
        LinearLayout backButton = (LinearLayout) findViewById(R.id.vaultdetail_back_button_lay);
        backButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.vaultdetail_header_title);
        title.setText(getIntent().getStringExtra("bucketName"));
        title.setOnClickListener(this);


        //bind Ui elements
        selectAll = (LinearLayout) findViewById(R.id.vaultdetail_select_all);
        selectAll.setOnClickListener(this);
        selectAll.setTag(NOTHING_SELECT);
        delete = (LinearLayout) findViewById(R.id.vaultdetail_delete);
        delete.setOnClickListener(this);
        galleryGridView = (GridView) findViewById(R.id.vaultdetail_gridview);

        // The caller must supply this extra, since its size is read right away.
        galleryData = getIntent().getStringArrayListExtra("bucketInfo");
        // A new Boolean array holds nulls, and unboxing a null in isSomethingSelected would throw,
        // so every flag is set to false here.
        selectionArray = new Boolean[galleryData.size()];
        //by default all are deselected
        for (int i = 0; i < galleryData.size(); i++)
            selectionArray[i] = false;

        galleryAdapter = new DocVaultDetailAdapter(this, getIntent().getStringExtra("bucketName"), getLayoutInflater(),
                DocVaultDetailActivity.this, galleryData, selectionArray);
        galleryGridView.setAdapter(galleryAdapter);
        // Resets the shared static so this new screen starts outside selecting mode.
        isSelectingMode = false;

        vibrator = (Vibrator) getSystemService(DocVaultDetailActivity.VIBRATOR_SERVICE);

        movingResultReceiver = new MovingResultReceiver(this);
        movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");
        // The returned banner is kept so onDestroy can destroy it.
        adView = AdMobUtil.showAdOnEveryPage(this, "YOUR_BANNER_AD_UNIT_ID", (RelativeLayout) findViewById(R.id.page_bottom_ad_wrapper));

        // Incremented before the check, so the check counts this visit; loading the interstitial
        // now gives it time to be ready when the screen closes.
        AdCounter.getInstance().incrementDocVaultOnReturn(this);
        if (AdCounter.getInstance().isShowDocVaultOnReturn(this)) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            mInterstitialAd.loadAd(AdMobUtil.getAdRequest(this));
        }
    }

    /**
     * Drops paths whose files no longer exist. Example: paths [a, b, c] with b gone: i=2 keeps c,
     * i=1 removes b, i=0 keeps a, leaving [a, c]; the 3 flags no longer match 2 paths, so all
     * flags are replaced with false and any selection is lost.
     */
    private void updateListOfFiles() {
        if (galleryAdapter == null || galleryData == null || galleryData.size() == 0)
            return;

        // walk backwards so removing an entry does not skip the next one
        for (int i = galleryData.size() - 1; i >= 0; i--) {
            File file = new File(galleryData.get(i));
            if (!file.exists())
                galleryData.remove(i);
        }
        // Removals shift the indexes, so the selection flags are rebuilt to match the list.
        if (selectionArray.length != galleryData.size()) {
            selectionArray = new Boolean[galleryData.size()];
            Arrays.fill(selectionArray, false);
            // The adapter must switch to the new array, since the activity no longer writes to the
            // old one.
            galleryAdapter.refereshAdapter(selectionArray);
        }
        // Runs even when nothing was removed, so the grid is redrawn on every resume.
        galleryAdapter.refereshAdapter(galleryData);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isSelectingMode = delete.getVisibility() == View.VISIBLE;
        // Paired with the unregister in onStop, so move results only reach this screen while it is
        // started.
        LocalBroadcastManager.getInstance(this).registerReceiver(movingResultReceiver, movingResultFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //now lock this application
        if (LandingScreen.isLockNeeded) {
            // Locks the app only when the landing screen has set the flag.
            LockUtil.getInstance().lock(DocVaultDetailActivity.this, false, true, null);
        }

        // Cleared after every resume, so later resumes do not lock again unless the flag is set
        // anew.
        LandingScreen.isLockNeeded = false;
        FirebaseAnalyticsUtil.eventScreenVisit(this, "Doc Vault Folder", true);
        // Files moved or deleted while this screen was paused drop out of the grid here.
        updateListOfFiles();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, to match the register in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(movingResultReceiver);
        super.onStop();
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.vaultdetail_back_button_lay || view.getId() == R.id.vaultdetail_header_title) {
            this.finish();
        } else if (view.getId() == R.id.vaultdetail_select_all) {
            // Selects all when the tag says nothing was selected, or when the adapter counts zero
            // selected. Example: after select-all, the user unticks every item by hand; the tag is
            // still SELECT_ALL, but the count is 0, so the next tap selects all instead of
            // deselecting.
            if ((int) selectAll.getTag() == NOTHING_SELECT || galleryAdapter.getSelectedNumber() == 0) {
                selectAll();
                selectAll.setTag(SELECT_ALL);
                ((ImageView) selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_selected_white);
                // enableSelectingMode flips the flag, so it is only called when the mode is off.
                if (!isSelectingMode)
                    enableSelectingMode();
            } else {
                deselectAll();
            }
        } else if (view.getId() == R.id.fab_unlock) {
            // Needs at least one selected file; the move itself starts only after the user
            // confirms.
            if (isSomethingSelected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.photo_vault_move_out_text));
                builder.setIcon(R.drawable.ic_lock_open_black_24dp);
                builder.setMessage(getResources().getString(R.string.sure_move_out));
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startMovingFiles();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            } else
                LockerUtil.displayToast(this, getResources().getString(R.string.please_choose_one));
        } else if (view == delete) {
            if (isSomethingSelected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.delete));
                builder.setIcon(R.drawable.ic_trash_black_24dp);
                builder.setMessage(getResources().getString(R.string.photo_vault_delete_warning));
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Collects the paths at the indexes whose flag is true, which relies on
                        // selectionArray and galleryData staying the same length and order.
                        ArrayList<String> filesToDelete = new ArrayList<>();
                        for (int j = 0; j < selectionArray.length; j++) {
                            if (selectionArray[j])
                                filesToDelete.add(galleryData.get(j));
                        }
                        // Runs in the background; the flags and the list are left unchanged here,
                        // because the screen is closed once the result dialog is confirmed.
                        new DeleteImages().execute(filesToDelete);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else
                LockerUtil.displayToast(this, getResources().getString(R.string.please_choose_one));


        } else if (view == editButtonLay) {
            // Acts as a toggle between entering and leaving selecting mode.
            if (!isSelectingMode)
                enableSelectingMode();
            else
                disableSelectingMode();
        }
    }


    /**
     * Returns true at the first set flag, and false for an empty array.
     */
    private boolean isSomethingSelected() {
        for (Boolean b : selectionArray) {
            if (b)
                return true;
        }
        return false;
    }

    private void enableSelectingMode() {
        // Flips rather than sets the flag; every caller checks that the mode is off first, so the
        // flip turns it on.
        isSelectingMode = !isSelectingMode;
        // Redraws the grid with the current flags, for example with the item that was just
        // long-pressed already ticked.
        galleryAdapter.refereshAdapter(selectionArray);
        updateSelectedCount();
        delete.setVisibility(View.VISIBLE);
        tvSelectedCount.setVisibility(View.VISIBLE);
        tvSelectLabel.setText(R.string.disable_selecting_mode_text);
        // Fades the unlock button in from fully transparent over 500 ms, slowing towards the end.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(500);
        fabUnlock.setAnimation(animation);
        fabUnlock.setVisibility(View.VISIBLE);
        fabUnlock.startAnimation(animation);
    }

    private void disableSelectingMode() {
        // Called only while the mode is on, so the flip turns it off.
        isSelectingMode = !isSelectingMode;
        delete.setVisibility(View.GONE);
        tvSelectedCount.setVisibility(View.GONE);
        tvSelectLabel.setText(R.string.enable_selecting_mode_text);
        // Leaving selecting mode clears every flag and resets the select-all tag and icon.
        deselectAll();
        // Fades the unlock button out over 500 ms, speeding up towards the end.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartOffset(0);
        animation.setDuration(500);
        fabUnlock.setAnimation(animation);
        fabUnlock.setVisibility(View.GONE);
        fabUnlock.startAnimation(animation);

    }

    //to select all
    private void selectAll() {
        for (int i = 0; i < selectionArray.length; i++)
            selectionArray[i] = true;
        // Redraws the grid and the "selected / total" label so they match the new flags.
        galleryAdapter.refereshAdapter(selectionArray);
        updateSelectedCount();
    }

    //to de-select all
    private void deselectAll() {
        for (int i = 0; i < selectionArray.length; i++)
            selectionArray[i] = false;
        // The tag is reset here, so the next select-all tap selects everything again.
        selectAll.setTag(NOTHING_SELECT);
        ((ImageView) selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_unselected_white);
        galleryAdapter.refereshAdapter(selectionArray);
        updateSelectedCount();
    }


    //this will basically do the stuff for long click
    public void itemLongPressed(int position) {
        // While in selecting mode, long presses are ignored.
        if (isSelectingMode)
            return;
        // In an Android vibration pattern, entries alternate wait and on times in milliseconds: no
        // wait, then 65 ms on; the -1 means no repeat.
        long[] pattern = {0, 65, 0};
        vibrator.vibrate(pattern, -1);
        // The flag is set before entering the mode, so the first count already includes the
        // pressed item.
        selectionArray[position] = true;
        enableSelectingMode();
    }

    protected void updateSelectedCount() {
        int selectedCount = galleryAdapter.getSelectedNumber();
        // Shows the count against the adapter's flag array length; for example, 2 selected of 5
        // files gives "2 / 5".
        tvSelectedCount.setText(selectedCount + " / " + galleryAdapter.selectionArray.length);
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves selecting mode; the next one closes the screen.
        if (isSelectingMode)
            disableSelectingMode();
        else
            super.onBackPressed();
    }

    /**
     * Sends the selected paths, the folder name and fixed moveType and vaultType codes to the move
     * service; the flags are left as they are.
     */
    private void startMovingFiles() {
        Intent execute = new Intent(DocVaultDetailActivity.this, MoveInOutIntentService.class);
        execute.putExtra("moveType", 9002);
        ArrayList<String> filesToDecrypt = new ArrayList<>();
        for (int j = 0; j < selectionArray.length; j++) {
            if (selectionArray[j])
                filesToDecrypt.add(galleryData.get(j));
        }
        execute.putExtra("bucketInfo", filesToDecrypt);
        execute.putExtra("folderName", getIntent().getStringExtra("bucketName"));
        execute.putExtra("vaultType", 9803);
        // From Android 8.0 on, a service started this way must be started with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(execute);
        } else {
            startService(execute);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the receiver's progress dialog so it does not outlive this activity's window.
        if (movingResultReceiver != null && movingResultReceiver.movingProgressDialog != null)
            movingResultReceiver.movingProgressDialog.dismiss();
        movingResultReceiver = null;
        if (adView != null) {
            adView.destroy();
        }
        // Shows the interstitial when leaving the screen, only if the counter still allows it and
        // the ad has loaded.
        if (AdCounter.getInstance().isShowDocVaultOnReturn(this)) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
        super.onDestroy();
    }

    //-----------------------------------Async task to Delete images----------------------------------------------
    private class DeleteImages extends AsyncTask<ArrayList<String>, Integer, String> {
        public static final String STATUS_SUCCESS = "success";
        private ArrayList<String> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(ArrayList<String>... params) {
            // Kept in a field so onProgressUpdate can divide by its size.
            list = params[0];
            int count = 0;
            for (String s : list) {
                File file = new File(s);
                boolean success = false;
                try {
                    // An exception leaves success false, so it is handled the same way as a failed
                    // delete.
                    success = FileUtil.deleteFile(file, DocVaultDetailActivity.this);
                } catch (Exception e) {
                    Log.e("LOG_TAG", e.getMessage());
                }

                if (!success) {
                    // Returning here skips the rest of the list.
                    return getResources().getString(R.string.file_not_found) + ": " + file.getName();
                } else {
                    count = count + 1;
                    publishProgress(count);
                }
            }
            return STATUS_SUCCESS;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the number of files deleted so far; for example, 3 of 4 gives 75.
            int percentage = (values[0] * 100) / (list.size());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null)
                progressDialog.dismiss();
            //delete is done
            AlertDialog.Builder builder = new AlertDialog.Builder(DocVaultDetailActivity.this);
            // Any result other than STATUS_SUCCESS is the failure message, which is shown as it
            // is.
            if (s.equals(STATUS_SUCCESS)) {
                builder.setMessage(getResources().getString(R.string.file_was_deleted));
            } else {
                builder.setMessage(s);
            }
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(DocVaultDetailActivity.this, LandingScreen.class);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing landing screen forward
                    // instead of stacking a new one, and this screen then finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    DocVaultDetailActivity.this.startActivity(intent);
                    DocVaultDetailActivity.this.finish();


                }
            });
            // No dialog is shown if the activity is already finishing when the task completes.
            if (!isFinishing()) {
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        }

    }
}
