package com.beldezo.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.misiglock.utils.DevAdminReceiver;
import com.dalrotia.mydevicelock.R;

import java.util.List;

/**
 * Use to set the mandatory permissions (Accessibility Service and Overlay).
 *
 */
public class PermissionActivity extends AppCompatActivity {

    /**
     * boolean extra value initialized by the starting activity (task) of this activity holding info about
     * if the optional require permission (not Accessibility) has to be checked too or not.
     * true if it has to be.
     */
    public static final String EXTRA_CHECK_OPTIONAL_PERMISSIONS = "EXTRA_CHECK_OPTIONAL_PERMISSIONS";

    /**
     * Set from EXTRA_CHECK_OPTIONAL_PERMISSIONS in onCreate. It stays false when the starting
     * intent lacks that extra.
     */
    private boolean mIsCheckOptionalPermissions = false;

    //request code for Accessibility Service Action
    public static final int REQ_CODE_ACCESSIBILITY_PERMISSION = 10077;

    //request code for Action_Overlay_permission Activity Result
    public static final int REQ_CODE_ACTION_MANAGE_OVERLAY_PERMISSION = 10073;

    //request code for UsageStats Action
    public static final int REQ_CODE_ACTION_USAGE_ACCESS_SETTINGS = 10074;

    //request code for Device admin Action
    public static final int REQ_CODE_DEVICE_ADMIN_PERMISSION = 10075;

    // request code to grant Notification access permission
    public static final int REQ_CODE_NOTIF_ACCESS_PERMISSION = 10076;

    //request code to have access to Settings
    public static final int REQ_CODE_SETTINGS_PERMISION = 10078;

    /**
     * check if any mandatory permission is needed.
     * it uses the specific checking functions which check each permission separately
     *
     * @param context
     * @return true if one or more is needed
     */
    public static boolean isMandatoryPermissionNeeded(Context context) {
        // Overlay and accessibility are the two mandatory permissions. This is true as soon as
        // either is missing, and the overlay check is skipped once accessibility is already known
        // to be missing.
        boolean result = false;
        // check if actually any needed

        if (isAccessibilityPermissionNeeded(context)) {
            result = true;
        } else if (isOverlayPermissionNeeded(context)) {
            result = true;

        }

        return result;
    }

