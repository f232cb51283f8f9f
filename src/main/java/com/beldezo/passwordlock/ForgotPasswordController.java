/*
 * Builds the forgot-password view and lets the user recover either by answering the stored
 * security question or by entering a code emailed to the stored security address. A correct answer
 * or code opens ResetPinPswActivity in PIN mode and runs the host's unlock runnable. The question,
 * answer and email are read from LockerUtil's preferences, and which recovery options are shown
 * depends on which of them are non-empty. init must be called before getView; clear detaches
 * listeners and drops the views.
 */
package com.beldezo.passwordlock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.email.GoDaddySender2;
import com.beldezo.settings_combined.ResetPinPswActivity;
import com.beldezo.util.CustomToast;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.security.SecureRandom;

public class ForgotPasswordController implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{

    private RadioGroup radioGroup = null;
    private RadioButton quesRadio = null;
    private RadioButton emailRadio = null;
    private LinearLayout radioHeader = null;
    private LinearLayout questionHolder = null;
    private LinearLayout emailHolder = null;
    private LinearLayout codeHolder = null;
    private LinearLayout back = null;
    private EditText answerOfQues = null, resetCode = null;
    private Button queResetPass = null, sendCode =null, emailResetPass=null;
    private Context context;
    private ProgressDialog progressDialog = null;
    /**
     * Empty until SendMail creates a code. Each send replaces it, so only the latest code is
     * accepted.
     */
    private String screateCode = "";
    private ViewGroup parentView;

    /**
     * Supplied by the host: backListener runs on the back button or a header tap, and
     * unlockListener runs after the reset screen is launched.
     */
    private Runnable backListener, unlockListener;
    /**
     * The theme and grey highlight overlay are applied to the context before inflating, so the
     * inflated views use them. Inflating with a null parent leaves the view detached for the host
     * to add through getView.
     */
    public void init( Context context, Runnable backListener, Runnable unlockListener){
        this.context = context;
        this.unlockListener = unlockListener;
        this.backListener = backListener;
        context.setTheme(R.style.AppTheme);
        context.getTheme().applyStyle(R.style.colorControlHighlight_grey, true);
        parentView = (ViewGroup) LayoutInflater.from(context).
                inflate(R.layout.forgotpassword_controller, null);
        initUi();
    }

    /**
     * After clear, every view field is null, so init must run again before the controller is
     * reused. A SendMail still running checks for null context and parentView before touching the
     * UI.
     */
    public void clear(){
        radioGroup.setOnCheckedChangeListener(null);
        radioGroup = null;
        quesRadio = null;
        emailRadio = null;
        radioHeader = null;
        questionHolder = null;
        emailHolder = null;
        codeHolder = null;
        back.setOnClickListener(null);
        back = null;
        answerOfQues = null;
        resetCode = null;
        queResetPass.setOnClickListener(null);
        queResetPass = null;
        sendCode.setOnClickListener(null);
        sendCode = null;
        emailResetPass.setOnClickListener(null);
        emailResetPass = null;
        progressDialog = null;
        parentView = null;
        context = null;
        backListener = null;
    }

    public View getView(){
        return parentView;
    }

