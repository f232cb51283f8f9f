/*
 * A non-cancelable dialog asks the user to pick the SD card path. Proceed hands off to
 * LandingScreen.launchSelectSdCard and finishes the host activity. Cancel opens a second warning
 * dialog, and that warning's Cancel button or dismissal finishes the host. The warning builder is
 * made in onActivityCreated, before the first dialog's buttons can be tapped. The activity field
 * is filled only when the user cancels, so the warning's handlers can reach the host.
 */
package com.beldezo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.landing.LandingScreen;
import com.dalrotia.mydevicelock.R;

public class SelectSdCardDialogFragment extends DialogFragment {

    private AlertDialog.Builder warnDialogBuilder;

    public static final int REQ_CODE_SD_ACCESS = 777;

    public static final String FRAGMENT_TAG_GET_SD_CARD_ACCESS = "FRAGMENT_TAG_GET_SD_CARD_ACCESS";

    /**
     * Stays null until the negative button or onCancel sets it; the warning's handlers check for
     * null before finishing.
     */
    private Activity activity;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateDialog, but not shown until the first dialog's Cancel
        // is tapped.
        warnDialogBuilder = new AlertDialog.Builder(getActivity())
                .setMessage(getActivity().getResources().getString(R.string.warn_if_sd_card_access_refused))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null)
                            activity.finish();
                    }

                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activity != null)
                            activity.finish();
                    }
                })
                .setTitle(getActivity().getResources().getString(R.string.warn_if_sd_card_access_refused_title));

    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Captures the host before finishing it, so the warning's handlers can use the same
        // reference.
        activity = getActivity();
        if (activity != null)
            activity.finish();

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Stops the builder's dialog from closing on back or outside taps, so the user has to
        // choose one of the two buttons.
        builder.setCancelable(false);

        View parentView = getActivity().getLayoutInflater().inflate(R.layout.vault_dialog_select_sd_card, null);
        TextView tvSelectSdCardDescription = (TextView) parentView.findViewById(R.id.tv_select_sd_card_description);
        tvSelectSdCardDescription.setText(getActivity().getResources().getString(R.string.select_sd_card_path_desc,
                getActivity().getResources().getString(R.string.app_name)));
        // The drawable is cast to AnimationDrawable and started, so the hint animates while the
        // dialog is open.
        ImageView ivHintAnim = (ImageView) parentView.findViewById(R.id.iv_hint);
        ((AnimationDrawable) ivHintAnim.getDrawable()).start();
        builder.setView(parentView)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Starts the SD card selection from the host activity and then closes that
                        // host right away.
                        LandingScreen.launchSelectSdCard(getActivity());
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Saved first, because the warning's Cancel and cancel listeners finish
                        // this activity through the field.
                        activity = getActivity();
                        // A fresh warning dialog is created from the shared builder on each tap.
                        warnDialogBuilder.create().show();
                    }
                });
        return builder.create();


    }
}
