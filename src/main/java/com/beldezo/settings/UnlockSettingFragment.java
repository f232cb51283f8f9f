/*
 * An empty fragment shown as page 0 of the settings pager; it supplies no view of its own.
 */
package com.beldezo.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class UnlockSettingFragment extends Fragment {

	public UnlockSettingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
