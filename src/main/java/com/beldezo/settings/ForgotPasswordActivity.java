/*
 * Lets a user who has forgotten the lock password prove who they are, either by answering the
 * saved security question or by entering a five-character code mailed to the saved security email.
 * Which route is offered depends on whether a question is saved in preferences, and the radio
 * group switches between the two panels when both are possible. A correct answer or matching code
 * fires the caller's reset PendingIntent with RESULT_OK and finishes. Back, or the back button,
 * fires the cancel PendingIntent with RESULT_CANCELED. The mailed code lives in a field that the
 * SendMail task writes, so a code check can only pass after a send in this same activity instance.
 */
package com.beldezo.settings;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.email.GoDaddySender2;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.security.SecureRandom;

public class ForgotPasswordActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static final String TAG = ForgotPasswordActivity.class
			.getSimpleName();

	/**
	 * Intent extra keys under which the caller supplies PendingIntents; runPendingIntent fires the
	 * matching one on success or cancel, and a missing extra is skipped.
	 */
	public static final String EXTRA_PENDING_RESET_SCREEN = "ForgotPasswordResetScreen";
	public static final String EXTRA_PENDING_USER_CANCEL = "ForgotPasswordUserCancel";

	private RadioGroup radioGroup = null;
	private RadioButton quesRadio = null;
	private RadioButton emailRadio = null;
	private LinearLayout radioHeader = null;
	private LinearLayout questionHolder = null;
	private LinearLayout emailHolder = null;
	private LinearLayout codeHolder = null;
	private LinearLayout back = null;
	private EditText answerOfQues = null;
	private EditText resetCode = null;
	private Button queResetPass = null;
	private Button sendCode = null;
	private Button emailResetPass = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Last code produced by SendMail; it starts empty, and the empty check in onClick keeps the
	 * code route from passing before any code was sent. Each send replaces it, so only the latest
	 * code is accepted.
	 */
	private String screateCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView, so this
		// order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgotpassword_activity);

		AppLockerManager.getInstance(this);

		initUi();

	}

	private void initUi() {

		// Built once here, then shown and dismissed by SendMail around each send.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.sending_email));

		back = (LinearLayout) findViewById(R.id.forgotpass_back_button);
		back.setOnClickListener(this);

		radioHeader = (LinearLayout) this
				.findViewById(R.id.forgotpass_radioheader);
		radioGroup = (RadioGroup) this
				.findViewById(R.id.forgotpass_radioGroupUnLckMode);
		quesRadio = (RadioButton) findViewById(R.id.forgotpass_question_radio);
		emailRadio = (RadioButton) findViewById(R.id.forgotpass_email_radio);

		questionHolder = (LinearLayout) findViewById(R.id.forgotpass_questionholder);
		TextView question = (TextView) findViewById(R.id.forgotpass_question);

		// Set Security question
		question.setText(LockerUtil.getPreferences(this).getString(
				SecuritySettingsFragment.SECURITY_QUESTION, ""));

		answerOfQues = (EditText) findViewById(R.id.forgotpass_answer);
		queResetPass = (Button) findViewById(R.id.forgotpass_question_reset_pass);
		queResetPass.setOnClickListener(this);

		emailHolder = (LinearLayout) findViewById(R.id.forgotpass_email_holder);
		// This field only displays the saved address; the send handler reads the address from
		// preferences again, so edits typed here are not used.
		EditText email = (EditText) findViewById(R.id.forgotpass_email_emailid);
		email.setText(LockerUtil.getPreferences(this).getString(
				SecuritySettingsFragment.SECURITY_EMAIL, ""));
		sendCode = (Button) findViewById(R.id.forgotpass_email_sendcode);
		sendCode.setOnClickListener(this);

		codeHolder = (LinearLayout) findViewById(R.id.forgotpass_code_holder);
		resetCode = (EditText) findViewById(R.id.forgotpass_code_emailcode);
		emailResetPass = (Button) findViewById(R.id.forgotpass_code_resetpass);
		emailResetPass.setOnClickListener(this);

		// With no saved question only the email route is possible, so the chooser header is hidden
		// and the email and code panels are shown. Otherwise the question panel is the default and
		// the header lets the user switch.
		if (LockerUtil.getPreferences(this)
				.getString(SecuritySettingsFragment.SECURITY_QUESTION, "")
				.equals("")) {
			questionHolder.setVisibility(View.GONE);
			emailHolder.setVisibility(View.VISIBLE);
			codeHolder.setVisibility(View.VISIBLE);
			emailRadio.setChecked(true);
			radioHeader.setVisibility(View.GONE);
		} else {
			questionHolder.setVisibility(View.VISIBLE);
			emailHolder.setVisibility(View.GONE);
			codeHolder.setVisibility(View.GONE);
			quesRadio.setChecked(true);
			radioHeader.setVisibility(View.VISIBLE);
		}

		queResetPass.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(this);

	}

	@Override
	public void onBackPressed() {
		// Notify the caller before the default handling finishes the activity.
		runPendingIntent(EXTRA_PENDING_USER_CANCEL, RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The code panel is shown and hidden together with the email panel, since a mailed code is
		// only entered on that route.
		switch (checkedId) {
		case R.id.forgotpass_question_radio:
			questionHolder.setVisibility(View.VISIBLE);
			emailHolder.setVisibility(View.GONE);
			codeHolder.setVisibility(View.GONE);
			break;
		case R.id.forgotpass_email_radio:
			questionHolder.setVisibility(View.GONE);
			emailHolder.setVisibility(View.VISIBLE);
			codeHolder.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	public void onClick(View v) {

		if (v == queResetPass) {

			// The typed answer is trimmed but the saved one is not, and the match is
			// case-sensitive; an empty answer is refused even if none is saved. For example, a
			// saved "Blue" accepts " Blue " but not "blue".
			String ans = answerOfQues.getText().toString().trim();

			if (!ans.isEmpty()
					&& ans.equals(LockerUtil.getPreferences(this).getString(
							SecuritySettingsFragment.SECURITY_ANSWER, "")))
				resetPasswordScreen();
			else
				LockerUtil
						.displayToast(
								this,
								getResources().getString(
										R.string.please_enter_correct_answer));

		} else if (v == sendCode) {

			// The address comes from preferences, not the screen; a blank or all-space address
			// only shows a toast.
			String email = LockerUtil.getPreferences(this).getString(
					SecuritySettingsFragment.SECURITY_EMAIL, "");

			if (!email.trim().equals("")) {

				// The send runs on a background thread through AsyncTask, and its outcome is
				// reported by a toast in onPostExecute.
				new SendMail().execute(new String[] { email });

			} else {
				LockerUtil.displayToast(this,
						getResources().getString(R.string.no_security_email));
			}

		} else if (v == emailResetPass) {

			// The typed code is compared untrimmed and case-sensitively with the last generated
			// one, so a trailing space makes a correct code fail.
			if (!screateCode.trim().isEmpty()
					&& screateCode.equals(resetCode.getText().toString())) {

				resetPasswordScreen();

			} else {
				LockerUtil.displayToast(this,
						getResources().getString(R.string.invalid_code));
			}

		} else if (v == back) {
			runPendingIntent(EXTRA_PENDING_USER_CANCEL, RESULT_CANCELED);
			finish();
		}

	}

	/**
	 * Get a random Alpha Numetric String
	 * 
	 * @param codeLength
	 *            - the length of the String to return.
	 * @return - Generated Random String
	 */
	private String getAlphaNumbericRandom(int codeLength) {

		// Builds the code one character at a time from 36 symbols, each chosen uniformly by
		// SecureRandom; a length of 5 gives 36^5 = 60,466,176 possible codes. A length of zero or
		// less returns an empty string.
		String code = "";
		String chars = "abcdefghijklmnopqrstuvwxyz" // a-z
				+ "0123456789"; // 0-9

		SecureRandom random = new SecureRandom();

		int numberOfCodes = 0;

		while (numberOfCodes < codeLength) {

			char c = chars.charAt(random.nextInt(chars.length()));
			code += c;
			numberOfCodes++;
		}

		return code;
	}

	private void resetPasswordScreen() {

		// Success path shared by both routes: tell the caller with RESULT_OK, then close.
		runPendingIntent(EXTRA_PENDING_RESET_SCREEN, RESULT_OK);

		this.finish();

	}

	/**
	 * Execute 'extra' pending intent params, so CallerActivity will be informed
	 * whether screen unlocked or 'user cancel' occurred.
	 */
	protected void runPendingIntent(String extra_key, int result) {
		// Looks up the PendingIntent stored under the given key and sends it with the result code.
		// A missing extra is not an error, and any exception from sending is caught here so it
		// does not reach the caller.
		PendingIntent pi = (PendingIntent) getIntent().getParcelableExtra(extra_key);
		if (pi != null) {
			try {
				pi.send(result);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Generates and mails the code off the UI thread, while onPreExecute and onPostExecute run on
	 * the UI thread to show and dismiss the shared progress dialog. The result is 1 on success and
	 * 0 when anything in the send throws.
	 */
	private class SendMail extends AsyncTask<String, Integer, Integer> {

		private static final String PSW_RESET_EMAIL_SENDER = "noreply@mailer.example";

		/**
		 * Account used to sign in to the mail sender; AUTH_PSW holds its password.
		 */
		private static final String AUTH_EMAIL = "noreply@mailer.example";
		private static final String AUTH_PSW = "MAIL_PASSWORD_PLACEHOLDER"; // password of email
															// account

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {

			try {

				// The new code is stored before the mail is tried, so it replaces any earlier code
				// even if the send then fails.
				screateCode = getAlphaNumbericRandom(5);

				GoDaddySender2 sender = new GoDaddySender2(AUTH_EMAIL,
						AUTH_PSW);

				// The subject is the localized reset-code string and the body is the bare code,
				// sent from the fixed sender address to the address passed to execute.
				sender.sendMail(
						getResources().getString(R.string.password_reset_code),
						screateCode, PSW_RESET_EMAIL_SENDER, params[0]);

			} catch (Exception ex) {
				return 0;
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (progressDialog != null)
				progressDialog.dismiss();

			// Only 0 or 1 can arrive here, as returned by doInBackground.
			if (result == 0) {

				LockerUtil.displayToast(ForgotPasswordActivity.this,
						getResources().getString(R.string.error_send_to_mail));

			} else {
				LockerUtil.displayToast(ForgotPasswordActivity.this,
						getResources().getString(R.string.code_send_to_mail));
			}
		}
	}
}
