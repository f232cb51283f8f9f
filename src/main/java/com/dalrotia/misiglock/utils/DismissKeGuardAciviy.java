/*
 * An empty black activity that keeps the keyguard dismissed while it is shown. The static active
 * flag tracks whether an instance is up: launch() starts it, and a start while active finishes
 * instead. close() sends the close extra. A new instance handles it in onCreate, and a running top
 * instance handles it in onNewIntent through SINGLE_TOP; either one finishes and clears the flag.
 */
package com.dalrotia.misiglock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DismissKeGuardAciviy extends Activity {
    public static final String EXTRA_CLOSE = "close";

    public static volatile boolean active = false;

    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A start while another instance is marked active, or one carrying the close extra,
        // finishes at once and clears the flag, so it acts as a close.
        if (active || (intent != null && intent.getBooleanExtra(EXTRA_CLOSE, false))) {
            active = false;
            finish();
        } else {
            active = true;

            // Make sure the kegaurd stays off when the activity stops and starts
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Plain black view as content
            view = new View(this);
            view.setBackgroundColor(Color.BLACK);
            setContentView(view);
        }
    }

    public static void close(Context context, boolean removeCurrentStack) {
        Intent intent = new Intent(context, DismissKeGuardAciviy.class);
        if (removeCurrentStack) {
            // CLEAR_TASK together with NEW_TASK empties the task first, so the close reaches a
            // fresh instance through onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(EXTRA_CLOSE, true);
        context.startActivity(intent);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DismissKeGuardAciviy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an instance that took the active path in onCreate has a view, so only that one
        // clears the flag on destroy.
        if (view != null) {
            active = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null && b.getBoolean(EXTRA_CLOSE, false)) {
            finish();
            active = false;
            // Zero resources means no exit animation.
            overridePendingTransition(0, 0);
        }
    }
}
