package com.beldezo.settings;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the settings screen: one fragment a page.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public PagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
