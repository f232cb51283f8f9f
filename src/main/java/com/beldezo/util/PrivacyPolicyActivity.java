package com.beldezo.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrotia.mydevicelock.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    public static void launch(Context context) {
        launch(context, PrivacyPolicyActivity.class);
    }

    /**
     * Starts the given policy screen, in a new task when the context is no activity.
     */
    static void launch(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(policyView(this, R.string.privacy_policy_text));
    }

    /**
     * A scrolling text view holding the given policy text.
     */
    static ScrollView policyView(Context context, int textResId) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setPadding(padding, padding, padding, padding);
        text.setText(textResId);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(text);
        return scroll;
    }
}
