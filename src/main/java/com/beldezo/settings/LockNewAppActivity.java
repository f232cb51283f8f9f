/*
 * Asks in a dialog whether a newly seen app should be locked, using the app name, package and
 * process passed as intent extras. Confirming stores those three values as a locked app through
 * DatabaseManager, starts the accessibility tracking service and finishes. Declining or cancelling
 * just finishes. The activity sets no layout, so the dialog is its whole screen.
 */
package com.beldezo.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.azeesoftlib.colorpicker.R;
import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.DatabaseManager;
import com.beldezo.database.LockedApplicationInfo;

public class LockNewAppActivity extends Activity {

	/**
	 * All three extras are read without checks in onCreate, so the starting intent must carry an
	 * extras bundle; a missing key just gives null.
	 */
	public static final String EXTRA_APPLICATON_NAME = "newApplicatonName";
	public static final String EXTRA_PACKAGE_NAME = "newAppPackageName";
	public static final String EXTRA_PROCESS_NAME = "newAppProcessName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		final String appName = getIntent().getExtras().getString(
				EXTRA_APPLICATON_NAME);

		final String appPackage = getIntent().getExtras().getString(
				EXTRA_PACKAGE_NAME);

		final String processName = getIntent().getExtras().getString(
				EXTRA_PROCESS_NAME);

		// R here is the color picker library's resource class, used for the icon and widget color,
		// while each string comes from the app's own R by full name.
		MaterialDialog md = new MaterialDialog.Builder(this)
				.title(com.dalrotia.mydevicelock.R.string.app_name)
				.titleColorRes(android.R.color.black)
				.iconRes(R.mipmap.ic_launcher)
				.content(getResources().getString(com.dalrotia.mydevicelock.R.string.do_u_want_lock)
						+ " '" + appName + "' ?")
				.contentColorRes(android.R.color.black)
				.positiveText(com.dalrotia.mydevicelock.R.string.ok)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						LockedApplicationInfo applicationInfo = new LockedApplicationInfo();
						applicationInfo.setAppName(appName);
						applicationInfo.setAppPackageName(appPackage);
						applicationInfo.setProcessName(processName);
						// Save the entry first, then start tracking and close; the activity only
						// ends through one of the three dialog outcomes.
						DatabaseManager.getInstance(LockNewAppActivity.this)
								.lockApp(applicationInfo);

						AppTrackerAccessibilityService.start(LockNewAppActivity.this);
						LockNewAppActivity.this.finish();
					}
				}).negativeText(com.dalrotia.mydevicelock.R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						LockNewAppActivity.this.finish();
					}
				}).cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						LockNewAppActivity.this.finish();

					}
				}).widgetColorRes(R.color.main_dark_blue)
				.backgroundColorRes(android.R.color.white).show();

		// A dim amount of 0 with FLAG_DIM_BEHIND leaves whatever is behind the dialog undimmed.
		WindowManager.LayoutParams lp = md.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		md.getWindow().setAttributes(lp);
		md.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

}
