package com.beldezo.settings_combined;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.splash.SlideShowSplashActivity;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

/**
 * Screen for hiding the launcher icon and trying the browser or dialer ways of opening the app
 * without it.
 */
public class HideIconActivationActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TRY_HIDE_ICON_STATE = "isTryHideIconStatEnabled";

    /**
     * Opened in a browser by the browser way button.
     */
    public static final String STARTER_URL = "http://app-start.example/starter";

    private SwitchCompat mSwitchHideIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_icon_activation_activity);

        // topbar back button
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.back_button_lay);
        backBtn.setOnClickListener(this);
        TextView backToSettingsText = (TextView) findViewById(R.id.titlebar_text);
        backToSettingsText.setOnClickListener(this);

        RelativeLayout hideIconButton = (RelativeLayout) findViewById(R.id.hide_icon_button);
        hideIconButton.setOnClickListener(this);

        mSwitchHideIcon = (SwitchCompat) findViewById(R.id.switch_hide_icon);
        // The same key is written by hideLauncherIcon, so the switch shows the stored choice
        // rather than querying the component's actual state.
        boolean isHideIconActive = LockerUtil.getPreferences(this).getBoolean("appseting_lockapp_hideappicon", false);
        if (isHideIconActive) {
            mSwitchHideIcon.setChecked(true);
        } else {
            mSwitchHideIcon.setChecked(false);
        }

        // Web browser way button
        AppCompatButton tryBrowser = (AppCompatButton) findViewById(R.id.browser_way_try_btn);
        tryBrowser.setOnClickListener(this);

        // Dialer way button
        AppCompatButton tryDialer = (AppCompatButton) findViewById(R.id.dialer_way_try_btn);
        TextView resetPin = (TextView) findViewById(R.id.dialer_reset_pin);

        // Disable the dialer way if we are in Android tablet
        if (LockerUtil.isTablet(this)) {
            findViewById(R.id.start_from_dialer_wrapper).setAlpha(0.3f);
            findViewById(R.id.dialer_is_not_available_txt).setVisibility(View.VISIBLE);
            tryDialer.setEnabled(false);
        } else {
            tryDialer.setOnClickListener(this);
            resetPin.setOnClickListener(this);
        }
    }

    // called when Hide Icon has been pressed
    private void hideIconButtonPressed(boolean isChecked) {
        // The dialog is asynchronous; the caller has already shown the switch as checked, and only
        // Cancel reverts it.
        if (isChecked) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(HideIconActivationActivity.this);
            builder1.setTitle(getResources().getString(R.string.app_settings_app_icon_will_be_hidden));
            builder1.setMessage(getResources().getString(R.string.app_settings_open_app_from_dialer_text, getResources().getString(R.string.app_name)));
            builder1.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mSwitchHideIcon.setChecked(false);
                }
            });

            builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (LockerUtil.hasPermissionOutgoingCalls(HideIconActivationActivity.this)) {
                        hideLauncherIcon(HideIconActivationActivity.this, true);
                    } else {
                        // Before M the permission is granted at install, so no runtime request is
                        // made. The icon is hidden whether or not the request is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(new String[]{"android.permission.PROCESS_OUTGOING_CALLS"}, 1721);
                        hideLauncherIcon(HideIconActivationActivity.this, true);
                    }
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder1.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(HideIconActivationActivity.this, R.color.main_dark_blue));
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(HideIconActivationActivity.this, R.color.main_dark_blue));
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        else {
            hideLauncherIcon(HideIconActivationActivity.this, false);
            mSwitchHideIcon.setChecked(false);
        }
    }

    /**
     * Hides or restores the icon by disabling or enabling the SlideShowSplashActivity component,
     * and stores the choice in preferences. A null context makes this a no-op.
     */
    public static void hideLauncherIcon(Context context, boolean isHide) {
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, SlideShowSplashActivity.class);
            if (isHide) {
                // DONT_KILL_APP keeps the running process, including this screen, alive while the
                // component state changes.
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                LockerUtil.getPreferences(context).edit().putBoolean("appseting_lockapp_hideappicon", true).apply();
                Toast.makeText(context, R.string.shortcut_will_be_hidden_shortly, Toast.LENGTH_LONG).show();
            } else {
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                LockerUtil.getPreferences(context).edit().putBoolean("appseting_lockapp_hideappicon", false).apply();
                Toast.makeText(context, R.string.shortcut_will_return, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // outgoing calls permission request
            case 1721:
                // An empty grantResults means the request was interrupted, so nothing is launched.
                if (grantResults.length > 0 && LockerUtil.hasPermissionOutgoingCalls(HideIconActivationActivity.this)) {
                    try {
                        Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
                        dialerIntent.setData(Uri.parse("tel:#"));
                        startActivity(dialerIntent);
                    } catch (Exception e) {
                        Toast.makeText(HideIconActivationActivity.this, "No dialer found", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button_lay:
                finish();
                break;
            case R.id.titlebar_text:
                finish();
                break;
            case R.id.hide_icon_button:
                // The new state is the inverse of the switch. It is applied right after the call
                // because enabling only opens a confirmation dialog.
                boolean isChecked = !mSwitchHideIcon.isChecked();
                hideIconButtonPressed(isChecked);
                mSwitchHideIcon.setChecked(isChecked);
                break;

            case R.id.browser_way_try_btn:
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(STARTER_URL));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "No browser found", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.dialer_reset_pin:
                Intent intent = new Intent(this, ResetPinPswActivity.class);
                intent.putExtra("extraUnlockMode", AppLockerManager.PIN_LOCK);
                startActivity(intent);
                break;
            case R.id.dialer_way_try_btn:
                if (LockerUtil.hasPermissionOutgoingCalls(HideIconActivationActivity.this)) {
                    try {
                        Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
                        dialerIntent.setData(Uri.parse("tel:#"));
                        startActivity(dialerIntent);
                    } catch (Exception e) {
                        Toast.makeText(HideIconActivationActivity.this, "No dialer found", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    // Before M there is no runtime request, so a tap without the permission does
                    // nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{"android.permission.PROCESS_OUTGOING_CALLS"}, 1721);
                }
                break;
        }
    }
}
