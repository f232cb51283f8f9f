/*
 * Shows the signature lock layout and closes it when the user lifts a finger. The request code and
 * splash flag, read once from the launching intent in onCreate, decide what a touch-up does. With
 * the create code the screen just finishes; with the match code it first starts LandingScreen when
 * it was opened from the splash path. Any other code leaves the screen open.
 */
package com.beldezo.passwordlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.beldezo.applocker.ActivityLauncher;
import com.beldezo.landing.LandingScreen;
import com.dalrotia.mydevicelock.R;

public class SignatureLockActivity extends Activity {

	public final static String EXTRA_REQUEST_CODE = "requestCode";
	public final static String EXTRA_IS_FROM_SPLASH = "isFromSplash";

	private int actionTobePerform = -1;
	private boolean isFromSplash = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signature_lock);
		
		// When the extras are missing, the request code defaults to the create code and the splash
		// flag defaults to true.
		actionTobePerform = getIntent().getIntExtra(EXTRA_REQUEST_CODE, ActivityLauncher.REQ_CREATE_SIGNATURE);
		isFromSplash = getIntent().getBooleanExtra(EXTRA_IS_FROM_SPLASH, true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (actionTobePerform == ActivityLauncher.REQ_CREATE_SIGNATURE) {
				finish();
			} else if (actionTobePerform == ActivityLauncher.REQ_MATCH_SIGNATURE) {
				if (isFromSplash) {
					Intent intent = new Intent(SignatureLockActivity.this, LandingScreen.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
		}
		return true;
	}
	

}
