/*
 * Shows a swipeable pager of theme details, built by ThemeDetailAdapter from the theme list and
 * starting index passed in the intent. The header text shows the selected theme's name. Both
 * extras arrive under the keys used by FeaturedThemeAdapter and InstalledThemeAdapter, whose lists
 * hold ThemeInfo subtypes.
 */
package com.beldezo.themes;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class InstallThemeDetailActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	public static final String EXTRA_THEME_DATA = "ThemeData";
	public static final String EXTRA_INDEX = "index";
	private ViewPager viewPager = null;
	private TextView middleText = null;
	private ThemeDetailAdapter themeDetailAdapter = null;
	private ArrayList<ThemeInfo> themeInfo;
	private int index = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.installed_theme_detail_activity);
		// The cast is unchecked because the extra may hold FeaturedThemeInfo or InstalledThemeInfo
		// elements, and both are read through the common ThemeInfo type.
		themeInfo = (ArrayList<ThemeInfo>) getIntent().getSerializableExtra(EXTRA_THEME_DATA);
		// Defaults to 0, the first theme, when the intent carries no index.
		index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		initUi(themeInfo);
	}

	private void initUi(ArrayList<ThemeInfo> theme) {

		LinearLayout backButton = (LinearLayout) findViewById(R.id.installedthemesdetail_back_button);
		backButton.setOnClickListener(this);
		LockerUtil.expandTouchArea(backButton,100);
		middleText = (TextView) findViewById(R.id.installedthemes_detail_header_middle_text);
		// A header index outside the list falls back to the first theme's name. For example, an
		// index of 5 with 3 themes shows theme 0's name, while the pager still receives the raw
		// index.
		if (index > -1 && index < theme.size()) {
			middleText.setText(theme.get(index).getThemeName());
		} else {
			middleText.setText(theme.get(0).getThemeName());
		}

		viewPager = (ViewPager) findViewById(R.id.theme_detail_pager);
		themeDetailAdapter = new ThemeDetailAdapter(getSupportFragmentManager(), themeInfo);
		viewPager.setAdapter(themeDetailAdapter);
		viewPager.setCurrentItem(index);
		// Registered after setCurrentItem, so the initial positioning does not call
		// onPageSelected; the header was already set above.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View arg0) {
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		// Keeps the header in step with the page the user swipes to.
		middleText.setText(themeInfo.get(position).getThemeName());
	}

}
