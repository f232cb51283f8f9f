/*
 * Shows a swipeable pager of three cover entries ("None", "Fingerprint", "FC"), opening at the
 * position passed in the intent and keeping the header text in step with the selected page.
 * onCreate builds the list in a fixed order, then initUi hands it to CoverDetailAdapter and
 * registers this activity as page listener and back-button handler. The static instance field lets
 * the apply activities close this screen once a cover is applied, and onDestroy clears it only
 * while it still points here.
 */
package com.beldezo.covers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class CoverDetailActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private static final int key = 419;
	/**
	 * Set at the end of onCreate and read by the apply activities, which call finish on it from
	 * outside.
	 */
	public static CoverDetailActivity instance = null;
	public static final String EXTRA_INDEX = "index";
	private ViewPager viewPager = null;
	private TextView middleText = null;
	private CoverDetailAdapter coverDetailAdapter = null;
	private ArrayList<CoverInfo> coverInfo = null;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LockUtil.checkLockStability(this, key);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cover_detail_activity);
		// CoversFragment sends 0, 1 or 2, matching the order of the list built below, and a
		// missing extra opens the first entry. An index of 3 or more would make coverInfo.get
		// throw in initUi.
		index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		coverInfo = new ArrayList<CoverInfo>();
		CoverInfo cover = new CoverInfo();
		cover.setCoverName("None");
		cover.setCoverIcon(R.drawable.featured_them_back_four);
		coverInfo.add(cover);
		cover = new CoverInfo();
		cover.setCoverName("Fingerprint");
		cover.setCoverIcon(R.drawable.featured_them_back_four);
		coverInfo.add(cover);
		cover = new CoverInfo();
		cover.setCoverName("FC");
		cover.setCoverIcon(R.drawable.featured_them_back_four);
		coverInfo.add(cover);

		initUi();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already be stored, so it is cleared only if it still refers to the
		// one being destroyed.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/*
	 * Method to get UI references and set default params
	 */
	private void initUi() {
		LinearLayout backButton = (LinearLayout) findViewById(R.id.coversdetail_back_button);
		backButton.setOnClickListener(this);
		LockerUtil.expandTouchArea(backButton, 100);

		middleText = (TextView) findViewById(R.id.covers_detail_header_middle_text);
		// Must run after coverInfo is filled, since it indexes the list with the intent's
		// position.
		middleText.setText(coverInfo.get(index).getCoverName());

		viewPager = (ViewPager) findViewById(R.id.covers_detail_pager);
		coverDetailAdapter = new CoverDetailAdapter(getSupportFragmentManager(), coverInfo);
		viewPager.setAdapter(coverDetailAdapter);
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void onClick(View v) {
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
		// Position indexes the same list the adapter was given, so the header follows each swipe.
		middleText.setText(coverInfo.get(position).getCoverName());
	}

}
