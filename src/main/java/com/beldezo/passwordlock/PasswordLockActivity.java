/*
 * Shows a lock screen that either checks a typed PIN or password against the stored one or walks
 * the user through creating one. onCreate reads the launching intent for mode, layout, colors and
 * images, optionally shuffles the digit labels, then initUi wires the views and picks the match or
 * create flow from EXTRA_REQUEST_CODE. Each outcome is reported both through setResult with one of
 * the result constants and through PendingIntent extras sent by runPendingIntent. onResume reloads
 * and decodes the stored secret, and a Handler registered with LockUtil under TAG while resumed
 * lets outside code report a match and close the screen.
 */
package com.beldezo.passwordlock;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.util.Random;

/**
 * The same instance is the click, long-click and touch listener for every key and button it wires
 * up, so each handler branches on the view's id or on state fields.
 */
public class PasswordLockActivity extends Activity implements View.OnLongClickListener, View.OnClickListener,
        View.OnTouchListener {

    public static final String TAG = PasswordLockActivity.class.getSimpleName();

    /**
     * ACTION_* values are request codes read from EXTRA_REQUEST_CODE; the other codes are results
     * passed both to setResult and to PendingIntent.send.
     */
    public static final int ACTION_MATCH_PASSWORD = 601;
    public static final int PASSWORD_MATCHED = 602;
    public static final int USER_CANCELED = 603;
    public static final int PASSWORD_CREATED = 604;
    public static final int USER_FORGOT_PASSWORD = 605;
    public static final int ACTION_CREATE_PASSWORD = 600;
    /**
     * Keys of intent extras the caller sets; the literal strings must match what the caller
     * writes, spelling included.
     */
    public static final String EXTRA_INITIATED_FROM = "initatedfrom";
    public static final String EXTRA_APP_NAME = "appName";
    public static final String EXTRA_APP_ICON = "appIcon";
    public static final String EXTRA_USER_PASSWORD = "userPassword";
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_PASS_RECOVERY = "passRecovery";
    public static final String EXTRA_AUTO_ARRANGE_KEYBOARD = "autoarrangekeyboard";
    /**
     * Preference keys under which the encoded secrets are stored, one per mode.
     */
    public static final String ALPHANUMERIC_PASS = "alphanumericpassword";
    public static final String PIN_PASSWORD = "pinpassword";
    public static final String PATTERN_PASS = "patternpassword";
    /**
     * Each of these extras may hold a PendingIntent that runPendingIntent sends when the matching
     * outcome occurs; absent ones are simply skipped.
     */
    public static final String EXTRA_PENDING_PASSWORD_MATCHED = "extraPendingPasswordMatched";
    public static final String EXTRA_PENDING_PASSWORD_MATCHED_FOR_RESULT = "extraPendingPasswordMatchedForResult";
    public static final String EXTRA_PENDING_USER_CANCELED = "extraPendingUserCanceled";
    public static final String EXTRA_PENDING_USER_FORGOT_PASSWORD = "extraPendingUserForgotPassword";
    public static final String EXTRA_PENDING_PASSWORD_CREATED = "extraPendingPasswordCreated";
    public static final String EXTRA_PENDING_SWITCH_TO_PIN = "extraPndingSwitchToPin";

    private EditText passwordEditText = null;

    private LinearLayout forgotPassButton = null;
    private ImageView deleteKey = null;
    private ImageView cancleKey = null;
    private ImageView appIcon = null;
    /**
     * Decoded stored secret, reloaded in onResume; typed text is compared against it on every
     * change while matching.
     */
    private String userPassword = "";
    private Vibrator vibrator;

    private TextView passLable = null;
    private LinearLayout passCreateLay = null;
    private Button passCreateCancle = null;
    private Button passContinue = null;
    /**
     * First entry during creation, held until the confirm step compares the second entry with it.
     */
    private String passOne;

    /**
     * Set in initUi to ACTION_MATCH_PASSWORD or ACTION_CREATE_PASSWORD; while it is still 0 the
     * text watcher does nothing.
     */
    private int actionToBeDone = 0;
    private boolean isKeyBoardRandom = false;
    /**
     * Passed to LockUtil.checkLockStability at the start of onCreate.
     */
    private static int key = 640;
    /**
     * Labels of the ten digit keys in layout order one to nine, then zero; onClick reads the same
     * index the label came from, so after shuffling a key still enters the digit it shows.
     */
    String[] numberArray = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
    private boolean passwordRecovery = false;

    /**
     * Mode: 500 for PIN, 501 for alphanumeric password.
     */

    private int mode = AppLockerManager.PIN_LOCK;
    /**
     * Set once the email step starts; from then on onResume and onPause show and hide the soft
     * keyboard.
     */
    private boolean useSoftInput = false;

    public static final String EXTRA_THEME_LAYOUT = "themelayout";
    public static final String EXTRA_MODE = "extraMode";
    public static final String EXTRA_APPLIED_THEME = "AppliedTheme";
    public static final String EXTRA_BACKGROUND = "background";
    public static final String EXTRA_IS_FROM_SPLASH = "isFromSplash";
    public static final String EXTRA_KEYBOARD_COLOR = "keyboardcolor";
    /**
     * Theme name from the intent, compared in onTouch; the empty default keeps those equals calls
     * from throwing.
     */
    private String appliedTheme = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LockUtil.checkLockStability(this, key);
        // requestWindowFeature must run before setContentView, which happens inside the block
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        try {
            if (intent != null) {
                // A mode in the intent wins; otherwise the mode stored by AppLockerManager is
                // used.
                mode = intent.getIntExtra(EXTRA_MODE, AppLockerManager.getInstance(this).getPasswordMode());
                String theme = intent.getStringExtra(EXTRA_APPLIED_THEME);
                if (theme != null) {
                    appliedTheme = theme;
                }

                // The caller may supply its own layout, which must contain every id looked up here
                // and in initUi.
                int layoutId = getIntent().getIntExtra(EXTRA_THEME_LAYOUT, R.layout.activity_pin_matcher);
                setContentView(layoutId);

                // set the keyboard color and background on the password screen.
                String hexcolor = getIntent().getStringExtra(EXTRA_KEYBOARD_COLOR);
                // The color string goes through Color.parseColor; a bad string throws, the catch
                // below swallows it, and the background image step is then skipped as well.
                if (hexcolor != null && !"#00000000".equals(hexcolor)) {
                    LinearLayout keyboardParent = (LinearLayout) findViewById(R.id.password_keyboard_lay);
                    keyboardParent.setBackgroundColor(Color.parseColor(hexcolor));
                }

                // The background arrives as encoded image bytes; decodeByteArray yields null for
                // data it cannot decode, leaving the layout's own image.
                byte[] bitmapdataBack = getIntent().getByteArrayExtra(EXTRA_BACKGROUND);
                Bitmap bitmapback = null;
                if (bitmapdataBack != null) {
                    bitmapback = BitmapFactory.decodeByteArray(bitmapdataBack, 0, bitmapdataBack.length);
                }

                if (bitmapback != null) {
                    ImageView backgroundParent = (ImageView) findViewById(R.id.password_background_lay);
                    backgroundParent.setImageBitmap(bitmapback);
                }

            } else
                throw new RuntimeException("Intent == null in PasswordLockActivity.onCreate()");

        } catch (Exception e) {
            // Failures in this block are only printed; setup continues with whatever was applied
            // before the failure.
            e.printStackTrace();
        }

        passwordRecovery = getIntent().getBooleanExtra(EXTRA_PASS_RECOVERY, false);
        isKeyBoardRandom = getIntent().getBooleanExtra(EXTRA_AUTO_ARRANGE_KEYBOARD, false);
        // Shuffling must happen before initUi so the keys receive the shuffled labels.
        if (isKeyBoardRandom) {
            shuffleArray();
        }
        initUi();

    }

    @Override
    protected void onResume() {
        // The mode picks which preference key holds the secret; a missing key gives an empty
        // string.
        if (mode == AppLockerManager.PASSWORD_LOCK) {
            userPassword = LockerUtil.getPreferences(this).getString(ALPHANUMERIC_PASS, "");
        } else {
            userPassword = LockerUtil.getPreferences(this).getString(PIN_PASSWORD, "");
        }

        // The secret is stored encoded (see encodeString when saving), so it is decoded before
        // plain-text comparison.
        userPassword = LockerUtil.decodeString(userPassword);
        if (useSoftInput) {
            LockerUtil.showSoftInputImplicit(this);
        }
        // Registered here and unregistered under the same TAG in onPause, so the handler is only
        // listed while the screen is in the foreground.
        LockUtil.getInstance().registerHandler(TAG, handler);
        super.onResume();

    }

    @Override
    protected void onPause() {
        if (useSoftInput) {
            LockerUtil.hideSoftInput(passwordEditText, this);
        }
        LockUtil.getInstance().unregisterHandler(TAG);
        super.onPause();
    }

    /**
     * Sends the PendingIntent stored under intentKey with result as its code; a missing extra does
     * nothing and any send failure is swallowed, so callers without one rely on setResult alone.
     */
    protected void runPendingIntent(String intentKey, int result) {

        PendingIntent pi = getIntent().getParcelableExtra(intentKey);
        if (pi != null) {
            try {
                pi.send(result);
            } catch (Throwable th) { // NOSONAR
            }
        }
    }

    private void initUi() {

        // The switch button is optional in the layout; its listener is set whenever it exists, but
        // it is only made visible in password mode.
        View v = findViewById(R.id.switch_to_passlock);
        if (v != null) {
            v.setOnClickListener(this);
        }
        if (v != null && mode == AppLockerManager.PASSWORD_LOCK) {
            v.setVisibility(View.VISIBLE);
        }

        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        // Digit keys and delete are wired only in PIN mode; in password mode input comes from the
        // system keyboard after editSetToPassword.
        if (mode == AppLockerManager.PIN_LOCK) {
            deleteKey = (ImageView) findViewById(R.id.password_delete_key);
            deleteKey.setOnClickListener(this);
            deleteKey.setOnLongClickListener(this);

            ((TextView) findViewById(R.id.key_one)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_one)).setText(numberArray[0]);
            ((TextView) findViewById(R.id.key_one)).setOnTouchListener(this);

            ((TextView) findViewById(R.id.key_two)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_two)).setText(numberArray[1]);
            ((TextView) findViewById(R.id.key_two)).setOnTouchListener(this);

            ((TextView) findViewById(R.id.key_three)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_three)).setText(numberArray[2]);
            ((TextView) findViewById(R.id.key_three)).setOnTouchListener(this);

            ((TextView) findViewById(R.id.key_four)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_four)).setText(numberArray[3]);
            ((TextView) findViewById(R.id.key_four)).setOnTouchListener(this);

            ((TextView) findViewById(R.id.key_five)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_five)).setText(numberArray[4]);
            ((TextView) findViewById(R.id.key_five)).setOnTouchListener(this);

            ((TextView) findViewById(R.id.key_six)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_six)).setText(numberArray[5]);
            ((TextView) findViewById(R.id.key_six)).setOnTouchListener(this);

            ((TextView) findViewById(R.id.key_seven)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_seven)).setText(numberArray[6]);
            ((TextView) findViewById(R.id.key_seven)).setOnTouchListener(this);

            ((TextView) findViewById(R.id.key_eight)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_eight)).setText(numberArray[7]);
            ((TextView) findViewById(R.id.key_eight)).setOnTouchListener(this);

            ((TextView) findViewById(R.id.key_nine)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_nine)).setText(numberArray[8]);
            ((TextView) findViewById(R.id.key_nine)).setOnTouchListener(this);

            ((TextView) findViewById(R.id.key_zero)).setOnClickListener(this);
            ((TextView) findViewById(R.id.key_zero)).setText(numberArray[9]);
            ((TextView) findViewById(R.id.key_zero)).setOnTouchListener(this);
        }

        // These views are looked up in every mode, so every layout used here must contain them.
        appIcon = (ImageView) findViewById(R.id.password_app_icon);
        cancleKey = (ImageView) findViewById(R.id.key_cancel);
        cancleKey.setOnClickListener(this);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Fires on every edit, whether from the keypad, delete, long-press clear or the system
        // keyboard.
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching needs no submit: the screen finishes the moment the whole text equals
                // the secret. Example: stored "1234", typing 1, 2, 3, 4 matches on the fourth
                // digit.
                if (actionToBeDone == ACTION_MATCH_PASSWORD) {
                    if (userPassword.equals(s.toString())) {
                        setResult(PASSWORD_MATCHED);
                        runPendingIntent(EXTRA_PENDING_PASSWORD_MATCHED, PASSWORD_MATCHED);
                        runPendingIntent(EXTRA_PENDING_PASSWORD_MATCHED_FOR_RESULT, PASSWORD_MATCHED);

                        finish();
                    }
                } else if (actionToBeDone == ACTION_CREATE_PASSWORD) {
                    // In create mode any change, clearing included, reveals Continue, which starts
                    // hidden.
                    passContinue.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passLable = (TextView) findViewById(R.id.password_lable);
        passCreateLay = (LinearLayout) findViewById(R.id.pass_create_lay);
        passCreateCancle = (Button) findViewById(R.id.pass_create_cancle);
        passCreateCancle.setOnClickListener(this);
        passContinue = (Button) findViewById(R.id.pass_create_continue);
        passContinue.setOnClickListener(this);
        forgotPassButton = (LinearLayout) findViewById(R.id.login_help_wrapper);

        // if email is not entered then shows not enabled.
        if (!LockerUtil.getPreferences(this).getBoolean("appseting_lock_advanceprotection", false)) {
            forgotPassButton.setClickable(false);
            forgotPassButton.getChildAt(0).setVisibility(View.GONE);

        }

        // Defaults to matching when the caller passes no request code; the watcher above reads
        // this field.
        actionToBeDone = getIntent().getIntExtra(EXTRA_REQUEST_CODE, ACTION_MATCH_PASSWORD);

        if (actionToBeDone == ACTION_CREATE_PASSWORD) {
            findViewById(R.id.pass_create_lay_wrapper).setVisibility(View.VISIBLE);
            passCreateLay.setVisibility(View.VISIBLE);
            if (mode == AppLockerManager.PASSWORD_LOCK) {
                passLable.setText(getResources().getString(R.string.create_password));
                editSetToPassword();
            } else {
                passLable.setText(getResources().getString(R.string.create_pin));
            }
            // Continue stays hidden until the first edit, and forgot-password is disabled while
            // creating.
            passContinue.setVisibility(View.GONE);
            forgotPassButton.setOnClickListener(null);
        } else {
            // The label shows the app name, replaced by the enter-password text in password mode
            // unless EXTRA_INITIATED_FROM equals 400.
            passLable.setText(getIntent().getStringExtra(EXTRA_APP_NAME));
            passCreateLay.setVisibility(View.GONE);

            if (getIntent().getIntExtra(EXTRA_INITIATED_FROM, -11) != 400
                    && mode == AppLockerManager.PASSWORD_LOCK) {
                passLable.setText(getResources().getString(R.string.enter_password));
                editSetToPassword();
            }

            forgotPassButton.setOnClickListener(this);
        }

        // The app icon is only decoded when the caller sets EXTRA_IS_FROM_SPLASH to false; the
        // default true skips it, so the icon bytes are expected whenever it is false.
        if (!getIntent().getBooleanExtra(EXTRA_IS_FROM_SPLASH, true)) {
            byte[] bitmapdata = getIntent().getByteArrayExtra(EXTRA_APP_ICON);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
            if (bitmap != null)
                appIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * Switches the field to masked text and lets it take focus, so the system keyboard can type
     * into it.
     */
    private void editSetToPassword() {
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setFocusable(true);
        passwordEditText.setFocusableInTouchMode(true);
    }

    @Override
    public void onClick(View v) {
        // Vibration pattern in milliseconds: no delay, 65 on, 0 off; a repeat index of -1 plays it
        // once.
        long[] pattern = { 0, 65, 0 };
        if (AppLockerManager.getInstance(PasswordLockActivity.this).isTouchVibrationOn()) {
            vibrator.vibrate(pattern, -1); // NOSONAR
        }
        // Digit keys map by position: key_one reads index 0 and key_zero index 9, the same indexes
        // initUi used for their labels.
        switch (v.getId()) {
        case R.id.key_zero:
            enterKey(numberArray[9]);
            break;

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

        case R.id.password_delete_key:
            // Removes the last character and puts the cursor at the new end. Example: "123"
            // becomes "12" with selection 2; an empty field is left alone.
            String str = passwordEditText.getText().toString();
            if (str.length() > 0) {
                passwordEditText.setText(str.substring(0, str.length() - 1));
                passwordEditText.setSelection(str.length() - 1);
            }
            break;

        case R.id.key_cancel:
            // In create mode, cancelling sets firsttime_key to true before deciding whether to
            // step back or leave.
            if (actionToBeDone == ACTION_CREATE_PASSWORD) {

                SharedPreferences.Editor prefs = LockerUtil.getPreferences(this).edit();

                prefs.putBoolean("firsttime_key", true);

                prefs.commit();
            }
            // During the confirm step, cancel only returns to the first entry with everything
            // cleared; otherwise the whole screen is cancelled.
            if (actionToBeDone == ACTION_CREATE_PASSWORD
                    && passContinue.getText().toString().equalsIgnoreCase(getResources().getString(R.string.confirm))) {
                if (mode == AppLockerManager.PASSWORD_LOCK) {
                    passOne = "";
                    passLable.setText(getResources().getString(R.string.create_password));
                    passwordEditText.setText("");
                    passContinue.setText(getResources().getString(R.string.continue_text));
                } else {
                    passOne = "";
                    passLable.setText(getResources().getString(R.string.create_pin));
                    passwordEditText.setText("");
                    passContinue.setText(getResources().getString(R.string.continue_text));
                }

            } else {
                setResult(USER_CANCELED);
                runPendingIntent(EXTRA_PENDING_USER_CANCELED, USER_CANCELED);
                runPendingIntent(EXTRA_PENDING_PASSWORD_MATCHED_FOR_RESULT, USER_CANCELED);
                finish();
            }
            break;

        // Blanks the stored secret for the current mode first, then steps back or cancels exactly
        // like key_cancel.
        case R.id.pass_create_cancle:

            SharedPreferences preferences = LockerUtil.getPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            if (mode == AppLockerManager.PASSWORD_LOCK) {
                editor.putString(ALPHANUMERIC_PASS, "");
            } else {
                editor.putString(PIN_PASSWORD, "");
            }
            editor.commit();

            SharedPreferences.Editor prefs = LockerUtil.getPreferences(this).edit();
            prefs.putBoolean("firsttime_key", true);
            prefs.commit();

            if (actionToBeDone == ACTION_CREATE_PASSWORD
                    && passContinue.getText().toString().equalsIgnoreCase(getResources().getString(R.string.confirm))) {
                passOne = "";
                if (mode == AppLockerManager.PASSWORD_LOCK) {
                    passLable.setText(getResources().getString(R.string.create_password));
                } else {
                    passLable.setText(getResources().getString(R.string.create_pin));
                }
                passwordEditText.setText("");
                passContinue.setText(getResources().getString(R.string.continue_text));
            } else {
                setResult(USER_CANCELED);
                runPendingIntent(EXTRA_PENDING_USER_CANCELED, USER_CANCELED);
                runPendingIntent(EXTRA_PENDING_PASSWORD_MATCHED_FOR_RESULT, USER_CANCELED);
                finish();
            }
            break;

        case R.id.pass_create_continue:
            // The Continue button's text is the creation state: continue_text means first entry,
            // confirm means second entry, anything else (the email label) means the email step.
            // Matching ignores case against localized strings, so those labels must stay distinct.
            if (passContinue.getText().toString().equalsIgnoreCase(getResources().getString(R.string.continue_text))) {
                passOne = passwordEditText.getText().toString();
                // An empty first entry is rejected with a toast and the step does not advance.
                if (passOne.length() == 0) {
                    if (mode == AppLockerManager.PASSWORD_LOCK) {
                        LockerUtil.displayToast(this, getResources().getString(R.string.psw_cannot_be_blank));
                    } else {
                        LockerUtil.displayToast(this, getResources().getString(R.string.pin_cannot_be_blank));
                    }

                    return;
                }

                if (mode == AppLockerManager.PASSWORD_LOCK) {
                    passLable.setText(getResources().getString(R.string.re_enter_password));
                } else {
                    passLable.setText(getResources().getString(R.string.re_enter_pin));
                }
                passwordEditText.setText("");
                passContinue.setText(getResources().getString(R.string.confirm));
            } else if (passContinue.getText().toString().equalsIgnoreCase(getResources().getString(R.string.confirm))) {
                String pass = passwordEditText.getText().toString();
                // The text from the field is never null, so only the empty case is checked here.
                if (pass != null && pass.length() == 0) {
                    if (mode == AppLockerManager.PASSWORD_LOCK) {
                        LockerUtil.displayToast(this, getResources().getString(R.string.re_enter_password));
                    } else {
                        LockerUtil.displayToast(this, getResources().getString(R.string.plz_re_enter_pin));
                    }

                } else if (pass.equals(passOne)) {
                    // Both entries match: the encoded secret is written under the mode's key with
                    // commit, so it is on disk before the screen can finish.
                    SharedPreferences preferences1 = LockerUtil.getPreferences(this);
                    SharedPreferences.Editor editor1 = preferences1.edit();
                    if (mode == AppLockerManager.PASSWORD_LOCK) {
                        editor1.putString(ALPHANUMERIC_PASS, LockerUtil.encodeString(pass));
                    } else {
                        editor1.putString(PIN_PASSWORD, LockerUtil.encodeString(pass));
                    }
                    editor1.commit();

                    // In recovery the flow ends at once; if no security email is stored, the same
                    // field is reused to collect one; otherwise creation ends.
                    if (passwordRecovery) {
                        passPinCreated();
                    } else if (LockerUtil.getPreferences(this).getString("securityemail", "").isEmpty()) {
                        passLable.setText(getResources().getString(R.string.enter_security_email));
                        passwordEditText.setText("");
                        passwordEditText.setFocusable(true);
                        passwordEditText.setFocusableInTouchMode(true);
                        passwordEditText.requestFocus();

                        // Turns the field into an email input with a Done action; any editor
                        // action calls saveEmail and hides the keyboard. The text watcher stays
                        // attached but in create mode only shows Continue.
                        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                saveEmail();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                                return true;
                            }
                        });

                        // Relabeling the button sends the next press into the final else branch,
                        // which calls saveEmail.
                        passContinue.setText(getResources().getString(R.string.email));
                        useSoftInput = true;
                        LockerUtil.showSoftInputImplicit(this);
                    } else {
                        passPinCreated();
                    }

                } else {
                    // On a mismatch only a toast is shown; the first entry is kept so the user can
                    // retry the confirmation.
                    if (mode == AppLockerManager.PASSWORD_LOCK) {
                        LockerUtil.displayToast(this, getResources().getString(R.string.enter_same_password));
                    } else {
                        LockerUtil.displayToast(this, getResources().getString(R.string.plz_re_enter_same_pin));
                    }

                }

            } else {
                saveEmail();
            }

            break;
        case R.id.login_help_wrapper:
            // Forgot-password needs advance protection; it reports USER_FORGOT_PASSWORD to its own
            // listener but USER_CANCELED to the for-result PendingIntent, and the activity stays
            // open.
            boolean advanceProtection = LockerUtil.getPreferences(this).getBoolean("appseting_lock_advanceprotection",
                    false);
            if (!advanceProtection) {
                LockerUtil.displayToast(this, getResources().getString(R.string.pass_recovery_opt));
                return;
            }

            setResult(USER_FORGOT_PASSWORD);
            runPendingIntent(EXTRA_PENDING_USER_FORGOT_PASSWORD, USER_FORGOT_PASSWORD);
            runPendingIntent(EXTRA_PENDING_PASSWORD_MATCHED_FOR_RESULT, USER_CANCELED);
            break;
        // Cancels the screen and sends the switch PendingIntent with USER_CANCELED; control then
        // runs into default, which only breaks.
        case R.id.switch_to_passlock:
            setResult(USER_CANCELED);
            finish();
            runPendingIntent(EXTRA_PENDING_SWITCH_TO_PIN, USER_CANCELED);

        default:
            break;
        }
    }

    /**
     * Final step of creation: a toast per mode, then PASSWORD_CREATED is reported both ways and
     * the screen finishes.
     */
    protected void passPinCreated() {
        if (mode == AppLockerManager.PIN_LOCK) {
            LockerUtil.displayToast(this, getResources().getString(R.string.pin_created));
        } else {
            LockerUtil.displayToast(this, getResources().getString(R.string.password_created));
        }
        setResult(PASSWORD_CREATED);
        runPendingIntent(EXTRA_PENDING_PASSWORD_CREATED, PASSWORD_CREATED);
        finish();
    }

    /**
     * The email is saved only when LockerUtil.isValidEmail accepts it; saving also turns on
     * advance protection, which enables forgot-password next time. An invalid address shows a
     * toast and keeps the screen open.
     */
    protected void saveEmail() {
        String emailAdd = passwordEditText.getText().toString();
        if (LockerUtil.isValidEmail(emailAdd)) {
            SharedPreferences preferences1 = LockerUtil.getPreferences(this);
            SharedPreferences.Editor editor1 = preferences1.edit();
            editor1.putString("securityemail", emailAdd);
            editor1.putBoolean("appseting_lock_advanceprotection", true);
            editor1.commit();
            passPinCreated();
        } else {
            LockerUtil.displayToast(this, getResources().getString(R.string.enter_valid_email));
        }
    }

    /**
     * Back counts as a cancel in every state, mid-creation included; no stored secret is touched
     * here.
     */
    @Override
    public void onBackPressed() {
        setResult(USER_CANCELED);
        runPendingIntent(EXTRA_PENDING_USER_CANCELED, USER_CANCELED);
        runPendingIntent(EXTRA_PENDING_PASSWORD_MATCHED_FOR_RESULT, USER_CANCELED);
        finish();
    }

    /**
     * Long-press on delete clears the whole entry after a vibration; returning true consumes the
     * long-press so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        LockerUtil.vibrate(this);
        passwordEditText.setText("");
        return true;
    }

    private void enterKey(String x) {
        passwordEditText.append(x);

    }

    /**
     * Any message, whatever its contents, closes the screen as a successful match; it arrives
     * through the LockUtil registration made in onResume.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            setResult(PASSWORD_MATCHED);
            runPendingIntent(EXTRA_PENDING_PASSWORD_MATCHED, PASSWORD_MATCHED);
            runPendingIntent(EXTRA_PENDING_PASSWORD_MATCHED_FOR_RESULT, PASSWORD_MATCHED);
            finish();

            super.handleMessage(msg);
        }

    };

    /**
     * Fisher–Yates shuffle: for i from 9 down to 1, swap slot i with a random slot in 0..i, giving
     * every order equal chance. Example: i = 9 with index 3 swaps "4" and "0".
     */
    private void shuffleArray() {
        Random rnd = new Random();
        for (int i = numberArray.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            String temp = numberArray[index];
            numberArray[index] = numberArray[i];
            numberArray[i] = temp;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Pressed-key text colors for four named themes; other themes get no color feedback. The
        // cast relies on this listener being set only on the TextView digit keys.
        if (appliedTheme.equals("Featured_theme_two")) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((TextView) v).setTextColor(Color.rgb(66, 86, 127));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((TextView) v).setTextColor(Color.WHITE);
            }
        } else if (appliedTheme.equals("Featured_theme_three")) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((TextView) v).setTextColor(Color.rgb(36, 62, 88));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((TextView) v).setTextColor(Color.WHITE);
            }
        } else if (appliedTheme.equals("Featured_theme_five")) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((TextView) v).setTextColor(Color.rgb(131, 29, 108));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((TextView) v).setTextColor(Color.WHITE);
            }
        } else if (appliedTheme.equals("Featured_theme_six")) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((TextView) v).setTextColor(Color.WHITE);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((TextView) v).setTextColor(Color.rgb(40, 153, 210));
            }
        }

        // Returning false lets the click still be delivered to onClick.
        return false;
    }

    /**
     * Leaving via Home counts as a cancel; results are sent, but the activity is not finished
     * here.
     */
    @Override
    protected void onUserLeaveHint() {
        setResult(USER_CANCELED);
        runPendingIntent(EXTRA_PENDING_USER_CANCELED, USER_CANCELED);
        runPendingIntent(EXTRA_PENDING_PASSWORD_MATCHED_FOR_RESULT, USER_CANCELED);
        super.onUserLeaveHint();
    }

}
