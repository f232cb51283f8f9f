/*
 * Turns the text results broadcast by the move service into dialogs on a host activity that is
 * held only weakly. Each intent carries a string extra, "moveInOutServiceResult", and a marker in
 * it picks the branch: "closeDialogs" drops the progress dialog, "filename::" creates it or
 * changes its text, "percentage::" moves its bar, and "error::" or "success::" replace it with a
 * result alert. The progress dialog lives in one field shared by these branches and by the alert
 * callbacks, so each use checks it for null first. Closing a result alert, by OK or by cancel,
 * brings LandingScreen forward and finishes any other host. An error that carries the no-access
 * text opens a yes/no prompt instead, and its yes button shows SelectSdCardDialogFragment.
 */
package com.beldezo.vault_utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.SelectSdCardDialogFragment;
import com.dalrotia.mydevicelock.R;

import java.lang.ref.WeakReference;

public class MovingResultReceiver extends BroadcastReceiver
{
    /**
     * Held weakly so a pending receiver does not keep a closed activity alive; every path reads it
     * again, because it can become null between broadcasts.
     */
    private WeakReference<FragmentActivity> fragmentActivityWeakReference;
    /**
     * Null whenever no progress dialog is showing: the first "filename::" message sets it, and it
     * is cleared by "closeDialogs", by the no-access path and by both result-alert callbacks.
     */
    public MaterialDialog                   movingProgressDialog;

