/*
 * Shows one splash page by inflating the layout chosen through setLayoutId, keeping that id across
 * recreation in the saved-state bundle. After inflating, it hands the root view to the optional
 * FinishUpdateListener. The listener must be set before onCreateView runs for the page to receive
 * its text and handlers.
 */
package com.beldezo.splash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrotia.mydevicelock.R;

public class ScreenSlidePageFragment extends Fragment {
	private int layoutId = R.layout.splash_slide_page_1;
	private FinishUpdateListener listener;
	private View layout;
	private static final String STATE_LAYOUT_ID = "layoutId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// A saved id replaces whatever was set before recreation; if the key is absent, the
			// current id (page 1 by default) is kept.
			layoutId = savedInstanceState.getInt(STATE_LAYOUT_ID, layoutId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_LAYOUT_ID, layoutId);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(layoutId, container, false);
		if (listener != null) {
			listener.onFinishUpdate(layout);
		}
		return layout;
	}

	public void setListener(FinishUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Null until onCreateView has run.
	 */
	public View getLayout() {
		return layout;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}


	public interface FinishUpdateListener {

		void onFinishUpdate(View container);
	}


}
