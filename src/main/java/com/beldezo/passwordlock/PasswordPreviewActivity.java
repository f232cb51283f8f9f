/*
 * Shows a themed preview of the password unlock screen: a masked text field fed by an on-screen
 * keyboard built from text views. onCreate looks up each key, gathers the 37 character keys into
 * arrayOfTextButtons, colours them from the active theme and routes their taps to
 * keyboardListener. keyboardListener maps each view id to an index into
 * PasswordLockScreenController's lower-case and upper-case value arrays. The shared isCapslockOn
 * flag decides both the labels drawn by updateKeyboardWithCapslockMode and the character
 * enterKeyboardKey appends, so key labels and typed text stay in step. The cancel key closes the
 * screen through the activity's own onClick, and onDestroy passes the background view to
 * LockerUtil before teardown.
 */
package com.beldezo.passwordlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

public class PasswordPreviewActivity  extends Activity implements View.OnClickListener {

	private EditText passwordEditText;
	private ImageView bgImage;
	
	/**
	 * Character keys in keyboard index order: the button at position i is labelled and typed from
	 * index i of the controller's value arrays and styled with keyboard drawable i. This order
	 * must match the indexes in keyboardListener's switch, including the dot at 29 between L and
	 * Z.
	 */
	TextView[] arrayOfTextButtons;
	private TextView number1, number2, number3, number4, number5,
	number6, number7, number8, number9, number0,
	letterQ, letterW, letterE, letterR, letterT,
	letterY, letterU, letterI, letterO, letterP, 
	letterA, letterS, letterD, letterF, letterG,
	letterH, letterJ,letterK, letterL,
	letterZ, letterX, letterC, letterV, letterB,
	letterN, letterM, btnDot;
	private ImageView ivShiftIcon;
	private ImageView ivBackspaceIcon;
	private LinearLayout btnBackspace, btnShift;
	private RelativeLayout viewParentWrapper;
	private RelativeLayout backBtnLay = null;
	/**
	 * Shift state read by both the labels and typing; it starts false, so the keyboard opens in
	 * lower case, and only the shift key flips it, it is not reset after a keypress.
	 */
	private boolean isCapslockOn = false;

