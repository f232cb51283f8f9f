package com.beldezo.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalrotia.mydevicelock.R;

/**
 * Shows the privacy policy of the FireScan blocker.
 */
public class FirescanPrivacyPolicyActivity extends AppCompatActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, FirescanPrivacyPolicyActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PrivacyPolicyActivity.policyView(this, R.string.firescan_privacy_policy_text));
    }
}
