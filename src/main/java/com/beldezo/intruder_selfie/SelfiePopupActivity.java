/*
 * Shows intruder photos one at a time in a dialog, working through the static list
 * mDisplayingSelfieObjects that other code fills before starting this activity. The dialog always
 * shows the list's head. Save copies that photo in the background into a public DCIM or Pictures
 * folder and then deletes the original and its .txt info file. Delete removes both files at once.
 * Either button then drops the head and calls showDialogWithOneSelfieObject again, so the dialogs
 * chain until the head is missing or unusable, at which point the activity finishes. onDestroy
 * clears the shared list, and the static foreground flag is raised in onResume and cleared in
 * onStop.
 */
package com.beldezo.intruder_selfie;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.landing.LandingScreen;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Show a popup dialog window which contains the taken photos of intruders, one at a time.
 */
public class SelfiePopupActivity extends AppCompatActivity
{
	private MaterialDialog mDialog;
	/**
	 * Shared with the code that fills it before starting this activity. Index 0 is always the
	 * photo on screen; entries are removed from the front and the whole list is cleared in
	 * onDestroy.
	 */
	public static ArrayList<SelfieObject> mDisplayingSelfieObjects;
	public static final String EXTRA_IS_3RD_PARTY_APP = "isThisSelfiePopUpIsShowingFor3rdPartyApp";
	public static final String SELFIE_FOLDER_SAVE_TO = "Intruder Selfie";
	/**
	 * True between onResume and onStop. Other code reads it to avoid starting a second popup, and
	 * onCreate reads it to skip the lock call.
	 */
	public static boolean isSelfiePopupForegroundNow = false;
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// Create an alert dialog Showing intruder picture
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfie_popup);
		
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Intent intent = getIntent();
		// A null intent returns early, skipping both the lock call and the dialog.
		if(intent == null) return;
		
		boolean isShownFor3rdPartyApp = intent.getBooleanExtra(EXTRA_IS_3RD_PARTY_APP, false);
		// The lock call is skipped for the third-party-app case, or when this popup or the landing
		// screen is already in the foreground.
		if(!SelfiePopupActivity.isSelfiePopupForegroundNow && !isShownFor3rdPartyApp && !LandingScreen.isLandingScreenForegroundNow)
			LockUtil.getInstance().lock(this, false, true, null);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		// An empty or null list finishes at once, so the activity never shows an empty dialog.
		if(SelfiePopupActivity.mDisplayingSelfieObjects != null && SelfiePopupActivity.mDisplayingSelfieObjects.size() > 0)
			showDialogWithOneSelfieObject();
		else finish();
	}//End onCreate
	
	
	@Override
	protected void onResume() {
		super.onResume();
		SelfiePopupActivity.isSelfiePopupForegroundNow = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SelfiePopupActivity.isSelfiePopupForegroundNow = false;
	}
	
	
	private void showDialogWithOneSelfieObject()
	{
		try
		{
			final SelfieObject selfie = this.getDisplayingSelfieObject();
			
			// This is where the dialog chain ends: after the last entry is removed, the re-entry
			// lands here and closes the activity.
			if(selfie == null)
			{
				finish();
				return;
			}
			
			// Inflated with no parent because the MaterialDialog becomes the view's container
			// through customView.
			@SuppressLint("InflateParams")
			View rootView = getLayoutInflater().inflate(R.layout.selfie_dialog, null);
			ImageView ivPhoto = (ImageView)rootView.findViewById(R.id.iv_intruders_selfie);
			ivPhoto.setImageDrawable(selfie.photo);
			
			if(selfie.appIcon != null)
			{
				ImageView ivAppIcon = (ImageView)rootView.findViewById(R.id.intruder_app_icon);
				ivAppIcon.setImageDrawable(selfie.appIcon);
			}
			
			if(selfie.appName != null)
			{
				TextView tvAppName = (TextView)rootView.findViewById(R.id.intruder_app_name);
				tvAppName.setText(selfie.appName);
			}
			
			if(selfie.timeStamp != null)
			{
				TextView tvShotDate = (TextView)rootView.findViewById(R.id.intruder_date);
				tvShotDate.setText(selfie.timeStamp);
			}
			
			ImageView ivSelfieShare = (ImageView)rootView.findViewById(R.id.iv_selfie_share);
			ivSelfieShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The authority is the package name plus ".provider"; it has to match a
					// FileProvider declared for the app, or getUriForFile throws.
					Uri photoPath = FileProvider.getUriForFile(SelfiePopupActivity.this, getPackageName() + ".provider", selfie.file);
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, photoPath);
					shareIntent.setType("image/*");
					startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image_via)));
				}
			});
			
			
			final ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.selfie_scroll_view);
			
			// The scroll is posted so that it runs after layout, when getBottom has a real value.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.smoothScrollTo(0, scrollView.getBottom());
				}
			});
			
			// With autoDismiss(false), each callback dismisses the dialog itself before showing
			// the next one.
			mDialog = new MaterialDialog.Builder(this)
										.customView(rootView, false)
										.backgroundColor(ContextCompat.getColor(this, com.azeesoftlib.colorpicker.R.color.main_dark_bg))
										.cancelable(true)
										.autoDismiss(false)
										.positiveText(R.string.save)
										.positiveColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
										.onPositive(new MaterialDialog.SingleButtonCallback()
										{
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
											{
												// The order matters: saveDisplayingSelfie reads the
												// head before removeDisplayingSelfieObject drops it.
												// The task keeps its own File, so removing the entry
												// does not affect the copy.
												SelfiePopupActivity.this.saveDisplayingSelfie();
												removeDisplayingSelfieObject();
												dialog.dismiss();
												showDialogWithOneSelfieObject();
											}
										})
										.negativeText(R.string.delete)
										.negativeColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
										.onNegative(new MaterialDialog.SingleButtonCallback()
										{
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
											{
												// The head is read again because the dialog object
												// does not hold the selfie. A null head skips the
												// delete and the toast but still advances the list.
												SelfieObject object = SelfiePopupActivity.this.getDisplayingSelfieObject();
												
												if(object != null)
												{
													SelfiePopupActivity.this.deletePhotoAndInfoFile(object.file);
													Toast.makeText(SelfiePopupActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
												}
												
												removeDisplayingSelfieObject();
												dialog.dismiss();
												showDialogWithOneSelfieObject();
											}
										})
										.show();
			
			// Turn on listener cancel event
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SelfiePopupActivity.this.finish();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}//End showDialogWithOneSelfieObject
	
	
	private SelfieObject getDisplayingSelfieObject()
	{
		// An entry with no decoded photo or no file counts as absent. It therefore ends the
		// sequence even if later entries are valid.
		if(mDisplayingSelfieObjects == null || mDisplayingSelfieObjects.size() == 0 || mDisplayingSelfieObjects.get(0) == null ||
			mDisplayingSelfieObjects.get(0).photo == null || mDisplayingSelfieObjects.get(0).file == null
		)
		{
			return null;
		}
		else return mDisplayingSelfieObjects.get(0);
	}//End getDisplayingSelfieObject()
	
	
	private void removeDisplayingSelfieObject()
	{
		if(mDisplayingSelfieObjects == null || mDisplayingSelfieObjects.size() == 0)
			return;
		
		mDisplayingSelfieObjects.remove(0);
	}//End removeDisplayingSelfieObject(...)
	
	
	private void saveDisplayingSelfie()
	{
		SelfieObject object = this.getDisplayingSelfieObject();
		
		if(object == null)
			return;
		
		File srcFile = new File(object.file.getAbsolutePath());
		// getFolderWhereToSaveSelfie can return null; the task then returns without copying,
		// copied stays false, no toast appears and the source file is kept.
		SaveSelfieTask task = new SaveSelfieTask(srcFile, getFolderWhereToSaveSelfie());
		task.execute();
	}//End saveDisplayingSelfie(...)
	
	
	private class SaveSelfieTask extends AsyncTask<Void, Void, Void>
	{
		private File fileSrc, destDir;
		private boolean copied;
		
		SaveSelfieTask(File fileSrc, File destDir)
		{
			this.fileSrc = fileSrc;
			this.destDir = destDir;
		}//End constructor
		
		@Override
		protected Void doInBackground(Void[] objects)
		{
			if(fileSrc == null || destDir == null || !destDir.isDirectory())
				return null;
			
			// copied is set only after a successful copy. On IOException the method returns before
			// scanning or deleting the source.
			try{ FileUtils.copyFileToDirectory(fileSrc, destDir); copied = true; } catch (IOException e) { e.printStackTrace(); return null; }
			
			// Built from the same directory and file name that copyFileToDirectory writes to, so
			// the scan targets the new copy.
			File destFile = new File(destDir.getAbsolutePath(), fileSrc.getName());
			
			try{
				// Registers the copy with the media store as a JPEG so galleries can list it; scan
				// failures are only logged.
				MediaScannerConnection.scanFile(SelfiePopupActivity.this.getApplicationContext(), new String[]{destFile.getPath()}, new String[]{"image/jpeg"}, null);
			}catch (Exception e){
				e.printStackTrace();
			}
			
			// As we've now saved it to another public folder in SDcard no need to keep in our appData folder
			SelfiePopupActivity.this.deletePhotoAndInfoFile(fileSrc);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			// Runs on the UI thread after doInBackground, so the toast is shown there.
			if(copied) Toast.makeText(SelfiePopupActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
		}
	}//End SaveSelfieTask
	
	
	private File getFolderWhereToSaveSelfie()
	{
		// Without mounted external storage there is no target folder, and the save silently does
		// nothing.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		
		try{
			// DCIM is tried first and Pictures second. The result of mkdirs is ignored; the exists
			// check alone decides whether a folder is returned.
			File file = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM) + File.separator + SELFIE_FOLDER_SAVE_TO
			);
			
			if(!file.exists())
				file.mkdirs();
			
			if(file.exists())
				return file;
		}catch (Exception e){e.printStackTrace();}
		
		try{
			File file = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES) + File.separator + SELFIE_FOLDER_SAVE_TO
			);
			
			if(!file.exists())
				file.mkdirs();
			
			if(file.exists())
				return file;
		}catch (Exception e){e.printStackTrace();}
		
		return null;
	}//End getFolderWhereToSaveSelfie()
	
	
	private void deletePhotoAndInfoFile(File photoFile)
	{
		if(photoFile == null) return;
		
		try
		{
			photoFile.delete();
			// The info file shares the photo's path with ".txt" in place of ".jpg", for example
			// "/x/shot.jpg" becomes "/x/shot.txt". Both delete results are ignored.
			File infoFile = new File(photoFile.getAbsolutePath().replace(".jpg", ".txt"));
			infoFile.delete();
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}//End deletePhotoAndInfoFile(...)
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDialog != null) mDialog.dismiss();
		
		// Clearing the shared list means leftover photos are not carried into a later popup; the
		// files stay on disk.
		if(mDisplayingSelfieObjects != null) mDisplayingSelfieObjects.clear();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes the activity, so this extra finish call has no
		// further effect.
		this.finish();
	}
}
