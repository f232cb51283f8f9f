/*
 * Shows one bucket's images in a grid, lets the user select some or all of them, and then either
 * deletes them or hands them to a background service that moves them out. The image paths and
 * bucket name arrive as intent extras. A Boolean selection array, indexed in step with the path
 * list, is handed to the grid adapter again after every change. Selecting mode is tracked in a
 * static flag and shown by the footer that holds the action buttons. Deletion runs in an AsyncTask
 * behind a progress dialog and ends by returning to the landing screen. Move results come back
 * through a local broadcast receiver that is registered only between onStart and onStop.
 */
package com.beldezo.photovault;

import android.app.ProgressDialog;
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
import java.util.Arrays;

/**
 * Photo Vault Detail Activity
 */
public class PhotoVaultDetailActivity extends FragmentActivity  implements View.OnClickListener {

	private static final String EDIT_BTN_LAY_BG_COLOR_EDIT_0 = "#32B7D7";
	private GridView galleryGridView = null;
	private ArrayList<String> galleryData = null;
	/**
	 * Index i is true when image i of galleryData is selected, so the two must always have the
	 * same length.
	 */
	private Boolean[] selectionArray = null;
	private PhotoVaultDetailAdapter galleryAdapter = null;
	private LinearLayout selectAll = null;
	private LinearLayout moveToVault = null;
	private LinearLayout delete = null;
	private ProgressDialog progressDialog = null;

	
	private MovingResultReceiver movingResultReceiver;
	private IntentFilter movingResultFilter;
	private Vibrator vibrator;

	/**
	 * Key under which the zoom screen returns its updated path list, read in onActivityResult.
	 */
	public static final String EXTRA_PHOTO_ZOOM_DATA = "photozoomdata";

	/**
	 * Tag values on the select-all button. They record whether the last tap on it selected
	 * everything.
	 */
	private final int SELECT_ALL = 1;
	private final int NOTHING_SELECT = 0;
	/**
	 * Reset to false in onCreate and matched to the footer's visibility in onStart; only
	 * enableSelectingMode and disableSelectingMode flip it.
	 */
	public static boolean isSelectingMode = false;
	
