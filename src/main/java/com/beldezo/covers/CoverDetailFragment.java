/*
 * One page of the cover pager: it reads its CoverInfo from the fragment arguments under
 * COVER_INFO, shows the cover image and offers share and apply buttons. Applying "None" stores it
 * directly through AppLockerManager and closes the host activity. "FC" and "Fingerprint" instead
 * open their own apply activities, which store the cover only after the user completes the gesture
 * there.
 */
package com.beldezo.covers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

public class CoverDetailFragment extends Fragment implements View.OnClickListener {
	public static final String COVER_INFO = "coverInfo";
	private CoverInfo info = null;
	private LinearLayout shareCover = null;
	private LinearLayout applyCover = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cover_detail_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Arguments are read here rather than in onCreate, and initUi below depends on info being
		// set first.
		info = (CoverInfo) getArguments().getSerializable(COVER_INFO);
		initUi();

	}

	/*
	 * Method to get UI references and set default params
	 */
	private void initUi() {
		ImageView coverImage = (ImageView) getView().findViewById(R.id.cover_detail_imageview);
		coverImage.setBackgroundResource(info.getCoverIcon());

		shareCover = (LinearLayout) getView().findViewById(R.id.cover_detail_share);
		shareCover.setOnClickListener(this);

		applyCover = (LinearLayout) getView().findViewById(R.id.cover_detail_apply);
		applyCover.setOnClickListener(this);

		// Only the share button is hidden for the "None" cover; apply stays visible so the plain
		// state can be chosen.
		if (info.getCoverName().equals("None")) {
			shareCover.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == shareCover) {
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(
					Intent.EXTRA_TEXT,
					getResources().getString(R.string.hey_i_am_using_applocker,
							getResources().getString(R.string.app_name)));
			// The cover's drawable is attached as an image stream next to the text, declared below
			// as image/png.
			share.putExtra(Intent.EXTRA_STREAM, LockerUtil.getUriToResource(getActivity(), info.getCoverIcon()));
			share.setType("image/png");
			startActivity(Intent.createChooser(share,
					getResources().getString(R.string.share_theme_intent_chooser)));
		} else if (v == applyCover) {
			// Names are compared as literal strings and must match those set in
			// CoverDetailActivity and checked in CoversFragment.
			if (info.getCoverName().equals("None")) {
				AppLockerManager.getInstance(getActivity()).setCover(info.getCoverName());
				LockerUtil.displayToast(getActivity(), getResources().getString(R.string.applied));
				getActivity().finish();
			} else if (info.getCoverName().equals("FC")) {
				startActivity(new Intent(getActivity(), ForceCloseCoverApplyActivity.class));
			} else if (info.getCoverName().equals("Fingerprint")) {
				startActivity(new Intent(getActivity(), FingerPrintCoverApplyActivity.class));
			}
		}
	}
}
