/*
 * Edits the security question, answer and email that ForgotPasswordActivity later uses for
 * recovery, stored in the app preferences under the public keys below. The fields are filled from
 * preferences once the view exists. Pressing Save writes all three back together.
 */
package com.beldezo.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

public class SecuritySettingsFragment extends Fragment {

	/**
	 * Keys shared with ForgotPasswordActivity; renaming them would orphan values that are already
	 * saved.
	 */
	public static final String SECURITY_QUESTION = "securityquestion";
	public static final String SECURITY_ANSWER = "securityanswer";
	public static final String SECURITY_EMAIL = "securityemail";

	private EditText secQuestion = null;
	private EditText secAnswer = null;
	private EditText secEmail = null;
	private Button secSave = null;

	public SecuritySettingsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.sequirity_settings_fragment,
				container, false);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Views are found through getView, which is only non-null after onCreateView, so setup
		// waits until here.
		initUi();

	}

	private void initUi() {
		secQuestion = (EditText) getView().findViewById(
				R.id.security_question);
		secAnswer = (EditText) getView().findViewById(R.id.security_answer);

		secEmail = (EditText) getView().findViewById(R.id.security_email);

		SharedPreferences pref = LockerUtil.getPreferences(getActivity());
		secEmail.setText(pref.getString(SECURITY_EMAIL, ""));
		secQuestion.setText(pref.getString(SECURITY_QUESTION, ""));
		secAnswer.setText(pref.getString(SECURITY_ANSWER, ""));

		secSave = (Button) getView().findViewById(R.id.security_textSave);

		secSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences.Editor editor = LockerUtil.getPreferences(getActivity()).edit();

				// Values are saved exactly as typed, untrimmed; an empty question later puts
				// recovery into email-only mode.
				editor.putString(SECURITY_QUESTION, secQuestion.getText()
						.toString());
				editor.putString(SECURITY_ANSWER, secAnswer.getText()
						.toString());
				editor.putString(SECURITY_EMAIL, secEmail.getText()
						.toString());
				// commit writes synchronously, so the toast is shown only after the write has been
				// attempted.
				editor.commit();

				LockerUtil.displayToast(getActivity(), getResources()
						.getString(R.string.sec_q_ans_saved));

			}
		});
	}

}
