/*
 * A dialog that asks the user to grant access to the SD card, showing an animated hint. Proceed
 * calls LandingScreen.launchSelectSdCard and finishes the host activity. Cancel shows a second
 * warning, built earlier in onActivityCreated, whose cancel button or cancel event finishes the
 * host. The activity field is filled only when Cancel is pressed or the dialog is cancelled, and
 * the warning's listeners use it only when it is set.
 */
package com.beldezo.vault_utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.landing.LandingScreen;
import com.dalrotia.mydevicelock.R;

/**
 * Dialog for selecting sdcard path
 *
 */

public class SelectSdCardDialogFragment extends DialogFragment
{

    /**
     * The tag under which MovingResultReceiver shows this fragment.
     */
    public static final String FRAGMENT_TAG_GET_SD_CARD_ACCESS = "FRAGMENT_TAG_GET_SD_CARD_ACCESS";
    public static final int    REQ_CODE_SD_ACCESS              = 777;
    /**
     * Stays null until Cancel is pressed or the dialog is cancelled; the warning's listeners
     * finish the activity only when it has been set.
     */
    private Activity           activity;
    private AlertDialog.Builder warnDialogBuilder;


    @Override
    public void onActivityCreated ( Bundle savedInstanceState )
    {
        super.onActivityCreated ( savedInstanceState );

        // The warning is built here but created and shown only from the Cancel button. Both its
        // cancel button and its cancel event finish the host.
        warnDialogBuilder = new AlertDialog.Builder ( getActivity() )
                .setMessage ( getActivity().getResources().getString(R.string.warn_if_sd_card_access_refused ) )
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if ( activity != null ) activity.finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if ( activity != null ) activity.finish();
                    }
                })
                .setTitle ( getActivity().getResources().getString( R.string.warn_if_sd_card_access_refused_title ) );
    }

    @Override
    public void onCancel ( DialogInterface dialog )
    {
        super.onCancel ( dialog );

        // The activity is read again here because this method can run without the Cancel button
        // having been pressed.
        activity = getActivity();

        if ( activity != null ) activity.finish();
    }


    @Override
    public Dialog onCreateDialog ( Bundle savedInstanceState )
    {
        AlertDialog.Builder builder           = new AlertDialog.Builder ( getActivity() );
        AnimationDrawable   hintAnimationDrawable;

        builder.setCancelable ( false );

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View rootView = inflater.inflate ( R.layout.vault_dialog_select_sd_card, null );
        ((TextView)rootView.findViewById ( R.id.tv_select_sd_card_description )).setText( getActivity().getResources().getString(R.string.select_sd_card_path_desc,
                                                                                                                                       getActivity().getResources().getString(R.string.app_name) ) );
        // The cast assumes that the drawable of iv_hint in this layout is an AnimationDrawable;
        // start() plays the hint animation.
        hintAnimationDrawable = (AnimationDrawable) ((ImageView)rootView.findViewById ( R.id.iv_hint )).getDrawable();

        hintAnimationDrawable.start();

        builder.setView( rootView )
               // Add action buttons
                .setPositiveButton( R.string.proceed , new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick ( DialogInterface dialog, int id )
                    {
                        LandingScreen.launchSelectSdCard( getActivity() );

                        // The host is finished right after the chooser is launched.
                        getActivity().finish();
                    }
                } )
                .setNegativeButton( R.string.cancel , new DialogInterface.OnClickListener()
                {
                    public void onClick ( DialogInterface dialog, int id )
                    {
                        // The activity is stored so the warning's buttons can still finish it
                        // after this dialog has closed.
                        activity = getActivity();

                        warnDialogBuilder.create().show();
                    }
                } );

        return builder.create();
    }
}
