/*
 * Runs one fingerprint authentication for a lock view and reports the outcome back to that view.
 * init stores the view, its context and the bundle, publishes this object as the static instance
 * and calls the starter activity. The starter's onCreate then calls initFingerPrint. That method
 * checks support, screen lock and enrolment, creates a keystore key that needs user
 * authentication, wraps a cipher in a CryptoObject and starts authenticate with this object as the
 * callback. The callbacks change the view's text and icon through updateFpState, which reverts
 * them after 3.5 s. A success unlocks the view and an error may take an intruder selfie; both then
 * call cancel, which stops the starter, ends the scan and clears the static instance.
 */
package com.beldezo.fingerprintlock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.intruder_selfie.SelfieTake;
import com.beldezo.settings_combined.SettingsFragmentCombined;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.dalrotia.mydevicelock.R;

import java.io.IOException;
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

@RequiresApi(api = Build.VERSION_CODES.M)
public class FpManager extends FingerprintManager.AuthenticationCallback
{
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private static final String KEY_NAME = "fp_unlock_key";
    /**
     * Read only in onAuthenticationError, under the key "appPackageNameBundleKey". When it is
     * null, the selfie records this app's own package instead.
     */
    private Bundle bundleForAppLocking;//holds the package of the locked app, used for the intruder selfie
    private Activity starterActivity;//starter activity that initializes the FP scanner, key and cipher

    public FpReady lockScreen;//lock view showing the FP icon and state text

    /**
     * Set to true only after authenticate starts. While it is true, initFingerPrint and the
     * starter's launch just show the icon again instead of setting up a second scan. It is
     * volatile because launch reads it without holding the lock.
     */
    public volatile boolean isScannerInitialized = false;

    /**
     * Created lazily by updateFpState on the thread that calls it. It holds at most one pending
     * restore, because every update clears it first.
     */
    private Handler fpIconHandler;
    private Context context;
    /**
     * Passed to authenticate. cancel uses it to stop the scan and then sets it to null.
     */
    public CancellationSignal cancellationSignal;
    private  FingerprintManager.CryptoObject cryptoObject;
    private  Cipher cipher;
    private  KeyGenerator keyGenerator;
    private  KeyStore keyStore;

    /**
     * The live manager, read by the starter activity. init sets it, and cancel clears it only
     * while it still points to the same object, so cancelling an older manager leaves a newer one
     * in place.
     */
    public static FpManager instance;



    /**
     * Must run before the starter's onCreate, because initFingerPrint returns without doing
     * anything when the context taken here is missing. Replacing instance does not cancel the
     * previous manager.
     */
    public void init(@NonNull FpReady lockScreen, Bundle bundle){

        this.lockScreen = lockScreen;
        context = lockScreen.getContext();
        bundleForAppLocking = bundle;

        instance = this;

        FpLockScreenStarterActivity.launch();

    }

    /**
     * Ends the scan and the starter; while this is the live instance, also ends any pending starter
     * retries and clears the static instance.
     */
    public synchronized void cancel(){
        // Only the live instance stops the shared starter. An older manager being cancelled
        // therefore cannot remove a newer manager's queued launch.
        if (instance == this) FpLockScreenStarterActivity.stopLauncher();
        if (starterActivity != null) {
            starterActivity.finish();
            starterActivity = null;
        }
// An exception from cancelling is printed and ignored, so the static instance is still cleared
// below.
try {
    if (cancellationSignal != null) {
        cancellationSignal.cancel();
        cancellationSignal = null;
    }
}
catch (Exception e){e.printStackTrace();}

        if (instance == this) instance = null;

        logMsg("cancel() " + this);
    }

    public Context getContext(){
        return context;
    }

