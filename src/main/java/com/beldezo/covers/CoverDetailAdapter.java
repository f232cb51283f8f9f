package com.beldezo.covers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter for CoverDetailActivity: one CoverDetailFragment per cover, handed its CoverInfo
 * under CoverDetailFragment.COVER_INFO.
 */
public class CoverDetailAdapter extends FragmentPagerAdapter {
	private ArrayList<CoverInfo> coverInfo = null;

	public CoverDetailAdapter(FragmentManager fm, ArrayList<CoverInfo> coverInfo) {
		super(fm);
		this.coverInfo = coverInfo;
	}

	@Override
	public Fragment getItem(int position) {
		CoverDetailFragment fragment = new CoverDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(CoverDetailFragment.COVER_INFO, coverInfo.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return coverInfo == null ? 0 : coverInfo.size();
	}
}