    private void initUi(){
        back = (LinearLayout) parentView.findViewById(R.id.forgotpass_back_button);
        back.setOnClickListener(this);
        ((TextView) parentView.findViewById(R.id.forgotpass_header_middle_text)).setOnClickListener(this);
        radioHeader = (LinearLayout) parentView.findViewById(R.id.forgotpass_radioheader);
        radioGroup = (RadioGroup) parentView.findViewById(R.id.forgotpass_radioGroupUnLckMode);
        quesRadio = (RadioButton) parentView.findViewById(R.id.forgotpass_question_radio);
        emailRadio = (RadioButton)parentView.findViewById(R.id.forgotpass_email_radio);
        questionHolder = (LinearLayout)parentView.findViewById(R.id.forgotpass_questionholder);
        ((TextView) parentView.findViewById(R.id.forgotpass_question)).setText(LockerUtil.getPreferences(context).getString("securityquestion", ""));
        answerOfQues = (EditText) parentView.findViewById(R.id.forgotpass_answer);
        queResetPass = (Button)parentView.findViewById(R.id.forgotpass_question_reset_pass);
        queResetPass.setOnClickListener(this);
        answerOfQues.setOnClickListener(this);

        emailHolder = (LinearLayout)parentView.findViewById(R.id.forgotpass_email_holder);
        ((TextView) parentView.findViewById(R.id.forgotpass_email_emailid)).setText(LockerUtil.getPreferences(context).getString("securityemail", ""));
        sendCode = (Button)parentView.findViewById(R.id.forgotpass_email_sendcode);
        sendCode.setOnClickListener(this);

        codeHolder = (LinearLayout)parentView.findViewById(R.id.forgotpass_code_holder);
        resetCode = (EditText) parentView.findViewById(R.id.forgotpass_code_emailcode);
        resetCode.setOnClickListener(this);
        emailResetPass = (Button)parentView.findViewById(R.id.forgotpass_code_resetpass);
        emailResetPass.setOnClickListener(this);

        // Both question and email set: the radio header appears with the question selected. Only
        // one set: only that option is shown. Neither set: every holder keeps its layout
        // visibility.
        if( !LockerUtil.getPreferences(context).getString("securityemail", "").equals("") &&
                !LockerUtil.getPreferences(context).getString("securityquestion", "").equals("") ) {
            radioHeader.setVisibility(View.VISIBLE);
            radioGroup.setOnCheckedChangeListener(this);
            quesRadio.setChecked(true);
            questionHolder.setVisibility(View.VISIBLE);
            // Waits 100 ms before asking for the soft keyboard, so the freshly inflated answer
            // field is on screen first.
            answerOfQues.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LockerUtil.showSoftInputImplicit(context);
                }
            }, 100);
            emailHolder.setVisibility(View.GONE);
            codeHolder.setVisibility(View.GONE);
        }else if( !LockerUtil.getPreferences(context).getString("securityquestion", "").equals("") ){
            radioHeader.setVisibility(View.GONE);
            questionHolder.setVisibility(View.VISIBLE);
            answerOfQues.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LockerUtil.showSoftInputImplicit(context);
                }
            }, 100);
            emailHolder.setVisibility(View.GONE);
            codeHolder.setVisibility(View.GONE);
        }else if( !LockerUtil.getPreferences(context).getString("securityemail", "").equals("") ){
            radioHeader.setVisibility(View.GONE);
            questionHolder.setVisibility(View.GONE);
            emailHolder.setVisibility(View.VISIBLE);
            codeHolder.setVisibility(View.GONE);
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.forgotpass_question_radio:
                questionHolder.setVisibility(View.VISIBLE);
                answerOfQues.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LockerUtil.showSoftInputImplicit(context);
                    }
                }, 100);
                emailHolder.setVisibility(View.GONE);
                codeHolder.setVisibility(View.GONE);
                break;
            case R.id.forgotpass_email_radio:
                LockerUtil.hideSoftInput(answerOfQues, context);
                questionHolder.setVisibility(View.GONE);
                emailHolder.setVisibility(View.VISIBLE);
                codeHolder.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if( v == queResetPass ){
            String ans = answerOfQues.getText().toString();
            // The answer must match the stored one exactly, including case. The isEmpty check
            // stops an empty input from matching when no answer is stored.
            if( ans.isEmpty() || !ans.equals(LockerUtil.getPreferences(context).getString("securityanswer", "")) ){
                CustomToast.show( parentView,
                        context.getResources().getString(R.string.please_enter_correct_answer));
            }else{
                resetPasswordScreen();
            }
        }else if( v == sendCode ){
            String email = LockerUtil.getPreferences(context).getString("securityemail", "");
            if( !email.trim().equals("")){
                // The code field appears at once, before the background send finishes.
                new SendMail().execute( new String[]{email});
                codeHolder.setVisibility(View.VISIBLE);
            }else{
                CustomToast.show(parentView,
                        context.getResources().getString(R.string.no_security_email));
            }
        }else if( v == emailResetPass ){
            // Rejects input until a code has been generated. For example, if the generated code is
            // "a3k9z", only that exact text passes.
            if ( !screateCode.trim().isEmpty() && screateCode.equals(resetCode.getText().toString()) ){
                resetPasswordScreen();
            }else{
                CustomToast.show(parentView,
                        context.getResources().getString(R.string.invalid_code));
            }
        }else if( v == back || v.getId() == R.id.forgotpass_header_middle_text ){
            if( backListener != null )
              backListener.run();
        }
    }

    /**
     * Builds a string of noOfcodes characters, each drawn by SecureRandom from 36 lowercase
     * letters and digits. Five characters give 36^5 = 60,466,176 possible codes.
     */
    private String getAlphaNumbericRandom(int noOfcodes){
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        String randomString = "";
        SecureRandom random = new SecureRandom();

        for(int i=0; i < noOfcodes; i++){
            int myRandomIndex = random.nextInt(chars.length());
            char c = chars.charAt(myRandomIndex);
            randomString =   randomString + c;
        }

        return randomString;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity. The
     * reset screen opens in PIN lock mode.
     */
    private void resetPasswordScreen(){
        Intent pinIntent = new Intent(context, ResetPinPswActivity.class);
        pinIntent.putExtra(
                "extraUnlockMode",
                AppLockerManager.PIN_LOCK);
        pinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(pinIntent);

        if( unlockListener != null)
            unlockListener.run();
    }

    /**
     * doInBackground returns 1 after a send and 0 on any exception; onPostExecute then shows the
     * matching toast on the UI thread.
     */
    private class SendMail extends AsyncTask<String, Integer,Integer > {

        private static final String AUTH_EMAIL = "server@mail.example";
        private static final String AUTH_PSW = "YOUR_SMTP_PASSWORD";
        private static final String PSW_RESET_EMAIL_SENDER = "server@mail.example";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... mail) {
            try {
                // The code is stored before sending, so it stays set even when the send then
                // fails.
                screateCode = getAlphaNumbericRandom(5);

                GoDaddySender2 sender = new GoDaddySender2(AUTH_EMAIL,AUTH_PSW);

                // The subject comes from a string resource and the body is only the code; mail[0]
                // is the address passed to execute.
                sender.sendMail( context.getResources().getString(R.string.password_reset_code), // subject
                        screateCode,        // body
                        PSW_RESET_EMAIL_SENDER, // sender email
                        mail[0]);                        // receiver email
            } catch (Exception e) {
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Skips the toast when clear has run while the send was in progress.
            if( context == null || parentView == null )return;

            if( result == 0 )
                CustomToast.show(parentView,
                        context.getString(R.string.error_send_to_mail));
            else {
                CustomToast.show(parentView,
                        context.getString(R.string.code_send_to_mail));
            }
        }
    }
}