    @TargetApi(23)
    public synchronized void initFingerPrint(Activity starter) {

        if (isScannerInitialized) {
            if (lockScreen != null && lockScreen.getFpIconWrapper() != null)
                lockScreen.getFpIconWrapper().setVisibility(View.VISIBLE);

            return;
        }

        // With a null starter, or no context from init, the method returns silently and no message
        // is shown.
        if (starter == null || context == null) return;

        // Kept so that cancel can finish the starter activity later.
        starterActivity = starter;

        if (!SettingsFragmentCombined.canUseFingerPrint(starter.getApplicationContext())){
            updateFpState(getContext().getString(R.string.fp_lock_not_available_title) + getContext().getString(R.string.fp_scanner_not_detected) , ThemeModelUtil.FP_ICON_STATE.ERROR);
            return;
        }

        keyguardManager = (KeyguardManager) starter.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) starter.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);

        if (!keyguardManager.isKeyguardSecure()) {
            updateFpState(getContext().getString(R.string.fp_lock_not_available_title) + getContext().getString(R.string.fp_is_not_set_up), ThemeModelUtil.FP_ICON_STATE.ERROR);
            return;
        }

        try {
            // These queries can throw SecurityException when the permission is missing. That case
            // is reported the same way as an unset fingerprint.
            if (!fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
                updateFpState(getContext().getString(R.string.fp_lock_not_available_title) + getContext().getString(R.string.fp_is_not_set_up), ThemeModelUtil.FP_ICON_STATE.ERROR);
                return;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            updateFpState(getContext().getString(R.string.fp_lock_not_available_title) + getContext().getString(R.string.fp_is_not_set_up), ThemeModelUtil.FP_ICON_STATE.ERROR);
            return;
        }

         // The key must exist under KEY_NAME before cipherInit, which looks it up by that alias.
         if (!createKey()) {
             updateFpState(getContext().getString(R.string.fp_lock_not_available_title) + getContext().getString(R.string.fp_failed_to_init_fp_key), ThemeModelUtil.FP_ICON_STATE.ERROR);
             return;
         }


        if (cipherInit()) cryptoObject = new FingerprintManager.CryptoObject(cipher);
        else {updateFpState(getContext().getString(R.string.fp_lock_not_available_title) + getContext().getString(R.string.fp_failed_to_init_cipher), ThemeModelUtil.FP_ICON_STATE.ERROR);return;}

        // A new signal is made for each scan, because cancel ends and discards the previous one.
        cancellationSignal = new CancellationSignal();

        if (ActivityCompat.checkSelfPermission(starter.getApplicationContext(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
        {
            updateFpState(getContext().getString(R.string.fp_lock_not_available_title) + getContext().getString(R.string.fp_no_permissions), ThemeModelUtil.FP_ICON_STATE.ERROR);
            return;
        }

        if (fingerprintManager == null) {
            updateFpState(getContext().getString(R.string.fp_lock_not_available_title) + getContext().getString(R.string.fp_failed_to_init_fp_key), ThemeModelUtil.FP_ICON_STATE.ERROR);
            return;
        }

        try {      //starts the scanning
            // The flags value must be 0. From here on, results arrive through the four callback
            // methods below.
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        } catch (Exception e) {
            e.printStackTrace();
            updateFpState(getContext().getString(R.string.fp_lock_not_available_title) + getContext().getString(R.string.fp_failed_to_init_cipher), ThemeModelUtil.FP_ICON_STATE.ERROR);
            return;
        }

        isScannerInitialized = true;

        if (lockScreen != null && lockScreen.getFpIconWrapper() != null)
            lockScreen.getFpIconWrapper().setVisibility(View.VISIBLE);

        logMsg("initFingerPrint() ok - isScannerInitialized - " + isScannerInitialized);

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Unlock happens before cancel, while lockScreen is still set.
        if(lockScreen != null) lockScreen.unlockFp();

        cancel();//stops scanning and clears the instance

    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        logMsg("FpManager.onAuthError(): " + errMsgId + ": " + errString + " - " + this);

        // FINGERPRINT_ERROR_CANCELED arises when the scan is cancelled, for example by cancel
        // here, so it is not shown as an error.
        if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
            updateFpState(getContext().getString(R.string.fp_auth_error_title) + "\n" + errString , ThemeModelUtil.FP_ICON_STATE.ERROR);
        // A selfie is taken only on lockout after too many failed attempts, and only when the
        // intruder-selfie setting is on and its runtime permissions are granted.
        if (context != null && errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT && AppLockerManager.getInstance(context).isIntruderSelfieOn() && SettingsFragmentCombined.isRuntimePermissionForSelfieOK(context)) {
            String intruderPackage;
            if (bundleForAppLocking != null) intruderPackage = bundleForAppLocking.getString("appPackageNameBundleKey");
            else intruderPackage = context.getPackageName();
            SelfieTake selfie = new SelfieTake(context.getApplicationContext(), intruderPackage);
            selfie.takePhoto();
        }

        // Every error, including a cancellation, ends this manager. A new scan needs a new init.
        cancel();//stops scanning and clears the instance
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        logMsg("FpManager.onAuthHelp() ");
        // The empty-string concatenation converts the CharSequence into the String that
        // updateFpState expects.
        updateFpState(helpString + "" , ThemeModelUtil.FP_ICON_STATE.HELP);

    }

    @Override
    public void onAuthenticationFailed() {
        logMsg("FpManager.onAuthFailed() ");
        updateFpState(getContext().getString(R.string.fp_auth_failed) , ThemeModelUtil.FP_ICON_STATE.FAIL);
    }

    /**
     * Shows a message and an icon state, then restores them after 3500 ms. Each call removes the
     * previous restore. For example, a FAIL at 0 s followed by a HELP at 2 s leaves one restore at
     * 5.5 s.
     */
    private void updateFpState(String state_message, ThemeModelUtil.FP_ICON_STATE desired_fp_icon_state){

        // Without a context nothing can be shown, so the live scan is cancelled and the lock
        // itself is unlocked instead.
        if (context == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && instance!= null) instance.cancel();

            if (lockScreen != null && lockScreen.getLockInstance() != null)
                lockScreen.getLockInstance().unlock();

            return;
        }


        // If any part of the view is missing, the update is dropped and no restore is scheduled.
        if (lockScreen == null || lockScreen.getFpIconWrapper() == null ||
                lockScreen.getFpAnimator() == null || lockScreen.getTextView() == null) return;



        lockScreen.getTextView().setText(state_message);


        ThemeModelUtil.doColorFingerprintIcon(context, lockScreen.getFpIconWrapper(), lockScreen.getFpAnimator(), desired_fp_icon_state);


        if (fpIconHandler == null) fpIconHandler = new Handler();
        fpIconHandler.removeCallbacksAndMessages(null);

        //restores the icon color and default label after a delay
        fpIconHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (context == null || lockScreen == null || lockScreen.getFpIconWrapper() == null ||
                        lockScreen.getFpAnimator() == null || lockScreen.getTextView() == null)
                    return;

                // An ERROR icon stays in the error colour, while every other state returns to
                // NORMAL. The text always goes back to the default label.
                if (desired_fp_icon_state !=  ThemeModelUtil.FP_ICON_STATE.ERROR )
                    ThemeModelUtil.doColorFingerprintIcon(context, lockScreen.getFpIconWrapper(), lockScreen.getFpAnimator(),  ThemeModelUtil.FP_ICON_STATE.NORMAL);
                else
                    ThemeModelUtil.doColorFingerprintIcon(context, lockScreen.getFpIconWrapper(), lockScreen.getFpAnimator(),  ThemeModelUtil.FP_ICON_STATE.ERROR);

                lockScreen.getTextView().setText(lockScreen.getDefaultTextLabel());
            }
        }, 3500);
    }


    @TargetApi(23)
    public boolean createKey(){
        try
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try
        {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e )
        {
            return false;
        }

        try
        {
            // The keystore has to be loaded before the generator uses it. Passing null loads it
            // without an input stream.
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    @TargetApi(23)
    public boolean cipherInit(){
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            e.printStackTrace();
            return false;
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing when no view is attached.
     */
    public void logMsg(String msg){
        if (lockScreen != null) lockScreen.logMsg(msg);
    }
}
