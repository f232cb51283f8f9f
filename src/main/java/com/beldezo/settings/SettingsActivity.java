/*
 * Hosts a two-page ViewPager, with unlock settings first and app settings second, under a header
 * of two tab buttons whose highlight and icons follow the current page. Tab taps and swipes both
 * apply the same highlight, and the header text names the page in view. It also handles the result
 * of the device-admin request and offers a sign-out button.
 */
package com.beldezo.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.DevAdminReceiver;
import com.dalrotia.misiglock.utils.DismissKeGuardAciviy;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class SettingsActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Background of the highlighted tab; the other tab is made transparent.
	 */
	private static final String UNLOCK_SETING_BG_COLOR = "#32B7D7";

	/**
	 * Request code for the device-admin request; onActivityResult acts only on this code.
	 */
	public static final int REQ_CODE_ADMIN_RIGHTS_RESULT_IN_SETTINGS = 10071;

	private LinearLayout backbutton = null;
	private LinearLayout unlockSeting = null;
	private LinearLayout settings = null;
	private ViewPager viewPager = null;
	private PagerAdapter pagerAdapter = null;
	private TextView middleText = null;



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

		// When the admin request returns, a cancelled result or an inactive admin resets the
		// unlock timeout preference to 0. Either way the pager is rebuilt and moved to page 1, the
		// app settings page.
		if(requestCode == REQ_CODE_ADMIN_RIGHTS_RESULT_IN_SETTINGS) {

			// Without admin rights the unlock timeout falls back to 0
			if (resultCode == RESULT_CANCELED || DevAdminReceiver.isAdminActive(this) == false)
				PreferenceManager.getDefaultSharedPreferences(this).edit().
						putInt("pref_key_unlock_timeout_time", 0).commit();

			// initUi creates a new adapter, so the pages are rebuilt and the header reset to page
			// 0 before page 1 is selected.
			initUi();
			onPageSelected(1);
		}

        super.onActivityResult(requestCode, resultCode, resultData);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_activity);

		initUi();
	}

	private void initUi() {

		backbutton = (LinearLayout) findViewById(R.id.settings_back_button);
		backbutton.setOnClickListener(this);
		LockerUtil.expandTouchArea(backbutton, 100);
		middleText = (TextView) findViewById(R.id.settings_header_middle_text);

		unlockSeting = (LinearLayout) findViewById(R.id.unlock_settings_lay);
		unlockSeting.setOnClickListener(this);

		settings = (LinearLayout) findViewById(R.id.settings_lay);
		settings.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.pager);

		// Page order fixes the indexes used below: 0 is unlock settings and 1 is app settings.
		ArrayList<Fragment> fragments = new ArrayList<>(3);

		fragments.add(new UnlockSettingFragment()); // UnLock Settings

		fragments.add(new AppSettingsFragment()); // App Settings

		pagerAdapter = new PagerAdapter(this.getSupportFragmentManager(),
				this, fragments);

		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(this);

		// The header starts with page 0's title, matching the pager's first page.
		middleText.setText(getResources().getString(
				R.string.settings_unlock_settings));

		LinearLayout signOut = (LinearLayout) findViewById(R.id.setting_signout);

		signOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DismissKeGuardAciviy.close(SettingsActivity.this, true);
				SettingsActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Tab taps set the page directly and apply the same highlight as onPageSelected: the
		// chosen tab gets the accent color, the other turns transparent, and both icons are
		// swapped.
		if (v == backbutton) {
			finish();
		} else if (v == unlockSeting) {
			viewPager.setCurrentItem(0);
			middleText.setText(getResources().getString(
					R.string.settings_unlock_settings));
			unlockSeting.setBackgroundColor(Color
					.parseColor(UNLOCK_SETING_BG_COLOR));
			((ImageView) unlockSeting.getChildAt(0))
					.setImageResource(R.drawable.app_lock_menu);
			settings.setBackgroundColor(Color.TRANSPARENT);
			((ImageView) settings.getChildAt(0))
					.setImageResource(R.drawable.ic_settings_black_36dp);

		} else if (v == settings) {
			viewPager.setCurrentItem(1);
			middleText.setText(getResources().getString(
					R.string.settings_app_settings));
			unlockSeting.setBackgroundColor(Color.TRANSPARENT);
			((ImageView) unlockSeting.getChildAt(0))
					.setImageResource(R.drawable.home_help_lock);
			settings.setBackgroundColor(Color
					.parseColor(UNLOCK_SETING_BG_COLOR));
			((ImageView) settings.getChildAt(0))
					.setImageResource(R.drawable.ic_settings_grey_36dp);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int pageposition, float arg1, int arg2) {


	}

	@Override
	public void onPageSelected(int pageposition) {

		// Setting the item again matters when this is called directly, as onActivityResult does,
		// rather than after a swipe.
		viewPager.setCurrentItem(pageposition);

		// Positions other than 0 and 1 change nothing.
		if (pageposition == 0) { // UnLock Settings
			middleText.setText(getResources().getString(
					R.string.settings_unlock_settings));
			unlockSeting.setBackgroundColor(Color
					.parseColor(UNLOCK_SETING_BG_COLOR));
			((ImageView) unlockSeting.getChildAt(0))
					.setImageResource(R.drawable.app_lock_menu);
			settings.setBackgroundColor(Color.TRANSPARENT);
			((ImageView) settings.getChildAt(0))
					.setImageResource(R.drawable.ic_settings_black_36dp);

		} else if (pageposition == 1) { // Settings

			middleText.setText(getResources().getString(
					R.string.settings_app_settings));
			unlockSeting.setBackgroundColor(Color.TRANSPARENT);
			((ImageView) unlockSeting.getChildAt(0))
					.setImageResource(R.drawable.home_help_lock);
			settings.setBackgroundColor(Color
					.parseColor(UNLOCK_SETING_BG_COLOR));
			((ImageView) settings.getChildAt(0))
					.setImageResource(R.drawable.ic_settings_grey_36dp);

		}
	}
}
