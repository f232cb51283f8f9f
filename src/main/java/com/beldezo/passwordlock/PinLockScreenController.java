/*
 * Runs a numeric PIN lock screen whose view is inflated once by init and reused by
 * updateController on each later showing; both paths end in initWhenReUse, which reloads the
 * stored PIN, builds a fresh failed-attempt counter and empties the input field. Digits arrive
 * through one touch listener shared by the ten keys; it hit-tests raw screen coordinates, so
 * sliding a finger across keys also types. Each append fires the text watcher, which compares the
 * whole field with the stored PIN and either unlocks or counts a failure. unlock then calls
 * successUnlock with a package name when an app is being locked, or a plain unlock otherwise.
 * Touch timings collected during entry go to the data collector with a hash of the PIN on success.
 */
package com.beldezo.passwordlock;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.datacollector.DataCollectorManager;
import com.beldezo.fingerprintlock.FpManager;
import com.beldezo.fingerprintlock.FpReady;
import com.beldezo.firebase.AdMobUtil;
import com.beldezo.firebase.FirebaseAnalyticsUtil;
import com.beldezo.intruder_selfie.SelfieShow;
import com.beldezo.misig.LockScreenControllerFactory;
import com.beldezo.settings_combined.SettingsFragmentCombined;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.lockmodule.ILockScreenController;
import com.dalrotia.misiglock.utils.FailedAccessCounter;
import com.dalrotia.misiglock.utils.IOUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * class used as view controller at pin lock screen, inflate the view through init and reuse it
 * through updateController each time the lock screen is shown.
 */
public class PinLockScreenController implements FpReady, ILockScreenController, View.OnLongClickListener, View.OnClickListener {
    private final String TAG = this.getClass().getName();
    public Context context;
    /**
     * Read only by the unblock timer to choose between the PIN and password labels; this class
     * never assigns it beyond this default.
     */
    public int mode = AppLockerManager.PIN_LOCK;
    /**
     * Describes the locked app; unlock reads the keys isProfileAppBundleKey, dbIdBundleKey and
     * appPackageNameBundleKey from it, and it may be null, which unlock checks before reading.
     */
    private Bundle mBundleForAppLocking = null;
    private EditText passwordEditText = null;
    private TextView mTextInfo;
    // key selected animation
    private TextView lastTvTouched;
    private ImageView mAppIcon;
    private TextView keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine, keyZero;
    /**
     * Position i of this array shows numberArray[i] and gets theme drawable i, so the order must
     * match both arrays.
     */
    private TextView[] arrayOfPinButtons;
    /**
     * Nanosecond offsets of each DOWN and UP on a key, measured from the first touch of this
     * showing; null stops recording until the next initWhenReUse.
     */
    private LinkedList<Long> pinSequnce = null;

    /**
     * Decoded stored PIN; the watcher compares the entire field text with it, so no confirm key is
     * needed.
     */
    private String userPassword = "";
    private String passHash = null;
    private ImageView bgImage;
    private LinearLayout appIconLay;
    private LinearLayout forgotPassButton;

