/*
 * Hosts a two-page ViewPager of featured and installed theme fragments under a header of two
 * items, of which the selected one is highlighted. Tapping a header item scrolls the pager to that
 * page and recolors both items, and swiping fires onPageSelected, which applies the same coloring,
 * so both paths keep the header in step with the page. Other buttons close the screen, open the
 * default background screen, or close the keyguard-dismissing activity and finish. onStart
 * refreshes the picked color swatch from the keyboard color held by AppLockerManager each time the
 * screen becomes visible.
 */
package com.beldezo.themes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.DismissKeGuardAciviy;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class ThemesActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/*members*/
	private LinearLayout featuredThemes = null;
	private LinearLayout installedThemes = null;
	private LinearLayout pickedColorBox = null;
	
	private ViewPager viewPager = null;
	private ThemesAdapter themesAdapter = null;
	
	/**
	 * Highlight color for the selected header item; the other item is set transparent.
	 */
	private static final String SELECTED_THEMES_LAY_BG_COLOR = "#32B7D7";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.themes_activity);
		
		LinearLayout backButton = (LinearLayout) findViewById(R.id.themes_back_button);
		backButton.setOnClickListener(this);
		// Enlarges the back button's touch target through LockerUtil.
		LockerUtil.expandTouchArea(backButton, 100);
		
		LinearLayout themesButton = (LinearLayout) findViewById(R.id.themes_background_button);
		themesButton.setOnClickListener(this);
		
		featuredThemes = (LinearLayout) findViewById(R.id.themes_featured_lay);
		featuredThemes.setOnClickListener(this);
		
		installedThemes = (LinearLayout) findViewById(R.id.themes_installed_lay);
		installedThemes.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.themes_pager);
		
		/*adapter init*/
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new FeaturedThemesFragment());
		fragments.add(new InstalledThemesFragment());
		themesAdapter = new ThemesAdapter(getSupportFragmentManager(), fragments);
		
		viewPager.setAdapter(themesAdapter);
		viewPager.setOnPageChangeListener(this);
		
		((LinearLayout) findViewById(R.id.theme_signout)).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				DismissKeGuardAciviy.close(ThemesActivity.this, true);
				finish();
			}
		});
		LinearLayout keyboardBg =  (LinearLayout) findViewById(R.id.themesbackg_keyboard);
		keyboardBg.setOnClickListener(this);
		
		pickedColorBox = (LinearLayout) findViewById(R.id.ll_picked_button_color); 
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Done in onStart rather than onCreate so that a color picked on another screen shows on
		// return; Color.parseColor throws if the stored string is not a valid color.
		pickedColorBox.setBackgroundColor(Color.parseColor(AppLockerManager.getInstance(this).getKeyboardSolidColor()));
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.themes_back_button:
			finish();
			break;
		case R.id.themes_background_button:			
			Intent intent=new Intent(this, DefaultThemeBackgroundActivity.class);
			startActivity(intent);
			break;
		case R.id.themes_featured_lay:
			// Header colors are set here as well, because onPageSelected fires only when the page
			// actually changes.
			viewPager.setCurrentItem(0, true);
			
			featuredThemes.setBackgroundColor(Color.parseColor(SELECTED_THEMES_LAY_BG_COLOR));
			installedThemes.setBackgroundColor(Color.TRANSPARENT);
			break;
		case R.id.themes_installed_lay:
			viewPager.setCurrentItem(1, true);
			
			featuredThemes.setBackgroundColor(Color.TRANSPARENT);
			installedThemes.setBackgroundColor(Color.parseColor(SELECTED_THEMES_LAY_BG_COLOR));
			break;
		}
	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}


	@Override
	public void onPageSelected(int position) {
		// Any position other than 0 is treated as the installed page; with two pages that means
		// only 1.
		if(position == 0) {//featured themes
			featuredThemes.setBackgroundColor(Color.parseColor(SELECTED_THEMES_LAY_BG_COLOR));
			installedThemes.setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			featuredThemes.setBackgroundColor(Color.TRANSPARENT);
			installedThemes.setBackgroundColor(Color.parseColor(SELECTED_THEMES_LAY_BG_COLOR));
		}
	}
}