    public MovingResultReceiver(FragmentActivity activity)
    {
        fragmentActivityWeakReference = new WeakReference<> ( activity );
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Every dialog needs the activity as its context, so nothing can be shown once it has been
        // collected.
        if ( fragmentActivityWeakReference.get() == null ) return;

        if ( intent != null )
        {
            String  extra     = intent.getStringExtra ( "moveInOutServiceResult" );
            // When the extra is absent the default 9801 applies, which gives the photo title.
            int     vaultType = intent.getIntExtra ( "vaultType", 9801 );
            int     titleId;

            // This dismisses the dialog and drops the reference, so a later "filename::" message
            // builds a new one.
            if ( extra.equals ( "closeDialogs" ) )
            {
                if ( movingProgressDialog != null ) movingProgressDialog.dismiss();
                movingProgressDialog = null;

                return;
            }

            // 9801 maps to the photo title and 9802 to the video title; any other value, for
            // example 5, falls through to the document title.
            if ( vaultType == 9801 )
                titleId = R.string.photo_vault_menu;
            else if ( vaultType == 9802 )
                titleId = R.string.video_vault_menu;
            else
                titleId = R.string.doc_vault_menu;

            // The dialog text is whatever follows the marker, so "filename::a.jpg" shows "a.jpg".
            // Some text must follow the marker, because split drops a trailing empty part and
            // index 1 would then not exist.
            if ( extra.contains ( "filename::" ) )
            {
                // Only the first filename message builds the dialog; later ones change its text
                // and keep the current bar value.
                if ( movingProgressDialog == null )
                {
                    // progress(false, 100) makes a determinate bar with a maximum of 100, so the
                    // percentage messages are expected to carry values from 0 to 100.
                    movingProgressDialog = new MaterialDialog.Builder( fragmentActivityWeakReference.get() )
                                                             .content( extra.split ( "filename::" ) [1] )
                                                             .progress(false, 100 )
                                                             .cancelable ( true )
                                                             .widgetColorRes( com.azeesoftlib.colorpicker.R.color.main_blue)
                                                             .positiveText ( R.string.cancel )
                                                             .onPositive ( new MaterialDialog.SingleButtonCallback() {
                                                                 @Override
                                                                 public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                                                 {
                                                                     // Pressing cancel only raises a static flag on
                                                                     // MoveInOutIntentService.
                                                                     MoveInOutIntentService.isCancelled = true;
                                                                 }
                                                             } )
                                                             .show();
                }
                else
                    movingProgressDialog.setContent ( extra.split ( "filename::" ) [1] );
            }
            else if ( extra.contains ( "percentage::" ) )
            {
                // A percentage that arrives before any filename message is ignored.
                // "percentage::42" sets the bar to 42, and a value that is not a number makes
                // parseInt throw NumberFormatException.
                if ( movingProgressDialog != null )
                      movingProgressDialog.setProgress ( Integer.parseInt ( extra.split ( "percentage::" ) [ 1 ] ) );
            }
            else if ( extra.contains ( "error::" ) || extra.contains ( "success::" ) )
            {
                // Success and error messages share this builder, and both get the same cancel and
                // OK behaviour.
                AlertDialog.Builder builder = new AlertDialog.Builder( fragmentActivityWeakReference.get() );

                // Cancelling does the same as OK: it brings LandingScreen forward, closes both
                // dialogs and finishes the host unless the host is itself LandingScreen.
                builder.setOnCancelListener ( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface a_arg_dialog)
                    {
                        if ( fragmentActivityWeakReference.get() == null ) return;

                        //Get back to Landing Screen
                        Intent getBackToLandingScreen = new Intent( fragmentActivityWeakReference.get(), LandingScreen.class );

                        // REORDER_TO_FRONT brings an existing LandingScreen instance forward
                        // instead of stacking a new one.
                        getBackToLandingScreen.addFlags ( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                        fragmentActivityWeakReference.get().startActivity ( getBackToLandingScreen );

                        a_arg_dialog.dismiss();


                        if ( movingProgressDialog != null )
                        {
                            movingProgressDialog.dismiss();
                            movingProgressDialog = null;
                        }

                        // Skipped when the host is LandingScreen, since finishing it would close
                        // the screen that was just brought forward.
                        if ( ! ( fragmentActivityWeakReference.get() instanceof LandingScreen ) )
                            fragmentActivityWeakReference.get().finish();
                    }
                } );

                if ( extra.contains ( "success::" ) )
                {
                    //noinspection ConstantConditions
                    builder.setMessage ( fragmentActivityWeakReference.get().getResources().getString (R.string.video_vault_operation_completed ) );
                    builder.setTitle    ( titleId );
                    builder.setIcon     ( R.drawable.ic_done_black_24dp );
                }
                else
                {
                    // A no-access error is recognised only because the message contains this
                    // localized string, so the sender must embed the same resource text.
                    if ( extra.contains ( fragmentActivityWeakReference.get().getResources().getString ( R.string.aborted_operation_due_to_no_access )  ) )
                    {
                        // The unreachable path is the text before the marker; for
                        // "/sd/Vault/error::msg" it is "/sd/Vault/".
                        String out_path = extra.split("error::")[0];

                        if ( movingProgressDialog != null ) movingProgressDialog.dismiss();
                        movingProgressDialog = null;
                        showNoAccessDialog ( fragmentActivityWeakReference.get(), out_path );
                        // Returns early so that only the SD-card prompt appears and no result
                        // alert is built.
                        return;
                    }

                    builder.setMessage ( extra.split ( "error::" ) [1] );
                    builder.setTitle   ( titleId );
                    builder.setIcon    ( R.drawable.ic_block_black_24dp );
                }

                // The progress dialog is dismissed before the result alert appears, so the two are
                // never shown together.
                if ( movingProgressDialog != null ) movingProgressDialog.dismiss();

                builder.setPositiveButton( fragmentActivityWeakReference.get().getResources().getString ( R.string.ok ),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if ( fragmentActivityWeakReference.get() == null ) return;

                        //Get back to Landing Screen
                        Intent getBackToLandingScreen = new Intent( fragmentActivityWeakReference.get(), LandingScreen.class );

                        getBackToLandingScreen.addFlags ( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                        fragmentActivityWeakReference.get().startActivity ( getBackToLandingScreen );
                        dialog.dismiss();

                        if ( movingProgressDialog != null )
                        {
                            movingProgressDialog.dismiss();
                            movingProgressDialog = null;
                        }

                        if ( !( fragmentActivityWeakReference.get() instanceof LandingScreen ) )
                            fragmentActivityWeakReference.get().finish();
                    }
                } );

                // The alert is only shown while the host is still present and not finishing, since
                // a dialog cannot attach to a window that is going away.
                if ( fragmentActivityWeakReference.get() != null && ! fragmentActivityWeakReference.get().isFinishing() )
                        builder.create().show();
            }
        }
    }

    /**
     * Yes opens the SD-card chooser fragment on the activity, and no finishes the activity unless
     * it is LandingScreen; the prompt cannot be cancelled, so one of the two must be chosen.
     */
    private void showNoAccessDialog ( final FragmentActivity activity, String unreachable_path )
    {
        if ( activity == null ) return;

        new MaterialDialog.Builder ( activity )
                          .title( R.string.no_access_to_sd_card_title )
                          .content ( activity.getResources().getString (  R.string.no_access_to_sd_card, unreachable_path ) )
                          .positiveText ( R.string.yes )
                          .onPositive ( new MaterialDialog.SingleButtonCallback() {
                              @Override
                              public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which)
                              {
                                  if ( activity == null ) return;

                                  new SelectSdCardDialogFragment().show( activity.getSupportFragmentManager(), SelectSdCardDialogFragment.FRAGMENT_TAG_GET_SD_CARD_ACCESS );
                              }
                          } )
                          .negativeText ( R.string.no )
                          .onNegative ( new MaterialDialog.SingleButtonCallback() {
                              @Override
                              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                              {
                                  if ( activity == null ) return;

                                  if ( !( activity instanceof LandingScreen ) )
                                      activity.finish();

                              }
                          } )
                          .cancelable ( false )
                          .widgetColorRes ( com.azeesoftlib.colorpicker.R.color.main_blue )
                          .show();
    }

}