    private ImageView deleteKey;
    private LockUtil lockInstance;
    private View parentView;
    /**
     * Digit shown on button i; it is shuffled in place, so the digit a key types depends on its
     * position, not on its view id.
     */
    private String[] numberArray = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    /**
     * Field length after the last non-matching change, used to tell whether the latest change grew
     * or shrank the text.
     */
    private int prevPassLength = 0;
    /**
     * Zero means no key has been touched yet in this showing; the first touch stores its time here
     * and records offset 0.
     */
    private long pinStartTime = 0;
    private boolean isKeyBoardRandom = false;
    private boolean vibrate = false;
    private Vibrator vibrator;
    /**
     * Recreated on every showing; while it is not open, the watcher ignores all text changes.
     */
    private FailedAccessCounter counter;
    private boolean isMainApp = false;
    /**
     * Starts true and becomes true again whenever the field shrinks, so a failure is counted only
     * on the first digit typed after a deletion or at the start.
     */
    private boolean charectarDeleted = true;
    private FailedAccessCounter.IOnBlockedListener iOnBlockedListener;
    private ImageView cancelKey;
    private int textcolor;
    /**
     * listener to handle text change in password field
     */
    private TextWatcher pinTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Vibrator pattern in milliseconds: wait 0, vibrate 65, pause 0; the -1 below plays it
            // once without repeating.
            long[] pattern = {0, 65, 0};
            if (vibrate && vibrator != null) {
                vibrator.vibrate(pattern, -1);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // While blocked, even a correct PIN is ignored and prevPassLength is not updated.
            if (!counter.isOpen()) return;
            if (userPassword.equals(s.toString())) {
                // The hash comes from the stored PIN, which at this point equals the typed text,
                // and is passed to the data collector after unlocking.
                passHash = IOUtil.getHash(userPassword);
                counter.registerSuccess();
                // For a locked app (not the main app) this asks unlock for the successUnlock path;
                // for the main app it takes the plain unlock path.
                unlock(!isMainApp);
                DataCollectorManager.getInstance(context).addPassPin(getPinSequence(), passHash, false);
            } else {
                // Example: with an empty field and the flag true, typing "5" makes length 1 > 0,
                // so one failure is registered; the next digit finds the flag false and counts
                // nothing until a deletion sets it again.
                if (charectarDeleted && s.length() > prevPassLength) {
                    counter.registerFailed();
                }
                // A shrink comes from backspace or a long press on the delete key, both of which
                // change the field text.
                if (prevPassLength > s.length()) {
                    charectarDeleted = true;
                } else {
                    charectarDeleted = false;
                }
                prevPassLength = s.length();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * listener to handle when touching any digit
     */
    private View.OnTouchListener pinOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only DOWN and UP are timed, not MOVE. Example: a press at the first touch records 0,
            // and its release 80 ms later records 80,000,000.
            if (pinSequnce != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() ==
                    MotionEvent.ACTION_UP)) {
                if (pinStartTime == 0) {
                    pinStartTime = System.nanoTime();
                    pinSequnce.add(Long.valueOf(0));
                } else {
                    pinSequnce.add(Long.valueOf(System.nanoTime() - pinStartTime));
                }
            }

            // On release the pressed look is cleared but lastTvTouched is kept, so the same key
            // does not retype during the rest of the gesture.
            if (event.getAction() == MotionEvent.ACTION_UP && lastTvTouched != null) {
                lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
            }
            // getNumBtnTouched returns -1 when no key is under the finger, which matches no case
            // and types nothing.
            switch (getNumBtnTouched(event)) {
                case R.id.key_one:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The digit comes from the key's position in numberArray; if shuffling put
                        // "7" at index 0, touching key_one appends "7".
                        enterKey((String) numberArray[0]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyOne;
                        keyOne.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keyOne)) {

                        // A MOVE onto a key other than the last one types it, so sliding from
                        // key_one to key_two types two digits, and sliding back types key_one's
                        // digit again.
                        enterKey((String) numberArray[0]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyOne;
                        keyOne.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
                case R.id.key_two:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enterKey((String) numberArray[1]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyTwo;
                        keyTwo.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keyTwo)) {

                        enterKey((String) numberArray[1]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyTwo;
                        keyTwo.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
                case R.id.key_three:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enterKey((String) numberArray[2]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyThree;
                        keyThree.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keyThree)) {

                        enterKey((String) numberArray[2]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyThree;
                        keyThree.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
                case R.id.key_four:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enterKey((String) numberArray[3]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyFour;
                        keyFour.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keyFour)) {

                        enterKey((String) numberArray[3]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyFour;
                        keyFour.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
                case R.id.key_five:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enterKey((String) numberArray[4]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyFive;
                        keyFive.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keyFive)) {

                        enterKey((String) numberArray[4]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyFive;
                        keyFive.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
                case R.id.key_six:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enterKey((String) numberArray[5]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keySix;
                        keySix.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keySix)) {

                        enterKey((String) numberArray[5]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keySix;
                        keySix.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
                case R.id.key_seven:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enterKey((String) numberArray[6]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keySeven;
                        keySeven.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keySeven)) {

                        enterKey((String) numberArray[6]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keySeven;
                        keySeven.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
                case R.id.key_eight:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enterKey((String) numberArray[7]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyEight;
                        keyEight.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keyEight)) {

                        enterKey((String) numberArray[7]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyEight;
                        keyEight.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
                case R.id.key_nine:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enterKey((String) numberArray[8]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyNine;
                        keyNine.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keyNine)) {

                        enterKey((String) numberArray[8]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyNine;
                        keyNine.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
                case R.id.key_zero:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        enterKey((String) numberArray[9]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyZero;
                        keyZero.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    } else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (lastTvTouched != keyZero)) {

                        enterKey((String) numberArray[9]);
                        if (lastTvTouched != null) {
                            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
                        }
                        lastTvTouched = keyZero;
                        keyZero.getBackground().setState(new int[]{android.R.attr.state_pressed});
                    }
                    break;
            }
            // Consuming every event keeps MOVE and UP coming to this listener and stops the keys'
            // own click handling.
            return true;

        }
    };
    /**
     * True for the five seconds the block message is shown, so repeated onBlocked calls in that
     * window do nothing.
     */
    private boolean isAccessDisabled = false;
    private RelativeLayout fpIconWrapper;
    private ImageView mFingerprintAnimator;

    /**
     * Only stores the context; init must run before the other methods, which rely on the views it
     * looks up.
     */
    public PinLockScreenController(Context c) {
        context = c;
    }

    @Override
    public void init(LockUtil ls, boolean isMainLock, Bundle bundleForAppLocking) {
        // Without a context the screen cannot be built, so the lock is released instead of shown.
        if (context == null) {
            if (ls != null) {
                ls.unlock();
            }
            return;

        }

        try {
            // On inflation failure parentView stays null, and later updateController and
            // initWhenReUse calls then release the lock.
            parentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        } catch (InflateException e) {
            e.printStackTrace();
            return;
        }
        // Set before initUi because initUi's fallback releases this lock instance.
        lockInstance = ls;
        initUi();
        initWhenReUse(ls, isMainLock, bundleForAppLocking);
    }

    @Override
    public void updateController(LockUtil ls, boolean isMainLock, Bundle bundleForAppLocking) {
        // Reuses the view inflated by init; a null view means init failed, so the lock is
        // released.
        if (context == null || parentView == null) {
            if (ls != null) {
                ls.unlock();
            }
            return;
        }
        // Reread each showing so the setting takes effect without reinflating; when it is off, the
        // keys keep their current order, and restoring the default is left to resetButtons.
        isKeyBoardRandom = LockerUtil.getPreferences(context).getBoolean("appseting_lockapp_autorandomkeyboard", false);
        if (isKeyBoardRandom) {
            shuffleArray();
        }

        // The forgot-password link is shown and clickable only when advance protection is on.
        if (LockerUtil.getPreferences(context).getBoolean("appseting_lock_advanceprotection", false)) {

            forgotPassButton.setClickable(true);
            forgotPassButton.setVisibility(View.VISIBLE);
        } else {
            forgotPassButton.setClickable(false);
            forgotPassButton.setVisibility(View.GONE);
        }

        initWhenReUse(ls, isMainLock, bundleForAppLocking);
    }

    private void initUi() {
        // One-time lookup and theming of views, called only from init after inflation.
        if (context == null || parentView == null) {
            if (lockInstance != null) {
                lockInstance.unlock();
            }
            return;
        }

        // Fingerprint views are looked up only when the device can use fingerprints; otherwise the
        // fields stay null and the getters return null.
        if (SettingsFragmentCombined.canUseFingerPrint(context)) {
            fpIconWrapper = (RelativeLayout) parentView.findViewById(R.id.fp_icon_wrapper);
            mFingerprintAnimator = (ImageView) parentView.findViewById(R.id.fingerprint_animator);
            mFingerprintAnimator.setImageResource(R.drawable.enrollment_fingerprint_isolated_animation);
        }

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        bgImage = (ImageView) parentView.findViewById(R.id.password_background_lay);
        ThemeModelUtil.doColorBackgroundFromTheme(context, bgImage);
        appIconLay = (LinearLayout) parentView.findViewById(R.id.password_app_icon_lay);
        ThemeModelUtil.doSetRingAroundAppIconAsBg(context, appIconLay);

        forgotPassButton = (LinearLayout) parentView.findViewById(R.id.login_help_wrapper);
        forgotPassButton.setOnClickListener(this);
        // Only the hidden case is set here; when the setting is on, the link keeps the visibility
        // given by the layout.
        if (!LockerUtil.getPreferences(context).getBoolean("appseting_lock_advanceprotection", false)) {

            forgotPassButton.setClickable(false);
            forgotPassButton.setVisibility(View.GONE);
        }

        passwordEditText = (EditText) parentView.findViewById(R.id.password_edittext);
        passwordEditText.setTextColor(ThemesStorageHelper.getActiveTheme(context).getTextColor());
        // Numeric password input plus the password transformation shows dots instead of the digits
        // typed.
        passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mTextInfo = (TextView) parentView.findViewById(R.id.password_lable);
        mTextInfo.setTextColor(ThemesStorageHelper.getActiveTheme(context).getTextColor());
        mAppIcon = (ImageView) parentView.findViewById(R.id.password_app_icon);
        cancelKey = (ImageView) parentView.findViewById(R.id.key_cancel);
        ThemeModelUtil.doColorControlButton(context, cancelKey);
        cancelKey.setOnClickListener(this);
        iOnBlockedListener = new FailedAccessCounter.IOnBlockedListener() {
            @Override
            public void onBlocked(final Date unblockTime) {
                if (isAccessDisabled) {
                    return;
                }
                isAccessDisabled = true;

                Date currentTime = new Date();
                // Remaining time is rounded to whole minutes. Example: 90 s left gives 1.5, which
                // rounds to 2; 20 s gives 0.33, which rounds to 0 and is raised to 1 below.
                long timeLeft = Math.round((unblockTime.getTime() - currentTime.getTime()) / (60.0 * 1000.0));
                if (timeLeft <= 0) {
                    timeLeft = 1;
                }
                // The plural resource picks its wording from the minute count, and the same count
                // fills the placeholder.
                String timeLeftString = context.getResources().getQuantityString(R.plurals.phone_disabled_time, (int) timeLeft, timeLeft);
                if (mTextInfo == null) return;
                mTextInfo.setText(timeLeftString);
                mTextInfo.setTextColor(0xFFFF0000);
                // After 5,000 ms the label and its theme color are restored and new block messages
                // are allowed again.
                mTextInfo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    isAccessDisabled = false;
                    if (mTextInfo == null) return;
                    if (PinLockScreenController.this.mode == AppLockerManager.PIN_LOCK) {
                        mTextInfo.setText(context.getResources().getString(R.string.enter_pin));
                    } else {
                        mTextInfo.setText(context.getResources().getString(R.string.enter_password));
                    }
                    mTextInfo.setTextColor(ThemesStorageHelper.getActiveTheme(context).getTextColor());

                }
                }, 1000 * 5);
            }
        };

        // A click removes the last digit and a long click clears the field, both handled by this
        // controller.
        deleteKey = (ImageView) parentView.findViewById(R.id.password_delete_key);
        ThemeModelUtil.doColorControlButton(context, deleteKey);
        deleteKey.setOnClickListener(this);
        deleteKey.setOnLongClickListener(this);

        keyOne = (TextView) this.parentView.findViewById(R.id.key_one);

        keyTwo = (TextView) this.parentView.findViewById(R.id.key_two);

        keyThree = (TextView) this.parentView.findViewById(R.id.key_three);

        keyFour = (TextView) this.parentView.findViewById(R.id.key_four);

        keyFive = (TextView) this.parentView.findViewById(R.id.key_five);

        keySix = (TextView) this.parentView.findViewById(R.id.key_six);

        keySeven = (TextView) this.parentView.findViewById(R.id.key_seven);

        keyEight = (TextView) this.parentView.findViewById(R.id.key_eight);

        keyNine = (TextView) this.parentView.findViewById(R.id.key_nine);
        keyZero = (TextView) this.parentView.findViewById(R.id.key_zero);

        // Built from the ten key views in the same order as numberArray, which shuffleArray and
        // placeDigitsOnButtons rely on.
        arrayOfPinButtons = new TextView[]{this.keyOne, this.keyTwo, this.keyThree, this.keyFour, this.keyFive, this.keySix, this.keySeven, this.keyEight, this.keyNine, this.keyZero};
        // Read before placing digits because placeDigitsOnButtons applies this color to every key.
        this.textcolor = ThemesStorageHelper.getActiveTheme(context).getTextColor();

        isKeyBoardRandom = LockerUtil.getPreferences(context).getBoolean("appseting_lockapp_autorandomkeyboard", false);

        // shuffleArray ends by calling placeDigitsOnButtons, so both branches attach the touch
        // listener and drawables.
        if (isKeyBoardRandom) {
            shuffleArray();
        } else {
            placeDigitsOnButtons();
        }


        LockerUtil.showKeepUnlockedHintLayer(context, parentView);
    }

    /**
     * should be called each time showing the lock screen
     *
     * @param ls
     * @param isMainApp
     * @param bundleForAppLocking
     */
    private void initWhenReUse(LockUtil ls, boolean isMainApp, Bundle bundleForAppLocking) {

        // Prepares the reused view for one showing; the guard releases the lock when the view was
        // never built.
        if (context == null || parentView == null) {
            if (ls != null) {
                ls.unlock();
            }
            return;
        }
        // A previous showing may have ended with a key drawn as pressed, so every key is set back
        // to its enabled look.
        for (TextView arrayOfPinButton : arrayOfPinButtons) {
            arrayOfPinButton.getBackground().setState(new int[]{android.R.attr.state_enabled});
        }

        // Fingerprint unlock needs API level M or later; the icon wrapper is hidden here and the
        // shared FpManager, created on first use, gets this controller as its callback, which ends
        // in unlockFp.
        if (SettingsFragmentCombined.canUseFingerPrint(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fpIconWrapper != null) {
                fpIconWrapper.setVisibility(View.GONE);
                if (mFingerprintAnimator != null && SettingsFragmentCombined.isFpEnabled(context)) {
                    ThemeModelUtil.doColorFingerprintIcon(context, fpIconWrapper, mFingerprintAnimator, ThemeModelUtil.FP_ICON_STATE.NORMAL);
                }
            }

            if (SettingsFragmentCombined.isFpEnabled(context)) {
                if (FpManager.instance == null) {
                    FpManager.instance = new FpManager();
                }
                FpManager.instance.init(this, bundleForAppLocking);
            }
        }


        // Per-showing state is replaced here, since the same controller object serves several
        // showings.
        lockInstance = ls;
        this.isMainApp = isMainApp;
        mBundleForAppLocking = bundleForAppLocking;
        // A new list and a zero start time make the recorded timings relative to the first touch
        // of this showing.
        pinSequnce = new LinkedList<Long>();
        pinStartTime = 0;
        FirebaseAnalyticsUtil.eventLockScreen(context, "PIN", true);
        AdMobUtil.showAdOnLockScreen(parentView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        LockerUtil.initAppImageAndLabel(context, ls, mAppIcon, mBundleForAppLocking);
        vibrate = AppLockerManager.getInstance(context).isTouchVibrationOn();
        // The PIN is stored encoded in preferences and decoded before comparison; the default is
        // used when no PIN is saved.
        userPassword = LockerUtil.getPreferences(context).getString("pinpassword", "");
        userPassword = LockerUtil.decodeString(userPassword);
        // A new counter per showing, given 1000 * 60 (60,000) as its time argument and the app
        // bundle; the block listener built in initUi is attached to it.
        counter = new FailedAccessCounter(context, "MISIG", 1000 * 60, bundleForAppLocking);
        counter.setListener(iOnBlockedListener);
        // The watcher is detached while the field is emptied so the reset is neither checked
        // against the PIN nor counted as a failure.
        passwordEditText.removeTextChangedListener(pinTextChangedListener);
        passwordEditText.setText("");
        passwordEditText.addTextChangedListener(pinTextChangedListener);
        // The label is set to the PIN prompt regardless of mode.
        mTextInfo.setText(context.getResources().getString(R.string.enter_pin));

    }

    /**
     * Returns null after any backspace in this showing, and that null is what the watcher passes
     * to the data collector.
     */
    public List<Long> getPinSequence() {
        return pinSequnce;
    }

    /**
     * return the the num button toche
     *
     * @param event
     * @return the id of the touched button, or -1 if no button is touched
     */
    private int getNumBtnTouched(MotionEvent event) {

        // CANCEL never matches a key. Otherwise the first key whose screen rectangle contains the
        // raw point wins; edges are inclusive, so a key at (100, 400) with width 120 covers x from
        // 100 to 220.
        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
            float toucheX = event.getRawX();
            float toucheY = event.getRawY();
            for (View childBtn : arrayOfPinButtons) {
                int childBtnId = childBtn.getId();
                int[] location = {0, 0};
                childBtn.getLocationOnScreen(location);
                float indentX = location[0];
                float indentY = location[1];
                int childWidht = childBtn.getWidth();
                int childHeight = childBtn.getHeight();
                if (toucheX >= indentX && toucheX <= indentX + childWidht && toucheY >= indentY && toucheY <= indentY + childHeight) {
                    return childBtnId;
                }
            }
        }
        // On a miss the pressed look is cleared and the last key forgotten, so sliding off a key
        // and back onto it types it again.
        if (lastTvTouched != null) {
            lastTvTouched.getBackground().setState(new int[]{android.R.attr.state_enabled});
        }
        lastTvTouched = null;
        return -1;
    }

    private void unlock(boolean askForPass) {
        // askForPass is true for a locked app and false for the main app, the fingerprint path of
        // the main app, and the forgot-password flow.
        if (context == null) {
            if (lockInstance != null) {
                lockInstance.unlock();
            }
            return;
        }
        logMsg("PinLS.unlock() " + this);
        AdMobUtil.reloadSavedLockScreenBanner(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        LockScreenControllerFactory.updateDeviceLastUnlockTime(context);
        // The selfie task runs only when unlocking a locked app, never for the main app.
        if (AppLockerManager.getInstance(context).isIntruderSelfieOn() && !isMainApp) {
            new SelfieShow(context, isMainApp).execute();
        }

        //this is used for allow to exit in seconds without pass
        if (askForPass && LockerUtil.getPreferences(context).getBoolean("appseting_allowbriefexit", false)) {

            // The time is stored on the app's database row found from the bundle, with -1 as the
            // id when the key is missing.
            if (mBundleForAppLocking != null) {
                boolean isProfileAppBundle = mBundleForAppLocking.getBoolean("isProfileAppBundleKey", false);
                int dbId = mBundleForAppLocking.getInt("dbIdBundleKey", -1);
                DatabaseManager.getInstance(context).updatePasswordTime(isProfileAppBundle, dbId, String.valueOf(System.currentTimeMillis()));
            }
        }
        //add keepUnLocked
        if (askForPass && LockerUtil.getPreferences(context).getBoolean("appseting_allow_keep_unlocked", false)) {
            // The unlock time is stored as milliseconds since the epoch in string form.
            LockerUtil.getPreferences(context).edit().putString("keep_unlocked_last_unlock", String.valueOf(System.currentTimeMillis())).apply();

        }

        if (askForPass) {
            String packageName = "";
            // packageName stays empty when there is no bundle; a bundle without the key yields
            // null from getString.
            if(mBundleForAppLocking != null) packageName = mBundleForAppLocking.getString("appPackageNameBundleKey");
            /* to receive package name */
            lockInstance.successUnlock(packageName);
        } else {
            lockInstance.unlock();
        }
    }

    private void backspacePressed() {
        // Setting the list to null stops timing for the rest of this showing, so a later success
        // reports a null sequence.
        pinSequnce = null;
        String input = passwordEditText.getText().toString();
        if (input.length() > 0) {
            // Shrinking the field runs the watcher, which marks a deletion so the next digit
            // counts a failure.
            passwordEditText.setText(input.substring(0, input.length() - 1));
            if (passwordEditText != null) {
                // Puts the cursor at the new end of the shortened text.
                passwordEditText.setSelection(input.length() - 1);
            }
        } else {
            if (input.length() > 0) {
                pinSequnce = new LinkedList<Long>();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Every click vibrates first, whether it is the cancel, delete or help button.
        long[] pattern = {0, 65, 0};
        if (vibrate && vibrator != null) {
            vibrator.vibrate(pattern, -1);
        }
        switch (v.getId()) {
            default:
                break;
            case R.id.key_cancel:
                // For the main app the app is closed and the lock faded out; for a locked app the
                // user is sent to the home screen instead of unlocking.
                if (isMainApp) {
                    AppLockerManager.forceClose(context);
                    LockUtil.getInstance().fadingUnlock();

                } else {
                    AppLockerManager.getBackToHomeScreen(context);
                }
                AdMobUtil.reloadSavedLockScreenBanner(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                break;
            case R.id.password_delete_key:
                backspacePressed();
                break;

            case R.id.login_help_wrapper:
                // The setting is checked again because it may have changed since the link was
                // shown.
                if (LockerUtil.getPreferences(context).getBoolean("appseting_lock_advanceprotection", false)) {
                    if (vibrate) LockerUtil.vibrate(context);
                    ForgotPasswordController forgotPasswordController = new ForgotPasswordController();
                    // The first callback returns to this lock screen and the second unlocks with
                    // askForPass false, the plain unlock path.
                    forgotPasswordController.init(context, new Runnable() {
                        @Override
                        public void run() { /* Switch back to the main lock screen */
                            lockInstance.switchToMainLockScreen();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            unlock(false);
                        }
                    });
                    lockInstance.switchToSecondaryLockScreen(forgotPasswordController, true);
                }
                break;
        }

    }

    /**
     * Registered only on the delete key; clearing the field goes through the watcher, which
     * records it as a deletion.
     */
    @Override
    public boolean onLongClick(View v) {
        if (context == null) {
            if (lockInstance != null) {
                lockInstance.unlock();
            }
            return true;
        }
        LockerUtil.vibrate(context);
        passwordEditText.setText("");
        return true;
    }

    /**
     * consider the text view as a keyboard button, append the value to passwordEditText
     *
     * @param value: text value to be appended to the password editText
     */
    private void enterKey(String value) {
        // Appending fires the text watcher, where the PIN check and failure counting happen.
        passwordEditText.append(value);
    }

    /**
     * shuffle pin numbers from 0 to 9
     */
    private void shuffleArray() {
        // Fisher–Yates shuffle of the current order in place. Example: at i = 9 with index 3,
        // positions 3 and 9 trade digits, then i = 8 picks from 0 to 8, and so on.
        Random rnd = new Random();
        for (int i = numberArray.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            String a = numberArray[index];
            numberArray[index] = numberArray[i];
            numberArray[i] = a;
        }
        placeDigitsOnButtons();
    }

    /**
     * place digits found at the numberArray to the pin buttons, and set text color
     */
    private void placeDigitsOnButtons() {
        // Sets visibility, theme drawable i, text color, the shared touch listener and digit i on
        // each key, so the drawable order follows key position.
        for (int i = 0; i < arrayOfPinButtons.length; i++) {
            arrayOfPinButtons[i].setVisibility(View.VISIBLE);
            arrayOfPinButtons[i].setBackground(ThemeModelUtil.getArrOfButtonDrawables(context)[i]);
            arrayOfPinButtons[i].setTextColor(textcolor);
            arrayOfPinButtons[i].setOnTouchListener(pinOnTouchListener);
            arrayOfPinButtons[i].setText(numberArray[i]);
        }
    }

    /**
     * Restores the default order, with "0" in the last position.
     */
    private void initArrayOfDigits() {
        numberArray[0] = "1";
        numberArray[1] = "2";
        numberArray[2] = "3";
        numberArray[3] = "4";
        numberArray[4] = "5";
        numberArray[5] = "6";
        numberArray[6] = "7";
        numberArray[7] = "8";
        numberArray[8] = "9";
        numberArray[9] = "0";
    }

    /**
     * Brings the keys back to the default digit order, since updateController does not do so when
     * the random setting is off.
     */
    public void resetButtons() {
        initArrayOfDigits();
        placeDigitsOnButtons();
    }


    @Override
    public void clear() {
        // Drops view, data and context references at teardown; afterwards getView returns null
        // because context is null.
        passwordEditText = null;
        forgotPassButton = null;

        deleteKey = null;
        mAppIcon = null;
        vibrator = null;
        userPassword = null;
        mTextInfo = null;
        numberArray = null;

        context = null;
        lockInstance = null;
        LockerUtil.recycleImageView(bgImage);
        appIconLay = null;


        // The fingerprint listener is cancelled on API level M or later, where initWhenReUse may
        // have started it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(FpManager.instance != null) FpManager.instance.cancel();
        }
    }

    @Override
    public View getView() {
        // A null context means clear has run or the controller was built without one, so no view
        // is returned.
        if (context == null) {
            if (lockInstance != null) {
                lockInstance.unlock();
            }
            return null;
        }
        return parentView;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public RelativeLayout getFpIconWrapper() {
        return fpIconWrapper;
    }

    @Override
    public ImageView getFpAnimator() {
        return mFingerprintAnimator;
    }

    @Override
    public TextView getTextView() {
        return mTextInfo;
    }

    @Override
    public LockUtil getLockInstance() {
        return lockInstance;
    }

    /**
     * Follows the same unlock choice as a matching PIN: successUnlock for a locked app, plain
     * unlock for the main app.
     */
    @Override
    public void unlockFp() {
        unlock(!isMainApp);
    }

    /**
     * Label used for this screen's prompt, the same string initWhenReUse shows.
     */
    @Override
    public int getDefaultTextLabel() {
        return R.string.enter_pin;
    }

    /**
     * Layout inflated by init; it must contain every view id looked up in initUi.
     */
    @Override
    public int getLayoutId() {
        return R.layout.lock_screen_controller_pin;
    }

    /**
     * Does nothing, so the unlock log call has no effect.
     */
    @Override
    public void logMsg(String msg) {
    }

    /**
     * Does nothing for this controller.
     */
    @Override
    public void onFinish() {
    }
}
