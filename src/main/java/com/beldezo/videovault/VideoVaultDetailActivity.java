/*
 * Shows the videos of one folder as a grid and lets the user select some to delete or move out.
 * The folder's paths come from the launching intent as "bucketInfo" and its title as "bucketName".
 * One Boolean array, indexed like the path list, is shared by reference with the adapter: taps in
 * the adapter flip entries in place, and this activity reads them to build the delete or move
 * list. Selecting mode is entered by the edit button or a long press and left by the edit button
 * or back, and the footer fades in or out with it. Deletion runs in a background task behind a
 * progress dialog, while moving is handed to an intent service.
 */
package com.beldezo.videovault;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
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
import android.widget.TextView;

import com.beldezo.landing.LandingScreen;
import com.beldezo.util.FileUtil;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.MoveInOutIntentService;
import com.beldezo.util.MovingResultReceiver;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles every button tap itself through onClick, which dispatches on view id or on the view
 * instance.
 */
public class VideoVaultDetailActivity extends FragmentActivity implements View.OnClickListener {

	private static final String EDIT_BTN_LAY_BG_COLOR_0 = "#32B7D7";
	/**
	 * Static so the adapter's getView and click listeners can read it. It is reset to false in
	 * onCreate, so a new screen never opens in selecting mode, and onStart sets it from this
	 * screen's footer, so a restarted screen keeps its own mode.
	 */
	public static boolean isSelectingMode = false;
	/**
	 * Set once a video is played from this screen; AdCounter then skips the on-return ad.
	 */
	public static boolean atLeastOneVideoWasOpened = false;
	/**
	 * Gallery grid view to hold the thumbnails of the video files
	 */
	private GridView galleryGridView = null;
	
	/**
	 * Data array for all videos in gallery
	 */
	private ArrayList<String> galleryData = null;
	
	/**
	 * Selection status for each file, by position
	 */
	private Boolean[] selectionArray = null;
	
	private VideoVaultDetailAdapter galleryAdapter = null;

	/**
	 * Select all is a toggle button. When user click select all it set to 1
	 * Once user click where again it set to 0
	 */
	private LinearLayout selectAll = null;
	private LinearLayout moveToVault = null;
	private LinearLayout delete = null;
	
	private ProgressDialog progressDialog = null;

	/**
	 * Tag values kept on the select-all button: SELECT_ALL after it selected every item,
	 * NOTHING_SELECT on creation and after any clear.
	 */
	private final int SELECT_ALL = 1;
	private final int NOTHING_SELECT = 0;
	
	/**
	 * Created in onCreate, registered for the moving-result action in onStart and unregistered in
	 * onStop, so broadcasts reach it only while the screen is started.
	 */
	private MovingResultReceiver movingResultReceiver;
	private IntentFilter movingResultFilter;
	
