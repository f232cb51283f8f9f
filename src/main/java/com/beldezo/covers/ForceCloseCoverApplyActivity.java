/*
 * Fake force-close dialog, used to apply the "FC" cover and, with action "cover_applied", as the
 * cover shown over a locked app. Its OK button follows the same tap-then-long-press rule as the
 * fingerprint screen: the long press stores "FC", vibrates, and either hides the dialog and plays
 * two shutter animations or shows a toast and closes. The bottom shutter's listener finishes this
 * activity and any open CoverDetailActivity.
 */
package com.beldezo.covers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldezo.applocker.ActivityLauncher;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

public class ForceCloseCoverApplyActivity extends Activity {

	Vibrator vibrator;
	/**
	 * Set by a plain click on OK; a long press counts only after it.
	 */
	boolean isClicked = false;
	private LinearLayout topshutter;
	private LinearLayout bottomshutter;
	private LinearLayout header;
	private LinearLayout alert;
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.force_close_cover_apply_activity);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		header = (LinearLayout) findViewById(R.id.force_close_header);
		action = getIntent().getAction();
		// In cover mode the header is hidden, leaving only the dialog.
		if (action != null && action.equals("cover_applied")) {
			header.setVisibility(View.GONE);
		}

		alert = (LinearLayout) findViewById(R.id.fc_alert_dialog);

		int height = 0;
		if (Build.VERSION.SDK_INT < 13) {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			height = display.getHeight();
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		}
		// Each shutter moves half the screen height, e.g. 640 pixels each on a 1280 pixel screen.
		height = (int) (height / 2);
		// Top Shutter Animation
		topshutter = (LinearLayout) findViewById(R.id.fc_top_shutter);
		TranslateAnimation topShutterAnim = new TranslateAnimation(0, 0, 0, -height);
		topShutterAnim.setDuration(2000);
		topShutterAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		// Bottom Shutter Animation
		bottomshutter = (LinearLayout) findViewById(R.id.fc_bottom_shutter);
		TranslateAnimation bottomShutterAnim = new TranslateAnimation(0, 0, 0, height);
		bottomShutterAnim.setDuration(2000);
		// Only the bottom animation carries the listener; both start together with the same 2000
		// ms duration.
		bottomShutterAnim.setAnimationListener(animationListener);
		bottomShutterAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		Button okButton = (Button) findViewById(R.id.fc_alert_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isClicked = true;
			}
		});
		okButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isClicked) {
					long[] pattern = { 0, 65, 0 };
					vibrator.vibrate(pattern, -1);
					AppLockerManager.getInstance(ForceCloseCoverApplyActivity.this).setCover("FC");

					// In cover mode the result is set before the shutters start, and the activity
					// closes only when the bottom shutter's listener runs.
					if (action != null && action.equals("cover_applied")) {
						alert.setVisibility(View.GONE);
						setResult(ActivityLauncher.COVER_OPENED);
						topshutter.startAnimation(topShutterAnim);
						bottomshutter.startAnimation(bottomShutterAnim);
					} else {
						LockerUtil.displayToast(ForceCloseCoverApplyActivity.this, getResources().getString(R.string.applied));
						if (CoverDetailActivity.instance != null) {
							CoverDetailActivity.instance.finish();
						}
						finish();
					}
				}
				// Not consumed until OK has been tapped once, so the first press still reaches the
				// click listener.
				return isClicked;
			}
		});
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (CoverDetailActivity.instance != null) {
				CoverDetailActivity.instance.finish();
			}
			finish();
			overridePendingTransition(0, 0);
		}
	};

	/**
	 * Back is ignored so this screen closes only through the OK long press.
	 */
	@Override
	public void onBackPressed() {
	}
}
