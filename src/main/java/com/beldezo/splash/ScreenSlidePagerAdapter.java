/*
 * Builds a fresh ScreenSlidePageFragment for each pager position, giving it the shared listener
 * and the layout id at that index. The page count is the length of the layout array.
 */
package com.beldezo.splash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	private ScreenSlidePageFragment.FinishUpdateListener listener;
	private int[] pagesLayouts;

	public ScreenSlidePagerAdapter(FragmentManager fm, int[] pages, ScreenSlidePageFragment.FinishUpdateListener listener) {
		super(fm);
		this.pagesLayouts = pages;
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		ScreenSlidePageFragment page = new ScreenSlidePageFragment();
		page.setListener(listener);
		// Positions range from 0 to getCount()-1, which keeps this index inside the array.
		page.setLayoutId(pagesLayouts[position]);
		return page;
	}

	@Override
	public int getCount() {
		return pagesLayouts.length;
	}

}