	private Vibrator vibrator;
	private LinearLayout editButtonLay = null;
	private LinearLayout videoVaultDetailFooter = null;
	private TextView tvSelectLabel = null;
	private TextView tvSelectedCount = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videovault_detail_activity);
		
		// Not cancelable, so the user cannot dismiss it while DeleteVideos is still removing
		// files; onPostExecute dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(this.getResources().getString(R.string.photo_vault_delete_operation_in_porgress));
		
		tvSelectedCount = (TextView) findViewById(R.id.selected_number_count);
		tvSelectLabel = (TextView) findViewById(R.id.tv_select_label);
		
		editButtonLay = (LinearLayout) findViewById(R.id.videovaultdetail_edit_button_lay);
		editButtonLay.setOnClickListener(this);
		
		videoVaultDetailFooter = (LinearLayout) findViewById(R.id.videovaultdetail_footer);
		
		LinearLayout backButtonLay = (LinearLayout) findViewById(R.id.videovaultdetail_back_button_lay);
		backButtonLay.setOnClickListener(this);
		
		TextView midHeaderText = (TextView) findViewById(R.id.videovaultdetail_header_middle_text);
		midHeaderText.setText(getIntent().getStringExtra("bucketName"));
		midHeaderText.setOnClickListener(this);
		
		selectAll = (LinearLayout) findViewById(R.id.videovaultdetail_select_all);		
		selectAll.setOnClickListener(this);		
		selectAll.setTag(NOTHING_SELECT);
		
		moveToVault = (LinearLayout) findViewById(R.id.videovaultdetail_movetovault);
		moveToVault.setOnClickListener(this);
		
		delete = (LinearLayout) findViewById(R.id.videovaultdetail_delete);
		delete.setOnClickListener(this);
		
		
		galleryGridView = (GridView) findViewById(R.id.videovaultdetail_gridview);
		galleryData = getIntent().getStringArrayListExtra("bucketInfo");
		
		// One slot per path, all set to false below, so positions in selectionArray match
		// positions in galleryData and in the grid; the adapter unboxes these entries, so none may
		// stay null.
		selectionArray = new Boolean[galleryData.size()];
		
		for(int i = 0 ; i < galleryData.size(); i++){
			selectionArray[i] = false;
		}
		
		// The adapter gets this same array object, not a copy, so changes made on either side are
		// seen by both.
		galleryAdapter = new VideoVaultDetailAdapter(getIntent().getStringExtra("bucketName"), getLayoutInflater(), this, galleryData, selectionArray);
		
		galleryGridView.setAdapter(galleryAdapter);
		
		isSelectingMode = false;
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		movingResultReceiver = new MovingResultReceiver(this);
		movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");
	}

	

	@Override
	protected void onStart() {
		super.onStart();
		isSelectingMode = videoVaultDetailFooter.getVisibility() == View.VISIBLE;
		LocalBroadcastManager.getInstance(this).registerReceiver(movingResultReceiver, movingResultFilter);
	}


	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(movingResultReceiver);
		super.onStop();
	}



	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.videovaultdetail_back_button_lay || v.getId() == R.id.videovaultdetail_header_middle_text){
			finish();
		}else if(v.getId() == R.id.videovaultdetail_select_all){
			// Selects all when the button is in its cleared state or when nothing is selected any
			// more, even if the tag still says SELECT_ALL. For example, after select all on 5
			// videos, unticking all 5 one by one leaves a count of 0, so the next tap selects all
			// again instead of clearing.
			int x = (Integer) selectAll.getTag();
			if(x == NOTHING_SELECT || galleryAdapter.getSelectedNumber() == 0){
				selectAll();
				selectAll.setTag(SELECT_ALL);
				((ImageView)selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_selected_white);
			}else{
				deselectAll();
			}
		}else if(v.getId() == R.id.videovaultdetail_movetovault){
			if (isSomethingSelected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(VideoVaultDetailActivity.this);
				builder.setTitle(getResources().getString(R.string.photo_vault_move_out_text));
				builder.setIcon(R.drawable.ic_lock_open_black_24dp);
				builder.setMessage(getResources().getString(R.string.sure_move_out));
				
				builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Moves only what is selected when OK is pressed, since startMovingFiles
						// reads the array at that moment.
						startMovingFiles();
					}
				});
				
				builder.create().show();
			} else {
				LockerUtil.displayToast(this, this.getResources().getString(R.string.please_choose_one));
			}
			
		}else if(v == delete){
			if(isSomethingSelected()){
				AlertDialog.Builder builder = new AlertDialog.Builder(VideoVaultDetailActivity.this);
				builder.setTitle(getResources().getString(R.string.delete));
				builder.setIcon(R.drawable.ic_trash_black_24dp);
				builder.setMessage(getResources().getString(R.string.video_vault_delete_warning));
				
				builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Paths are collected in grid order from the selection as it stands when
						// OK is pressed.
						ArrayList<String> vaultData = new ArrayList<String>();
						for(int i = 0 ; i < selectionArray.length ; i++){
							if(selectionArray[i]){
								vaultData.add(galleryData.get(i));
							}
						}
						new DeleteVideos().execute(vaultData);
					}
				});
				
				builder.create().show();
				
			} else {
				LockerUtil.displayToast(this, this.getResources().getString(R.string.please_choose_one));
			}
		}else if (v == editButtonLay) {
			if (!isSelectingMode) {
				enableSelectingMode();
				
			}else {
				disableSelectingMode();
			}
		}
	}

	

	

	/**
	 * Returns true as soon as one entry is true; an empty grid yields false, so the move and
	 * delete buttons show the please-choose toast.
	 */
	private boolean isSomethingSelected() {
		boolean toReturn = false;
		for(boolean element : selectionArray){
			if(element){
				toReturn = true;
				break;
			}
		}
		return toReturn;
	}


	/**
	 * Only called while selecting mode is off, so the toggle turns it on, and it must come before
	 * refereshAdapter so the redraw shows the tick holders. After a long press on one of 12 videos
	 * the counter reads "1 / 12".
	 */
	private void enableSelectingMode() {
		isSelectingMode = !isSelectingMode;
		galleryAdapter.refereshAdapter(selectionArray);
		updateSelectedCount();
		tvSelectedCount.setVisibility(View.VISIBLE);
		tvSelectLabel.setText(R.string.disable_selecting_mode_text);
		
		// Fades the footer in from transparent to opaque over one second.
		Animation footerDisAppearAnim = new AlphaAnimation(0, 1);
		footerDisAppearAnim.setInterpolator(new DecelerateInterpolator());
		footerDisAppearAnim.setDuration(1000);
		videoVaultDetailFooter.setAnimation(footerDisAppearAnim);
		videoVaultDetailFooter.setVisibility(View.VISIBLE);
		videoVaultDetailFooter.startAnimation(footerDisAppearAnim);
	}
	
	/**
	 * Only called while selecting mode is on. Turning the flag off before deselectAll makes that
	 * method's redraw hide the tick holders as it clears every selection.
	 */
	private void disableSelectingMode() {
		isSelectingMode = !isSelectingMode;
		tvSelectedCount.setVisibility(View.GONE);
		tvSelectLabel.setText(R.string.enable_selecting_mode_text);
		deselectAll();
		Animation footerDisAppearAnim = new AlphaAnimation(1, 0);
		footerDisAppearAnim.setInterpolator(new AccelerateInterpolator());
		footerDisAppearAnim.setStartOffset(0);
		footerDisAppearAnim.setDuration(1000);
		videoVaultDetailFooter.setAnimation(footerDisAppearAnim);
		videoVaultDetailFooter.setVisibility(View.GONE);
		videoVaultDetailFooter.startAnimation(footerDisAppearAnim);
	}


	/**
	 * Marks every entry, redraws the grid and sets the counter to, for example, "12 / 12".
	 */
	private void selectAll(){
		for(int i = 0 ; i < selectionArray.length ; i++){
			selectionArray[i] = true;
		}
		
		galleryAdapter.refereshAdapter(selectionArray);
		updateSelectedCount();
	}
	
	/**
	 * Clears the array before redrawing so no cell keeps its cover, and resets the select-all tag
	 * and icon so the next tap on that button selects all.
	 */
	private void deselectAll(){
		for(int i = 0 ; i < selectionArray.length ; i++){
			selectionArray[i] = false;
		}
		
		selectAll.setTag(NOTHING_SELECT);
		((ImageView)selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_unselected_white);
		
		galleryAdapter.refereshAdapter(selectionArray);
		updateSelectedCount();
	}
	
	
	
	/**
	 * Called from a cell's long click. Ignored in selecting mode; otherwise it marks the pressed
	 * position before enableSelectingMode, so that method's redraw already shows the cell as
	 * selected.
	 */
	public void itemLongPressed(int pos){
		if(!isSelectingMode){
			// No delay, then 65 ms of vibration; repeat index -1 plays the pattern once.
			long[] pattern = {0,65,0 };
			vibrator.vibrate(pattern, -1);
			selectionArray[pos] = true;
			enableSelectingMode();
		}
	}
	
	
	/**
	 * The total comes from the adapter's array, which is the same object as selectionArray, so
	 * both numbers describe the same selection.
	 */
	protected void updateSelectedCount() {
		tvSelectedCount.setText(galleryAdapter.getSelectedNumber() + " / " + galleryAdapter.selectionArray.length);
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves selecting mode and clears all selections; only a second press closes
		// the screen.
		if (isSelectingMode) {
			disableSelectingMode();
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Deletes the given paths one by one on a background thread. It returns STATUS_SUCCESS, or a
	 * message naming the first file it could not delete.
	 */
	private class DeleteVideos extends AsyncTask<ArrayList<String>, Integer, String >{

		public static final String STATUS_SUCCESS = "success";
		private ArrayList<String> list;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected String doInBackground(ArrayList<String>... which) {
			String isSuccess = STATUS_SUCCESS;
			 list = which[0];
			int i = 0;
			// Stops at the first failure, so earlier files stay deleted and later ones are left
			// alone. For example, with three paths where the second fails, the first is gone, the
			// result names the second and the third is untouched.
			for(String fileToDelete : list){
				File toDelete = new File(fileToDelete);
                boolean isDeleted = false;
                try{
                    // An exception from deleteFile is logged and counts as a failed delete,
                    // because isDeleted stays false.
                    isDeleted = FileUtil.deleteFile(toDelete, VideoVaultDetailActivity.this);
                }catch(Exception e){
                    Log.e("LOG_TAG", e.getMessage());
                }
				
				if(!isDeleted){
					isSuccess = getResources().getString(R.string.file_not_found) +" "+toDelete.getAbsolutePath();
					break;
				}else{
					i++;
					publishProgress(i);
				}
			}
			return isSuccess;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			int toSet = values[0]*100 / list.size();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(VideoVaultDetailActivity.this);
			// Compared by value, so any other string, such as the not-found message, is shown as
			// it stands.
			if(result.equals(STATUS_SUCCESS)){
				builder.setMessage(getResources().getString(R.string.files_was_deleted));
			}else{
				builder.setMessage(result);
			}
			
			// Both outcomes end the same way: OK brings LandingScreen to the front, reusing an
			// existing instance if there is one, and closes this screen so its grid of old paths
			// is not shown again.
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(VideoVaultDetailActivity.this, LandingScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
				}
			});
			builder.create().show();
			
		}
	}
	
	/**
	 * Does not move anything here: it passes the move kind, the selected paths, the folder name
	 * and the media kind to MoveInOutIntentService as extras and starts it.
	 */
	private void startMovingFiles(){
		Intent intentService = new Intent(this, MoveInOutIntentService.class);
		intentService.putExtra("moveType", 9002);
		ArrayList<String> vaultData = new ArrayList<String>();
		for(int i = 0 ; i < selectionArray.length ; i++){
			if(selectionArray[i]){
				vaultData.add(galleryData.get(i));
			}
		}
		intentService.putExtra("bucketInfo", vaultData);
		intentService.putExtra("folderName", getIntent().getStringExtra("bucketName"));
		intentService.putExtra("mediaType", 9902);
		startService(intentService);
	}
	
	/**
	 * Dismisses the receiver's progress dialog if it holds one, so the dialog does not outlive
	 * this window.
	 */
	@Override
	protected void onDestroy() {
		if(movingResultReceiver != null && movingResultReceiver.movingProgressDialog != null){
			movingResultReceiver.movingProgressDialog.dismiss();
		}
		movingResultReceiver = null;
		super.onDestroy();
	}
}
