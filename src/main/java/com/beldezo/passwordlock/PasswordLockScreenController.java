/*
 * Runs a lock screen that opens when the typed text equals a stored secret, either as a numeric
 * PIN or as a full-text password. init reads the vibration and mode settings, builds a
 * FailedAccessCounter, and calls initUi to bind the views and listeners for the current mode. It
 * then calls applyMode to load the stored secret from preferences and finish the keypad. Every
 * key, whether on the PIN pad, the letter keyboard or backspace, only edits passwordEditText; its
 * TextWatcher checks the whole text against userPassword on each change and reports failed
 * attempts to the counter. A match calls unlock, which records unlock times when settings allow
 * and hands control back to the LockUtil.
 */
package com.beldezo.passwordlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.lockmodule.ILockScreenController;
import com.dalrotia.misiglock.utils.FailedAccessCounter;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.misiglock.utils.PhoneHandlerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.Date;
import java.util.Random;

/**
 * Serves as the lock module's controller and as the click and long-click listener for its own PIN
 * keys, cancel, delete, switch and help views. The letter keyboard uses the separate
 * keyboardListener instead.
 */
public class PasswordLockScreenController implements ILockScreenController, View.OnLongClickListener, View.OnClickListener {
	/**
	 * Created in init with "MISIG" and a 60000 ms value. The TextWatcher compares text only while
	 * isOpen() is true, so during a block even the right secret does not unlock.
	 */
	protected FailedAccessCounter counter;
	private String passOne;
	private String hexcolor;
	private String appName;
	private Vibrator vibrator;

	private RelativeLayout backBtnLay = null;
	private EditText passwordEditText = null;
	private LinearLayout forgotPassButton = null;
	private ImageView deleteKey = null;
	private ImageView cancelKey = null;
	private ImageView mAppIcon = null;
	/**
	 * Holds the decoded secret for the current mode, loaded in applyMode. It is compared whole
	 * against the field's text on every change, so a prefix match does nothing.
	 */
	private String userPassword = "";
	private LinearLayout switchButton = null;
	private Context context;
	private int layoutId;
	private LockUtil lockInstance;

	private TextView mPassLable = null;

	private TextView keyOne = null;
	private TextView keyTwo = null;
	private TextView keyThree = null;
	private TextView keyFour = null;
	private TextView keyFive = null;
	private TextView keySix = null;
	private TextView keySeven = null;
	private TextView keyEight = null;
	private TextView keyNine = null;
	private TextView keyZero = null;

	private ForgotPasswordController forgotPass;

	private LinearLayout passCreateLay = null;
	private Button passCreateCancle = null;
	private Button passContinue = null;

	/**
	 * When true, initUi shuffles numberArray before the PIN keys are labelled, giving a new digit
	 * layout on each initUi call.
	 */
	private boolean isKeyBoardRandom = false;

	/**
	 * Digit order for the ten PIN keys. applyMode labels key N with numberArray[N] and onClick
	 * enters numberArray[N], so after a shuffle a key's label and the digit it types always agree.
	 */
	private String[] numberArray = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

	private boolean vibrate = false;

	/**
	 * Starts as the PIN mode and is replaced in init by the saved mode. initUi, applyMode and the
	 * blocked-message reset all branch on it; switching to PIN sets it directly.
	 */
	private int mode = AppLockerManager.PIN_LOCK;

	private boolean isMainApp = false;

	/**
	 * Extras describing the app being locked; unlock reads its profile flag, database id and
	 * package name from it.
	 */
	private Bundle mBundleForAppLocking = null;

	// Backspace for alphanumeric digit

	private boolean charectarDeleted = true;
	/**
	 * Length of the text at the last mismatching change. Together with charectarDeleted, it lets
	 * the TextWatcher count one failure per attempt rather than one per key.
	 */
	private int prevPassLength = 0;

	private ImageView bgImage;

	private LinearLayout appIconLay;

	/**
	 * Converted to pixels by getSoftKeyboardThreshold.
	 */
	private static final int THRESHOLD_FOR_INDICATING_SOFTKEYBOARD_IN_DP = 120;

	private RelativeLayout viewParentWrapper;

