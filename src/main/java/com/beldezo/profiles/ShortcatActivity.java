/*
 * Launch target of the profile home-screen shortcut. It passes the profileName and profileId
 * extras to ActivityLauncher.launchFromShortcut and finishes at once, without setting a layout of
 * its own.
 */
package com.beldezo.profiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldezo.applocker.ActivityLauncher;

public class ShortcatActivity extends Activity {
    public static final String PROFILE_SHORTCUT_CLICK_ACTION = "com.beldezo.applocker.profileshortcut";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLauncher launcher = new ActivityLauncher(ShortcatActivity.this);
        Intent intent = getIntent();
        launcher.launchFromShortcut(intent.getStringExtra("profileName"), intent.getStringExtra("profileId"));
        finish();
    }

}
