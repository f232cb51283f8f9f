/*
 * Rebuilds all time locks through AppLockerManager on each broadcast it receives, ignoring the
 * intent's contents.
 */
package com.beldezo.timelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldezo.applocker.AppLockerManager;

public class DateChangedRecever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLockerManager.getInstance(context).initialiseTimeLocks();
    }

}
