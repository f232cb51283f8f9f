/*
 * Runs the screen where a user creates a new PIN or alphanumeric password by typing it twice, and,
 * in a separate launch of the same activity, enters a security email. onCreate reads the intent
 * extras to choose the mode and layout. initUi then sets up one of three inputs: the on-screen
 * number pad, a custom letter keyboard driven by the key tables in PasswordLockScreenController,
 * or the system soft keyboard with a floating animation for the email field. The field passOne
 * holds the first entry, so the continue button stores a value on the first press and compares
 * against it on the second, while cancel steps back or leaves. A matching confirmation is encoded
 * and written to shared preferences, and a start from the splash screen relaunches this activity
 * in email mode before finishing.
 */
package com.beldezo.settings_combined;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.landing.LandingScreen;
import com.beldezo.passwordlock.PasswordLockScreenController;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

/**
 * The activity is itself the click and long-click listener for the PIN pad, delete, cancel and
 * continue buttons, so onClick receives all of them and tells them apart by view id. The letter
 * keyboard uses the separate keyboardListener field instead.
 */
public class ResetPinPswActivity extends Activity implements OnLongClickListener,OnClickListener,
OnTouchListener  {

	private EditText passwordEditText = null;
	private ImageView deleteKey = null;
	private ImageView cancelKey = null;
	private Vibrator vibrator;
	private String userPassword = "";
	private TextView passLable = null;
	private RelativeLayout passCreateLayWrapper = null;
	private Button passCreateCancle = null;
	private Button passContinue = null;
	/**
	 * First entry of the new PIN or password. An empty value means the screen is on its first
	 * step. A non-empty value means the confirmation step, which holds because an empty first
	 * entry is rejected before it is kept.
	 */
	private String passOne = "";
	private boolean isKeyBoardRandom = false;
	/**
	 * Digit for each PIN key in pad order, from key_one to key_zero. Index i supplies both the
	 * key's label and the value entered, and it matches drawable i in getArrOfButtonDrawables.
	 */
	String[] numberArray = { "1", "2", "3","4", "5", "6", "7","8", "9", "0" };
	// 500 = PIN, 501 = alphanumeric password, 599 = first time security email
	private int mode = AppLockerManager.PIN_LOCK;
	private boolean useSoftInput = false; 
	// true when started from the splash screen
	private boolean isFromSplash = false;
	public static final String IS_FROM_SPLASH = "isCalledFromSpplash";
	public static final String EXTRA_UNLOCK_MODE = "extraUnlockMode"; // string for "extras" when starting activity
	private RelativeLayout viewParentWrapper;
	private Animation floatUpAnim = null;
	private Animation floatDownAnim = null;
	/**
	 * Bottom margin, in pixels, that the email button bar floats up to. It is measured in
	 * onGlobalLayout as the gap between the keyboard-free window bottom and the current one.
	 */
	private int mKeyboardHeight = 0;
	/**
	 * Largest visible-frame bottom seen so far, taken as the window bottom with no keyboard
	 * showing.
	 */
	private int mNoKeyboardBottomValue = 0;
	/**
	 * Becomes true the first time the soft keyboard is detected. After that, layout passes may run
	 * the float-down animation, which is never started before the bar has floated up.
	 */
	private boolean isFirstTimeKeyboardShowed;
	public static final String FIRST_TIME_EMAIL = "firstTimeSettingSecurityEmail";
	public static final int FIRST_TIME_EMAIL_MODE = 599;
	private LinearLayout emptySpaceHolder;
	private ImageView bgImage;

	private ImageView ivShiftIcon;
	private ImageView ivBackspaceIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The style is applied before super.onCreate so that views inflated later pick up the grey
		// highlight color.
		getTheme().applyStyle(R.style.colorControlHighlight_grey, true);
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, which the layout calls below do.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent fromExtra = getIntent();
		if (fromExtra != null) {
			// check if coming from initial creation Splash Screen
			isFromSplash = fromExtra.getBooleanExtra(IS_FROM_SPLASH, false);
			// The email extra takes priority: when it is present, any unlock-mode extra is
			// ignored. Without either extra the mode falls back to PIN_LOCK.
			if(fromExtra.getBooleanExtra(FIRST_TIME_EMAIL, false)){
				// this is done for the security question (email)
				mode = FIRST_TIME_EMAIL_MODE;
			} else { 
				mode = fromExtra.getIntExtra(EXTRA_UNLOCK_MODE, AppLockerManager.PIN_LOCK);
			}

		}
		// returns layout based on configuration.. Default pin Layout
		if (mode == AppLockerManager.PIN_LOCK) {
			// Only PIN_LOCK uses the number-pad layout. Every other mode, including the email
			// mode, inflates the password layout.
			setContentView(R.layout.activity_pin_matcher);
		} else {
			setContentView(R.layout.activity_password_matcher);

		}
		initUi();

	}

	private void initUi() {
		bgImage = (ImageView)findViewById(R.id.password_background_lay);
		ThemeModelUtil.doColorBackgroundFromTheme(this, bgImage);
		LinearLayout attachBackgroundRing = (LinearLayout) findViewById(R.id.password_app_icon_lay);
		ThemeModelUtil.doSetRingAroundAppIconAsBg(this, attachBackgroundRing);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		passwordEditText = (EditText) findViewById(R.id.password_edittext);

		//Sets the entered text color 

		passwordEditText.setTextColor(ThemesStorageHelper.getActiveTheme(this).getTextColor());

		// Basic rule for the continue button, which is enabled as soon as the field holds one
		// character. In email mode a second watcher added later runs after this one on each
		// change, so its valid-email check decides the final state.
		passwordEditText.addTextChangedListener (new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if ((s.length() >= 1)){
					btnEnable (passContinue, true);
				}
				else {
					btnEnable (passContinue, false); 
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		emptySpaceHolder = (LinearLayout) findViewById(R.id.margin_span_instead_of_bottom_pass_create_lay);
		passCreateLayWrapper = (RelativeLayout) findViewById(R.id.pass_create_lay_wrapper);
		passCreateCancle = (Button) findViewById(R.id.pass_create_cancle);
		passCreateCancle.setOnClickListener(this);
		passContinue = (Button) findViewById(R.id.pass_create_continue);
		// Continue starts disabled because the field is empty until the first key press.
		btnEnable (passContinue, false);
		passContinue.setOnClickListener(this);
		passLable = (TextView) findViewById(R.id.password_lable);
		passLable.setTextColor(ThemesStorageHelper.getActiveTheme(this).getTextColor());
		findViewById(R.id.login_help_wrapper).setVisibility(View.GONE);
		

		if (mode == AppLockerManager.PIN_LOCK) {
			// The field only shows the text. Digits come from the pad keys through enterKey, and
			// the number-password type keeps the entry masked.
			passwordEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
					InputType.TYPE_CLASS_NUMBER | 
					InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

			// make sure that create visible
			passCreateLayWrapper.setVisibility(View.VISIBLE);
			emptySpaceHolder.setVisibility(View.GONE);

			// get buttons
			deleteKey = (ImageView) findViewById(R.id.password_delete_key);
			// Both control icons are tinted from the active theme, like the digit keys below.
			ThemeModelUtil.doColorControlButton(this, deleteKey);
			cancelKey = (ImageView) findViewById(R.id.key_cancel);
			ThemeModelUtil.doColorControlButton(this, cancelKey);
			TextView keyOne = (TextView) findViewById(R.id.key_one);
			TextView keyTwo = (TextView) findViewById(R.id.key_two);
			TextView keyThree = (TextView) findViewById(R.id.key_three);
			TextView keyFour = (TextView) findViewById(R.id.key_four);
			TextView keyFive = (TextView) findViewById(R.id.key_five);
			TextView keySix = (TextView) findViewById(R.id.key_six);
			TextView keySeven = (TextView) findViewById(R.id.key_seven);
			TextView keyEight = (TextView) findViewById(R.id.key_eight);
			TextView keyNine = (TextView) findViewById(R.id.key_nine);
			TextView keyZero = (TextView) findViewById(R.id.key_zero);

			// From the splash screen, cancel is labelled as an exit, and cancelPressed then also
			// writes the first-time flag.
			if (isFromSplash) {
				passLable.setText(getResources().getString(R.string.initial_create_pin));
				passCreateCancle.setText(R.string.exit_button);
			}else {
				passLable.setText(getResources().getString(R.string.create_pin));
			}


			// set listeners
			deleteKey.setOnClickListener(this);
			// A long press on delete clears the whole entry through onLongClick.
			deleteKey.setOnLongClickListener(this);
			cancelKey.setOnClickListener(this);
			keyOne.setOnClickListener(this);
			keyOne.setText(numberArray[0]);
			keyTwo.setOnClickListener(this);
			keyTwo.setText(numberArray[1]);
			keyThree.setOnClickListener(this);
			keyThree.setText(numberArray[2]);
			keyFour.setOnClickListener(this);
			keyFour.setText(numberArray[3]);
			keyFive.setOnClickListener(this);
			keyFive.setText(numberArray[4]);
			keySix.setOnClickListener(this);
			keySix.setText(numberArray[5]);
			keySeven.setOnClickListener(this);
			keySeven.setText(numberArray[6]);
			keyEight.setOnClickListener(this);
			keyEight.setText(numberArray[7]);
			keyNine.setOnClickListener(this);
			keyNine.setText(numberArray[8]);
			keyZero.setOnClickListener(this);
			keyZero.setText(numberArray[9]);

			// Each key gets the drawable at its own index. The array is fetched again for each
			// key, so every call builds or returns the set from ThemeModelUtil.
			keyOne.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[0]);
			keyTwo.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[1]);
			keyThree.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[2]);
			keyFour.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[3]);
			keyFive.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[4]);
			keySix.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[5]);
			keySeven.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[6]);
			keyEight.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[7]);
			keyNine.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[8]);
			keyZero.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[9]);



			int textcolor = ThemesStorageHelper.getActiveTheme(this).getTextColor();
			keyOne.setTextColor(textcolor);
			keyTwo.setTextColor(textcolor);
			keyThree.setTextColor(textcolor);
			keyFour.setTextColor(textcolor);
			keyFive.setTextColor(textcolor);
			keySix.setTextColor(textcolor);
			keySeven.setTextColor(textcolor);
			keyEight.setTextColor(textcolor);
			keyNine.setTextColor(textcolor);
			keyZero.setTextColor(textcolor);



		} else if (mode == AppLockerManager.PASSWORD_LOCK) {
			// Password mode hides the back button and uses the custom keyboard, not the system
			// one.
			viewParentWrapper = (RelativeLayout) findViewById(R.id.parent_wrapper);
			findViewById(R.id.back_btn_wrapper).setVisibility(View.GONE);
			passCreateLayWrapper.setVisibility(View.VISIBLE);
			passLable.setText(getResources().getString(R.string.create_password));
			// set layout to Letters mode only when opening New password Screen to avoid when user enter Email
			editSetToPassword();
			// keyboard set lisenter and own keyboard layout algoritem
			
			number1 = (TextView) findViewById(R.id.number_1);
			number2 = (TextView) findViewById(R.id.number_2);
			number3= (TextView) findViewById(R.id.number_3);
			number4 = (TextView) findViewById(R.id.number_4);
			number5 = (TextView) findViewById(R.id.number_5);
			number6 = (TextView) findViewById(R.id.number_6);
			number7 = (TextView) findViewById(R.id.number_7);
			number8 = (TextView) findViewById(R.id.number_8);
			number9 = (TextView) findViewById(R.id.number_9);
			number0= (TextView) findViewById(R.id.number_0);
			letterQ = (TextView) findViewById(R.id.letter_q);
			letterW = (TextView) findViewById(R.id.letter_w);
			letterE = (TextView) findViewById(R.id.letter_e);
			letterR = (TextView) findViewById(R.id.letter_r);
			letterT = (TextView) findViewById(R.id.letter_t);
			letterY = (TextView) findViewById(R.id.letter_y);
			letterU = (TextView) findViewById(R.id.letter_u);
			letterI = (TextView) findViewById(R.id.letter_i);
			letterO = (TextView) findViewById(R.id.letter_o);
			letterP = (TextView) findViewById(R.id.letter_p);
			letterA = (TextView) findViewById(R.id.letter_a);
			letterS = (TextView) findViewById(R.id.letter_s);
			letterD = (TextView) findViewById(R.id.letter_d);
			letterF = (TextView) findViewById(R.id.letter_f);
			letterG = (TextView) findViewById(R.id.letter_g);
			letterH = (TextView) findViewById(R.id.letter_h);
			letterJ = (TextView) findViewById(R.id.letter_j);
			letterK = (TextView) findViewById(R.id.letter_k);
			letterL = (TextView) findViewById(R.id.letter_l);
			letterZ = (TextView) findViewById(R.id.letter_z);
			letterX = (TextView) findViewById(R.id.letter_x);
			letterC = (TextView) findViewById(R.id.letter_c);
			letterV = (TextView) findViewById(R.id.letter_v);
			letterB = (TextView) findViewById(R.id.letter_b);
			letterN = (TextView) findViewById(R.id.letter_n);
			letterM = (TextView) findViewById(R.id.letter_m);
			btnDot = (TextView) findViewById(R.id.btn_dot);
			btnShift = (LinearLayout) findViewById(R.id.btn_shift);
			btnBackspace = (LinearLayout)findViewById(R.id.btn_backspace);
			// The order here sets each key's index. keyboardListener passes the same index to
			// enterKeyboardKey, and updateKeyboardWithCapslockMode uses it for labels. For example
			// btnDot sits at 29 and letter_z at 30, so a reorder here has to be matched in the
			// switch and in both PasswordLockScreenController value arrays.
			arrayOfTextButtons = new TextView[] {
					number1,  number2,   number3,
					number4,  number5,   number6,
					number7,  number8,   number9,  number0,
					letterQ,  letterW,  letterE,  letterR,
					letterT,  letterY,  letterU,   letterI,
					letterO,  letterP,  letterA,   letterS,
					letterD,  letterF,  letterG,   letterH,
					letterJ,  letterK,  letterL,   btnDot,
					letterZ,  letterX,  letterC,   letterV,
					letterB,   letterN, letterM
			};

			int textColor = ThemesStorageHelper.getActiveTheme(this).getTextColor();
			// The array holds 37 text keys, which take keyboard drawables 0 to 36. The shift and
			// backspace keys below take 37 and 38.
			for (int i = 0; arrayOfTextButtons.length > i; i++) {
				arrayOfTextButtons[i].setTextColor(textColor);
				arrayOfTextButtons[i].setOnClickListener(keyboardListener);
				arrayOfTextButtons[i].setBackground(ThemeModelUtil.getArrOfKeyboardDrawables(this)[i]);
			}
			btnShift.setOnClickListener(keyboardListener);
			btnShift.setBackground(ThemeModelUtil.getArrOfKeyboardDrawables(this)[37]);
			btnBackspace.setOnClickListener(keyboardListener);
			// A long press on backspace clears the entire password, in the same way that
			// onLongClick does for the PIN pad.
			btnBackspace.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					LockerUtil.vibrate(v.getContext());
					passwordEditText.setText("");
					return true;
				}
			});
			btnBackspace.setBackground(ThemeModelUtil.getArrOfKeyboardDrawables(this)[38]);

			ivShiftIcon = (ImageView)findViewById(R.id.iv_icon_shift);
			ThemeModelUtil.doColorKeyboardCtrlBtnIcon(this, ivShiftIcon, false);
			ivBackspaceIcon = (ImageView)findViewById(R.id.iv_icon_backspace);
			ThemeModelUtil.doColorKeyboardCtrlBtnIcon(this, ivBackspaceIcon, false);


			// set the key labels for the current caps lock state
			updateKeyboardWithCapslockMode();

			
		} else if (mode == FIRST_TIME_EMAIL_MODE) {
			viewParentWrapper = (RelativeLayout) findViewById(R.id.parent_wrapper);

			// The keyboard height is unknown until the layout listener measures it, so the
			// floating bar starts with no offset.
			mKeyboardHeight = 0;
			// initialize animation. will be used when keyboard is open.. i.e very frist time screen is opened
			initFloatingAnimation();

			findViewById(R.id.back_btn_wrapper).setVisibility(View.GONE);
			passCreateLayWrapper.setVisibility(View.VISIBLE);
			passLable.setText(getResources().getString(R.string.enter_security_email));
			editSetToEmail();
			// Continue stays disabled until the email watcher sees a valid address.
			btnEnable (passContinue, false); 
			// Email mode hides the custom keyboard, and the system soft keyboard shown by
			// editSetToEmail takes its place.
			findViewById(R.id.keyboard_wrapper).setVisibility(View.GONE);
		}
	}

	/**
	 * Relabels every text key from the upper or lower value table to match isCapslockOn and tints
	 * the shift icon to show the state. Only the labels change: enterKeyboardKey reads the tables
	 * directly.
	 */
	private void updateKeyboardWithCapslockMode() {
		int numOfButtons = arrayOfTextButtons.length;

		// The loop indexes both value tables by button position. It runs only when the 37 buttons
		// match both tables in length, which keeps it inside their bounds; otherwise it logs and
		// leaves the labels alone.
		if (numOfButtons == PasswordLockScreenController.arKeyboardValuesLowerCase.length &&
				numOfButtons == PasswordLockScreenController.arKeyboardValuesUpperCase.length) {

			if (isCapslockOn) {
				for (int i = 0; numOfButtons > i; i++) {
					arrayOfTextButtons[i].setText(PasswordLockScreenController.arKeyboardValuesUpperCase[i]);
				}
				ThemeModelUtil.doColorKeyboardCtrlBtnIcon(this, ivShiftIcon, true);
			} else {
				for (int i = 0; numOfButtons > i; i++) {
					arrayOfTextButtons[i].setText(PasswordLockScreenController.arKeyboardValuesLowerCase[i]);
				}
				ThemeModelUtil.doColorKeyboardCtrlBtnIcon(this, ivShiftIcon, false);
			}

		} else {
			Log.e("LOG_TAG", "ERROR: arrayOfTextButtons.length != arKeyboardValuesLowerCase.length");
		}

	}


	// own keyboard layout buttons
	private TextView number1;
	private TextView number2;
	private TextView number3;
	private TextView number4;
	private TextView number5;
	private TextView number6;
	private TextView number7;
	private TextView number8;
	private TextView number9;
	private TextView number0;
	private TextView letterQ;
	private TextView letterW;
	private TextView letterE;
	private TextView letterR;
	private TextView letterT;
	private TextView letterY;
	private TextView letterU;
	private TextView letterI;
	private TextView letterO;
	private TextView letterP;
	private TextView letterA;
	private TextView letterS;
	private TextView letterD;
	private TextView letterF;
	private TextView letterG;
	private TextView letterH;
	private TextView letterJ;
	private TextView letterK;
	private TextView letterL;
	private TextView btnDot;
	private LinearLayout btnShift;
	private LinearLayout btnBackspace;
	private TextView letterZ;
	private TextView letterX;
	private TextView letterC;
	private TextView letterV;
	private TextView letterB;
	private TextView letterN;
	private TextView letterM;
	TextView[] arrayOfTextButtons;

	// if enabled the keyboard will show ABC instead of abc
	private boolean isCapslockOn = false;

	// own keyboard listener here..
	private OnClickListener keyboardListener = new OnClickListener (){

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.number_1:
				enterKeyboardKey(0);
				break;
			case R.id.number_2:
				enterKeyboardKey(1);
				break;
			case R.id.number_3:
				enterKeyboardKey(2);
				break;
			case R.id.number_4:
				enterKeyboardKey(3);            
				break;
			case R.id.number_5:
				enterKeyboardKey(4);            
				break;
			case R.id.number_6:
				enterKeyboardKey(5);
				break;
			case R.id.number_7:
				enterKeyboardKey(6);            
				break;
			case R.id.number_8:
				enterKeyboardKey(7);            
				break;
			case R.id.number_9:
				enterKeyboardKey(8);
				break;
			case R.id.number_0:
				enterKeyboardKey(9);            
				break;
			case R.id.letter_q:
				enterKeyboardKey(10);            
				break;
			case R.id.letter_w:
				enterKeyboardKey(11);
				break;
			case R.id.letter_e:
				enterKeyboardKey(12);            
				break;
			case R.id.letter_r:
				enterKeyboardKey(13);            
				break;
			case R.id.letter_t:
				enterKeyboardKey(14);            
				break;
			case R.id.letter_y:
				enterKeyboardKey(15);            
				break;
			case R.id.letter_u:
				enterKeyboardKey(16);            
				break;
			case R.id.letter_i:
				enterKeyboardKey(17);            
				break;
			case R.id.letter_o:
				enterKeyboardKey(18);            
				break;
			case R.id.letter_p:
				enterKeyboardKey(19);            
				break;
			case R.id.letter_a:
				enterKeyboardKey(20);            
				break;
			case R.id.letter_s:
				enterKeyboardKey(21);            
				break;
			case R.id.letter_d:
				enterKeyboardKey(22);            
				break;
			case R.id.letter_f:
				enterKeyboardKey(23);            
				break;
			case R.id.letter_g:
				enterKeyboardKey(24);            
				break;
			case R.id.letter_h:
				enterKeyboardKey(25);            
				break;
			case R.id.letter_j:
				enterKeyboardKey(26);            
				break;
			case R.id.letter_k:
				enterKeyboardKey(27);            
				break;
			case R.id.letter_l:
				enterKeyboardKey(28);            
				break;
			case R.id.btn_dot:
				enterKeyboardKey(29);            
				break;
			case R.id.btn_shift:
				// Shift works as a toggle, not a one-shot: caps stay on until shift is pressed
				// again.
				isCapslockOn =isCapslockOn ? false : true; 
				updateKeyboardWithCapslockMode();
				break;
			case R.id.letter_z:
				enterKeyboardKey(30);            
				break;
			case R.id.letter_x:
				enterKeyboardKey(31);
				break;
			case R.id.letter_c:
				enterKeyboardKey(32);            
				break;
			case R.id.letter_v:
				enterKeyboardKey(33);            
				break;
			case R.id.letter_b:
				enterKeyboardKey(34);            
				break;
			case R.id.letter_n:
				enterKeyboardKey(35);            
				break;
			case R.id.letter_m:
				enterKeyboardKey(36);
				break;
			case R.id.btn_backspace:
				backspacePressed();            
				break;

			}

		}

	};

	/**
	 * Removes the last character by rewriting the whole text. It then puts the cursor at the new
	 * end, since setText would otherwise leave it elsewhere. For "ab1", the text becomes "ab" and
	 * the cursor moves to index 2. An empty field is left unchanged.
	 */
	private void backspacePressed() {

		String str = passwordEditText.getText().toString();
		if (str.length() > 0) {
			passwordEditText.setText(str.substring(0, str.length() - 1));
			if (passwordEditText != null) {
				passwordEditText.setSelection(str.length() - 1);
			}
		}

	}


	/**
	 * Appends the value for the given key index from the table that matches the current caps
	 * state, so the entered character does not depend on the key's visible label.
	 */
	private void enterKeyboardKey(int indexOfButton) {
		if (!isCapslockOn)
			passwordEditText.append(PasswordLockScreenController.arKeyboardValuesLowerCase[indexOfButton]);
		else
			passwordEditText.append(PasswordLockScreenController.arKeyboardValuesUpperCase[indexOfButton]);

	}

	/**
	 * Masks the text and turns off suggestions so the typed password is neither shown nor offered
	 * as a suggestion.
	 */
	private void editSetToPassword() {
		passwordEditText.setInputType(
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);

		passwordEditText.setTransformationMethod(
				PasswordTransformationMethod.getInstance());
	}


	/**
	 * Switches the shared field from password entry to a visible email entry. It resets the text,
	 * allows focus and typing through the system keyboard, limits input to 50 characters and adds
	 * a watcher that enables continue only for a valid email. It also relabels the buttons for
	 * saving or skipping.
	 */
	private void editSetToEmail() {
		passLable.setText(getResources().getString(R.string.enter_security_email));
		passwordEditText.setText("");
		passwordEditText.setFocusable(true);
		passwordEditText.setFocusableInTouchMode(true);
		passwordEditText.requestFocus();
		passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// setLetterSpacing exists only from API 21, so older devices keep their default spacing.
		if (Build.VERSION.SDK_INT >= 21) {
			passwordEditText.setLetterSpacing(0.0f);
		}
		passwordEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});

		passwordEditText.setCursorVisible(true);

		passwordEditText.addTextChangedListener (new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (LockerUtil.isValidEmail(s)){
					btnEnable (passContinue, true); 
				} else {
					btnEnable (passContinue, false); 
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		passContinue.setText(getResources().getString(R.string.email));
		passCreateCancle.setText(R.string.skip);
		useSoftInput = true;


		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Focus and the soft keyboard request are delayed by 100 ms so they run after the field is
		// laid out in the window; a request made during onCreate may not bring up the keyboard.
		passwordEditText.postDelayed(new Runnable() {

			@Override
			public void run() {
				passwordEditText.requestFocus();
				imm.showSoftInput(passwordEditText, 0);
			}
		}, 100);


	}

	@Override
	public void onClick(View v) {

		// Pattern of no delay, a 65 ms buzz, then no pause. The -1 repeat index plays it once, and
		// only when touch vibration is enabled in AppLockerManager.
		long[] pattern = {0, 65, 0};
		if (AppLockerManager.getInstance(this).isTouchVibrationOn())
			vibrator.vibrate(pattern, -1);

		switch (v.getId()) {
		case R.id.key_one:
			enterKey(numberArray[0]);
			break;
		case R.id.key_two:
			enterKey(numberArray[1]);
			break;

		case R.id.key_three:
			enterKey(numberArray[2]);
			break;

		case R.id.key_four:
			enterKey(numberArray[3]);
			break;
		case R.id.key_five:
			enterKey(numberArray[4]);
			break;

		case R.id.key_six:
			enterKey(numberArray[5]);
			break;

		case R.id.key_seven:
			enterKey(numberArray[6]);
			break;

		case R.id.key_eight:
			enterKey(numberArray[7]);
			break;
		case R.id.key_nine:
			enterKey(numberArray[8]);
			break;

		case R.id.key_zero:
			enterKey(numberArray[9]);
			break;

		// Same single-character delete as backspacePressed, used by the PIN pad.
		case R.id.password_delete_key:
			String str = passwordEditText.getText().toString();
			if (str.length() > 0) {
				passwordEditText.setText(str.substring(0, str.length() - 1));
				passwordEditText.setSelection(str.length() - 1);
			}
			break;

		case R.id.pass_create_continue:
			// In email mode continue saves the address and skips the two-step password flow
			// entirely.
			if (mode == FIRST_TIME_EMAIL_MODE){
				saveEmail();
				return;
			}
			if (passOne.isEmpty()) {
				// get the password
				passOne = passwordEditText.getText().toString();
				// A blank first entry is rejected and passOne is reset, so the screen stays on the
				// first step.
				if (passOne.length() == 0)
				{
					if (mode == AppLockerManager.PASSWORD_LOCK) {
						LockerUtil.displayToast(this, getResources().getString(R.string.psw_cannot_be_blank));
					} else {
						LockerUtil.displayToast(this, getResources().getString(R.string.pin_cannot_be_blank));
					}
					passOne = "";
					return;
				}

				if (mode == AppLockerManager.PASSWORD_LOCK) {
					passLable.setText(getResources().getString(R.string.please_re_enter_password));
				} else {
					passLable.setText(getResources().getString(R.string.re_enter_pin));
				}


				// The field is cleared for the confirmation entry. The buttons become confirm and
				// back, and cancelPressed uses back to return to the first step.
				passwordEditText.setText("");
				passContinue.setText(getResources().getString(R.string.confirm));
				passCreateCancle.setText(getResources().getString(R.string.back_btn));
			} else {

				String passTwo = passwordEditText.getText().toString();

				// A blank confirmation only shows a prompt. passOne is kept, so the user stays on
				// the confirmation step.
				if (passTwo != null && passTwo.length() == 0)
				{
					if (mode == AppLockerManager.PASSWORD_LOCK) {
						LockerUtil.displayToast(this, getResources().getString(R.string.please_re_enter_password));
					} else {
						LockerUtil.displayToast(this, getResources().getString(R.string.plz_re_enter_pin));
					}

					return;
				}


				// compare password one and two
				if (!passTwo.equals(passOne)) {
					if (mode == AppLockerManager.PASSWORD_LOCK) {
						LockerUtil.displayToast(this, getResources().getString(R.string.enter_same_password));
					} else {
						LockerUtil.displayToast(this, getResources().getString(R.string.plz_re_enter_same_pin));
					}

					return;
				}



				// save the password
				SharedPreferences preferences = LockerUtil.getPreferences(this);
				SharedPreferences.Editor editor = preferences.edit();

				// From the splash screen the value is always stored as the PIN and the lock mode
				// is not changed. Outside the splash flow, the key and the lock mode follow the
				// current mode.
				if (isFromSplash) {
					editor.putString("pinpassword", LockerUtil.encodeString(passTwo));
				} else if (mode == AppLockerManager.PASSWORD_LOCK) {
					editor.putString("alphanumericpassword", LockerUtil.encodeString(passTwo));
					AppLockerManager.getInstance(this).setPasswordMode(AppLockerManager.PASSWORD_LOCK);
				} else {
					editor.putString("pinpassword", LockerUtil.encodeString(passTwo));
					AppLockerManager.getInstance(this).setPasswordMode(AppLockerManager.PIN_LOCK);
					LockerUtil.displayToast(this, getResources().getString(R.string.pin_created));
					// This flag is written through a separate editor that is applied on its own,
					// independent of the commit below.
					LockerUtil.getPreferences(this).edit().putBoolean("firsttime_key", false).apply();
				}
				// commit writes synchronously, so the new value is stored before the result is set
				// and the activity finishes.
				editor.commit();

				// make sure that the result is passed back correctly
				setResult(RESULT_OK);

				// During first-run setup, this step marks setup as past the PIN stage and opens a
				// new instance of this activity in email mode. That instance starts without
				// IS_FROM_SPLASH, and it sends the user to LandingScreen whether the email is
				// saved or skipped.
				if (isFromSplash) {
					// ask for the security email next
					SharedPreferences.Editor pref = LockerUtil.getPreferences(this).edit();
					pref.putBoolean("firsttime_key", false);
					pref.putBoolean("PREF_KEY_IS_FIRST_APP_LOADING", true);
					pref.commit();
					LockerUtil.getPreferences(this).edit().putBoolean("appseting_lock_thenewapp", false).apply();
					LockerUtil.displayToast(this, getResources().getString(R.string.pin_created));
					final Intent in = new Intent(this, ResetPinPswActivity.class);
					in.putExtra(FIRST_TIME_EMAIL, true);
					startActivity(in);
				}
				finish();
			}
			break;
		case R.id.key_cancel:
		// The pad's cancel key and the create-layout cancel button share the same handling.
		case R.id.pass_create_cancle:
			cancelPressed();
			break;
		}
	}
	/**
	 * Enables or disables the button and shows its state through the text color: solid white when
	 * enabled and a translucent white when disabled.
	 */
	private void btnEnable (Button btn, boolean isEnable) {
		if (isEnable) {
			btn.setEnabled(true);
			btn.setTextColor(Color.parseColor("#ffffff"));
		} else {
			btn.setEnabled(false);
			btn.setTextColor(Color.parseColor("#80ffffff"));
		}

	}

	/**
	 * The address is checked again at save time and is not taken on trust from the button's state.
	 * A valid address is committed, a toast confirms it and the user goes on to LandingScreen. An
	 * invalid one shows a toast and keeps the screen open.
	 */
	protected void saveEmail() {
		// save email in shared preferences
		String emailAdd = passwordEditText.getText().toString();
		if (LockerUtil.isValidEmail(emailAdd)) {
			SharedPreferences preferences = LockerUtil.getPreferences(this);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("securityemail", emailAdd);
			editor.commit();
			LockerUtil.displayToast(this, getResources().getString(R.string.sec_email_saved));
			startActivity(new Intent(this, LandingScreen.class));
			finish(); 
		}
		else {
			LockerUtil.displayToast(this, getResources().getString(R.string.enter_valid_email));
		}
	}

	/**
	 * Registered only on the PIN delete key in the code shown: a long press clears the whole entry
	 * after a vibration.
	 */
	@Override
	public boolean onLongClick(View v) {
		// delete all password
		LockerUtil.vibrate(this);
		passwordEditText.setText("");
		return true;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so normal click handling still runs.
		return false;
	}

	/**
	 * enter password into edit text
	 */
	private void enterKey(String x) {
		passwordEditText.append(x);
	}

	/**
	 * utility method to handle cancelKey pressed is a bit complicated
	 */
	private void cancelPressed() {
		// In email mode, cancel works as a skip: nothing is saved and the user goes on to
		// LandingScreen.
		if (mode == FIRST_TIME_EMAIL_MODE){
			startActivity(new Intent(this, LandingScreen.class));
			finish(); 
		}

		// On the first step, cancel leaves the screen. On the confirmation step it discards
		// passOne and restores the first-step labels for the current mode.
		if (passOne.isEmpty()) {
			if (isFromSplash) {
				// back to splash screen
				LockerUtil.getPreferences(this).edit().putBoolean("firsttime_key", true).commit();
				finish();
			} else {
				finish();
			}

		} else {
			if (mode == AppLockerManager.PASSWORD_LOCK) {
				passOne = "";
				passLable.setText(getResources().getString(R.string.create_password));
				passwordEditText.setText("");
				passContinue.setText(getResources().getString(R.string.continue_text));
				passCreateCancle.setText(getResources().getString(R.string.cancel));
			} else {
				passOne = "";

				// The splash labels are restored here, matching what initUi set up on the first
				// step.
				if (isFromSplash) {
					passLable.setText(getResources().getString(R.string.initial_create_pin));
					passCreateCancle.setText(R.string.exit_button);

				}else {
					passLable.setText(getResources().getString(R.string.create_pin));
					passCreateCancle.setText(getResources().getString(R.string.cancel));
				}

				passwordEditText.setText("");
				passContinue.setText(getResources().getString(R.string.continue_text));

			}

		}

	}

	@Override
	public void onBackPressed() {


		// Back has the same effect as an exit from the splash flow: the first-time flag is
		// restored before finishing.
		if (isFromSplash) {
			LockerUtil.getPreferences(this).edit().putBoolean("firsttime_key", true).commit();
		}
		// Back in email mode still moves on to LandingScreen, just as skip does.
		if (mode == FIRST_TIME_EMAIL_MODE){
			startActivity(new Intent(this, LandingScreen.class));
		}
		finish();
	}


	/********************************* Email Animation ******************************************/

	private void initFloatingAnimation() {
		isFirstTimeKeyboardShowed = false;
		// This runs on every layout pass of the parent. The largest frame bottom seen so far is
		// taken as the keyboard-free bottom, and a smaller current bottom is read as a soft
		// keyboard covering the rest.
		viewParentWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();

				viewParentWrapper.getWindowVisibleDisplayFrame(r);
				mNoKeyboardBottomValue = Math.max(mNoKeyboardBottomValue, r.bottom);

				// Nothing happens until the frame first shrinks. After the keyboard has been seen
				// once, every pass is checked so that the bar can also float back down.
				if (r.bottom != mNoKeyboardBottomValue || isFirstTimeKeyboardShowed) {

					// Worked case: a keyboard-free bottom of 1920 and a current bottom of 1100
					// give a heightDiff of 820 pixels, which becomes mKeyboardHeight when it
					// exceeds the threshold.
					int heightDiff = mNoKeyboardBottomValue - r.bottom;

					// Both animations are built lazily before the keyboard is first shown, so the
					// float-down check below never uses a null animation once the flag is set.
					if (!isFirstTimeKeyboardShowed) {
						floatUpAnim = new FloatOverKeyboardAnimation(true);
						floatDownAnim = new FloatOverKeyboardAnimation(false);
					}

					// The threshold from PasswordLockScreenController separates a real keyboard
					// from small frame changes. Anything at or below it is treated as the keyboard
					// being hidden.
					if(heightDiff > PasswordLockScreenController.getSoftKeyboardThreshold(ResetPinPswActivity.this))
					{
						isFirstTimeKeyboardShowed = true;

						mKeyboardHeight = heightDiff;

						// hasStarted stops repeated layout passes from restarting the same
						// float-up. Creating a fresh float-down afterwards lets the next hide be
						// animated.
						if (!floatUpAnim.hasStarted()) {
							floatUpAnim.setInterpolator(new DecelerateInterpolator());
							floatUpAnim.setDuration(200);
							passCreateLayWrapper.startAnimation(floatUpAnim);
							floatDownAnim = new FloatOverKeyboardAnimation(false);
						}

					}
					else if (!floatDownAnim.hasStarted() && isFirstTimeKeyboardShowed) {

						floatDownAnim.setInterpolator(new DecelerateInterpolator());
						floatDownAnim.setDuration(200);
						passCreateLayWrapper.startAnimation(floatDownAnim);
						floatUpAnim = new FloatOverKeyboardAnimation(true);

					}
				}
			}
		});


	}


	/**
	 * Animates the bottom margin of the button bar between 0 and mKeyboardHeight so the bar rides
	 * on top of the soft keyboard. Each frame sets new layout params, which requests a layout, so
	 * the global layout listener fires during the animation and relies on its hasStarted checks.
	 */
	private class FloatOverKeyboardAnimation extends Animation {

		private boolean up = false;

		public FloatOverKeyboardAnimation(boolean up) {
			this.up = up;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) passCreateLayWrapper.getLayoutParams();
            // Float-up grows the margin from 0 to the keyboard height, and float-down shrinks it
            // back. With a height of 820 and an interpolated time of 0.5, either direction gives a
            // margin of 410.
            if(up) {
                params.bottomMargin = (int) ((mKeyboardHeight) * interpolatedTime);
            } else {
                params.bottomMargin = (int) ((mKeyboardHeight  )* (1.0f - interpolatedTime));
            }
			passCreateLayWrapper.setLayoutParams(params);
		}
	}
	/********************************************************************************************/

	@Override
	protected void onDestroy() {
		// The background image is released before the activity's own teardown runs.
		LockerUtil.recycleImageView(bgImage);
		super.onDestroy();
	}
}
