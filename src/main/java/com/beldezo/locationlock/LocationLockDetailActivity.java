package com.beldezo.locationlock;

import android.os.Bundle;
import android.view.View;

import com.dalrotia.mydevicelock.R;

/**
 * Edit screen for an existing lock, which arrives as an intent extra under LOCATION_LOCK_INFO_KEY.
 */
public class LocationLockDetailActivity extends AddNewLocationLockActivity {
    public static final String LOCATION_LOCK_INFO_KEY = "locationlockinfo";
    private LocationLockInfo locationLockInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationLockInfo = (LocationLockInfo) getIntent().getSerializableExtra(LOCATION_LOCK_INFO_KEY);
        setLockData(locationLockInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must run after super.onStart, which fills the hot-spot arrays this lookup indexes.
        setselectedHotSpot(locationLockInfo);
    }

    @Override
    public void onClick(View v) {
        // Save updates the existing lock instead of creating a new one.
        if (v.getId() == R.id.location_lock_right_button) {
            updateLock(locationLockInfo);
        } else {
            super.onClick(v);
        }
    }
}