	/**
	 * Starts the preview with a plain intent from the caller's context; no extras are passed, and
	 * none are read in onCreate.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, PasswordPreviewActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every view looked up below must exist in this layout, because all of them except the
		// switch row are used directly after lookup.
		setContentView(R.layout.activity_password_matcher);

		bgImage = (ImageView) findViewById(R.id.password_background_lay);
		ThemeModelUtil.doColorBackgroundFromTheme(this, bgImage);
		ThemeModelUtil.doSetRingAroundAppIconAsBg(PasswordPreviewActivity.this, (LinearLayout) findViewById(R.id.password_app_icon_lay));
		
		ImageView backButton = (ImageView) findViewById(R.id.key_cancel);
		// The activity itself handles the cancel key, while keyboard keys get the separate
		// keyboardListener.
		backButton.setOnClickListener(PasswordPreviewActivity.this);
		ThemeModelUtil.doColorControlButton(PasswordPreviewActivity.this, backButton);
		
		TextView mPassLable=(TextView)findViewById(R.id.password_lable);
		mPassLable.setTextColor(ThemesStorageHelper
				.getActiveTheme(PasswordPreviewActivity.this).getTextColor());
		
		// The switch-to-PIN row is optional in this layout; when it is present it is forced
		// visible.
		LinearLayout switchButton = ((LinearLayout)findViewById(R.id.ll_switch_to_pin));
		if (switchButton != null) { 
			switchButton.setVisibility(View.VISIBLE);
		}
		passwordEditText = (EditText) findViewById(R.id.password_edittext);
		passwordEditText.setTextColor(ThemesStorageHelper
				.getActiveTheme(PasswordPreviewActivity.this).getTextColor());		
		mPassLable.setText(getResources().getString(R.string.enter_password));
		// The password variation together with the transformation method shows typed characters as
		// mask dots instead of plain text.
		passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

		viewParentWrapper = (RelativeLayout)findViewById(R.id.parent_wrapper);
		backBtnLay = (RelativeLayout)findViewById(R.id.back_btn_wrapper);
		
		number1 = (TextView)findViewById(R.id.number_1);
		number2 = (TextView)findViewById(R.id.number_2);
		number3 = (TextView)findViewById(R.id.number_3);
		number4 = (TextView)findViewById(R.id.number_4);
		number5 = (TextView)findViewById(R.id.number_5);
		number6 = (TextView)findViewById(R.id.number_6);
		number7 = (TextView)findViewById(R.id.number_7);
		number8 = (TextView)findViewById(R.id.number_8);
		number9 = (TextView)findViewById(R.id.number_9);
		number0 = (TextView)findViewById(R.id.number_0);

		letterQ = (TextView)findViewById(R.id.letter_q);
		letterW = (TextView)findViewById(R.id.letter_w);
		letterE = (TextView)findViewById(R.id.letter_e);
		letterR = (TextView)findViewById(R.id.letter_r);
		letterT = (TextView)findViewById(R.id.letter_t);
		letterY = (TextView)findViewById(R.id.letter_y);
		letterU = (TextView)findViewById(R.id.letter_u);
		letterI = (TextView)findViewById(R.id.letter_i);
		letterO = (TextView)findViewById(R.id.letter_o);
		letterP = (TextView)findViewById(R.id.letter_p);

		letterA = (TextView)findViewById(R.id.letter_a);
		letterS = (TextView)findViewById(R.id.letter_s);
		letterD = (TextView)findViewById(R.id.letter_d);
		letterF = (TextView)findViewById(R.id.letter_f);
		letterG = (TextView)findViewById(R.id.letter_g);
		letterH = (TextView)findViewById(R.id.letter_h);
		letterJ = (TextView)findViewById(R.id.letter_j);
		letterK = (TextView)findViewById(R.id.letter_k);
		letterL = (TextView)findViewById(R.id.letter_l);

		letterZ = (TextView)findViewById(R.id.letter_z);
		letterX = (TextView)findViewById(R.id.letter_x);
		letterC = (TextView)findViewById(R.id.letter_c);
		letterV = (TextView)findViewById(R.id.letter_v);
		letterB = (TextView)findViewById(R.id.letter_b);
		letterN = (TextView)findViewById(R.id.letter_n);
		letterM = (TextView)findViewById(R.id.letter_m);
		
		btnDot = (TextView)findViewById(R.id.btn_dot);
		btnShift = (LinearLayout)findViewById(R.id.btn_shift);
		btnBackspace = (LinearLayout)findViewById(R.id.btn_backspace);
		
		// The dot sits at index 29, after L and before Z, unlike the field declaration order; the
		// drawable loop and the value arrays both depend on this placement.
		arrayOfTextButtons = new TextView[] {number1, number2, number3, number4, number5,
				number6, number7, number8, number9, number0,
				letterQ, letterW, letterE, letterR, letterT,
				letterY, letterU, letterI, letterO, letterP,
				letterA, letterS, letterD, letterF, letterG,
				letterH, letterJ, letterK, letterL, btnDot, 
				letterZ, letterX, letterC, letterV, letterB,
				letterN, letterM};
		
		//apply theme to text buttons
		//get text color of the active theme.
		int textColor = ThemesStorageHelper
				.getActiveTheme(PasswordPreviewActivity.this)
				.getTextColor();
		// The drawable array is requested again on every pass. Entries 0 to 36 go to the character
		// keys, 37 to shift and 38 to backspace, so it must hold at least 39 drawables.
		for(int i = 0; arrayOfTextButtons.length > i; i++ ){
			arrayOfTextButtons[i].setTextColor(textColor);
			arrayOfTextButtons[i].setOnClickListener(keyboardListener);
			arrayOfTextButtons[i].setBackground(
					ThemeModelUtil.getArrOfKeyboardDrawables(this)[i]);
		}
		btnShift.setOnClickListener(keyboardListener);
		btnShift.setBackground(ThemeModelUtil.getArrOfKeyboardDrawables(this)[37]);

		btnBackspace.setOnClickListener(keyboardListener);
		// A long press on backspace vibrates and empties the whole field; returning true consumes
		// the gesture, so the single-character click does not also fire on release.
		btnBackspace.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				LockerUtil.vibrate(v.getContext());
				passwordEditText.setText("");
				return true;
			}
		});
		btnBackspace.setBackground(ThemeModelUtil.getArrOfKeyboardDrawables(this)[38]);
		
		//apply the colors.
		ivShiftIcon = (ImageView)findViewById(R.id.iv_icon_shift);
		// The false flag gives the icon its off colour; updateKeyboardWithCapslockMode recolours
		// the shift icon with true while caps is on.
		ThemeModelUtil.doColorKeyboardCtrlBtnIcon(this, ivShiftIcon, false);
		
		ivBackspaceIcon = (ImageView)findViewById(R.id.iv_icon_backspace);
		ThemeModelUtil.doColorKeyboardCtrlBtnIcon(this, ivBackspaceIcon, false);
		
		//update keyboard in lowercase or uppercase according to the current capslockon/off
		updateKeyboardWithCapslockMode();
	}

	/**
	 * Relabels every character key from the array matching isCapslockOn and recolours the shift
	 * icon to show the mode; it is called once at startup and again on each shift tap.
	 */
	private void updateKeyboardWithCapslockMode(){
		int numOfButtons = arrayOfTextButtons.length;
		// If either value array differs in length from the 37 buttons, an error is logged and the
		// labels stay as the layout set them. enterKeyboardKey indexes the same arrays without
		// this check.
		if (numOfButtons != PasswordLockScreenController.arKeyboardValuesLowerCase.length
			|| numOfButtons != PasswordLockScreenController.arKeyboardValuesUpperCase.length){
			Log.e("LOG_TAG", "ERROR: arrayOfTextButtons.length != arKeyboardValuesLowerCase.length");
			return;
		}
		
		// Example: after one shift tap isCapslockOn is true, so each key i shows
		// arKeyboardValuesUpperCase[i] and the shift icon is coloured with the on flag.
		if (isCapslockOn){
			for (int i = 0; numOfButtons > i; i++){
				arrayOfTextButtons[i].setText(PasswordLockScreenController.arKeyboardValuesUpperCase[i]);
			}
			ThemeModelUtil.doColorKeyboardCtrlBtnIcon(this, ivShiftIcon, true);
		} else {
			for (int i = 0; numOfButtons > i; i++){
				arrayOfTextButtons[i].setText(PasswordLockScreenController.arKeyboardValuesLowerCase[i]);
			}
			ThemeModelUtil.doColorKeyboardCtrlBtnIcon(this, ivShiftIcon, false);
		}
	}
	
