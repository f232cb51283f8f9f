/*
 * Fake fingerprint scanner screen, used both to apply the "Fingerprint" cover and, when started
 * with action "cover_applied", as the cover itself in front of a locked app. A looping beam
 * animation sweeps the scanner; a tap followed by a long press stores the cover, vibrates, and
 * either plays two shutter animations that split the screen or shows a toast and closes. The
 * shutter listener finishes this activity and any open CoverDetailActivity once the bottom shutter
 * ends.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beldezo.applocker.ActivityLauncher;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

public class FingerPrintCoverApplyActivity extends Activity {
	private LinearLayout header;
	private LinearLayout topshutter;
	private LinearLayout bottomshutter;
	private RelativeLayout scanner;
	private View topBeam;
	private View bottomBeam;
	private Vibrator vibrator;
	private boolean isClicked = false;
	private String action = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fingerprint_cover_apply_activity);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		ImageView buttonView = (ImageView) findViewById(R.id.fingerprint_view);
		int height = 0;
		// API levels below 13 lack Display.getSize, so the older getHeight is used there.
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
		// Each shutter travels half the screen height; on a 1920 pixel screen the top slides up
		// 960 and the bottom down 960, together clearing the whole view.
		height = (int) (height / 2);
		// Top Shutter Animation
		topshutter = (LinearLayout) findViewById(R.id.finger_print_top_shutter);
		TranslateAnimation topShutterAnim = new TranslateAnimation(0, 0, 0, -height);
		topShutterAnim.setDuration(2000);
		topShutterAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		// Bottom Shutter Animation
		bottomshutter = (LinearLayout) findViewById(R.id.finger_print_bottom_shutter);
		TranslateAnimation bottomShutterAnim = new TranslateAnimation(0, 0, 0, height);
		bottomShutterAnim.setDuration(2000);
		// Only the bottom shutter has the listener; both run 2000 ms from the same moment, so its
		// end marks the end of both.
		bottomShutterAnim.setAnimationListener(animationListener);
		bottomShutterAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		header = (LinearLayout) findViewById(R.id.finger_print_header);
		scanner = (RelativeLayout) findViewById(R.id.scanner_view);

		action = getIntent().getAction();
		// In cover mode the header is hidden so the screen shows only the scanner.
		if (action != null && action.equals("cover_applied")) {
			header.setVisibility(View.GONE);
		}
		topBeam = (View) findViewById(R.id.top_scanner_beam);
		int pixel = LockerUtil.convertDpToPx(140, getResources());
		// The beam starts 140 dp below its layout position and moves up to it, then reverses
		// forever.
		TranslateAnimation topBeamMotion = new TranslateAnimation(0, 0, pixel, 0);
		topBeamMotion.setDuration(2000);
		topBeamMotion.setInterpolator(new AccelerateDecelerateInterpolator());
		topBeam.setAnimation(topBeamMotion);
		topBeamMotion.setRepeatMode(Animation.REVERSE);
		topBeamMotion.setRepeatCount(Animation.INFINITE);
		topBeam.startAnimation(topBeamMotion);

		buttonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A short tap only arms the long press; a long press without an earlier tap does
				// nothing.
				isClicked = true;
			}
		});
		buttonView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isClicked) {
					long[] pattern = { 0, 65, 0 };
					vibrator.vibrate(pattern, -1);
					AppLockerManager.getInstance(FingerPrintCoverApplyActivity.this).setCover("Fingerprint");

					if (action != null && action.equals("cover_applied")) {
						scanner.setVisibility(View.GONE);
						topshutter.setAnimation(topShutterAnim);
						bottomshutter.setAnimation(bottomShutterAnim);
						// The result tells the caller the cover was passed; the activity itself
						// closes later, in the shutter listener.
						setResult(ActivityLauncher.COVER_OPENED);
						topshutter.startAnimation(topShutterAnim);
						bottomshutter.startAnimation(bottomShutterAnim);
					} else {
						LockerUtil.displayToast(FingerPrintCoverApplyActivity.this, getResources().getString(R.string.applied));
						if (CoverDetailActivity.instance != null) {
							CoverDetailActivity.instance.finish();
						}
						finish();
					}

				}
				// Returning false before the first tap leaves the long press unconsumed, so the
				// click still fires on release and sets isClicked.
				return isClicked;
			}
		});
	}

	/**
	 * Back is swallowed so this screen closes only through the long press.
	 */
	@Override
	public void onBackPressed() {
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

}
