/*
 * Turns the service's local broadcast messages into dialogs on a fragment activity: a cancellable
 * progress dialog while files move, then a result dialog or an SD-card access prompt. Messages are
 * matched by prefix in a fixed order (filename, then percentage, then error or success), and
 * item-moved counts get no action here. The progress dialog is kept in a field across broadcasts
 * and cleared when the batch ends. The activity is held weakly, so broadcasts that arrive after it
 * has been collected are dropped.
 */
package com.beldezo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.landing.LandingScreen;
import com.dalrotia.mydevicelock.R;

import java.lang.ref.WeakReference;

public class MovingResultReceiver extends BroadcastReceiver {
    /**
     * Weak, so a registered receiver does not keep a finished activity reachable.
     */
    private WeakReference<FragmentActivity> fragmentActivityWeakReference;
    /**
     * Created by the first filename message and set back to null on error or success, so the next
     * batch opens a new dialog.
     */
    public MaterialDialog movingProgressDialog;

    public MovingResultReceiver(FragmentActivity activity) {
        fragmentActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (fragmentActivityWeakReference.get() == null)
            return;

        if (intent != null) {

            String result = intent.getStringExtra(MoveInOutIntentService.MOVING_RESULT_EXTRA);

            int title = R.string.photo_vault_menu;
            // The media type travels with every message, so the dialog title matches the vault
            // whose files are moving.
            int mediaType = intent.getIntExtra(MoveInOutIntentService.EXTRA_MEDIA_TYPE, MoveInOutIntentService.PHOTO_TYPE);
            if (mediaType == MoveInOutIntentService.VIDEO_TYPE) {
                title = R.string.video_vault_menu;
            }

            // The text after filename:: becomes the dialog content. The dialog's bar runs from 0
            // to 100 and is moved only by percentage messages.
            if (result.contains(MoveInOutIntentService.PREFIX_FILENAME)) {
                if (movingProgressDialog == null) {
                    movingProgressDialog = new MaterialDialog.Builder(fragmentActivityWeakReference.get())
                            .content(result.split(MoveInOutIntentService.PREFIX_FILENAME)[1])
                            .progress(false, 100)
                            .cancelable(true)
                            .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
                            .positiveText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Only sets the shared flag in the service; nothing here stops
                                    // the service directly.
                                    MoveInOutIntentService.isCancelled = true;
                                }
                            })
                            .show();
                } else {
                    movingProgressDialog.setContent(result.split(MoveInOutIntentService.PREFIX_FILENAME)[1]);
                }
            } else if (result.contains(MoveInOutIntentService.PREFIX_PERCENTAGE)) {
                if (movingProgressDialog != null) {
                    // Percentage messages that arrive before any filename message are ignored
                    // because no dialog exists yet.
                    movingProgressDialog.setProgress(Integer.parseInt(result.split(MoveInOutIntentService.PREFIX_PERCENTAGE)[1]));
                }
            } else if (result.contains(MoveInOutIntentService.PREFIX_ERROR) || result.contains(MoveInOutIntentService.PREFIX_SUCCESS)) {
                if (movingProgressDialog != null) {
                    movingProgressDialog.dismiss();
                    movingProgressDialog = null;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivityWeakReference.get());
                // Cancelling the result dialog leads to LandingScreen in the same way as pressing
                // OK.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (fragmentActivityWeakReference.get() == null) {
                            return;
                        }

                        Intent in = new Intent(fragmentActivityWeakReference.get(), LandingScreen.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        fragmentActivityWeakReference.get().startActivity(in);
                        fragmentActivityWeakReference.get().finish();
                    }
                });
                String failureMessage;
                if (result.contains(MoveInOutIntentService.PREFIX_SUCCESS)) {
                    builder.setMessage(fragmentActivityWeakReference.get().getResources().getString(R.string.video_vault_operation_completed));
                    builder.setTitle(title);
                    builder.setIcon(R.drawable.ic_done_black_24dp);
                } else if (result.contains(fragmentActivityWeakReference.get().getResources().getString(R.string.aborted_operation_due_to_no_access))) {
                    // The no-access message has the path before error::, so
                    // /storage/sd/a.jpgerror::text gives /storage/sd/a.jpg. This branch returns
                    // before the result dialog is built or shown.
                    String fileOnSd = result.split("error::")[0];
                    showNoAccessDialog(fragmentActivityWeakReference.get(), fileOnSd);
                    return;
                } else {
                    failureMessage = result.split(MoveInOutIntentService.PREFIX_ERROR)[1];
                    builder.setMessage(failureMessage);
                    builder.setTitle(title);
                    builder.setIcon(R.drawable.ic_block_black_24dp);
                }
                // OK brings an existing LandingScreen to the front instead of starting a new one,
                // then finishes this activity.
                builder.setPositiveButton(fragmentActivityWeakReference.get().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fragmentActivityWeakReference.get() == null) {
                            return;
                        }
                        Intent in = new Intent(fragmentActivityWeakReference.get(), LandingScreen.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        fragmentActivityWeakReference.get().startActivity(in);
                        fragmentActivityWeakReference.get().finish();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Asks whether to grant SD-card access for the named file. Yes opens
     * SelectSdCardDialogFragment, no finishes the activity, and the dialog cannot be cancelled in
     * any other way.
     */
    private void showNoAccessDialog(final FragmentActivity activity, String fileOnSd) {
        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.no_access_to_sd_card_title)
                    .content(activity.getResources().getString(R.string.no_access_to_sd_card, fileOnSd))
                    .positiveText(R.string.yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (activity != null) {
                                DialogFragment dialogFragment = new SelectSdCardDialogFragment();
                                dialogFragment.show(activity.getSupportFragmentManager(), "FRAGMENT_TAG_GET_SD_CARD_ACCESS");
                            }
                        }
                    })
                    .negativeText(R.string.no)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    })
                    .cancelable(false)
                    .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
                    .show();
        }
    }
}
