/*
 * Brings protection back after a reboot. If VPN consent still holds, it starts the service and
 * closes at once; otherwise it shows a dialog whose Start button opens the system consent screen,
 * and a granted result starts the service. Cancel, the negative button, a failed launch and any
 * consent result all finish the activity.
 */
package com.beldezo.antivirus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrotia.mydevicelock.R;

public class RestartFireScanAfterRebootActivity extends AppCompatActivity {

    MaterialDialog restartDilaog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restart_firescan_after_reboot);
        // Only API level 26 gets an unspecified orientation; every other level is locked to
        // portrait.
        if (android.os.Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // prepare returns null when this app already holds VPN consent, and otherwise an intent
        // for the system consent screen.
        final Intent vpnPrepareIntent = VpnService.prepare(this);

        if (vpnPrepareIntent == null) {
            FireScanVpnService.publicStart(this);
            finish();
            return;
        }

        // autoDismiss closes the dialog after either button; the dismiss listener then nulls the
        // field so onDestroy won't dismiss it twice.
        restartDilaog = new MaterialDialog.Builder(this)
                .autoDismiss(true)
                .cancelable(true)
                .title(R.string.restart_firescan_title)
                .content(R.string.restart_firescan_msg)
                .iconRes(R.drawable.ic_verified_user_black_36dp)
                .limitIconToDefaultSize()
                .widgetColorRes(R.color.main_dark_blue)
                .backgroundColorRes(android.R.color.white)
                .contentColorRes(android.R.color.black)
                .titleColorRes(android.R.color.black)
                .positiveText(R.string.start)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RestartFireScanAfterRebootActivity.this.finish();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // The user's choice comes back in onActivityResult under this request
                            // code; if the consent screen can't be launched, the activity just
                            // closes.
                            startActivityForResult(vpnPrepareIntent, AntivirusFragment.REQ_CODE_VPN_SERVICE);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                            RestartFireScanAfterRebootActivity.this.finish();
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        RestartFireScanAfterRebootActivity.this.finish();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restartDilaog = null;
                    }
                })
                .build();
        restartDilaog.show();
        // The window exists only after show(); a dim amount of 0 with FLAG_DIM_BEHIND set leaves
        // the background undimmed.
        WindowManager.LayoutParams lp = restartDilaog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        restartDilaog.getWindow().setAttributes(lp);
        restartDilaog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Results for other request codes are ignored and leave the activity open; both outcomes for
     * this code finish it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AntivirusFragment.REQ_CODE_VPN_SERVICE) {
            if (resultCode == RESULT_OK) {
                FireScanVpnService.publicStart(this);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * A dialog still showing when the activity is destroyed would leak its window, so it is
     * dismissed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(restartDilaog != null){
            restartDilaog.dismiss();
            restartDilaog = null;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen, and with CLEAR_TASK
     * any existing task for it is cleared first.
     */
    public static void launchDialogActivity(Context context){
        Intent dialogIntent = new Intent(context, RestartFireScanAfterRebootActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(dialogIntent);
    }
}
