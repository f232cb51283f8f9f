package com.beldezo.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalrotia.mydevicelock.R;

/**
 * Shows the privacy policy of the FireScan blocker.
 */
public class FirescanPrivacyPolicyActivity extends AppCompatActivity {

    public static void launch(Context context) {
        PrivacyPolicyActivity.launch(context, FirescanPrivacyPolicyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PrivacyPolicyActivity.policyView(this, R.string.firescan_privacy_policy_text));
    }
}
