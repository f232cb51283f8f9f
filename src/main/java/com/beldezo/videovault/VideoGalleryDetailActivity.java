/*
 * Shows a grid of videos from one bucket passed in the launching intent, lets the user tick them
 * one by one or all at once, and after confirmation sends the ticked entries to
 * MoveInOutIntentService. The activity and VideoGalleryDetailAdapter share one Boolean selection
 * array. The adapter flips entries on taps and calls back updateSelectedCount, while the activity
 * sets every flag at once for select all and deselect all. A local broadcast receiver for moving
 * results is registered only between onStart and onStop.
 */
package com.beldezo.videovault;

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

public class VideoGalleryDetailActivity extends FragmentActivity implements View.OnClickListener{
	private GridView galleryGridView = null;
	private ArrayList<String> galleryData = null;
	/**
	 * One flag per entry of galleryData, at the same index; the same array object is handed to the
	 * adapter, so writes from either side are seen by both.
	 */
	private Boolean[] selectionArray = null;
	private VideoGalleryDetailAdapter galleryAdapter = null;
	private LinearLayout selectAll = null, moveToVault = null;
	/**
	 * Values stored in selectAll's view tag to remember the last bulk action; single taps in the
	 * grid never change the tag.
	 */
	private final int SELECT_ALL = 1, NOTHING_SELECT = 0;
	private ProgressDialog progressDialog = null;
	private IntentFilter movingResultFilter ;
	/**
	 * Created in onCreate, registered in onStart and unregistered in onStop, so move results
	 * arrive only while the activity is visible.
	 */
	private MovingResultReceiver movingResultReceiver;
	private TextView tvSelectedCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_gallery_detail_activity);
		
		// set default exception handler
        Thread.setDefaultUncaughtExceptionHandler(LockerUtil.handleAppCrash);
		
		progressDialog = new ProgressDialog(this) ;
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.loading)) ;
		
		((LinearLayout) findViewById(R.id.video_gallery_detail_back_button_lay)).setOnClickListener(this);
		TextView title = ((TextView) findViewById(R.id.video_gallery_detail_header_middle_text));
		title.setText(getIntent().getStringExtra("bucketName"));
		title.setOnClickListener(this);
		tvSelectedCount = ((TextView) findViewById(R.id.selected_number_count));
		selectAll = ((LinearLayout) findViewById(R.id.video_gallery_detail_select_all));
		selectAll.setOnClickListener(this);
		// Starts in the nothing-selected state, so the first tap on select all selects every
		// entry.
		selectAll.setTag(NOTHING_SELECT);
		moveToVault = ((LinearLayout) findViewById(R.id.video_gallery_detail_movetovault));
		moveToVault.setOnClickListener(this);					
		
		galleryGridView = ((GridView) findViewById(R.id.video_gallery_detail_gridview));
		// The bucketInfo extra must be present, since its size fixes the selection array length
		// for the activity's lifetime.
		galleryData = getIntent().getStringArrayListExtra("bucketInfo");
		selectionArray = new Boolean[galleryData.size()] ;
		// Every flag is set to false because a new Boolean[] holds nulls, which would fail when
		// unboxed in the selection loops and in the adapter.
		for (int i = 0; i < galleryData.size(); i++) {
			selectionArray[i] = false;
		}
		galleryAdapter = new VideoGalleryDetailAdapter(getLayoutInflater(), VideoGalleryDetailActivity.this, galleryData, selectionArray) ;
		galleryGridView.setAdapter(galleryAdapter);
		
		movingResultReceiver = new MovingResultReceiver(this) ;
		// This action string must match what the moving service broadcasts, or the receiver is
		// never called.
		movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.video_gallery_detail_back_button_lay || 
				v.getId() == R.id.video_gallery_detail_header_middle_text) {
			finish();
		} else if(v.getId() == R.id.video_gallery_detail_select_all) {
			int selectAllState = (Integer) selectAll.getTag();
			// The count check catches a stale tag. If select all was tapped and every item was
			// then untapped by hand, the tag is still SELECT_ALL but the count is 0, so the next
			// tap selects all again instead of deselecting nothing.
			if(selectAllState == NOTHING_SELECT || galleryAdapter.getSelectedNumber() == 0) {
				// select all images
				selectAll();
			} else {
				// deselect all images
				deselectAll();
			}
		} else if(v.getId() == R.id.video_gallery_detail_movetovault) {
			boolean somethingSelected = false;
			// Reads the same shared array that the adapter toggles, so taps made in the grid are
			// seen here.
			for(boolean item : selectionArray) {
				if(item) {
					somethingSelected = true;
					break;
				}
			}
			if(somethingSelected) {
				AlertDialog.Builder builder = new AlertDialog.Builder(VideoGalleryDetailActivity.this);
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
	                	// Only the positive button starts the move; cancel just closes the dialog.
	                	startMovingFiles();
	                }
	            });
			    builder.create().show();
			} else {
				LockerUtil.displayToast(this, getResources().getString(R.string.please_choose_one));
			}
		}
	}
	
	private void deselectAll() {
		for (int i = 0; i < selectionArray.length; i++) {
			selectionArray[i] = false;
		}
		selectAll.setTag(NOTHING_SELECT);
		((ImageView) selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_unselected_white);
		// Passes the same array back, so this only triggers a redraw of the visible tiles.
		galleryAdapter.refereshAdapter(selectionArray);
		updateSelectedCount();
	}
	
	private void selectAll() {
		for (int i = 0; i < selectionArray.length; i++) {
			selectionArray[i] = true;
		}
		selectAll.setTag(SELECT_ALL);
		((ImageView) selectAll.getChildAt(0)).setImageResource(R.drawable.select_all_selected_white);
		galleryAdapter.refereshAdapter(selectionArray);
		updateSelectedCount();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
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
		// With something selected, back clears the selection instead of leaving; a second back
		// then finishes.
		if(galleryAdapter.getSelectedNumber() > 0) {
			deselectAll();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Shows "selected / total", for example 2 ticked of 5 entries gives "2 / 5"; called by the
	 * adapter after each tap and by onStart.
	 */
	protected void updateSelectedCount() {
		tvSelectedCount.setText(galleryAdapter.getSelectedNumber() + " / " + galleryAdapter.selectionArray.length);
	}
	
	private void startMovingFiles() {
		Intent intent = new Intent(this, MoveInOutIntentService.class);
		intent.putExtra("moveType", 9001);
		// Collects the entries whose flags are true, keeping gallery order; flags false, true,
		// true over a, b, c give [b, c].
		ArrayList<String> vaultData = new ArrayList<String>();
		for(int i = 0; i < selectionArray.length; i++) {
			if(selectionArray[i]) {
				vaultData.add(galleryData.get(i));
			}
		}
		intent.putExtra("bucketInfo", vaultData);
		// The bucket name from the launching intent is forwarded as folderName.
		intent.putExtra("folderName", getIntent().getStringExtra("bucketName"));
		intent.putExtra("mediaType", 9902) ;
		startService(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog the receiver may still be showing before the window goes
		// away; the null checks cover a receiver that is null or has no dialog.
		if(movingResultReceiver != null && movingResultReceiver.movingProgressDialog != null) {
			movingResultReceiver.movingProgressDialog.dismiss() ;
		}
		movingResultReceiver = null ;
		super.onDestroy();
	}
}
