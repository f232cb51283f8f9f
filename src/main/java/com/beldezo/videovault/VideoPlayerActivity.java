/*
 * Plays one vault video whose path and bucket come from the launching intent, and lets the user
 * delete it, move it out of the vault, share a copy or read its details. onCreate decodes the
 * stored file name to get the title and capture time, starts playback and schedules the header and
 * footer to fade out after two seconds unless the user toggles them first; isTimerExecuted is the
 * flag shared by the timer and the tap handlers. The move-result receiver is registered in onStart
 * and unregistered in onStop. Playback position is saved in onStop and restored in onResume. Share
 * copies are listed in sharedVideoPaths and deleted in onDestroy.
 */
package com.beldezo.videovault;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.beldezo.documentvault.DocVaultDetailAdapter;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.FileUtil;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.MoveInOutIntentService;
import com.beldezo.util.MovingResultReceiver;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles every button tap through one onClick that dispatches on view id, and handles touches on
 * the video itself in onTouch.
 */
public class VideoPlayerActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {
	private String videoPath = null;
	private RelativeLayout videoPlayerContainer;
	public static final String EXTRA_BUCKET_NAME = "bucketName";
	public static final String EXTRA_VIDEO_PATH = "videoPath";
	private static final String FILE_PATH_SECURE_AREA = ".SecureArea";
	private static final String FILE_PATH_VAULT_DATA = ".VaultData";
	private static final String FILE_PATH_VIDEO_VAULT = ".VideoVault";
	private static final String FILE_PATH_PHOTO_VAULT = ".PhotoVault";
	/**
	 * Defaults to the video vault; onCreate may switch it, and startMovingFile uses it to choose
	 * the service that moves the file out.
	 */
	private String vaultFolder = FILE_PATH_VIDEO_VAULT;
	private static final String DATE_FORMAT_DD_MM_YYYY_HH_MM_A = "dd/MM/yyyy hh:mm a";
	private String bucketName;
	private TextView middleText = null;
	private VideoView videoView = null;
	/**
	 * Playback position in milliseconds, captured in onStop and passed to seekTo in onResume; it
	 * starts at 0, so the first onResume plays from the beginning.
	 */
	private int savedPosition = 0;
	private LinearLayout footerLayout = null;
	private RelativeLayout headerLayout = null;
	/**
	 * Becomes true after the delayed auto-hide runs or after any user toggle, so the auto-hide
	 * never undoes a tap made within the first two seconds.
	 */
	private boolean isTimerExecuted = false;
	private MediaControllerWithCustomAnchorView mediaController;
	/**
	 * Index 0 holds the title shown in the header and used as the share file name; index 1 holds
	 * the capture time as millisecond text, parsed in the details dialog.
	 */
	String[] middleLableArr;
	int controllercount = 0;
	/**
	 * Every share appends a path here, and onDestroy deletes all of them.
	 */
	private ArrayList<String> sharedVideoPaths = null;
	private ProgressDialog progressDialog;
	private MovingResultReceiver movingResultReceiver;
	private IntentFilter movingResultFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player_activity);
		videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
		bucketName = getIntent().getStringExtra(EXTRA_BUCKET_NAME);
		// The base must match the directory the file was stored under, because its length is used
		// below to cut the stored name out of videoPath.
		// Videos opened from the document vault live under .DocVault.
		if (getIntent().getBooleanExtra(DocVaultDetailAdapter.EXTRA_IS_DOC_VAULT, false)) vaultFolder = ".DocVault";
		File galleryDir = new File(Environment.getExternalStorageDirectory() + File.separator + FILE_PATH_SECURE_AREA + File.separator + FILE_PATH_VAULT_DATA + File.separator + vaultFolder + File.separator + bucketName);
		// For example, if galleryDir resolves to "/sd/B" (length 5) and videoPath is "/sd/B/xyz",
		// substring(6) yields "xyz"; the +1 skips the separator.
		int galleryLen = galleryDir.getAbsolutePath().length();
		// The stored file name is encoded; its last '#' segment holds the title and the capture time
		String encodedString = videoPath.substring(galleryLen + 1);
		String decodeString = LockerUtil.decodeString(encodedString);
		// For example, a decoded "a#clip.mp4DATE_TAKEN1500000000000" gives a last segment
		// "clip.mp4DATE_TAKEN1500000000000", which splits into "clip.mp4" and "1500000000000".
		String[] bytesArr = decodeString.split("#");
		middleLableArr = bytesArr[bytesArr.length - 1].split("DATE_TAKEN");
		middleText = (TextView) findViewById(R.id.videoplayer_header_middle_text);
		middleText.setOnClickListener(this);
		middleText.setText(middleLableArr[0]);
		videoView = (VideoView) findViewById(R.id.videoplayer_player);
		LinearLayout customAnchorView = (LinearLayout) findViewById(R.id.anchor);
		// The subclass fixes its anchor in the constructor and ignores later setAnchorView calls,
		// including the one VideoView.setMediaController makes, so the controller stays attached
		// to R.id.anchor.
		mediaController = new MediaControllerWithCustomAnchorView(this, customAnchorView);
		mediaController.setAnchorView(customAnchorView);
		videoView.setMediaController(mediaController);
		videoView.setVideoPath(videoPath);
		videoView.start();
		videoView.setOnTouchListener(this);
		LinearLayout backButttonLayout = (LinearLayout) findViewById(R.id.videoplayer_back_button_lay);
		backButttonLayout.setOnClickListener(this);
		LinearLayout deleteBtn = (LinearLayout) findViewById(R.id.videoplayer_delete);
		deleteBtn.setOnClickListener(this);
		LinearLayout moveToVaultBtn = (LinearLayout) findViewById(R.id.videoplayer_movetovault);
		moveToVaultBtn.setOnClickListener(this);
		LinearLayout shareBtn = (LinearLayout) findViewById(R.id.videoplayer_share);
		shareBtn.setOnClickListener(this);
		LinearLayout moreOptionBtn = (LinearLayout) findViewById(R.id.videoplayer_more_option);
		moreOptionBtn.setOnClickListener(this);
		videoPlayerContainer = (RelativeLayout) findViewById(R.id.video_player_container);
		videoPlayerContainer.setOnClickListener(this);
		headerLayout = (RelativeLayout) findViewById(R.id.videoplayer_header_layout);
		footerLayout = (LinearLayout) findViewById(R.id.videoplayer_footer_layout);
		isTimerExecuted = false;
		final int delayms = 2000;
		// ------ Hiding header and footer after 2sec of video playing---
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isTimerExecuted == false) {
					Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
					animation1.setInterpolator(new AccelerateInterpolator());
					animation1.setStartOffset(0);
					animation1.setDuration(1000);
					headerLayout.setVisibility(View.GONE);
					footerLayout.setVisibility(View.GONE);
					headerLayout.setAnimation(animation1);
					footerLayout.setAnimation(animation1);
					headerLayout.startAnimation(animation1);
					footerLayout.startAnimation(animation1);
				}
				isTimerExecuted = true;
			}
		}, delayms);
		// The dialog cannot be dismissed by the user; VideoShare shows it before copying and
		// dismisses it once the copy is done.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		sharedVideoPaths = new ArrayList<String>();
		// Local broadcasts with this action reach the receiver only between onStart and onStop.
		movingResultReceiver = new MovingResultReceiver(this);
		movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(this).registerReceiver(movingResultReceiver, movingResultFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStop called stopPlayback, which releases the player, so the path is set again before
		// seeking to the saved position.
		if (videoView != null) {
			videoView.setVideoPath(videoPath);
			videoView.seekTo(savedPosition);
			videoView.start();
		}
	}

	@Override
	protected void onStop() {
		if (videoView != null) {
			// The position is read before stopPlayback, since after stopping the player can no
			// longer report it.
			savedPosition = videoView.getCurrentPosition();
			videoView.stopPlayback();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(movingResultReceiver);
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.videoplayer_back_button_lay:
			finish();
			break;
		// Tapping the title closes the player just like the back button.
		case R.id.videoplayer_header_middle_text:
			finish();
			break;
		case R.id.video_player_container:
			// Marks the timer as done so a pending auto-hide does not act after the user has
			// chosen a visibility.
			isTimerExecuted = true;
			if (headerLayout.getVisibility() == View.VISIBLE) {
				Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
				animation1.setInterpolator(new AccelerateInterpolator());
				animation1.setStartOffset(0);
				animation1.setDuration(1000);
				headerLayout.setVisibility(View.GONE);
				footerLayout.setVisibility(View.GONE);
				headerLayout.setAnimation(animation1);
				footerLayout.setAnimation(animation1);
				headerLayout.startAnimation(animation1);
				footerLayout.startAnimation(animation1);
			} else {
				Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
				animation1.setInterpolator(new DecelerateInterpolator());
				animation1.setDuration(1000);
				headerLayout.setVisibility(View.VISIBLE);
				footerLayout.setVisibility(View.VISIBLE);
				headerLayout.setAnimation(animation1);
				footerLayout.setAnimation(animation1);
				headerLayout.startAnimation(animation1);
				footerLayout.startAnimation(animation1);
			}
			break;
		case R.id.videoplayer_delete:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getResources().getString(R.string.delete));
			builder1.setIcon(R.drawable.ic_trash_black_24dp);
			builder1.setMessage(getResources().getString(R.string.video_vault_delete_warning));
			builder1.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// If deleteFile throws, isDeleted stays false and the not-found toast is
					// shown; either way the user is sent back to LandingScreen.
					boolean isDeleted = false;
					File deletingFile = new File(videoPath);
					try {
						isDeleted = com.beldezo.util.FileUtil.deleteFile(deletingFile, VideoPlayerActivity.this);
					} catch (Exception e) {
						Log.e("LOG_TAG", e.getMessage());
					}
					if (isDeleted) {
						Toast.makeText(VideoPlayerActivity.this, getResources().getString(R.string.files_was_deleted), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(VideoPlayerActivity.this, getResources().getString(R.string.file_not_found) + " " + deletingFile.getAbsolutePath(), Toast.LENGTH_LONG)
								.show();
					}
					Intent intent = new Intent(VideoPlayerActivity.this, LandingScreen.class);
					// REORDER_TO_FRONT brings an existing LandingScreen in this task to the front
					// instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}
			});
			AlertDialog alert1 = builder1.create();
			alert1.show();
			break;
		case R.id.videoplayer_movetovault:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
					// The move runs in a service; its progress and result come back through
					// movingResultReceiver.
					startMovingFile();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.videoplayer_share:
			// The argument is ignored by doInBackground.
			new VideoShare().execute("");
			break;
		case R.id.videoplayer_more_option:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(getResources().getString(R.string.video_detail));
			// Holds the capture time, not a duration; it must be decimal milliseconds or
			// Long.parseLong throws NumberFormatException.
			String durationS = middleLableArr[1];
			SimpleDateFormat dateFormatterD = new SimpleDateFormat(DATE_FORMAT_DD_MM_YYYY_HH_MM_A);
			durationS = dateFormatterD.format(new Date(Long.parseLong(durationS)));
			// For example, 3,725,000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2, hours 1,
			// formatted "01:02:05"; hours wrap at 24, and the -1 returned before the player is
			// prepared truncates to "00:00:00".
			int videoLenght = videoView.getDuration();
			int seconds = (videoLenght / 1000) % 60;
			int minutes = ((videoLenght / (1000 * 60)) % 60);
			int hours = ((videoLenght / (1000 * 60 * 60)) % 24);
			String timeLenght = String.format("%02d:%02d:%02d", hours, minutes, seconds);
			builder2.setMessage(middleLableArr[0] + "\n\n " + getResources().getString(R.string.video_duration) + " : " + timeLenght + "\n " + getResources().getString(R.string.date_taken)
					+ " : " + durationS);
			builder2.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Detect the finger is up
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isTimerExecuted = true;
			// When the controller is already showing, a tap toggles the header and footer; when it
			// is hidden, a tap only shows the controller.
			if (mediaController.isShowing()) {
				if (headerLayout.getVisibility() == View.VISIBLE) {
					Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
					animation1.setInterpolator(new AccelerateInterpolator());
					animation1.setStartOffset(0);
					animation1.setDuration(1000);
					headerLayout.setVisibility(View.GONE);
					footerLayout.setVisibility(View.GONE);
					headerLayout.setAnimation(animation1);
					footerLayout.setAnimation(animation1);
					headerLayout.startAnimation(animation1);
					footerLayout.startAnimation(animation1);
				} else {
					Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
					animation1.setInterpolator(new DecelerateInterpolator());
					animation1.setDuration(1000);
					headerLayout.setVisibility(View.VISIBLE);
					footerLayout.setVisibility(View.VISIBLE);
					headerLayout.setAnimation(animation1);
					footerLayout.setAnimation(animation1);
					headerLayout.startAnimation(animation1);
					footerLayout.startAnimation(animation1);
					// Revealing the header hides the controller so the two sets of controls are
					// not on screen together.
					if (mediaController.isShowing()) {
						mediaController.hide();
					}
				}
			} else {
				mediaController.show();
			}
		}
		// Returning true keeps VideoView from handling the touch itself, so the controller is
		// shown or hidden only by the logic above.
		return true;
	}

	/**
	 * Sends the single current path, as a one-element list, to the service that moves files out of
	 * the vault, with the bucket name as the folder.
	 */
	private void startMovingFile() {
		Intent intent = new Intent(VideoPlayerActivity.this, MoveInOutIntentService.class);
		intent.putExtra("moveType", 9002);
		ArrayList<String> videoPathsList = new ArrayList<String>();
		videoPathsList.add(0, videoPath);
		intent.putExtra("bucketInfo", videoPathsList);
		intent.putExtra("folderName", bucketName);
		intent.putExtra("mediaType", 9902);
		if (!FILE_PATH_VIDEO_VAULT.equals(vaultFolder)) {
			// Document vault files are moved out by the service that knows that vault.
			intent.setClass(VideoPlayerActivity.this, com.beldezo.vault_utils.MoveInOutIntentService.class);
			intent.putExtra("vaultType", 9803);
		}
		startService(intent);
	}

	/**
	 * onPreExecute shows the progress dialog on the main thread, doInBackground copies the video
	 * off the main thread, and onPostExecute opens the system share chooser for the copy.
	 */
	private class VideoShare extends AsyncTask<String, String, String> {
		public static final String STATUS_SUCCESS = "success";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			progressDialog.setMessage(getResources().getString(R.string.preparing_to_share_a_video));
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The path is recorded before copying, so onDestroy removes the copy even if sharing
			// never completes; it is the app's external files directory plus the title.
			sharedVideoPaths.add(getExternalFilesDir(null) + File.separator + middleLableArr[0]);
			LockerUtil.copyFileOnDiscForSharing(VideoPlayerActivity.this, videoPath, middleLableArr[0]);
			// The same value is returned whether or not the copy succeeded, and onPostExecute does
			// not check it.
			return STATUS_SUCCESS;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			// The last entry is the copy made by this run, since doInBackground appended it.
			Uri uri = Uri.fromFile(new File(sharedVideoPaths.get(sharedVideoPaths.size() - 1)));
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.setType("video/*");
			startActivity(Intent.createChooser(share, getResources().getString(R.string.video_chooser_title)));
		}
	}

	@Override
	protected void onDestroy() {
		// Removes every share copy made during this activity's life; delete on a missing file
		// simply returns false.
		for (String fileName : sharedVideoPaths) {
			File deleteFile = new File(fileName);
			deleteFile.delete();
		}
		// The receiver's progress dialog belongs to this activity's window, so it is dismissed
		// before the activity is destroyed.
		if (movingResultReceiver != null && movingResultReceiver.movingProgressDialog != null) {
			movingResultReceiver.movingProgressDialog.dismiss();
		}
		movingResultReceiver = null;
		super.onDestroy();
	}

	/**
	 * Keeps the controller on the anchor passed to the constructor, because later setAnchorView
	 * calls do nothing.
	 */
	private class MediaControllerWithCustomAnchorView extends MediaController {
		public MediaControllerWithCustomAnchorView(Context context, View customAnchorView) {
			super(context);
			super.setAnchorView(customAnchorView);
		}

		@Override
		public void setAnchorView(View view) {
			// Do nothing.
		}
	}
}
