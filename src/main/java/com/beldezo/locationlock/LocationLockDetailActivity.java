/*
 * Reuses the add-lock screen to edit the lock passed in the intent. It fills the form after the
 * base builds it, selects the stored network after the base loads the list, and updates the lock
 * on save.
 */
package com.beldezo.locationlock;

import android.os.Bundle;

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
        // Runs after super.onStart, because that call fills the network arrays this lookup
        // indexes.
        setselectedHotSpot(locationLockInfo);
    }

    @Override
    protected void saveLock() {
        // Save (button or back dialog) updates the existing lock instead of creating a new one.
        updateLock(locationLockInfo);
    }
}