	private LinearLayout  editButtonLay =   null;
	private LinearLayout  photoVaultDetailFooter =   null;
	private TextView tvSelectLabel =   null;
	private TextView tvSelectedCount =   null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photovault_detail_activity);
		progressDialog = new ProgressDialog(PhotoVaultDetailActivity.this);
		// Not cancelable, so the user cannot dismiss it while the delete task runs; the task's
		// onPostExecute closes it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.photo_vault_delete_operation_in_porgress));
		tvSelectedCount = (TextView) findViewById(R.id.selected_number_count);
		
		tvSelectLabel = (TextView) findViewById(R.id.tv_select_label);
		editButtonLay = (LinearLayout) findViewById(R.id.photvaultdetail_edit_button_lay);
		editButtonLay.setOnClickListener(this);
	
		
		photoVaultDetailFooter = (LinearLayout) findViewById(R.id.photo_vaultdetail_footer);
		
		
		LinearLayout photvaultdetailBackButtonLay = (LinearLayout) findViewById(R.id.photvaultdetail_back_button_lay);
		photvaultdetailBackButtonLay.setOnClickListener(this);
		TextView photvaultdetailHeaderMiddleText = (TextView) findViewById(R.id.photvaultdetail_header_middle_text);
		photvaultdetailHeaderMiddleText.setText(getIntent().getStringExtra("bucketName"));
		photvaultdetailHeaderMiddleText.setOnClickListener(this);
		selectAll = (LinearLayout) findViewById(R.id.photvaultdetail_select_all);
		selectAll.setOnClickListener(this);
		selectAll.setTag(NOTHING_SELECT);
		moveToVault = (LinearLayout) findViewById(R.id.photvaultdetail_movetovault);
		moveToVault.setOnClickListener(this);
		delete = (LinearLayout) findViewById(R.id.photvaultdetail_delete);
		delete.setOnClickListener(this);
		galleryGridView = (GridView) findViewById(R.id.photvaultdetail_gridview);
		// The bucketInfo and bucketName extras match the ones the gallery adapter puts in its
		// intent. The list's size sets the selection array's size.
		galleryData = getIntent().getStringArrayListExtra("bucketInfo");

		selectionArray = new Boolean[galleryData.size()];
		// A new Boolean array holds nulls, and unboxing them in isSomethingSelected or the delete
		// loop would fail, so every entry is set to false.
		for (int i = 0; i < galleryData.size(); i++) {
			selectionArray[i] = false;
		}
		galleryAdapter = new PhotoVaultDetailAdapter(PhotoVaultDetailActivity.this, getIntent().getStringExtra("bucketName"), getLayoutInflater(), PhotoVaultDetailActivity.this, galleryData, selectionArray);
		
		galleryGridView.setAdapter(galleryAdapter);
		
		// Reset because the flag is static and may still hold a value left by an earlier instance.
		isSelectingMode =false; 
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		movingResultReceiver = new MovingResultReceiver(PhotoVaultDetailActivity.this);
		movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-derives the static flag from this screen's own footer, because another instance may
		// have changed it while this one was stopped.
		isSelectingMode = photoVaultDetailFooter.getVisibility() == View.VISIBLE;
		// Paired with the unregister in onStop, so move results are handled only while the screen
		// is started.
		LocalBroadcastManager.getInstance(PhotoVaultDetailActivity.this).registerReceiver(movingResultReceiver, movingResultFilter);
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(PhotoVaultDetailActivity.this).unregisterReceiver(movingResultReceiver);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			galleryData = data.getStringArrayListExtra(EXTRA_PHOTO_ZOOM_DATA);
			// The zoom screen may have deleted images, so the selection flags are rebuilt to match.
			selectionArray = new Boolean[galleryData.size()];
			Arrays.fill(selectionArray, false);
			// Calls both overloads, one with the new selection array and one with the new path
			// list, so the adapter gets both before the grid redraws.
			galleryAdapter.refereshAdapter(selectionArray);
			galleryAdapter.refereshAdapter(galleryData);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.photvaultdetail_back_button_lay || v.getId() == R.id.photvaultdetail_header_middle_text) {
			finish();

		} else if (v.getId() == R.id.photvaultdetail_select_all) {
			int status = (Integer) (selectAll.getTag());
			// Normally the tag decides. But if the last tap selected everything and the user has
			// since unticked every image, the selected count is zero, so this tap selects all
			// again instead of deselecting.
			if (status == NOTHING_SELECT || galleryAdapter.getSelectedNumber() == 0) {

				// select all and currently item is not selected
				selectAll();
				selectAll.setTag(SELECT_ALL);
				((ImageView) selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_selected_white);

			} else {
				deselectAll();
			}

		} else if (v.getId() == R.id.photvaultdetail_movetovault) {
			// The confirmation dialog appears only when at least one flag is set; otherwise a
			// toast asks the user to choose.
			if (isSomethingSelected()) {
				// move from vault to device
				android.support.v7.app.AlertDialog.Builder movebuilder = new android.support.v7.app.AlertDialog.Builder(PhotoVaultDetailActivity.this);

				movebuilder.setTitle(getResources().getString(R.string.photo_vault_move_out_text));
				movebuilder.setIcon(R.drawable.ic_lock_open_black_24dp);
				movebuilder.setMessage(getResources().getString(R.string.sure_move_out));

				movebuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dailog, int id) {
						dailog.dismiss();
						return;
					}
				});

				movebuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dailog, int id) {
						startMovingFiles();
					}
				});
				movebuilder.create().show();

			} else {
				LockerUtil.displayToast(PhotoVaultDetailActivity.this, getResources().getString(R.string.please_choose_one));
			}

		} else if (v == delete) {
			if (isSomethingSelected()) {
				// delete the selected files after confirmation
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PhotoVaultDetailActivity.this);

				builder.setTitle(getResources().getString(R.string.delete));
				builder.setIcon(R.drawable.ic_trash_black_24dp);
				builder.setMessage(getResources().getString(R.string.photo_vault_delete_warning));

				builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dailog, int id) {
						dailog.dismiss();
						return;
					}
				});

				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dailog, int id) {
						// Collects the selected paths in grid order into a new list, so
						// reassigning galleryData later does not change what the task deletes.
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < selectionArray.length; i++) {
							if (selectionArray[i]) {
								list.add(galleryData.get(i));
							}
						}
						DeleteImages deleteTask = new DeleteImages();
						deleteTask.execute(list);
					}
				});
				builder.create().show();
			} else {
				LockerUtil.displayToast(PhotoVaultDetailActivity.this, getResources().getString(R.string.please_choose_one));
			}
		
		} else if(v==editButtonLay){
			if(!isSelectingMode){
				enableSelectingMode();
			}else{
				disableSelectingMode();
			}
		}
	}

	/**
	 * Stops at the first true flag. An empty bucket yields false, so both the move and delete
	 * buttons show the toast.
	 */
	private boolean isSomethingSelected() {
		boolean b = false;
		for (boolean check : selectionArray) {
			if (check) {
				b = true;
				break;
			}
		}
		return b;
	}


	/*Put UI in select mode*/
	private void enableSelectingMode()  {
		// Flips the flag rather than setting it, so it is only correct while the flag is false.
		// The edit button and itemLongPressed both check this before calling.
		isSelectingMode = !isSelectingMode;
		// Redraws the grid with the current flags and fills the counter before the counter is made
		// visible.
		galleryAdapter.refereshAdapter(selectionArray);
		updateSelectedCount();
		tvSelectedCount.setVisibility(View.VISIBLE);
		tvSelectLabel.setText(R.string.disable_selecting_mode_text);
		Animation fadeInAnimation = new AlphaAnimation(0.0f,1.0f);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(1000);
		photoVaultDetailFooter.setAnimation(fadeInAnimation);
		photoVaultDetailFooter.setVisibility(View.VISIBLE);
		photoVaultDetailFooter.startAnimation(fadeInAnimation);
		
	}

	/*Take UI out of select mode*/
	private void disableSelectingMode()  {
		// Also a flip. The edit button and onBackPressed call it only while the flag is true.
		isSelectingMode = !isSelectingMode;
		tvSelectedCount.setVisibility(View.GONE);
		tvSelectLabel.setText(R.string.enable_selecting_mode_text);
		// Clears every flag and resets the select-all button, so entering selecting mode again
		// starts with nothing selected except a long-pressed item.
		deselectAll();
		Animation fadeOutAnimation = new AlphaAnimation(1.0f,0.0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation .setStartOffset(0);
		fadeOutAnimation .setDuration(1000);
		photoVaultDetailFooter.setAnimation(fadeOutAnimation );
		photoVaultDetailFooter.setVisibility(View.GONE);
		photoVaultDetailFooter.startAnimation(fadeOutAnimation );
	}
	
	/**
	 * Select all images
	 * 
	 */
	private void selectAll()  {
		for (int i = 0; i < selectionArray.length; i++) {
			selectionArray[i] = true;
		}
		// The caller sets the select-all tag after this returns; this method only changes the
		// flags, grid and counter.
		galleryAdapter.refereshAdapter(selectionArray);
		updateSelectedCount();
	}

	/**
	 * Deselect all images
	 */
	private void deselectAll()  {
		for (int i = 0; i < selectionArray.length; i++) {
			selectionArray[i] = false;
		}
		// Resets the tag, so the next select-all tap selects everything.
		selectAll.setTag(NOTHING_SELECT);
		((ImageView) selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_unselected_white);
		galleryAdapter.refereshAdapter(selectionArray);
		updateSelectedCount();
	}

	/**
	 * Deletes the given image files
	 * 
	 */
	private class DeleteImages extends AsyncTask<ArrayList<String>, Integer, String> {

		/**
		 * Returned by doInBackground when every file was deleted. Any other result is an error
		 * message that is shown to the user as it stands.
		 */
		public static final String STATUS_SUCCESS = "success";

		private ArrayList<String> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(ArrayList<String>... params) {
			String status = null;
			list = params[0];
			int i = 0;
			// Deletes in list order and stops at the first file whose delete returns false or
			// throws. With three paths where the second fails, the first is gone, the third is
			// untouched, and the message names the second.
			for (String fPath : list) {
				File file = new File(fPath);
				boolean ischeck = false;

				try {
					ischeck = FileUtil.deleteFile(file, PhotoVaultDetailActivity.this);
				} catch (Exception e) {
					Log.e("LOG_TAG", e.getMessage());
				}

				if (!ischeck) {
					status = getResources().getString(R.string.file_not_found) + " " + file.getAbsolutePath();
					break;
				}
				i++;
				// Passes the running count of deleted files to onProgressUpdate on the UI thread.
				publishProgress(i);
			}

			if (status == null) {
				status = STATUS_SUCCESS;
			}
			return status;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int percentage = (values[0] * 100) / list.size();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PhotoVaultDetailActivity.this);
			if (result.equals(STATUS_SUCCESS)) {
				builder.setMessage(getResources().getString(R.string.files_was_deleted));
			} else {
				builder.setMessage(result);
			}
			// Whether deletion succeeded or not, OK brings the landing screen to the front,
			// reusing an existing instance, and finishes this screen. This grid, which still lists
			// the old paths, is therefore not shown again.
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(PhotoVaultDetailActivity.this, LandingScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}
			});
			builder.create().show();
		}
	}

	

	

	/**
	 * Acts only outside selecting mode. It vibrates once, marks the pressed image as selected and
	 * enters selecting mode, which redraws the grid and counter with that one item selected. The
	 * pattern waits 0 ms and vibrates for 65 ms, and repeat index -1 plays it only once.
	 */
	public void itemLongPressed(int pos) {
		if (isSelectingMode == false) {
			long[] pattern={0, 65, 0};
			vibrator.vibrate(pattern, -1);
			selectionArray[pos] = true;
			enableSelectingMode();
		}
	}
	
	protected void updateSelectedCount() {
		
		// Shows the selected count over the total, for example 3 / 12, reading both from the
		// adapter.
		String selectedNo = galleryAdapter.getSelectedNumber()+" / "+ galleryAdapter.selectionArray.length;
		tvSelectedCount.setText(selectedNo);
	}
	
	@Override
	public void onBackPressed() {
		// In selecting mode, Back leaves that mode and clears the selection instead of closing the
		// screen.
		if(isSelectingMode){
			disableSelectingMode();
		}else{
			super.onBackPressed();
			}
	}
	
	private void startMovingFiles() {
		// Sends the selected paths and the bucket name to MoveInOutIntentService. The outcome
		// returns through the broadcast that movingResultReceiver listens for.
		Intent inIntent = new Intent(PhotoVaultDetailActivity.this, MoveInOutIntentService.class);
		inIntent.putExtra("moveType", 9002);
		ArrayList<String> dataList = new ArrayList<String>();
		for (int i = 0; i < selectionArray.length; i++) {
			if (selectionArray[i]) {
				dataList.add(galleryData.get(i));
			}
		}
		inIntent.putExtra("bucketInfo", dataList);
		inIntent.putExtra("folderName", getIntent().getStringExtra("bucketName"));
		inIntent.putExtra("mediaType", 9901);
		startService(inIntent);
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog the receiver still shows before the activity goes away, so it
		// is not left attached to a destroyed window.
		if (movingResultReceiver != null && movingResultReceiver.movingProgressDialog != null) {
			movingResultReceiver.movingProgressDialog.dismiss();
		}
		movingResultReceiver = null;
		super.onDestroy();
	}

}
