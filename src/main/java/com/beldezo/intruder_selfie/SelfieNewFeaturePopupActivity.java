/*
 * Shows a one-time dialog that announces the intruder selfie feature and lets the user switch it
 * on. checkForNewFeature is the entry point: it skips the popup once the "shown" preference is set
 * or when the device has no camera, and otherwise starts this activity. Pressing Turn on writes
 * the "intruderSelfieFeature" preference straight away if the selfie permissions are already held;
 * otherwise it requests them, and onRequestPermissionsResult writes the preference instead. Each
 * destroy of the activity sets the "shown" preference, so checkForNewFeature will not start it
 * again. The static foreground flag is raised in onResume and cleared in onStop, and it is read
 * both here and by checkForNewFeature.
 */
package com.beldezo.intruder_selfie;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.landing.LandingScreen;
import com.beldezo.settings_combined.SettingsFragmentCombined;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

/**
 * Announces the Intruder Selfie feature once, offering to turn it on.
 */
public class SelfieNewFeaturePopupActivity extends AppCompatActivity
{	
	/**
	 * True between onResume and onStop of any instance. It stops a second popup from being started
	 * and skips the lock call in onCreate.
	 */
	public static boolean isSelfieNewFeaturePopupForegroundNow = false;
	/**
	 * Preference key that checkForNewFeature reads and onDestroy sets to true.
	 */
	public static final String PREF_KEY_IS_SELFIE_NEW_FEATURE_SHOWN = "isPopUpDialogForSelfieNewFeatureWasShownToExistingUsers";
	MaterialDialog mNewFeatureDialog;
	
	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfie_new_feature_popup);
		
		// Only API 26 leaves orientation unspecified; every other version is forced to portrait.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		showDialog();
		
		// The lock call is skipped when the landing screen or another instance of this popup is
		// already in the foreground.
		if(!LandingScreen.isLandingScreenForegroundNow && !SelfieNewFeaturePopupActivity.isSelfieNewFeaturePopupForegroundNow)
			LockUtil.getInstance().lock(this, false, true, null);
	}//End onCreate
	
	
	@Override
	protected void onResume() {
		super.onResume();
		SelfieNewFeaturePopupActivity.isSelfieNewFeaturePopupForegroundNow = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SelfieNewFeaturePopupActivity.isSelfieNewFeaturePopupForegroundNow = false;
	}
	
	
	private void showDialog()
	{
		// autoDismiss(false) keeps the dialog open after Turn on while a permission request is
		// pending, so each callback dismisses the dialog itself.
		mNewFeatureDialog = new MaterialDialog.Builder(this)
								.customView(R.layout.selfie_new_feature_dialog, false)
								.backgroundColorRes(R.color.white)
								.cancelable(true)
								.autoDismiss(false)
								.positiveText(R.string.turn_on)
								.positiveColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
								.onPositive(new MaterialDialog.SingleButtonCallback()
								{
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
									{
										// If the permissions are already held, the feature is
										// enabled and the activity closes without prompting.
										if(SettingsFragmentCombined.isRuntimePermissionForSelfieOK(getBaseContext()))
										{
											LockerUtil.getPreferences(getBaseContext()).edit().putBoolean("intruderSelfieFeature",  true).apply();
											dialog.dismiss();
											SelfieNewFeaturePopupActivity.this.finish();
										}
										else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
										{
											// Request code 1712 is what onRequestPermissionsResult
											// checks for. Below API 23 with missing permissions,
											// the press does nothing.
											requestPermissions(SettingsFragmentCombined.requiredPermissionsSelfie, 1712);
										}
									}
								})
								.negativeText(R.string.cancel)
								.negativeColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
								.onNegative(new MaterialDialog.SingleButtonCallback()
								{
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
									{
										dialog.dismiss();
										SelfieNewFeaturePopupActivity.this.finish();
									}
								})
								.show();
		
		// Turn on listener cancel event
		mNewFeatureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SelfieNewFeaturePopupActivity.this.finish();
			}
		});
	}//End showDialog
	
	
	/**
	 * If code reach here this means user have chosen to TURN_ON new Intruder Selfie feature
	 * and the needed permissions were asked from user.
	 * If all of them were granted then we'll switch feature ON, otherwise OFF.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		if(requestCode == 1712)
		{
			// Success needs a non-empty result array, and hasPermissions re-checks all the
			// required permissions rather than reading grantResults. An empty array, such as one
			// from an interrupted request, counts as denied.
			if(grantResults.length > 0 && LockerUtil.hasPermissions(this, SettingsFragmentCombined.requiredPermissionsSelfie))
			{
				LockerUtil.getPreferences(this).edit().putBoolean("intruderSelfieFeature", true).apply();
				
				if (mNewFeatureDialog != null){
					mNewFeatureDialog.dismiss();
				}
				// On denial the feature is stored as off and the dialog stays open, so the user
				// can press Turn on again or cancel.
				finish();
			}
			else LockerUtil.getPreferences(this).edit().putBoolean("intruderSelfieFeature", false).apply();
		}
	}//End onRequestPermissionsResult(...)
	
	
	@Override
	protected void onDestroy() {
		// Save selfie new feature dialog was shown no need to shown it later
		LockerUtil.getPreferences(getApplicationContext()).edit().putBoolean(PREF_KEY_IS_SELFIE_NEW_FEATURE_SHOWN, true).apply();
		if (mNewFeatureDialog != null && mNewFeatureDialog.isShowing()) {
			mNewFeatureDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Starts this activity if it was not shown yet and the device has a camera.
	 */
	public static void checkForNewFeature(Context context)
	{
		// Once this is true, the method returns before any camera check or activity start.
		boolean wasShown = LockerUtil.getPreferences(context).getBoolean(PREF_KEY_IS_SELFIE_NEW_FEATURE_SHOWN, false);
		if(wasShown) return;
		
		// A device with no camera never sees the announcement, and the "shown" flag stays unset.
		if (Camera.getNumberOfCameras() < 1 ) {
			return;
		}
		
		try {
			Intent intent = new Intent(context, SelfieNewFeaturePopupActivity.class);
			// No new instance is started while one is already resumed. Any throwable from
			// startActivity is logged, not rethrown.
			if(!SelfieNewFeaturePopupActivity.isSelfieNewFeaturePopupForegroundNow)
				context.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}//End checkForNewFeature(...)
}
