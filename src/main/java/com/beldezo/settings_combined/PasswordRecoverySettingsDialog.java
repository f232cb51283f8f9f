package com.beldezo.settings_combined;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

/**
 * Edits the security question, answer and recovery email kept in preferences. Save stays open on
 * invalid input.
 */
public class PasswordRecoverySettingsDialog extends DialogFragment implements DialogInterface.OnShowListener {

    private EditText securityQuestion = null;
    private EditText securityAnswer = null;
    private EditText securityEmail = null;

    private Callbacks callbackFrag;

    private boolean mIsQuestionAnswerOk = false;
    private boolean mIsEmailOk = false;

    private Button mSaveButton = null;


    /**
     * Must be called before Save is pressed, because the save handler calls the callback without a
     * null check.
     */
    public void setCalback(Callbacks callbackFrag) {
        this.callbackFrag = callbackFrag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = null;
        Activity myActivity = getActivity();
        if (myActivity != null) {
            LayoutInflater inflater = myActivity.getLayoutInflater();
            @SuppressLint("InflateParams") View dialogview = inflater.inflate(R.layout.pass_recovery_settings_dialog, null);

            securityQuestion = (EditText) dialogview.findViewById(R.id.security_question);
            securityQuestion.addTextChangedListener(new PasswordRecoverySettingsDialog.QuestionTextWatcher());

            securityAnswer = (EditText) dialogview.findViewById(R.id.security_answer);
            securityAnswer.addTextChangedListener(new PasswordRecoverySettingsDialog.AnswerTextWatcher());

            securityEmail = (EditText) dialogview.findViewById(R.id.security_email);
            securityEmail.addTextChangedListener(new PasswordRecoverySettingsDialog.EmailTextWatcher());

            // setText here fires the watchers, but mSaveButton is still null, so the validity
            // flags stay false until the user edits a field.
            initValues();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(myActivity, R.style.PasswordRecoverySettingsDialog);
            alertDialogBuilder.setView(dialogview).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // replaced in onShow so the dialog stays open on invalid input
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


            dialog = alertDialogBuilder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(this);
        }
        // Null when the fragment has no activity.
        return dialog;
    }

    private void initValues() {
        securityQuestion.setText(LockerUtil.getPreferences(getActivity()).getString("securityquestion", ""));
        securityAnswer.setText(LockerUtil.getPreferences(getActivity()).getString("securityanswer", ""));
        securityEmail.setText(LockerUtil.getPreferences(getActivity()).getString("securityemail", ""));
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), com.azeesoftlib.colorpicker.R.color.main_dark_blue));
        mSaveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        mSaveButton.setTextColor(ContextCompat.getColor(getActivity(), com.azeesoftlib.colorpicker.R.color.main_dark_blue));
        // stays disabled until one of the fields is edited
        mSaveButton.setEnabled(false);
        // This listener replaces the builder's, which would dismiss the dialog. An early return
        // here therefore leaves the dialog open for correction.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsQuestionAnswerOk) {
                    LockerUtil.displayToast(getActivity(), getResources().getString(R.string.enter_q_and_a_both_or_leave_empty));
                    return;
                }
                if (!mIsEmailOk) {
                    LockerUtil.displayToast(getActivity(), getResources().getString(R.string.enter_valid_or_empty_email));
                    return;
                }
                String question = securityQuestion.getText().toString();
                String answer = securityAnswer.getText().toString();
                String email = securityEmail.getText().toString();
                SharedPreferences.Editor editor = LockerUtil.getPreferences(getActivity()).edit();
                editor.putString("securityemail", email);
                editor.putString("securityquestion", question);
                editor.putString("securityanswer", answer);
                // commit writes synchronously, so the values are stored before the callback runs.
                editor.commit();

                callbackFrag.onSavePassRecoveryDialog();
                dialog.dismiss();
            }
        });
    }

    private void enableSaveBtnIfQstOrEmailAreOk() {
        if (mSaveButton != null) {
            // The question and answer must be both empty or both filled. For example, question
            // "pet?" with an empty answer is rejected, and two empty fields are accepted.
            if (securityQuestion.length() == 0 && securityAnswer.length() == 0 || securityQuestion.length() != 0 && securityAnswer.length() != 0) {
                mIsQuestionAnswerOk = true;
            } else {
                mIsQuestionAnswerOk = false;
            }

            String email = securityEmail.getText().toString();
            // An empty email is allowed, which means no recovery email.
            mIsEmailOk = email.length() == 0 || LockerUtil.isValidEmail(email);

            // Save is enabled when either group is valid, but the click handler still requires
            // both. For example, an empty question and answer with email "x" enables Save, and
            // tapping it shows the email toast.
            if (!mIsQuestionAnswerOk && !mIsEmailOk) {
                mSaveButton.setEnabled(false);
            } else {
                mSaveButton.setEnabled(true);
            }
        }
    }


    public interface Callbacks {
        public void onSavePassRecoveryDialog();
    }

    /**
     * The three watchers differ only in the field they are attached to, and each revalidates all
     * fields after every edit.
     */
    class QuestionTextWatcher implements android.text.TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableSaveBtnIfQstOrEmailAreOk();
        }
    }

    class AnswerTextWatcher implements android.text.TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableSaveBtnIfQstOrEmailAreOk();
        }
    }

    class EmailTextWatcher implements android.text.TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableSaveBtnIfQstOrEmailAreOk();
        }
    }

}
