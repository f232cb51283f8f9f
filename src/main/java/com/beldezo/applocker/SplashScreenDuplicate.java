/*
 * Runs the full splash setup, then at once opens LandingScreen in a new cleared task with the lock
 * extra set to true. The inherited two-second timer still finishes this activity.
 */
package com.beldezo.applocker;

import android.content.Intent;
import android.os.Bundle;

import com.beldezo.landing.LandingScreen;

public class SplashScreenDuplicate extends SplashScreen {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent settings = new Intent(SplashScreenDuplicate.this, LandingScreen.class);
		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		settings.putExtra("lock", true);
		startActivity(settings);
	}
}