    /**
     * listener to the button which will start the settings activity
     */
    View.OnClickListener listenerSettingsPermission = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // Fallback used when the dedicated permission screen cannot be resolved. Even the
            // general settings screen may be absent, hence the catch below.
            Intent intentSettings = new Intent(Settings.ACTION_SETTINGS);
            try {
                startActivityForResult(intentSettings, REQ_CODE_SETTINGS_PERMISION);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(PermissionActivity.this, R.string.no_settings_activity, Toast.LENGTH_LONG).show();


            }

        }
    };
    /**
     * listener of the button to ask for the overlay permission which will start the settings activity
     * and asks to grant the overlay permission
     */
    View.OnClickListener listenerOverlayPermission = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The package URI opens this app's own overlay toggle rather than the list of all
            // apps.
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())
            );
            // There is no ActivityNotFoundException handling here because initUi wires this
            // listener only after isCallable has resolved the same intent.
            startActivityForResult(intent, REQ_CODE_ACTION_MANAGE_OVERLAY_PERMISSION);
            Toast.makeText(PermissionActivity.this, R.string.enable_and_go_back_to_setup_screen, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * listener of the button to ask the user for the accessibility permission which will also display a msg
     * to explain the user to enable the permission
     */
    View.OnClickListener listenerAccessibilityPermission = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Like the overlay listener, this is only wired after isCallable succeeded for this
            // intent.
            Intent intentAcc = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intentAcc, REQ_CODE_ACCESSIBILITY_PERMISSION);
            Toast.makeText(PermissionActivity.this,
                    R.string.accessibility_toast_hint_text,
                    Toast.LENGTH_LONG).show();

        }
    };

    /**
     * listener of the button to ask the user for the device admin permission
     */
    View.OnClickListener listenerDeviceAdminPermission = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DevAdminReceiver.registerAdmin(PermissionActivity.this, REQ_CODE_DEVICE_ADMIN_PERMISSION,
                    getResources().getString(R.string.device_admin_receiver_description));
            Toast.makeText(getApplicationContext(),
                    R.string.enable_and_go_back_to_setup_screen,
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * checks if the accessibility or the overlay permission is needed
     *
     * @return true if it is
     */
    public static boolean isPermissionNeeded(boolean optionnal, Activity act) {
        boolean result = false;
        // check if any actually needed

        if ( isAccessibilityPermissionNeeded(act) || isOverlayPermissionNeeded(act)){

            result = true;
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_activity);
        Intent activityIntent = getIntent();
        // The extra is optional. Without it the field keeps its default of false.
        if (activityIntent != null && activityIntent.hasExtra(EXTRA_CHECK_OPTIONAL_PERMISSIONS)) {
            mIsCheckOptionalPermissions = activityIntent.getBooleanExtra(EXTRA_CHECK_OPTIONAL_PERMISSIONS, false);
        }
        // When nothing is missing, initUi may finish the activity at once with RESULT_OK.
        initUi();

    }

    /**
     * listener of the button to exit the activity with a canceled result
     */
    private View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Exiting always reports RESULT_CANCELED, even if some permissions were granted along
            // the way.
            setResult(Activity.RESULT_CANCELED, new Intent());
            PermissionActivity.this.finish();
        }
    };

    /**
     * listener of the button to close the activity with an OK result
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(Activity.RESULT_OK, new Intent());
            PermissionActivity.this.finish();
        }
    };

    /**
     * change the layout text, buttons and pictures according to the permission we are checking,
     * or finish the activity if no permission is needed
     */
    private void initUi() {
        // This runs again after every return from a settings screen. It re-reads the current
        // permission state and moves on to the next missing permission.
        RelativeLayout mGlobalWrapper = (RelativeLayout) findViewById(R.id.permission_global_wrapper);
        TextView mTvContent = (TextView) findViewById(R.id.tv_content);
        AppCompatButton mBtnExit = (AppCompatButton) findViewById(R.id.exit_btn);
        AppCompatButton mBtnProceed = (AppCompatButton) findViewById(R.id.proceed_btn);
        ImageView fingerImage = (ImageView) findViewById(R.id.iv_finger_image);

        // Overlay is checked before accessibility, so when both are missing the user sees the
        // overlay screen first. The order of these branches decides the setup sequence.
        if (isOverlayPermissionNeeded(this)) {
            // change background of global wrapper
            mGlobalWrapper.setBackgroundResource(R.color.material_deep_purple_300);

            // change the text layout
            if (isCallable(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())))) {
                mTvContent.setText(getResources()
                        .getString(R.string.provide_overlay_permission,
                                getResources().getString(R.string.app_name)));
                mBtnProceed.setOnClickListener(listenerOverlayPermission);
                fingerImage.setOnClickListener(listenerOverlayPermission);
            } else {
                // set text to settings button action
                mTvContent.setText(getResources()
                        .getString(R.string.no_overlay_permission_settings, getResources().getString(R.string.app_name)));
                mBtnProceed.setOnClickListener(listenerSettingsPermission);
                fingerImage.setOnClickListener(listenerSettingsPermission);

            }

            //modify the exit button
            mBtnExit.setOnClickListener(exitListener);
        } else if (isAccessibilityPermissionNeeded(this)) {
            // change background of global wrapper
            mGlobalWrapper.setBackgroundResource(R.color.material_cyan_700);

            // change the text layout
            if (isCallable(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))) {
                mTvContent.setText(R.string.permission_activity_accessibility_txt);
                mBtnProceed.setOnClickListener(listenerAccessibilityPermission);
                fingerImage.setOnClickListener(listenerAccessibilityPermission);
            } else {
                // set text to settings button action
                mTvContent.setText(R.string.no_permission_activity_accessibility_settings);
                mBtnProceed.setOnClickListener(listenerSettingsPermission);
                fingerImage.setOnClickListener(listenerSettingsPermission);

            }
            // Only the accessibility screen relabels the exit button. The overlay screen keeps the
            // layout's text.
            mBtnExit.setText(R.string.exit_button);
            mBtnExit.setOnClickListener(exitListener);
        } else {
            // Nothing is left to grant, so the caller gets RESULT_OK and this screen closes
            // without being shown.
            setResult(Activity.RESULT_OK, new Intent());
            PermissionActivity.this.finish();
        }
    }

    /**
     * check activity result and update the layout according to the granted permission
     *
     * @param requestCode notify which permission has been checked
     * @param resultCode  code of result : RESULT_OK/RESULT_CANCELED
     * @param data        intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode from settings screens is not used. Each branch re-reads the actual
        // permission state and ends with initUi, so the layout follows whatever is still missing.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_ACCESSIBILITY_PERMISSION) {
            if (!isAccessibilityPermissionNeeded(this)) {
                Toast.makeText(PermissionActivity.this,
                        R.string.permission_granted,
                        Toast.LENGTH_LONG).show();
            }
            initUi();
        } else if (requestCode == REQ_CODE_ACTION_MANAGE_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                Toast.makeText(PermissionActivity.this,
                        R.string.permission_granted,
                        Toast.LENGTH_LONG).show();
            }
            initUi();
        } else if (requestCode == REQ_CODE_ACTION_USAGE_ACCESS_SETTINGS) {
            if (!isUsageStatsPermissionNeeded(this)) {
                Toast.makeText(this,
                        R.string.permission_granted,
                        Toast.LENGTH_LONG).show();
            }
            initUi();
        } else if (requestCode == REQ_CODE_DEVICE_ADMIN_PERMISSION) {
            if (!isDeviceAdminPermissionNeeded(this)) {
                Toast.makeText(PermissionActivity.this,
                        R.string.permission_granted,
                        Toast.LENGTH_LONG).show();
            }
            initUi();
        } else if (requestCode == REQ_CODE_NOTIF_ACCESS_PERMISSION) {
            if (!isNotificationAccessNeeded(this)) {
                Toast.makeText(PermissionActivity.this,
                        R.string.permission_granted,
                        Toast.LENGTH_LONG).show();
            }
            initUi();
        } else if (requestCode == REQ_CODE_SETTINGS_PERMISION) {
            // The general settings screen gives no clue which permission changed, so only the
            // layout is refreshed and no toast is shown.
            initUi();
        }
    }

    /**
     * check if the overlay permission is needed
     *
     * @return true if needed
     */
    private static boolean isOverlayPermissionNeeded(Context context) {
        // Before API 23 the overlay permission never counts as needed. The version test must stay
        // first, since canDrawOverlays does not exist on those versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    /**
     * check if the usage stats permission is needed according to SDK
     *
     * @return true if needed
     */
    private static boolean isUsageStatsPermissionNeeded(Context context) {
        boolean result = false;
        // Usage access exists only from Lollipop. Older versions and a null context both report it
        // as not needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || context == null) {
            return false;
        }
        final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts as granted. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // report the permission as needed.
        if (mode != AppOpsManager.MODE_ALLOWED) {
            result = true;
        }
        return result;
    }

    /**
     * checks if the current android system releases can resolve the intent in parameter
     *
     * @param intent to test
     * @return true if callable
     */
    private boolean isCallable(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the same
        // set an implicit startActivity can reach. An empty list means starting the intent would
        // throw ActivityNotFoundException.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * check if device admin permission is active
     *
     * @param activity needed to check DevicePolicy admin
     * @return true if it isn't
     */
    public static boolean isDeviceAdminPermissionNeeded(Activity activity) {
        return !(DevAdminReceiver.isAdminActive(activity));
    }

    /**
     * Check if the notification access permission is needed
     *
     * @return true if it is available on this device and not granted, false otherwise
     */
    public static boolean isNotificationAccessNeeded(Context context) {
        boolean result = false;
        // Notification listeners exist from API 18, so older versions report this as not needed. A
        // null setting means no listener has been enabled yet, which counts as needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            String notificationListeners = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_notification_listeners");

            // The setting is a colon-separated list of component names. A substring test on the
            // package name therefore finds this app's listener.
            if (notificationListeners == null || !notificationListeners.contains(context.getApplicationContext().getPackageName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * check if the accessibility service of this application is not enabled
     *
     * @return true if the accessibility service not enabled
     */
    public static boolean isAccessibilityPermissionNeeded(Context context) {
        // Enabled services are stored as colon-joined component names. The value is null until any
        // service has been enabled, and null counts as needed.
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services == null || !services.contains(context.getApplicationContext().getPackageName());

    }
}
