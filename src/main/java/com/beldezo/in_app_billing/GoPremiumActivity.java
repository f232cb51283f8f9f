package com.beldezo.in_app_billing;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.beldezo.util.LockerUtil;

public class GoPremiumActivity extends AppCompatActivity {

    public static final String PREF_KEY_IS_NO_ADS = "isNoAdsAccount";

    /** Payload sent with every purchase flow (RemoveAdsDialogActivity). */
    public static final String DEVELOPER_PAYLOAD = "";

    public static boolean isNoAds(Context context) {
        return LockerUtil.getPreferences(context).getBoolean(PREF_KEY_IS_NO_ADS, false);
    }

    public static void setIsNoAds(Context context, boolean isNoAds) {
        LockerUtil.getPreferences(context).edit().putBoolean(PREF_KEY_IS_NO_ADS, isNoAds).apply();
    }

    public static boolean verifyDeveloperPayload(Purchase p) {
        return p != null && DEVELOPER_PAYLOAD.equals(p.getDeveloperPayload());
    }
}
