package com.beldezo.timelock;

import android.os.Bundle;

/**
 * Edit screen for an existing time lock, which arrives as an intent extra under
 * TimeLockAdapter.EXTRA_TIME_LOCK_INFO. Saving (button or back dialog) updates that lock instead
 * of creating a new one.
 */
public class TimeLockDetailActivity extends AddNewTimeLockActivity {
	private TimeLockInfo timeLockInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timeLockInfo = (TimeLockInfo) getIntent().getSerializableExtra(TimeLockAdapter.EXTRA_TIME_LOCK_INFO);
		setLockInfo(timeLockInfo);
	}

	@Override
	protected void saveLock() {
		updateLock(timeLockInfo);
	}
}
