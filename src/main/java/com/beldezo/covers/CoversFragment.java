/*
 * Grid of three cover thumbnails that marks the currently applied cover and opens
 * CoverDetailActivity at the matching page. initUi wires the click listeners once the activity
 * exists. onStart rereads the applied cover from AppLockerManager each time the fragment starts,
 * so returning from the detail or apply screens refreshes the selection marks.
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
import com.beldezo.landing.LandingScreen;
import com.dalrotia.mydevicelock.R;

public class CoversFragment extends Fragment implements View.OnClickListener {
	private ImageView defaultCover = null;
	private ImageView fingerPrintCover = null;
	private ImageView forceCloseCover = null;

	private View defaultCoverSelection = null;
	private View fingerPrintCoverSelection = null;
	private View forceCloseCoverSelection = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.covers_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUi();
	}

	private void initUi() {
		defaultCover = (ImageView) getView().findViewById(R.id.default_cover);
		defaultCover.setOnClickListener(this);

		fingerPrintCover = (ImageView) getView().findViewById(R.id.fingerprint_cover);
		fingerPrintCover.setOnClickListener(this);

		forceCloseCover = (ImageView) getView().findViewById(R.id.forceclose_cover);
		forceCloseCover.setOnClickListener(this);

		defaultCoverSelection = (View) getView().findViewById(R.id.default_cover_selection);
		fingerPrintCoverSelection = (View) getView().findViewById(R.id.fingerprint_cover_selection);
		forceCloseCoverSelection = (View) getView().findViewById(R.id.forceclose_cover_selection);
		LinearLayout signout = (LinearLayout) getView().findViewById(R.id.cover_signout);
		// Sign-out closes the host activity through a cast to LandingScreen, so this fragment must
		// be hosted there.
		signout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LandingScreen) getActivity()).finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, after initUi in onActivityCreated has filled the selection views on
		// first show.
		String coverName = AppLockerManager.getInstance(getActivity()).getAppliedCover();
		// A known name makes exactly one mark visible; any other name leaves the marks as they
		// were, e.g. as laid out in XML on the first start.
		if (coverName.equals("None")) {
			defaultCoverSelection.setVisibility(View.VISIBLE);
			fingerPrintCoverSelection.setVisibility(View.INVISIBLE);
			forceCloseCoverSelection.setVisibility(View.INVISIBLE);
		} else if (coverName.equals("Fingerprint")) {
			defaultCoverSelection.setVisibility(View.INVISIBLE);
			fingerPrintCoverSelection.setVisibility(View.VISIBLE);
			forceCloseCoverSelection.setVisibility(View.INVISIBLE);
		} else if (coverName.equals("FC")) {
			defaultCoverSelection.setVisibility(View.INVISIBLE);
			fingerPrintCoverSelection.setVisibility(View.INVISIBLE);
			forceCloseCoverSelection.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Indices 0, 1 and 2 match the list order in CoverDetailActivity; a click from any other
		// view adds no extra, so the detail screen falls back to index 0.
		Intent detail = new Intent(getActivity(), CoverDetailActivity.class);
		if (v == defaultCover) {
			detail.putExtra(CoverDetailActivity.EXTRA_INDEX, 0);
		} else if (v == fingerPrintCover) {
			detail.putExtra(CoverDetailActivity.EXTRA_INDEX, 1);
		} else if (v == forceCloseCover) {
			detail.putExtra(CoverDetailActivity.EXTRA_INDEX, 2);
		}
		startActivity(detail);
	}
}