	/**
	 * Drops the last character by rebuilding the text from a substring, then puts the cursor at
	 * the end: for "abc" the text becomes "ab" and the selection is old length 3 minus 1, which is
	 * 2. An empty field is left untouched.
	 */
	private void backspacePressed(){
		String password = passwordEditText.getText().toString();
		if (password.length() > 0) {
			passwordEditText.setText(password.substring(0, password.length() - 1));
			if (passwordEditText != null) { 
				passwordEditText.setSelection(password.length()-1);
			}
		}
	}
	
	/**
	 * Appends the value at indexOfButton from the same array that labels the keys in the current
	 * shift state, so the typed character matches what the key shows; for example index 10 with
	 * shift on appends arKeyboardValuesUpperCase[10].
	 */
	private void enterKeyboardKey(int indexOfButton){
		if (!isCapslockOn){
			passwordEditText.append(
				PasswordLockScreenController.arKeyboardValuesLowerCase[indexOfButton]);
		} else {
			passwordEditText.append(
				PasswordLockScreenController.arKeyboardValuesUpperCase[indexOfButton]);
		}		
	}
	
	/**
	 * Created as a field initializer, so it already exists when onCreate registers it on the keys.
	 * Each character key id maps to its fixed position in arrayOfTextButtons.
	 */
	private View.OnClickListener keyboardListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.number_1: enterKeyboardKey(0); break;
			case R.id.number_2: enterKeyboardKey(1); break;
			case R.id.number_3: enterKeyboardKey(2); break;
			case R.id.number_4: enterKeyboardKey(3); break;
			case R.id.number_5: enterKeyboardKey(4); break;
			case R.id.number_6: enterKeyboardKey(5); break;
			case R.id.number_7: enterKeyboardKey(6); break;
			case R.id.number_8: enterKeyboardKey(7); break;
			case R.id.number_9: enterKeyboardKey(8); break;
			case R.id.number_0: enterKeyboardKey(9); break;
			case R.id.letter_q: enterKeyboardKey(10); break;
			case R.id.letter_w: enterKeyboardKey(11); break;
			case R.id.letter_e: enterKeyboardKey(12); break;
			case R.id.letter_r: enterKeyboardKey(13); break;
			case R.id.letter_t: enterKeyboardKey(14); break;
			case R.id.letter_y: enterKeyboardKey(15); break;
			case R.id.letter_u: enterKeyboardKey(16); break;
			case R.id.letter_i: enterKeyboardKey(17); break;
			case R.id.letter_o: enterKeyboardKey(18); break;
			case R.id.letter_p: enterKeyboardKey(19); break;
			case R.id.letter_a: enterKeyboardKey(20); break;
			case R.id.letter_s: enterKeyboardKey(21); break;
			case R.id.letter_d: enterKeyboardKey(22); break;
			case R.id.letter_f: enterKeyboardKey(23); break;
			case R.id.letter_g: enterKeyboardKey(24); break;
			case R.id.letter_h: enterKeyboardKey(25); break;
			case R.id.letter_j: enterKeyboardKey(26); break;
			case R.id.letter_k: enterKeyboardKey(27); break;
			case R.id.letter_l: enterKeyboardKey(28); break;
			case R.id.btn_dot: enterKeyboardKey(29); break;
			// Shift only flips the mode and relabels the keys; it appends nothing, and the new
			// mode lasts until shift is tapped again.
			case R.id.btn_shift: isCapslockOn = isCapslockOn ? false : true;
				updateKeyboardWithCapslockMode(); break;
			case R.id.letter_z: enterKeyboardKey(30); break;
			case R.id.letter_x: enterKeyboardKey(31); break;
			case R.id.letter_c: enterKeyboardKey(32); break;
			case R.id.letter_v: enterKeyboardKey(33); break;
			case R.id.letter_b: enterKeyboardKey(34); break;
			case R.id.letter_n: enterKeyboardKey(35); break;
			case R.id.letter_m: enterKeyboardKey(36); break;
			// A short tap removes one character; the long-press listener set in onCreate handles
			// clearing the whole field.
			case R.id.btn_backspace: backspacePressed(); break;
			// Ids without a case, such as views that share this listener by mistake, are ignored.
			default: break;
			}
		}
		
	};

	/**
	 * Only the cancel key is handled here; keyboard taps go through keyboardListener, so any other
	 * id has no effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.key_cancel:
			finish();
			break;
		}		
	}

	@Override
	protected void onDestroy() {
		// The background view themed in onCreate is handed to LockerUtil before the superclass
		// teardown runs.
		LockerUtil.recycleImageView(bgImage);
		super.onDestroy();
	}

}
