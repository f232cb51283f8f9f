/*
 * Device-admin receiver that shows a short toast for enable, disable and password-change events,
 * plus static helpers to check, request and drop this app's admin status. Each helper builds a
 * ComponentName for this class and asks DevicePolicyManager. registerAdmin instead opens the
 * system's add-admin screen, whose result comes back to the calling activity under requestCode.
 */
package com.dalrotia.misiglock.utils;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dalrotia.mydevicelock.R;

public class DevAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        Toast.makeText(context, context.getResources().getString(R.string.device_admin_enabled),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this returned text as a warning when the user asks to turn the admin
        // off.
        return context.getResources().getString(R.string.device_admin_disable_request);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        // Index 0 turns off the device-lock timer in LockUtil.startLockNowDeviceTimer; the lockNow
        // call that timer schedules needs admin rights.
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putInt("pref_key_unlock_timeout_time", 0)
                .commit();
        Toast.makeText(context, context.getResources().getString(R.string.device_admin_disabled),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        Toast.makeText(context, context.getResources().getString(R.string.device_admin_psw_changed),
                Toast.LENGTH_SHORT).show();
    }

    // Utility operations

    public static boolean isAdminActive(Context context) {
        ComponentName mDevAdminReceiver = new ComponentName(context, DevAdminReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        return mDPM.isAdminActive(mDevAdminReceiver);
    }

    public static void registerAdmin(Activity activity, int requestCode, String textExplanation) {
        ComponentName mDevAdminReceiver = new ComponentName(activity, DevAdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                mDevAdminReceiver);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                textExplanation);
        // The user's choice arrives in the activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void unregisterAdmin(Context context) {
        ComponentName mDevAdminReceiver = new ComponentName(context, DevAdminReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Removal is only requested while this admin is active.
        if (mDPM.isAdminActive(mDevAdminReceiver)) {
            mDPM.removeActiveAdmin(mDevAdminReceiver);
        }
    }
}