	/**
	 * Characters typed by the letter keyboard when caps lock is off; 37 entries whose positions
	 * match arrayOfTextButtons and the indexes used in keyboardListener, with the dot at index 29.
	 */
	public static String[] arKeyboardValuesLowerCase = {"1", "2", "3", "4", "5", "6", "7", "8",
			"9", "0", "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g",
			"h", "j", "k", "l", ".", "z", "x", "c", "v", "b", "n", "m"};
	/**
	 * Characters typed when caps lock is on, by the same positions as the lower-case array. For
	 * example, index 0 types "1" or "!", and index 10 types "q" or "Q".
	 */
	public static String[] arKeyboardValuesUpperCase = {"!", "@", "#", "$", "%", "^", "&", "*",
			"(", ")", "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G",
			"H", "J", "K", "L", ",", "Z", "X", "C", "V", "B", "N", "M"};
	/**
	 * Works out to 37 + 2 = 39. The keyboard drawables are read at indexes 0 to 36 for the text
	 * keys, 37 for shift and 38 for backspace.
	 */
	public static int totalNumberOfKeyboardButtons = arKeyboardValuesLowerCase.length + 2; //+1 for shift button ; //+1 for backspace button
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
	// for letters flag shift/capslockOn changes keyboard value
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
	private TextView letterZ;
	private TextView letterX;
	private TextView letterC;
	private TextView letterV;
	private TextView letterB;
	private TextView letterN;
	private TextView letterM;
	// control buttons
	private TextView btnDot;
	private LinearLayout btnShift;
	private LinearLayout btnBackspace;
	private boolean isCapslockOn = false;

	/**
	 * Filled only in password mode. Its order must match both key value arrays, because
	 * updateKeyboardWithCapslockMode labels button i with entry i.
	 */
	TextView[] arrayOfTextButtons; //lowerCase and Upcase strings arrays used with this index  array , in correspondence to positions in "arrayOfTextButtons"
	// BEGIN control buttons icons
	private ImageView ivShiftIcon;
	private ImageView ivBackspaceIcon;
	// END control buttons icons


	public PasswordLockScreenController(Context ctx, int layoutId, String hexcolor, boolean isKeyBoardRandom, String appName) {
		// Only stores values. Views, settings and the counter are set up later in init.
		this.hexcolor = hexcolor;
		this.isKeyBoardRandom = isKeyBoardRandom;
		this.appName = appName;
		this.context = ctx;
		this.layoutId = layoutId;
	}

	/**
	 * Order matters here: the counter must exist before initUi, which sets its listener and whose
	 * TextWatcher reads it. initUi must also run before applyMode, which uses the views it binds.
	 * With no context, it unlocks the LockUtil, if present, and stops.
	 */
	@Override
	public void init(View view, LockUtil lockInstance, boolean isMainApp, Bundle bundleForAppLocking) {
		if(context == null){
			if(lockInstance != null){
                lockInstance.unlock();
            }
			return;
		}
		this.lockInstance = lockInstance;
		this.isMainApp = isMainApp;
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrate = AppLockerManager.getInstance(context).isTouchVibrationOn();
		mode = AppLockerManager.getInstance(context).getPasswordMode();
		// The counter gets its blocked listener in initUi, so this line has to stay ahead of that
		// call.
		this.counter = new FailedAccessCounter(context, "MISIG", 60000L);
		initUi(view, context);
		applyMode();
		mBundleForAppLocking = bundleForAppLocking;
		if (mBundleForAppLocking != null) {
			if (view != null) {
				LockerUtil.initAppImageAndLabel(context, lockInstance, (ImageView) view.findViewById(R.id.password_app_icon), mBundleForAppLocking);
			}
		}
	}

