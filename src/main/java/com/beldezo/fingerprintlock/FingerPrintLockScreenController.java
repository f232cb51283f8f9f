/*
 * Shows a fingerprint lock screen and unlocks through a hardware scan bound to an AES key held in
 * the Android keystore. The lock module inflates the layout through getView and then calls init,
 * which sets up the themed controls and starts a scan through initFingerPrint. That method checks
 * the device, creates a key and a cipher, and passes a CryptoObject to
 * FingerprintManager.authenticate with this object as the callback. The callback overrides show
 * errors in a dialog inside the layout, tint the icon for a while on help or failure, or call
 * unlock. Many methods first check context; once clear() has nulled it, they only unlock the lock
 * instance and leave the views alone.
 */
package com.beldezo.fingerprintlock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.passwordlock.ForgotPasswordController;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.lockmodule.ILockScreenController;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.misiglock.utils.PhoneHandlerUtil;
import com.dalrotia.mydevicelock.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Controller for fingerprint unlock
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintLockScreenController extends FingerprintManager.AuthenticationCallback implements ILockScreenController{

    /**
     * Root of the inflated layout; every findViewById goes through it. clear() nulls it, and the
     * dialog helpers check for that.
     */
    private View parentView;
    /**
     * Created on the first recovery click and reused after that; clear() releases it.
     */
    private ForgotPasswordController forgotPass;

    /**
     * Static pointer to the most recently built controller, set in the constructor and reset to
     * null by clear().
     */
    public static FingerPrintLockScreenController instance = null;

    private LinearLayout appIconLay;
    private ImageView bgImage;

    /**
     * Set by init. It picks what the back button does and turns a fingerprint success into a
     * non-success unlock.
     */
    private boolean isMainApp = false;
    /**
     * May be null. The keys read from it are isProfileAppBundleKey, dbIdBundleKey and
     * appPackageNameBundleKey, and it is passed back to lock() when switching to PIN.
     */
    private Bundle bundleForAppLocking;

    /**
     * Non-null from the constructor until clear() nulls it; a null value is the signal the guarded
     * methods use to unlock instead of updating views.
     */
    private Context context;

    private LockUtil lockInstance;

    /**
     * Read once in initUi, so a change to the vibration setting takes effect only on the next
     * init.
     */
    private boolean vibrate = false;

    private String appName;
    private TextView mTextInfo = null;
    private ImageView mAppIcon = null;
    private ImageView mFingerprintAnimator;

    private AnimatedVectorDrawable mIconAnimationDrawable;

    private RelativeLayout fpIconWrapper;

    //Constants for determining if we have 'Not a sensor' text visible
    private static final int ICON_TOUCH_COUNT_SHOW_UNTIL_DIALOG_SHOWN = 3;
    /**
     * Counts ACTION_DOWN presses on the icon; showIconTouchDialog resets it to 0 when the hint
     * appears.
     */
    private int mIconTouchCount;
    /**
     * True while the 'not a sensor' hint is visible, so further presses do not show it again.
     */
    private boolean isNotASensorTextShowing = false;
    /**
     * False during the 3.5 s highlight after a help or failure callback; while false, new help or
     * failure callbacks are ignored.
     */
    private boolean isFpIconStateNormal = true;
    private TextView tvNotAScanner;
    /**
     * Context passed to initFingerPrint, stored before any checks. clear() casts it to Activity
     * and finishes it, catching any exception from the cast or from finish.
     */
    private Context starterContext;

    /**
     * Fields used for scanner access
     */
    private static final String KEY_NAME = "fp_unlock_key";
    /**
     * keyguardManager and fingerprintManager are fetched in initFingerPrint only after
     * LockerUtil.canUseFingerPrint passes.
     */
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    /**
     * Set by createKey and used again by cipherInit, so cipherInit must run after a successful
     * createKey.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    /**
     * A new signal is made for each scan; stopListening cancels it and nulls it.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintManager.CryptoObject cryptoObject;

    /**
     * Volatile flag, true only after authenticate has been called. It stops initFingerPrint from
     * starting a second scan, and onAuthenticationError and onAuthenticationSucceeded reset it so
     * a later call can scan again.
     */
    private volatile boolean isScannerInitialized = false;

    /**
     * Initialization instance
     * @param context - Context of main application
     * @param appName - App name
     */
    public FingerPrintLockScreenController(@NonNull Context context, String appName) {
        // Only the context and name are stored here; the views exist only after getView and init.
        this.context = context;
        this.appName = appName;

        instance = this;
    }

    @Override
    public void init(View view, LockUtil lockInstance, boolean isMain, Bundle bundle) {

        // After clear() the context is null, so the screen unlocks instead of building a UI on
        // released fields.
        if ( context == null ) {
            if ( lockInstance != null ) {
                lockInstance.unlock();
            }
        } else {
            // These fields must be set before initUi, because the click listeners it registers
            // read isMainApp and bundleForAppLocking.
            this.lockInstance = lockInstance;
            this.isMainApp = isMain;
            this.bundleForAppLocking = bundle;

            // initUi looks up every view through parentView, so it has to be assigned first.
            parentView = view;
            initUi(lockInstance);

            //init app icon and label
            if(bundleForAppLocking != null && view != null) {
                // The app icon and label are filled only when both a bundle and a view were given.
                LockerUtil.initAppImageAndLabel(context, lockInstance, (ImageView) view.findViewById(R.id.password_app_icon), bundleForAppLocking);
            }

            //trying to start fingerprint scan / show warnings
            initFingerPrint(context.getApplicationContext());
        }
    }

    /**
     * Binds the theme, click and touch listeners and the looping icon animation to views in
     * parentView. It assumes the layout contains every id it looks up.
     */
    private void initUi(LockUtil lockInstance) {

        if ( context == null ) {
            if ( lockInstance != null ) {
                lockInstance.unlock();
            }
        } else {
            vibrate = AppLockerManager.getInstance(context).isTouchVibrationOn();

            bgImage = (ImageView) parentView.findViewById(R.id.password_background_lay);
            ThemeModelUtil.doColorBackgroundFromTheme(context, bgImage);

            appIconLay = (LinearLayout) parentView.findViewById(R.id.password_app_icon_lay);
            ThemeModelUtil.doSetRingAroundAppIconAsBg(context, appIconLay);

            LinearLayout swichtoPass = (LinearLayout) parentView.findViewById(R.id.ll_switch_to_pin);
            swichtoPass.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (vibrate) {
                                LockerUtil.vibrate(context);
                            }
                            //switch to pin lock
                            Context cntx = context;
                            // Switches to PIN by saving the current mode, setting PIN_LOCK, and
                            // then unlocking and relocking so that lock() builds a PIN screen. The
                            // saved mode is restored afterwards, so the stored setting does not
                            // change. The mode must be PIN_LOCK during the lock() call, which is
                            // why this order is kept.
                            AppLockerManager manager = AppLockerManager.getInstance(cntx);
                            int pm = manager.getPasswordMode();
                            manager.setPasswordMode(AppLockerManager.PIN_LOCK);
                            lockInstance.unlock();
                            lockInstance.lock(cntx, false, isMainApp, bundleForAppLocking);
                            manager.setPasswordMode(pm);
                        }
                    });

            mTextInfo = (TextView) parentView.findViewById(R.id.textview_info);
            mTextInfo.setTextColor(ThemesStorageHelper.getActiveTheme(context).getTextColor());
            mTextInfo.setText(R.string.confirm_fingerprint);

            LinearLayout passRecovery = (LinearLayout) parentView.findViewById(R.id.login_help_wrapper);
            // The recovery entry is hidden unless the advanced-protection preference is on, and
            // the click handler checks it again when clicked.
            if (!LockerUtil.getPreferences(context).getBoolean("appseting_lock_advanceprotection", false)) {
                passRecovery.setVisibility(View.GONE);
            }

            passRecovery.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (LockerUtil.getPreferences(context).getBoolean("appseting_lock_advanceprotection", false)) {
                                if (vibrate) {
                                    LockerUtil.vibrate(context);
                                }
                                // Built once. The first runnable puts the lock view back; the
                                // second puts it back and then unlocks without counting it as a
                                // success.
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
                                // Shows the recovery view in place of the lock view.
                                lockInstance.replaceView(forgotPass.getView(), context, true);
                            }
                    }

                }
            );

            //init back button
            LinearLayout backButton = (LinearLayout) parentView.findViewById(R.id.key_cancel_wrapper);
            ImageView keyCancel = (ImageView) parentView.findViewById(R.id.key_cancel);
            ThemeModelUtil.doColorControlButton(context, keyCancel);

            backButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                            if (vibrate) {
                                LockerUtil.vibrate(context);
                            }

                            // In the main app, back force-closes the app and unlocks without
                            // success; for a locked app it goes to the home screen and keeps the
                            // lock.
                            if(isMainApp) {
                                AppLockerManager.forceClose(context);
                                unlock(false);
                            }
                            else {
                                AppLockerManager.getBackToHomeScreen(context);
                            }
                        }
                    }
            );
            backButton.setVisibility(View.VISIBLE);

            tvNotAScanner = (TextView) parentView.findViewById(R.id.tv_not_a_scanner);

            //init fingerprint icon
            fpIconWrapper = (RelativeLayout) parentView.findViewById(R.id.fp_icon_wrapper);

            // Consumes every touch on the icon and counts only ACTION_DOWN. For example, on the
            // third press the count reaches 3, which meets
            // ICON_TOUCH_COUNT_SHOW_UNTIL_DIALOG_SHOWN, so the hint appears and the count goes
            // back to 0.
            fpIconWrapper.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        mIconTouchCount++;
                        if (mIconTouchCount >= ICON_TOUCH_COUNT_SHOW_UNTIL_DIALOG_SHOWN
                                && !isNotASensorTextShowing) {
                            showIconTouchDialog();
                        }
                    }
                    return true;
                }
            });

            //Init fingerPrintAnimator
            mFingerprintAnimator = (ImageView)parentView.findViewById(R.id.fingerprint_animator);
            // Passes 0 here and again when a highlight ends; the help and failure handlers pass 1
            // and 2.
            ThemeModelUtil.doColorFingerprintIcon(context, fpIconWrapper, mFingerprintAnimator, 0);
            // The cast requires the layout drawable to be an AnimatedVectorDrawable. The
            // registered callback restarts the animation each time it ends, so it loops.
            mIconAnimationDrawable = (AnimatedVectorDrawable)mFingerprintAnimator.getDrawable();
            mIconAnimationDrawable.registerAnimationCallback(mIconAnimationCallback);
            mIconAnimationDrawable.start();

            AppCompatButton switchToPinBtn = (AppCompatButton)parentView.findViewById(R.id.switch_to_pin_dialog_btn);
            // Does the same as the switch-to-PIN row, including the save and restore of the
            // password mode.
            switchToPinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (vibrate) {
                        LockerUtil.vibrate(context);
                    }
                    //switch to pin lock
                    Context cntx = context;
                    AppLockerManager manager = AppLockerManager.getInstance(cntx);
                    int pm = manager.getPasswordMode();
                    manager.setPasswordMode(AppLockerManager.PIN_LOCK);
                    lockInstance.unlock();
                    lockInstance.lock(cntx, false, isMainApp, bundleForAppLocking);
                    manager.setPasswordMode(pm);
                }
            });

            LockerUtil.showKeepUnlockedHintLayer(context, parentView);
        }
    }

    /**
     * Callback for fingerprint unlock icon animation
     */
    private Animatable2.AnimationCallback mIconAnimationCallback = new Animatable2.AnimationCallback() {
        // Restarts the icon animation when it ends. The restart is posted to the view's queue, so
        // it runs after this callback returns. Each level checks context again, so after clear()
        // it only unlocks when a lock instance remains.
        @Override
        public void onAnimationEnd(Drawable drawable) {
            if ( context == null ) {
                if ( lockInstance != null ) {
                    lockInstance.unlock();
                }
            } else {
                if(mFingerprintAnimator != null) {
                    mFingerprintAnimator.post(new Runnable() {
                        public void run() {
                            if ( context == null ) {
                                if ( lockInstance != null ) {
                                    lockInstance.unlock();
                                }
                            } else {
                                if (mIconAnimationDrawable != null) {
                                    mIconAnimationDrawable.start();
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Show 'Not a sensor' text on top of fingerprint icon for 3 seconds
     */
    private void showIconTouchDialog() {
        if ( context == null ) {
            if ( lockInstance != null ) {
                lockInstance.unlock();
            }
        } else {
            // Shows the hint only when both views exist. The count reset means three more presses
            // are needed next time.
            if ( (tvNotAScanner != null) && (mFingerprintAnimator != null) ) {
                mIconTouchCount = 0;
                isNotASensorTextShowing = true;
                tvNotAScanner.setVisibility(View.VISIBLE);
                // Hides the hint after 3000 ms. Presses made while it is visible still raise the
                // count; for example, four presses push it to 4, so the first press after it hides
                // (5) shows it again at once.
                mFingerprintAnimator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tvNotAScanner != null) {
                            tvNotAScanner.setVisibility(View.GONE);
                            isNotASensorTextShowing = false;
                        }
                    }
                }, 3000);
            }
        }
    }

    /**
     * Show dialog warning that fingerprint scanner is not available or not working
     *
     * @param title - error title
     * @param messageText - error message
     */
    private void fingerPrintNotAvailable(int title, CharSequence messageText) {
        if ( context == null ) {
            if ( lockInstance != null ) {
                lockInstance.unlock();
            }
        } else {
            // The 'dialog' is a view in the lock layout and is made visible here. The title is a
            // string resource id, while the message is ready-made text, so the system's error text
            // can be passed as is.
            if (parentView != null) {
                parentView.findViewById(R.id.fp_not_available_dialog).setVisibility(View.VISIBLE);
                ((TextView) parentView.findViewById(R.id.dialog_title)).setText(title);
                ((TextView) parentView.findViewById(R.id.dialog_msg)).setText(messageText);
            }
        }
    }

    /**
     * Dismiss 'fingerPrintNotAvailable' dialog
     */
    private void fingerPrintAvailable() {
        if ( context == null ) {
            if ( lockInstance != null ) {
                lockInstance.unlock();
            }
        } else {
            // Hides the same in-layout dialog that fingerPrintNotAvailable shows.
            if(parentView != null) {
                parentView.findViewById(R.id.fp_not_available_dialog).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends the lock screen. success=true records unlock times when the related preferences are on
     * and calls successUnlock; success=false only calls lockInstance.unlock.
     */
    private void unlock(boolean success) {
        if ( context == null ) {
            if ( lockInstance != null ) {
                lockInstance.unlock();
            }
        } else {
            // Runs in both the success and the non-success case.
            PhoneHandlerUtil.getInstance().disabled(context);

            if (success && LockerUtil.getPreferences(context).getBoolean("appseting_allowbriefexit", false)) {

                if (bundleForAppLocking != null) {
                    // If the bundle lacks dbIdBundleKey, dbId is -1 and isProfile is false; the
                    // time is stored as a millisecond string.
                    boolean isProfile = bundleForAppLocking.getBoolean("isProfileAppBundleKey", false);
                    int dbId = bundleForAppLocking.getInt("dbIdBundleKey", -1);

                    DatabaseManager.getInstance(context).updatePasswordTime(isProfile, dbId, String.valueOf(System.currentTimeMillis()));
                }
            }

            if (success && LockerUtil.getPreferences(context).getBoolean("appseting_allow_keep_unlocked", false)) {
                // Saves the current time in milliseconds as a string under
                // keep_unlocked_last_unlock.
                LockerUtil.getPreferences(context).edit().putString("keep_unlocked_last_unlock", String.valueOf(System.currentTimeMillis())).apply();
            }

            if (success) {
                // With no bundle, an empty package name is passed. Bundle.getString returns null
                // when the key is missing, so pal can also be null.
                String pal = "";
                if(bundleForAppLocking != null) {
                    pal = bundleForAppLocking.getString("appPackageNameBundleKey");
                }
                lockInstance.successUnlock(pal);
            } else {
                lockInstance.unlock();
            }
        }
    }

    /**
     * Releases the controller. Nulling context and lockInstance makes every later guarded callback
     * and posted runnable do nothing.
     */
    @Override
    public void clear() {

        if(starterContext != null) {
            try {
                Activity starterActivity = (Activity)starterContext;
                starterActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            starterContext = null;
        }

        parentView = null;
        mTextInfo = null;
        context = null;
        lockInstance = null;
        mAppIcon = null;

        // Cancels the running scan. If the system reports the cancellation through
        // onAuthenticationError, fingerPrintNotAvailable finds context null and does nothing.
        stopListening();

        mFingerprintAnimator = null;
        mIconAnimationDrawable = null;

        keyguardManager = null;
        fingerprintManager = null;
        keyStore = null;
        keyGenerator = null;
        cipher = null;
        cryptoObject = null;

        tvNotAScanner = null;
        mIconAnimationCallback = null;
        fpIconWrapper = null;

        // The background image is handed to LockerUtil.recycleImageView instead of just being
        // nulled.
        LockerUtil.recycleImageView(bgImage);
        appIconLay = null;

        if(forgotPass != null) {
            forgotPass.clear();
        }
        forgotPass = null;

        // Clears the static pointer set in the constructor.
        instance = null;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public int getLayoutId() {
        // Layout used by getView; initUi expects all the ids it looks up to be in it.
        return R.layout.fingerprint_lock_screen;
    }

    @Override
    public View getView() {
        View v = null;
        if ( context == null ) {
            if ( lockInstance != null ) {
                lockInstance.unlock();
            }
        } else {
            // Inflated with no parent, so the lock module attaches it itself. The method returns
            // null after clear(), and unlocks in that case.
            v = LayoutInflater.from(context).inflate(getLayoutId(), null);
        }

        return v;
    }

    /**
     * Initialize fingerprint scan. Result is coming in 'onAuthenticationSucceeded'/'onAuthenticationError' methods
     * @param context - context used for scanner access
     */
    @TargetApi(Build.VERSION_CODES.M)
    public synchronized void initFingerPrint(Context context) {

        // Runs the checks in this order: sensor usable, keyguard secure, fingerprints enrolled,
        // key created, cipher ready, permission granted. The first check that fails shows the
        // dialog with its message and leaves isScannerInitialized false, so a later call retries.
        // It is synchronized and guarded by the flag, so at most one scan is started until a
        // callback resets the flag.
        if (!isScannerInitialized) {

            if (context != null) {

                if ( this.context == null ) {
                    if ( lockInstance != null ) {
                        lockInstance.unlock();
                    }
                } else {
                    starterContext = context;

                    if(!LockerUtil.canUseFingerPrint(context)) {
                        fingerPrintNotAvailable(R.string.fp_lock_not_available_title,
                                context.getString(R.string.fp_scanner_not_detected) );
                    } else {
                        /* Get basic state classes */
                        keyguardManager =
                                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        fingerprintManager =
                                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

                        /* Check that device is set up for fingerprint scan */
                        if (!keyguardManager.isKeyguardSecure()) {
                            fingerPrintNotAvailable(R.string.fp_lock_not_available_title,
                                    context.getString(R.string.fp_is_not_set_up) );
                        } else {
                            // hasEnrolledFingerprints can throw SecurityException without the
                            // permission; that is treated the same as no enrolled fingerprints.
                            try {
                                //ensure that user has at least one fingerprint added
                                if (!fingerprintManager.hasEnrolledFingerprints()) {
                                    fingerPrintNotAvailable(R.string.fp_lock_not_available_title,
                                            context.getString(R.string.fp_is_not_set_up) );
                                    return;
                                }
                            } catch (SecurityException securityException) {
                                securityException.printStackTrace();
                                fingerPrintNotAvailable(R.string.fp_lock_not_available_title,
                                        context.getString(R.string.fp_is_not_set_up));
                                return;
                            }

                            //create key for fp authentication
                            if (!createKey()) {
                                fingerPrintNotAvailable(R.string.fp_lock_not_available_title,
                                        context
                                                .getString(R.string.fp_failed_to_init_fp_key) );
                            } else {
                                //init cipher used by the crypto object of the scan
                                if (cipherInit()) {
                                    // Binds the scan to the cipher, whose key requires user
                                    // authentication, so the cipher becomes usable only after the
                                    // scan succeeds.
                                    cryptoObject = new
                                            FingerprintManager.CryptoObject(cipher); /* Create crypt object */
                                    cancellationSignal = new CancellationSignal(); /* Create object for 'Cancel' action */

                                    // Check again that we have permissions needed to use scanner
                                    if (ActivityCompat.checkSelfPermission(context,
                                            Manifest.permission.USE_FINGERPRINT)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        fingerPrintNotAvailable(
                                                R.string.fp_lock_not_available_title,
                                                context.getString(R.string.fp_no_permissions));
                                    } else {
                                        // Start fingerprint scan
                                        fingerprintManager.authenticate(cryptoObject,
                                                cancellationSignal, 0, this, null);
                                        fingerPrintAvailable(); // dismiss 'not available' dialog

                                        // Set only after authenticate has been called, so every
                                        // failure path above leaves it false.
                                        isScannerInitialized = true;
                                    }
                                } else {
                                    fingerPrintNotAvailable(
                                            R.string.fp_lock_not_available_title,
                                            context.getString(R.string.fp_failed_to_init_cipher));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Create Keystore key for fp unlock
     * @return - true if creation was successful
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean createKey() {
        // Generates a fresh AES key under KEY_NAME on every call. The key uses CBC with PKCS7
        // padding and requires user authentication, and cipherInit must use the same settings.
        // Failures to get the keystore or the generator return false immediately; init or
        // generation errors return false through res.
        boolean res = true;

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            return false;
        }
        try {
            // The AndroidKeyStore instance has to be loaded before use; null means no load
            // parameters.
            keyStore.load(null);
            keyGenerator.init(
                    new KeyGenParameterSpec.Builder(KEY_NAME,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            res = false;
        }

        return res;
    }

    /**
     * Init cipher in encrypt mode with the local key for fp unlock.
     * @return - true if cipher init was successful
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean cipherInit() {
        // Builds "AES/CBC/PKCS7Padding" to match the key spec in createKey; a mismatch would make
        // cipher.init fail with InvalidKeyException and return false. It reads keyStore, which
        // createKey sets.
        boolean res = true;
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            return false;
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME,
                    null);
            // Encrypt mode lets the key be used without an IV, which decrypt mode would need.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            res = false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Error callbacks end the scan, so the flag is cleared to let initFingerPrint start a new one.
     * The dialog shows the system's own error text.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        fingerPrintNotAvailable(R.string.fp_auth_error_title, errString);
        isScannerInitialized = false;
    }

    /**
     * Shows the help string and highlights the fp icon for a while
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        // Shows the system hint and calls doColorFingerprintIcon with 1 for 3.5 s, then restores 0
        // and the prompt. Hints that arrive during those 3.5 s are dropped. After clear(), the
        // delayed runnable does nothing and the flag stays false.
        if ( context == null ) {
            if ( lockInstance != null ) {
                lockInstance.unlock();
            }
        } else {
            // react only while the icon is in its normal state
            if (isFpIconStateNormal && (fpIconWrapper != null)
                    && (mFingerprintAnimator != null) && (mTextInfo != null)) {
                isFpIconStateNormal = false;

                mTextInfo.setText(helpString);
                ThemeModelUtil.doColorFingerprintIcon(context, fpIconWrapper, mFingerprintAnimator,
                        1);

                mFingerprintAnimator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && (fpIconWrapper != null)
                                && (mFingerprintAnimator != null) && (mTextInfo != null)) {
                            ThemeModelUtil.doColorFingerprintIcon(context, fpIconWrapper, mFingerprintAnimator,
                                    0);

                            mTextInfo.setText(R.string.confirm_fingerprint);
                            isFpIconStateNormal = true;
                        }
                    }
                }, 3500);
            }
        }
    }

    /**
     * Method is called while user is trying to authenticate with fp unit. We need to change
     * color of fp icon to 'alarm'
     */
    @Override
    public void onAuthenticationFailed() {

        // Called when a finger is not recognised; the scan keeps running. It changes the text and
        // the icon as onAuthenticationHelp does, but uses the failure text and passes 2.
        if ( context == null ) {
            if ( lockInstance != null ) {
                lockInstance.unlock();
            }
        } else {
            // react only while the icon is in its normal state
            if (isFpIconStateNormal && (fpIconWrapper != null)
                    && (mFingerprintAnimator != null) && (mTextInfo != null)) {
                isFpIconStateNormal = false;

                mTextInfo.setText(R.string.fp_auth_failed);
                ThemeModelUtil.doColorFingerprintIcon(context, fpIconWrapper, mFingerprintAnimator,
                        2);

                mFingerprintAnimator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && (fpIconWrapper != null)
                                && (mFingerprintAnimator != null) && (mTextInfo != null)) {
                            ThemeModelUtil.doColorFingerprintIcon(context, fpIconWrapper, mFingerprintAnimator,
                                    0);

                            mTextInfo.setText(R.string.confirm_fingerprint);
                            isFpIconStateNormal = true;
                        }
                    }
                }, 3500);
            }
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // A success ends the scan, so the flag is reset. For example, with isMainApp true this
        // calls unlock(false), which only unlocks; for a locked app it calls unlock(true), which
        // records times and calls successUnlock with the package name.
        isScannerInitialized = false;
        unlock(!isMainApp); // successful unlock only when not the main app
    }

    /**
     * Stop fingerprint scan
     */
    public void stopListening() {
        // Does nothing when there is no signal. Nulling it after cancel means a second call does
        // not cancel again.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

}
