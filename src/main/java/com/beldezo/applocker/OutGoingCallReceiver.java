/*
 * Watches outgoing calls. When the dialled number equals # followed by the decoded stored PIN, it
 * opens the app through SplashScreenDuplicate in a fresh, cleared task and ends the call.
 */
package com.beldezo.applocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldezo.util.LockerUtil;

public class OutGoingCallReceiver extends BroadcastReceiver {
    public static final String GET_I_TELEPHONY_METHOD = "getITelephony";

    @Override
    public void onReceive(Context context, Intent i) {
    	String value = LockerUtil.getPreferences(context).getString("pinpassword", "");
		value = "#" + LockerUtil.decodeString(value);

        String phoneNumber = i.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        // The comparison is exact, so spaces or other formatting in the dialled number prevent a
        // match, and a null number never matches.
        if (value.equals(phoneNumber)) {
            try {
                Intent intentAct = new Intent(context, SplashScreenDuplicate.class);
                intentAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intentAct);
                setResultData(null); // We must do this in order to end the call
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

        }
    }

}