	/**
	 * Loads the secret for the current mode and finishes that mode's UI. The PIN branch uses keys
	 * that initUi binds only when mode is PIN, so mode must not change between the two calls.
	 */
	private void applyMode() {
		if(context == null){
			if(lockInstance != null){
                lockInstance.unlock();
            }
			return;
		}
		if (mode == AppLockerManager.PIN_LOCK) {
			// Reads the stored value and decodes it with LockerUtil.decodeString; a missing key
			// yields "" before decoding.
			String userPassword = LockerUtil.getPreferences(context).getString(
					"pinpassword", "");
			this.userPassword = LockerUtil.decodeString(userPassword);

			deleteKey.setVisibility(View.VISIBLE);
			ThemeModelUtil.doColorControlButton(context, deleteKey);

			keyOne.setVisibility(View.VISIBLE);
			keyTwo.setVisibility(View.VISIBLE);
			keyThree.setVisibility(View.VISIBLE);
			keyFour.setVisibility(View.VISIBLE);
			keyFive.setVisibility(View.VISIBLE);
			keySix.setVisibility(View.VISIBLE);
			keySeven.setVisibility(View.VISIBLE);
			keyEight.setVisibility(View.VISIBLE);
			keyNine.setVisibility(View.VISIBLE);
			keyZero.setVisibility(View.VISIBLE);
			
			// Drawable i of the theme's button set goes to the key at position i, regardless of
			// which digit the shuffle put on it.
			keyOne.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[0]);
			keyTwo.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[1]);
			keyThree.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[2]);
			keyFour.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[3]);
			keyFive.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[4]);
			keySix.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[5]);
			keySeven.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[6]);
			keyEight.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[7]);
			keyNine.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[8]);
			keyZero.setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[9]);
			
            int textcolor = ThemesStorageHelper.getActiveTheme(context).getTextColor();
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

			// Delete gets both this controller's click handler, which removes one character, and
			// its long-click handler, which clears the field.
			deleteKey.setOnClickListener(this);
			deleteKey.setOnLongClickListener(this);
			keyOne.setOnClickListener(this);
			// With shuffling on, key one may show "7"; its click then enters numberArray[0], which
			// is the same "7".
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

			// switchButton is only looked up in password mode, so it may be null here; when
			// present, it is hidden because it only offers a switch to PIN.
			if (switchButton != null) {
				switchButton.setVisibility(View.GONE);
			}

			mPassLable.setText(context.getResources().getString(R.string.enter_pin));
			editSetToPin();
		} else {
			String userPassword = LockerUtil.getPreferences(context).getString(
					"alphanumericpassword", "");
			this.userPassword = LockerUtil.decodeString(userPassword);

			if (switchButton != null) {
				switchButton.setVisibility(View.VISIBLE);
			}
			
			mPassLable.setText(context.getResources().getString(R.string.enter_password));
			editSetToPassword();
		}
	}

	/**
	 * Binds the views shared by both modes, then the PIN pad or the letter keyboard depending on
	 * mode. onClick calls this again on a new view when switching to PIN.
	 */
	private void initUi(View parentView, Context context) {
		if(context == null){
			if(lockInstance != null){
                lockInstance.unlock();
            }
			return;
		}
        // The shuffle must run before applyMode reads numberArray to label the keys.
        if(isKeyBoardRandom) {
            shuffleArray();
        }

            bgImage = (ImageView) parentView.findViewById(R.id.password_background_lay);
            ThemeModelUtil.doColorBackgroundFromTheme(context, bgImage);

            appIconLay = (LinearLayout) parentView.findViewById(R.id.password_app_icon_lay);
            ThemeModelUtil.doSetRingAroundAppIconAsBg(context, appIconLay);


            forgotPassButton = (LinearLayout) parentView.findViewById(R.id.login_help_wrapper);
            forgotPassButton.setOnClickListener(this);
            // Help stays usable only when the advance protection setting is true; otherwise it is
            // disabled and removed from the layout.
            if (!LockerUtil.getPreferences(context).getBoolean("appseting_lock_advanceprotection", false)) {
                forgotPassButton.setClickable(false);
                forgotPassButton.setVisibility(View.GONE);
            }

            passwordEditText = (EditText) parentView.findViewById(R.id.password_edittext);
            passwordEditText.setTextColor(ThemesStorageHelper.getActiveTheme(context).getTextColor());
            // All checking happens in this watcher, so key handlers, backspace and clears only
            // need to change the field's text.
            passwordEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (counter.isOpen()) {
                        // Exact match unlocks. The unlock argument is true for a locked app and
                        // false for the main app.
                        if (userPassword.equals(s.toString())) {
                            counter.registerSuccess();
                            unlock(!isMainApp);
                        } else {
                            // check if the char is deleted or not
                            if (charectarDeleted) {
                                if (s.length() > prevPassLength) {
                                    // With the flag true, at the start or after a deletion, the
                                    // first growth counts one failure. Against a stored "9999",
                                    // typing "1" from empty registers a failure, typing "2" next
                                    // does not, deleting back to "1" sets the flag, and typing "5"
                                    // counts a second failure.
                                    counter.registerFailed();
                                }
                            }


                            // check if the password length is smaller than the
                            // prev length
                            if (prevPassLength > s.length()) {
                                // Clearing the field with setText("") also counts as a deletion,
                                // so the next typed key starts a new counted attempt.
                                charectarDeleted = true;
                            } else {
                                charectarDeleted = false;
                            }

                            // Updated only on mismatches, because a match leaves the screen
                            // through unlock.
                            prevPassLength = s.length();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Plays one short buzz before every text change, including programmatic
                    // clears: 0 ms delay, then 65 ms on; a repeat index of -1 means it is not
                    // repeated.
                    long[] pattern = {0, 65, 0};
                    if (vibrate) {
                        vibrator.vibrate(pattern, -1);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mPassLable = (TextView) parentView.findViewById(R.id.password_lable);
            mPassLable.setTextColor(ThemesStorageHelper.getActiveTheme(context).getTextColor());
            mAppIcon = (ImageView) parentView.findViewById(R.id.password_app_icon);

            // set click listener on close button
            cancelKey = (ImageView) parentView.findViewById(R.id.key_cancel);
            ThemeModelUtil.doColorControlButton(context, cancelKey);
            cancelKey.setOnClickListener(this);

            // Shows the remaining block time in red, then restores the mode's prompt and theme
            // color after 5000 ms.
            counter.setListener(new FailedAccessCounter.IOnBlockedListener() {
                public void onBlocked(Date end) {
                    final Date now = new Date();
                    // Remaining minutes are rounded, with at least 1 shown; an end 90 s away gives
                    // 90000 / 60000 = 1.5, which rounds to 2.
                    long disabledMinutes = Math.round((double) (end.getTime() - now
                            .getTime()) / 60000);
                    if (disabledMinutes <= 0)
                        disabledMinutes = 1;

                    String blockedText = context.getResources().getQuantityString(
                            R.plurals.phone_disabled_time, (int) disabledMinutes,
                            disabledMinutes);
                    mPassLable.setText(blockedText);
                    mPassLable.setTextColor(Color.RED);
                    mPassLable.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The null check covers a clear() that runs during the 5 s delay,
                            // since clear sets mPassLable to null.
                            if (mPassLable != null) {
                                if (mode == AppLockerManager.PIN_LOCK) {
                                    mPassLable.setText(context.getResources().getString(R.string.enter_pin));
                                } else {
                                    mPassLable.setText(context.getResources().getString(R.string.enter_password));
                                }
                                mPassLable.setTextColor(ThemesStorageHelper.getActiveTheme(context).getTextColor());

                            }
                        }
                    }, 5000);

                }


            });

            // The PIN keypad background comes from hexcolor via Color.parseColor, which throws
            // IllegalArgumentException on a string it cannot parse.
            if (mode == AppLockerManager.PIN_LOCK) {
                ((LinearLayout) parentView.findViewById(R.id.password_keyboard_lay))
                        .setBackgroundColor(Color.parseColor(hexcolor));
                deleteKey = (ImageView) parentView.findViewById(R.id.password_delete_key);
                keyOne = (TextView) parentView.findViewById(R.id.key_one);
                keyTwo = (TextView) parentView.findViewById(R.id.key_two);
                keyThree = (TextView) parentView.findViewById(R.id.key_three);
                keyFour = (TextView) parentView.findViewById(R.id.key_four);
                keyFive = (TextView) parentView.findViewById(R.id.key_five);
                keySix = (TextView) parentView.findViewById(R.id.key_six);
                keySeven = (TextView) parentView.findViewById(R.id.key_seven);
                keyEight = (TextView) parentView.findViewById(R.id.key_eight);
                keyNine = (TextView) parentView.findViewById(R.id.key_nine);
                keyZero = (TextView) parentView.findViewById(R.id.key_zero);
            } else {
                // The switch view may be absent from a layout, so it gets a listener only when
                // found.
                switchButton = (LinearLayout) parentView.findViewById(R.id.ll_switch_to_pin);
                if (switchButton != null) {
                    switchButton.setOnClickListener(this);
                }
                backBtnLay = (RelativeLayout) parentView.findViewById(R.id.back_btn_wrapper);

                viewParentWrapper = (RelativeLayout) parentView.findViewById(R.id.parent_wrapper);

                number1 = (TextView) parentView.findViewById(R.id.number_1);
                number2 = (TextView) parentView.findViewById(R.id.number_2);
                number3 = (TextView) parentView.findViewById(R.id.number_3);
                number4 = (TextView) parentView.findViewById(R.id.number_4);
                number5 = (TextView) parentView.findViewById(R.id.number_5);
                number6 = (TextView) parentView.findViewById(R.id.number_6);
                number7 = (TextView) parentView.findViewById(R.id.number_7);
                number8 = (TextView) parentView.findViewById(R.id.number_8);
                number9 = (TextView) parentView.findViewById(R.id.number_9);
                number0 = (TextView) parentView.findViewById(R.id.number_0);

                letterQ = (TextView) parentView.findViewById(R.id.letter_q);
                letterW = (TextView) parentView.findViewById(R.id.letter_w);
                letterE = (TextView) parentView.findViewById(R.id.letter_e);
                letterR = (TextView) parentView.findViewById(R.id.letter_r);
                letterT = (TextView) parentView.findViewById(R.id.letter_t);
                letterY = (TextView) parentView.findViewById(R.id.letter_y);
                letterU = (TextView) parentView.findViewById(R.id.letter_u);
                letterI = (TextView) parentView.findViewById(R.id.letter_i);
                letterO = (TextView) parentView.findViewById(R.id.letter_o);
                letterP = (TextView) parentView.findViewById(R.id.letter_p);
                letterA = (TextView) parentView.findViewById(R.id.letter_a);
                letterS = (TextView) parentView.findViewById(R.id.letter_s);
                letterD = (TextView) parentView.findViewById(R.id.letter_d);
                letterF = (TextView) parentView.findViewById(R.id.letter_f);
                letterG = (TextView) parentView.findViewById(R.id.letter_g);
                letterH = (TextView) parentView.findViewById(R.id.letter_h);
                letterJ = (TextView) parentView.findViewById(R.id.letter_j);
                letterK = (TextView) parentView.findViewById(R.id.letter_k);
                letterL = (TextView) parentView.findViewById(R.id.letter_l);
                letterZ = (TextView) parentView.findViewById(R.id.letter_z);
                letterX = (TextView) parentView.findViewById(R.id.letter_x);
                letterC = (TextView) parentView.findViewById(R.id.letter_c);
                letterV = (TextView) parentView.findViewById(R.id.letter_v);
                letterB = (TextView) parentView.findViewById(R.id.letter_b);
                letterN = (TextView) parentView.findViewById(R.id.letter_n);
                letterM = (TextView) parentView.findViewById(R.id.letter_m);


                btnDot = (TextView) parentView.findViewById(R.id.btn_dot);
                btnShift = (LinearLayout) parentView.findViewById(R.id.btn_shift);
                btnBackspace = (LinearLayout) parentView.findViewById(R.id.btn_backspace);
                // Position i here must match position i in both key value arrays; btnDot sits at
                // 29, between L and Z.
                arrayOfTextButtons = new TextView[]{number1, number2, number3, number4,
                        number5, number6, number7, number8, number9, number0, letterQ,
                        letterW, letterE, letterR, letterT, letterY, letterU, letterI, letterO, letterP, letterA,
                        letterS, letterD, letterF, letterG, letterH, letterJ, letterK, letterL, btnDot, letterZ, letterX, letterC,
                        letterV, letterB, letterN, letterM};


                int textColor = ThemesStorageHelper.getActiveTheme(context).getTextColor();
                // Each text key gets the theme color, the shared keyboard listener and keyboard
                // drawable i.
                for (int i = 0; arrayOfTextButtons.length > i; i++) {
                    arrayOfTextButtons[i].setTextColor(textColor);
                    arrayOfTextButtons[i].setOnClickListener(keyboardListener);
                    arrayOfTextButtons[i].setBackground(ThemeModelUtil.getArrOfKeyboardDrawables(context)[i]);
                }


                btnShift.setOnClickListener(keyboardListener);
                // Shift and backspace use drawables 37 and 38, after the 37 text keys.
                btnShift.setBackground(ThemeModelUtil.getArrOfKeyboardDrawables(context)[37]);
                btnBackspace.setOnClickListener(keyboardListener);
                // A long press on backspace clears the whole field, which the watcher then treats
                // as a deletion.
                btnBackspace.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LockerUtil.vibrate(v.getContext());
                        passwordEditText.setText("");
                        return true;
                    }
                });
                btnBackspace.setBackground(ThemeModelUtil.getArrOfKeyboardDrawables(context)[38]);
                // BEGIN control buttons icons
                ivShiftIcon = (ImageView) parentView.findViewById(R.id.iv_icon_shift);
                ThemeModelUtil.doColorKeyboardCtrlBtnIcon(context, ivShiftIcon, false);
                ivBackspaceIcon = (ImageView) parentView.findViewById(R.id.iv_icon_backspace);
                ThemeModelUtil.doColorKeyboardCtrlBtnIcon(context, ivBackspaceIcon, false);
                // END control buttons icons

                updateKeyboardWithCapslockMode();
            }
            // The keep-unlocked hint is offered in both modes.
            LockerUtil.showKeepUnlockedHintLayer(context, parentView);
        }

    /**
     * Change keyboard value based on if capslock is enabled or not. Placed into methot to be able to call from
     * 1. Init Soft KB / new PassScreen layout
     * 2. shift pressed
     */
    private void updateKeyboardWithCapslockMode() {
        // Called from initUi in password mode and on each shift press. It needs
        // arrayOfTextButtons, which exists only after password-mode initUi.
        if(context == null){
			if(lockInstance != null){
                lockInstance.unlock();
            }
			return;
		}
        // Set on layout keyboard value based of whether capslock is enabled or not
        int numOfButtons = arrayOfTextButtons.length;
        // All three arrays must hold 37 entries. On a mismatch, only an error is logged and the
        // labels stay unchanged.
        if(numOfButtons != arKeyboardValuesLowerCase.length || numOfButtons != arKeyboardValuesUpperCase.length){
            Log.e("LOG_TAG", "ERROR: arrayOfTextButtons.length != arKeyboardValuesLowerCase.length");
        }
        else {
            if (isCapslockOn) {
                for (int i = 0; numOfButtons > i; i++) {
                    arrayOfTextButtons[i].setText(arKeyboardValuesUpperCase[i]);
                }

                // The shift icon's highlight follows caps lock: true when on, false when off.
                ThemeModelUtil.doColorKeyboardCtrlBtnIcon(context, ivShiftIcon, true);


            } else {
                for (int i = 0; numOfButtons > i; i++) {
                    arrayOfTextButtons[i].setText(arKeyboardValuesLowerCase[i]);
                }


                ThemeModelUtil.doColorKeyboardCtrlBtnIcon(context, ivShiftIcon, false);
            }
        }

    }

    /**
     * Appends the character at this index from the array matching the caps state, so labels and
     * typed text come from the same source. Each append fires the TextWatcher check.
     */
    private void enterKeyboardKey(int indexOfButton){
        // set password value
        if(!isCapslockOn){
            passwordEditText.append(arKeyboardValuesLowerCase[indexOfButton]);
        }
        else {
            passwordEditText.append(arKeyboardValuesUpperCase[indexOfButton]);
        }
    }

    /**
     * Maps each letter-keyboard view id to its array index. Shift toggles caps lock and relabels
     * the keys without typing, and backspace removes one character.
     */
    private View.OnClickListener keyboardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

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
                    //change isCapslockOn status
                    isCapslockOn = !isCapslockOn;
                    // Code to change keyboard button values based on isCapslockOn mode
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

                // backspace pressed
                case R.id.btn_backspace:
                    backspacePressed();
                    break;
            }
        }
    };

	/**
	 * Masks typed characters and marks the field as text-password input with suggestions off for
	 * any system keyboard.
	 */
	private void editSetToPassword() {
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	/**
	 * Same masking as password mode, but with a numeric password input type.
	 */
	private void editSetToPin() {
		passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	/**
	 * The parameter shadows the mode field. True unlocks a locked app and records times when
	 * allowed; false releases the lock for the main app without recording anything.
	 */
	private void unlock(boolean mode) {
		if(context == null){
			if(lockInstance != null){
                lockInstance.unlock();
            }
			return;
		}

		PhoneHandlerUtil.getInstance().disabled(context);
		// With brief exit allowed, the current time in milliseconds is stored for this app's
		// database row, identified by the profile flag and id from the bundle.
		if (mode && LockerUtil.getPreferences(context).getBoolean("appseting_allowbriefexit", false)) {
			if (mBundleForAppLocking != null) {
				boolean isProfileApp = mBundleForAppLocking.getBoolean("isProfileAppBundleKey", false);
				// Defaults to -1 when the bundle has no id.
				int dbid = mBundleForAppLocking.getInt("dbIdBundleKey", -1);
				DatabaseManager.getInstance(context).updatePasswordTime(isProfileApp, dbid, String.valueOf(System.currentTimeMillis()));
			}
		}
		// if allow keep unlocked option is true, remember the time of this unlock
		if ( mode && LockerUtil.getPreferences(context).getBoolean("appseting_allow_keep_unlocked", false) ) {
			SharedPreferences.Editor editor = LockerUtil.getPreferences(context).edit();
			String token = String.valueOf(System.currentTimeMillis());
			editor.putString("keep_unlocked_last_unlock", token).apply();
		}

		if ( mode ) {
			String appPackage = "";
			if ( mBundleForAppLocking != null ) {
				// Bundle.getString returns null when the key is absent, which replaces the empty
				// default.
				appPackage = mBundleForAppLocking.getString("appPackageNameBundleKey");
			}
			lockInstance.successUnlock(appPackage);
		} else {
			lockInstance.unlock();
		}
	}

	// Method to delete last character and set pass on new string without last char
	private void backspacePressed() {
     		// Drops the last character and keeps the cursor at the end. For example, "1234"
     		// becomes "123" with the cursor at 3. An empty field is left as is.
     		String s = passwordEditText.getText().toString();

            if(s.length() > 0) {
                passwordEditText.setText(s.substring(0, s.length() - 1));
                if (passwordEditText != null) {
                    // make the cursor at the end.
                    passwordEditText.setSelection(s.length() - 1);
                }
            }
	}

	/**
	 * Every click routed here vibrates first when vibration is on, then acts on the view id.
	 */
	@Override
	public void onClick(View v) {
		long[] pattern = {0, 65, 0};

		if (vibrate) {
			vibrator.vibrate(pattern, -1);
		}

		switch (v.getId()) {

			case R.id.key_cancel:
					// From the main app, it force-closes and releases the lock; from a locked app,
					// it sends the user to the home screen.
					if (isMainApp) {
						AppLockerManager.forceClose(context);
						unlock(false);
					} else {
						AppLockerManager.getBackToHomeScreen(context);
					}
				break;

			case R.id.ll_switch_to_pin:
				// Mode and layout id must change before getView inflates the new layout and before
				// initUi and applyMode branch on mode. This order makes them bind and load the PIN
				// pad and PIN secret.
				mode = AppLockerManager.PIN_LOCK;
				layoutId = R.layout.activity_pin_matcher;
				View pswView = getView();

				lockInstance.replaceView(pswView, context, false);
				initUi(pswView,context);
				if (mBundleForAppLocking != null) {
					if (pswView != null) {
						LockerUtil.initAppImageAndLabel(context, lockInstance, (ImageView) pswView.findViewById(R.id.password_app_icon), mBundleForAppLocking);
					}
				}
				// This now clears the new view's field, so the watcher treats the switch as a
				// deletion and starts a fresh attempt.
				passwordEditText.setText("");
				applyMode();
				break;

			case R.id.key_one:
				// Each PIN key enters the digit at its position in numberArray, matching the label
				// set in applyMode.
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

			case R.id.password_delete_key:
				backspacePressed();
				break;
			case R.id.login_help_wrapper:
				// The forgot-password controller is built once and reused. Its first callback only
				// restores the lock view, while the second restores it and releases the lock.
				if ( LockerUtil.getPreferences(context).getBoolean("appseting_lock_advanceprotection", false)) {
					if (forgotPass == null) {
						forgotPass = new ForgotPasswordController();
						forgotPass.init(context, new Runnable() {

							@Override
							public void run() {
								lockInstance.replaceViewBack(forgotPass.getView(), context);
							}
						}, new Runnable() {

							@Override
							public void run() {
								lockInstance.replaceViewBack(forgotPass.getView(), context);
								unlock(false);
							}
						});
					}
					lockInstance.replaceView(forgotPass.getView(), context, true);
					// This break skips the toast, which appears only when advance protection is
					// off.
					break;
				}
				LockerUtil.displayToast(context, context.getResources().getString(R.string.pass_recovery_opt));
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (context == null) {
			if (lockInstance != null) {
				lockInstance.unlock();
			}
		} else {
			LockerUtil.vibrate(context);
			passwordEditText.setText("");
		}
		return true;
	}

	private void enterKey(String x) {
		// Appending fires the TextWatcher, which does the comparison.
		passwordEditText.append(x);
	}

	/**
	 * Shuffles the ten digits in place: each i from 9 down to 1 swaps with a random index from 0
	 * to i, so each order is equally likely.
	 */
	private void shuffleArray() {
		Random rnd = new Random();
		for (int i = numberArray.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			String a = numberArray[index];
			numberArray[index] = numberArray[i];
			numberArray[i] = a;
		}
	}

	/**
	 * Releases views, the secret, the context and the LockUtil. Afterwards, context and
	 * lockInstance are both null, so the context-guarded methods return without acting.
	 */
	@Override
	public void clear() {
		this.passwordEditText = null;
		this.forgotPassButton = null;
		this.deleteKey = null;
		this.cancelKey = null;
		this.mAppIcon = null;
		this.vibrator = null;
		this.userPassword = null;
		this.mPassLable = null;

		this.passCreateLay = null;
		this.passCreateCancle = null;
		this.passContinue = null;
		this.passOne = null;
		this.numberArray = null;
		this.hexcolor = null;
		this.appName = null;
		this.context = null;
		this.lockInstance = null;
		if( forgotPass != null ) {
			forgotPass.clear();
		}
		forgotPass = null;
		LockerUtil.recycleImageView(this.bgImage);
		this.appIconLay = null;
	}

	@Override
	public void onFinish(){
	}

	@Override
	public int getLayoutId() {
		return layoutId;
	}

	/**
	 * Inflates the current layoutId with no parent and tags the root with true. It returns null,
	 * after unlocking the LockUtil if present, when there is no context.
	 */
	@Override
	public View getView() {
		View pswLockScreenView = null;
		if(context == null){
			if(lockInstance != null){
                lockInstance.unlock();
            }
		}
		else {
			LayoutInflater inflater = LayoutInflater.from(context);
			pswLockScreenView = inflater.inflate(getLayoutId(), null);
			pswLockScreenView.setTag(true);
		}
		return pswLockScreenView;
	}

	/**
	 * Converts the 120 dp threshold to pixels using the horizontal dpi over the 160 default
	 * density. For example, an xdpi of 320 gives 120 × 2 = 240. A null context gives 0.
	 */
	public static int getSoftKeyboardThreshold(Context context){
		if(context == null){
			return 0;
		}

		// Convert the dps to pixels, based on the horizontal dpi
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		return Math.round(THRESHOLD_FOR_INDICATING_SOFTKEYBOARD_IN_DP * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}
