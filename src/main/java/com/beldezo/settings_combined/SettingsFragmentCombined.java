/*
 * Builds the combined settings screen: it inflates one layout, binds every row to a click or
 * switch listener, and writes most toggles straight into the preferences returned by
 * LockerUtil.getPreferences, with AppLockerManager, DisplayPrefs and LockPatternView also told
 * about pattern, vibration and lock-mode changes. Row clicks reach onClick, which either toggles
 * the row's switch, so that switch's own listener does the saving, or opens a dialog. Changing the
 * lock type goes through a chooser dialog that starts a setup activity per mode, and
 * onActivityResult stores what the PIN and pattern screens report back. Call order matters: views
 * are looked up in onActivityCreated, the uninstall-protection switch and hide-icon row are
 * re-read in onStart, and the lock-type row is refreshed in onResume so changes made in other
 * activities show on return.
 */
package com.beldezo.settings_combined;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.landing.LandingScreen;
import com.beldezo.misig.TrainActivity;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.PermissionActivity;
import com.beldezo.util.ScreenOnOffReceiver;
import com.dalrotia.misiglock.MisigController;
import com.dalrotia.misiglock.activities.SettingsPreferences;
import com.dalrotia.misiglock.utils.DevAdminReceiver;
import com.dalrotia.mydevicelock.R;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.io.ByteArrayOutputStream;

/**
 * Acts as the click listener for every settings row and as the callback target of
 * PasswordRecoverySettingsDialog, so onSavePassRecoveryDialog runs once that dialog has saved its
 * values.
 */
public class SettingsFragmentCombined extends Fragment implements View.OnClickListener, PasswordRecoverySettingsDialog.Callbacks {

    /**
     * Holds the name of the current lock type, taken by updateCurrentLockTypeText from the
     * lock_types_api_23_plus array at the current lock type index.
     */
    private TextView mLockTypeSecondaryText;

    /**
     * Icon that updateCurrentLockTypeText swaps to match the current lock type.
     */
    private ImageView mLockTypeIcon;

    /**
     * Row that is visible only while the current mode maps to PATTERN_INDEX; its click toggles the
     * switch below.
     */
    private RelativeLayout mPatternVisibleDrawPathButton;

    /**
     * Checked means the pattern path is drawn; its listener stores that under
     * PATTERN_VISIBLE_DRAW_PATH and passes the inverse to DisplayPrefs as stealth mode.
     */
    private SwitchCompat mSwitchPatternVisibleDrawPath;

    /**
     * Backed by ALLOW_KEEP_UNLOCKED, default false; each user change also opens the universal
     * unlock info dialog.
     */
    private SwitchCompat mKeepUnlockSwitch;

    /**
     * Initial state comes from AppLockerManager; its listener writes TOUCH_VIBRATE and calls
     * LockPatternView directly.
     */
    private SwitchCompat mSwitchVibrateOnTouch;

    /**
     * Backed by AUTORANDOMKEYBOARD, default false.
     */
    private SwitchCompat mSwitchRandomKeyboard;

    /**
     * Backed by LOCKTHE_NEWAPP, default true, so a fresh install shows it switched on.
     */
    private SwitchCompat mSwitchLockNewApps;

    /**
     * Has no preference of its own: initUninstallProtectionSwitcher derives its state from the
     * locked-app database and device admin status each time the fragment starts.
     */
    private SwitchCompat mSwitchProtectFromUninstalling;

    /**
     * The question and email rows show the saved values; the disabled row is shown only when
     * neither value is saved.
     */
    private TextView mSecurityQuestionSecondaryText, mSecurityEmailSecondaryText, mRecoveryDisabledSecondaryText;

    /**
     * Flag for the selected language, hidden when that language's locale code is "auto".
     */
    private ImageView mLanguageIcon;

    /**
     * Name of the selected language, taken from language_array at the stored SELECTED_LANGUAGE
     * index.
     */
    private TextView mLanguageTextValue;

    /**
     * Kept as a field so highlightUninstallButton can animate its background colour.
     */
    private RelativeLayout uninstallBtn;

    /**
     * Its alpha shows the hide-icon state: fully opaque when the icon is hidden, 0.1 when it is
     * visible.
     */
    private ImageView mHideIconImageView;

    /**
     * Text that states whether the launcher icon is hidden or visible; set in onStart.
     */
    private TextView mHideIconSecondText;

    //Fingerprint lock fields
    private KeyguardManager keyguardManager;
    /**
     * Both this and keyguardManager are fetched only when LockerUtil.canUseFingerPrint is true,
     * and stay null otherwise, which makes onFingerPrintModeSelected return without doing
     * anything.
     */
    private FingerprintManager fingerprintManager;

    /**
     * Most recently shown universal unlock info dialog; each switch change replaces the reference,
     * and onDestroy dismisses the dialog it points to.
     */
    private MaterialDialog universalUnlockInfoDialog;

    /***************************
     * Signature Trace Setting *
     ***************************/
    private LinearLayout mSignatureTraceButton;

    /**
     * Shows the name of the signature line type stored under "linetype_key" in the
     * LOCK_DEVICE_DIR_NAME preferences.
     */
    private TextView mSignatureTraceSecondaryText;

    /**
     * Divider that is shown and hidden together with the pattern-visibility row.
     */
    private TextView mDividerPatternVisibleDrawPath;

    /**
     * Divider that is shown and hidden together with the signature trace row.
     */
    private TextView mDividerSignatureTrace;

    /*************************
     * Brief exit timer part *
     *************************/
    private LinearLayout mBriefExitButton;

    /**
     * Text that updateBriefExitValueField fills with the name of the saved brief exit position.
     */
    private TextView mBriefExitSecondaryText;

    private LinearLayout unlockTimeoutTimer = null,
            passwordRecoveryWrapper    = null;

    private TextView tvUnlockTimeoutTimerValue = null;

    private LinearLayout briefExitTimer = null;

    /*******************
     * Lock Type Modes *
     *******************/
    private final static int PIN_CODE_INDEX = 0,
            PSW_INDEX      = 1,
            PATTERN_INDEX  = 2,
            SIGNATURE_INDEX = 3,
            FINGERPRINT_INDEX = 4;

    /**
     * Ordered so that element i is the radio button for lock type index i; for example,
     * PATTERN_INDEX 2 selects radio_lock_type_3, which lets getCurrentUnlockTypeIndex index this
     * array directly.
     */
    private int[] arrayOfLockTypeRadioButtonIds = {
            R.id.radio_lock_type_1,
            R.id.radio_lock_type_2,
            R.id.radio_lock_type_3,
            R.id.radio_lock_type_4,
            R.id.radio_lock_type_5};


    /*******************
     * Preference keys *
     *******************/
    public static final String PATTERN_VISIBLE_DRAW_PATH    = "PATTERNVISIBLITY",
            ALLOW_KEEP_UNLOCKED             = "appseting_allow_keep_unlocked",
            TOUCH_VIBRATE                   = "TOUCHVIBRATE",
            KEEP_UNLOCKED_LAST_UNLOCK = "keep_unlocked_last_unlock",
            AUTORANDOMKEYBOARD              = "appseting_lockapp_autorandomkeyboard",
            LOCKTHE_NEWAPP                  = "appseting_lock_thenewapp",
            RELOCK_APP_AFTER_SCREEN_OFF     = "appseting_lockapp_on_screenoff",
            ADVANCE_PROTECTION              = "appseting_lock_advanceprotection",
            QUICK_SWITCH_LOCK               = "appseting_quickswitchlock",
            SELECTED_LANGUAGE               = "selected_language_by_user",
            BRIEF_EXIT_TIMER                = "appseting_briefexittimer",
            KEEP_UNLOCKED_TIMER             = "appsetting_ukeep_unlocked_timer",
            ALLOW_BRIEF_EXIT                = "appseting_allowbriefexit",
            SECURITY_QUESTION               = "securityquestion",
            SECURITY_EMAIL                  = "securityemail",
            SECURITY_ANSWER                 = "securityanswer",
            HIDE_APP_ICON                   = "appseting_lockapp_hideappicon",
            PREF_KEY_UNLOCK_TIMEOUT_POSITION= "pref_key_unlock_timeout_time",
            AUTO_ACTIVE_PROFILE_ALERT       = "appseting_autoactiveprofilealert",
            LAST_DEVICE_UNLOCK_TIME         = "last_device_unlock_time";

    /**
     * Positions index brief_exit_timer_array; position 0 is also the choice that turns brief exit
     * off in briefExitDialogListener.
     */
    public static final int BRIEF_EXIT_TIMER_DEFAULT_POSITION  = 0;
    public static final int KEEP_UNLOCKED_TIMER_DEFAULT_POSITION= 6;

    /**
     * Intent extra set to true when TrainActivity is started from this screen to train a signature
     * for unlocking.
     */
    public static final String EXTRA_SETTINGS_UNLOCK_SIGNATURE_TRAIN = "extraSettingsUnlockModeSignature";

    /**
     * Request codes that tell onActivityResult which setup activity has returned.
     */
    public static final int REQ_CODE_CHANGE_MODE_PIN = 7010,
            REQ_CODE_CHANGE_MODE_PSW = 7011,
            REQ_CODE_CHANGE_MODE_PTRN= 7012;

    /********************
     * Static constants *
     ********************/
    public static final  int    PERMISSION_REQUEST_CODE_OUTGOING_CALL = 1721;
    /**
     * Package whose lock status in DatabaseManager is one of the two conditions for showing
     * uninstall protection as on.
     */
    public static final String ANDROID_SETTINGS_PACKAGE_NAME         = "com.android.settings";
    public static final int quickLockNotificationID = 11000;
    public static final int UNLOCK_TIMEOUT_DISABLED_POSITION = 0,
            UNLOCK_TIMEOUT_DEFAULT_POSITION  = 2;

    /** Fingerprint hardware is present (same as LockerUtil.canUseFingerPrint). */
    public static boolean canUseFingerPrint(Context context) {
        return LockerUtil.canUseFingerPrint(context);
    }

    /** Runtime permissions an intruder selfie needs: the camera, and storage for the photo. */
    public static final String[] requiredPermissionsSelfie = {android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The permissions an intruder selfie needs are granted. */
    public static boolean isRuntimePermissionForSelfieOK(Context context) {
        return LockerUtil.hasPermissions(context, requiredPermissionsSelfie);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The grey highlight style is applied before inflating so that the inflated views pick it up;
     * passing true lets it override attribute values the theme already has.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getContext().getTheme().applyStyle(R.style.colorControlHighlight_grey, true);
        // Views are only inflated here; lookups and listeners are wired later in initUi, once
        // onActivityCreated runs.
        return inflater.inflate(R.layout.settings_fragment_combined, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() is non-null for initUi.
        super.onActivityCreated(savedInstanceState);

        /**
         * Set up FingerPrint manager/
         */
        if (LockerUtil.canUseFingerPrint(getActivity())) {
            // These system services are only requested when fingerprint use is possible;
            // onFingerPrintModeSelected depends on both being non-null.
            keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        }

        initUi();

    }


    /**
     * Looks up each row, gives each switch its stored state, and then attaches listeners. Setting
     * the checked state before attaching the listener means restoring state neither writes
     * preferences again nor opens any dialog.
     */
    private void initUi(){

        /**
         * Lock Type
         */

        getView().findViewById(R.id.lock_type_button)
                .setOnClickListener(this);

        mLockTypeSecondaryText = (TextView) getView().findViewById(R.id.lock_type_secondary_text);
        mLockTypeIcon = (ImageView) getView().findViewById(R.id.lock_type_icon);


        /**
         * Unlock mode: Pattern visible draw path
         */
        mDividerPatternVisibleDrawPath = (TextView) getView().findViewById(R.id.divider_hide_pattern_draw_path);

        mPatternVisibleDrawPathButton = (RelativeLayout) getView()
                .findViewById(R.id.make_pattern_visible_button);
        mPatternVisibleDrawPathButton.setOnClickListener(this);

        mSwitchPatternVisibleDrawPath = (SwitchCompat) getView()
                .findViewById(R.id.switch_make_pattern_visible);
        // Set before the listener below is attached, so this initial value does not trigger a
        // write or a stealth mode change.
        mSwitchPatternVisibleDrawPath.setChecked(AppLockerManager
                .getInstance(getActivity())
                .isPatternVisible());
        mSwitchPatternVisibleDrawPath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes synchronously with commit; stealth mode is the opposite of visibility, so
                // a visible path turns stealth off.
                LockerUtil.getPreferences(getActivity()).edit().putBoolean(PATTERN_VISIBLE_DRAW_PATH,isChecked).commit();
                DisplayPrefs.setStealthMode(getActivity(), !isChecked);
            }
        });


        /**
         * Signature Trace
         */
        mDividerSignatureTrace = (TextView) getView().findViewById(R.id.divider_signature_trace);
        mSignatureTraceButton = (LinearLayout) getView().findViewById(R.id.signature_trace_button);
        mSignatureTraceSecondaryText = (TextView) getView().findViewById(R.id.signature_trace_secondary_text);
        mSignatureTraceButton.setOnClickListener(this);

        // Reads the stored line type once at setup; later changes relabel the row in
        // signatureTraceTypeDialogListener.
        updateSignTrailingTypeText();




        /**
         * Keep Unlocked switch
         */
        getView().findViewById(R.id.keep_unlocked_button)
                .setOnClickListener(this);

        mKeepUnlockSwitch = (SwitchCompat) getView()
                .findViewById(R.id.switch_keep_unlocked);
        // Restored before the listener is attached at the next statement, so opening the screen
        // never shows the info dialog.
        mKeepUnlockSwitch.setChecked(LockerUtil.getPreferences(getActivity())
                .getBoolean(ALLOW_KEEP_UNLOCKED,false));
        mKeepUnlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockerUtil.getPreferences(getActivity()).edit().putBoolean(ALLOW_KEEP_UNLOCKED,isChecked).commit();
                // isChecked selects between the enabled and disabled layouts, icon alpha and title
                // of the dialog.
                showUniversalUnlockInfoDialog(isChecked);
            }
        });

        /**
         * Vibrate on touch switcher
         */

        getView().findViewById(R.id.vibrate_on_touch_button)
                .setOnClickListener(this);

        mSwitchVibrateOnTouch = (SwitchCompat) getView()
                .findViewById(R.id.switch_vibrate_on_touch);
        // Initial state is read through AppLockerManager, while changes are written to the
        // TOUCH_VIBRATE preference and pushed to LockPatternView.
        mSwitchVibrateOnTouch.setChecked(AppLockerManager
                .getInstance(getActivity())
                .isTouchVibrationOn());
        mSwitchVibrateOnTouch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockerUtil.getPreferences(getActivity()).edit().putBoolean(TOUCH_VIBRATE,isChecked).commit();
                // Static call, so the change reaches pattern views without going through the
                // stored preference.
                LockPatternView.enableTouchVibrate(isChecked);
            }
        });

        /**
         * Random keyboard
         */
        getView().findViewById(R.id.random_keyboard_button)
                .setOnClickListener(this);

        mSwitchRandomKeyboard = (SwitchCompat) getView()
                .findViewById(R.id.switch_random_keyboard);
        // A missing preference reads as false, so the random keyboard starts off.
        mSwitchRandomKeyboard.setChecked(LockerUtil.getPreferences(getActivity()).getBoolean(AUTORANDOMKEYBOARD,false));
        mSwitchRandomKeyboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockerUtil.getPreferences(getActivity()).edit().putBoolean(AUTORANDOMKEYBOARD,isChecked).commit();
            }
        });


        /**
         * Lock new app switcher
         */
        getView().findViewById(R.id.lock_new_app_button)
                .setOnClickListener(this);

        mSwitchLockNewApps = (SwitchCompat) getView()
                .findViewById(R.id.switch_lock_new_app);
        // A missing preference reads as true, so newly installed apps are locked by default.
        mSwitchLockNewApps.setChecked(LockerUtil.getPreferences(getActivity()).getBoolean(LOCKTHE_NEWAPP,true));
        mSwitchLockNewApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockerUtil.getPreferences(getActivity()).edit().putBoolean(LOCKTHE_NEWAPP,isChecked).commit();
            }
        });



        /**
         * Protect from uninstall switcher
         */
        getView().findViewById(R.id.protect_from_uninstall_button)
                .setOnClickListener(this);

        // No state or listener is set here; onStart calls initUninstallProtectionSwitcher, which
        // does both each time the fragment becomes visible.
        mSwitchProtectFromUninstalling = (SwitchCompat) getView()
                .findViewById(R.id.switch_protect_from_uninstall);

        /**
         * password recovery
         */
        getView().findViewById(R.id.psw_recovery_button)
                .setOnClickListener(this);
        mSecurityQuestionSecondaryText = (TextView) getView().findViewById(R.id.security_question_secondary_text);
        mSecurityEmailSecondaryText = (TextView) getView().findViewById(R.id.security_email_secondary_text);
        mRecoveryDisabledSecondaryText = (TextView) getView().findViewById(R.id.recovery_disabled_secondary_text);

        // Besides filling the recovery rows, this rewrites ADVANCE_PROTECTION to match what is
        // saved.
        initPasswordRecovery();


        /**
         * Select language button
         */
        mLanguageTextValue = (TextView) getView().findViewById(R.id.select_language_secondary_text);
        mLanguageIcon = (ImageView) getView().findViewById(R.id.country_flag_icon);
        getView().findViewById(R.id.select_language_button)
                .setOnClickListener(this);
        // Shows the stored language name and flag; the value changes only through the language
        // dialog, which recreates the activity.
        initLanguageValue();


        /**
         * UNINSTALL APP
         */

        uninstallBtn = (RelativeLayout) getView().findViewById(R.id.uninstall_button);
        // Routed to onClick, which opens the uninstall confirmation.
        uninstallBtn.setOnClickListener(this);


        /**
         * HIDE ICON SETTINGS
         */

        getView().findViewById(R.id.settings_hide_icon_button).setOnClickListener(this);
        // Alpha and text for this row are set in onStart, not here, so they follow changes made in
        // HideIconActivationActivity.
        mHideIconImageView = (ImageView) getView().findViewById(R.id.hide_icon_settings_icon);

        mHideIconSecondText = (TextView) getView().findViewById(R.id.hide_icon_text_secondary_text);

    }

    /**
     * Refreshing the lock type here covers returns from the PIN, password, pattern and signature
     * setup activities, which may have changed the mode. The cast assumes the host activity is
     * LandingScreen, whose help drawer stays disabled until onPause.
     */
    @Override
    public void onResume(){
        ((LandingScreen) getActivity()).disableHelpDrawer(true);
        updateCurrentLockTypeText();
        // Marks item 4 as current in the host's left menu.
        LockerUtil.updateLeftMenuCurrentItem(getActivity(),4);
        super.onResume();
    }


    /**
     * Re-reads state that other screens can change: device admin status and the hide-icon flag set
     * by HideIconActivationActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Called on every start because device admin can be granted or revoked outside this
        // fragment, for example through the admin prompt or system settings.
        initUninstallProtectionSwitcher();

        boolean isHideIconActive = LockerUtil.getPreferences(getActivity())
                .getBoolean(HIDE_APP_ICON,false);
        // A hidden icon is shown at full alpha, and a visible one at 0.1 so that the row looks
        // inactive.
        if(isHideIconActive){
            mHideIconImageView.setAlpha((float) 1);
            mHideIconSecondText.setText(R.string.hide_icon_state_hidden);
        } else {
            mHideIconImageView.setAlpha((float) 0.1);
            mHideIconSecondText.setText(R.string.hide_icon_state_visible);
        }
    }

    @Override
    public void onPause(){
        ((LandingScreen) getActivity()).disableHelpDrawer(false);
        super.onPause();
    }

    @Override
    public void onDestroy(){
        // Dismissing the last info dialog keeps it from outliving the fragment; only the most
        // recent one is referenced.
        if(universalUnlockInfoDialog != null)
            universalUnlockInfoDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Switch rows call toggle(), which fires the switch's OnCheckedChangeListener, so a row
        // click and a direct switch tap both save through the same code.
        switch (v.getId()){
            case R.id.lock_type_button :
                showLockTypeSelectionDialog();
                break;
            case R.id.make_pattern_visible_button :
                mSwitchPatternVisibleDrawPath.toggle();
                break;
            case R.id.signature_trace_button :
                // The stored line type, default 0, preselects the matching item in the dialog.
                int traceTypeIdx = getActivity()
                        .getSharedPreferences(SettingsPreferences.LOCK_DEVICE_DIR_NAME, 0)
                        .getInt("linetype_key", 0);
                // alwaysCallSingleChoiceCallback makes the dialog call the listener on each item
                // tap, so the choice is saved immediately without a confirm button.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.settings_signature_trace_title)
                        .items(R.array.signature_trace_types)
                        .contentColorRes(android.R.color.black)
                        .itemsCallbackSingleChoice(traceTypeIdx, signatureTraceTypeDialogListener)
                        .autoDismiss(true)
                        .widgetColorRes(R.color.main_dark_blue)
                        .alwaysCallSingleChoiceCallback()
                        .show();
                break;
            case R.id.keep_unlocked_button :
                mKeepUnlockSwitch.toggle();
                break;
            case R.id.vibrate_on_touch_button :
                mSwitchVibrateOnTouch.toggle();
                break;
            case R.id.random_keyboard_button :
                mSwitchRandomKeyboard.toggle();
                break;
            case R.id.lock_new_app_button :
                mSwitchLockNewApps.toggle();
                break;
            case R.id.protect_from_uninstall_button :
                mSwitchProtectFromUninstalling.toggle();
                break;
            case R.id.psw_recovery_button :
                showPasswordRecoverySettingsDialog();
                break;
            case R.id.settings_hide_icon_button:
                // The result of this screen is read back in onStart when the fragment becomes
                // visible again.
                Intent hideIconActivityIntent = new Intent(getActivity(),HideIconActivationActivity.class);
                startActivity(hideIconActivityIntent);
                break;
            case R.id.select_language_button:
                // The stored SELECTED_LANGUAGE index, default 0, preselects the current language.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.select_language_dialog_title)
                        .items(R.array.language_array)
                        .contentColorRes(android.R.color.black)
                        .itemsCallbackSingleChoice(LockerUtil.getPreferences(getActivity())
                                .getInt(SELECTED_LANGUAGE,0), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Saved before recreating so that the restarted activity and
                                // initLanguageValue read the new index.
                                LockerUtil.getPreferences(getActivity()).edit().putInt(SELECTED_LANGUAGE, which).commit();
                                // recreate the activity to apply the language change
                                LockerUtil.updateDefaultLocale(getContext());
                                getActivity().recreate();

                                return true;
                            }
                        })
                        .autoDismiss(true)
                        .widgetColorRes(R.color.main_dark_blue)
                        .show();
                break;
            case R.id.uninstall_button:
                // Opens a confirmation dialog; nothing is uninstalled until the user confirms.
                uninstallTheApp();
                break;
        }
    }

    /**********************
     * UI update Handlers *
     **********************/

    private int getCurrentUnlockTypeIndex(){
        // Starts at 0, so PIN_LOCK and any mode not listed below map to PIN_CODE_INDEX. The result
        // indexes both lock_types_api_23_plus and arrayOfLockTypeRadioButtonIds, so the index
        // constants must follow the order of both.
        int unlockTypeIndex = 0;
        switch (AppLockerManager.getInstance(getActivity()).getPasswordMode()){
            case AppLockerManager.PASSWORD_LOCK :
                unlockTypeIndex = PSW_INDEX;
                break;
            case AppLockerManager.PATTERN_LOCK :
                unlockTypeIndex = PATTERN_INDEX;
                break;
            case AppLockerManager.SIGN_LOCK :
                unlockTypeIndex = SIGNATURE_INDEX;
                break;
            case AppLockerManager.FINGERPRINT_LOCK :
                unlockTypeIndex = FINGERPRINT_INDEX;
                break;
        }
        return unlockTypeIndex;
    }

    /**
     * Besides the label and icon, this shows only the extra option row that belongs to the current
     * mode: the pattern row for pattern, the signature trace row for signature, and neither for
     * PIN, password or fingerprint.
     */
    private void updateCurrentLockTypeText(){
        int unlockTypeIndex = getCurrentUnlockTypeIndex();
        // For example, SIGN_LOCK gives index 3, which shows the fourth string of
        // lock_types_api_23_plus.
        mLockTypeSecondaryText.setText(getActivity().getResources()
                .getStringArray(R.array.lock_types_api_23_plus)[unlockTypeIndex]);

        switch (unlockTypeIndex){
            case PIN_CODE_INDEX :
                mLockTypeIcon.setImageResource(R.drawable.ic_dialpad_black_24dp);
                mPatternVisibleDrawPathButton.setVisibility(View.GONE);
                mDividerPatternVisibleDrawPath.setVisibility(View.GONE);
                mDividerSignatureTrace.setVisibility(View.GONE);
                mSignatureTraceButton.setVisibility(View.GONE);
                break;
            case PSW_INDEX :
                mLockTypeIcon.setImageResource(R.drawable.ic_abc_black_24dp);
                mPatternVisibleDrawPathButton.setVisibility(View.GONE);
                mDividerPatternVisibleDrawPath.setVisibility(View.GONE);
                mDividerSignatureTrace.setVisibility(View.GONE);
                mSignatureTraceButton.setVisibility(View.GONE);
                break;
            case PATTERN_INDEX :
                mLockTypeIcon.setImageResource(R.drawable.ic_lock_pattern_black_24dp);
                mPatternVisibleDrawPathButton.setVisibility(View.VISIBLE);
                mDividerPatternVisibleDrawPath.setVisibility(View.VISIBLE);
                mDividerSignatureTrace.setVisibility(View.GONE);
                mSignatureTraceButton.setVisibility(View.GONE);
                break;
            case SIGNATURE_INDEX :
                mLockTypeIcon.setImageResource(R.drawable.ic_border_color_black_24dp);
                mPatternVisibleDrawPathButton.setVisibility(View.GONE);
                mDividerPatternVisibleDrawPath.setVisibility(View.GONE);
                mDividerSignatureTrace.setVisibility(View.VISIBLE);
                mSignatureTraceButton.setVisibility(View.VISIBLE);
                break;
            case FINGERPRINT_INDEX :
                mLockTypeIcon.setImageResource(R.drawable.ic_fingerprint_black_24dp);
                mPatternVisibleDrawPathButton.setVisibility(View.GONE);
                mDividerPatternVisibleDrawPath.setVisibility(View.GONE);
                mDividerSignatureTrace.setVisibility(View.GONE);
                mSignatureTraceButton.setVisibility(View.GONE);
                break;
        }

    }


    /**
     * Positions 0, 1 and 2 are stored under "linetype_key"; any other position leaves the stored
     * value as it was. The row label is set from the tapped position in every case.
     */
    private MaterialDialog.ListCallbackSingleChoice signatureTraceTypeDialogListener =
            new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    switch (which) {
                        case 0:
                            getActivity().getSharedPreferences(SettingsPreferences.LOCK_DEVICE_DIR_NAME, 0).edit().putInt("linetype_key", 0).commit();
                            break;
                        case 1:
                            getActivity().getSharedPreferences(SettingsPreferences.LOCK_DEVICE_DIR_NAME, 0).edit().putInt("linetype_key", 1).apply();
                            break;
                        case 2:
                            getActivity().getSharedPreferences(SettingsPreferences.LOCK_DEVICE_DIR_NAME, 0).edit().putInt("linetype_key", 2).apply();
                            break;
                        default:
                            break;
                    }
                    mSignatureTraceSecondaryText.setText(
                            getActivity().getResources()
                                    .getStringArray(R.array.signature_trace_types)[which]);
                    // Returning true accepts the selection; the explicit dismiss closes the dialog
                    // right after the single tap.
                    dialog.dismiss();
                    return true;
                }
            };


    /**
     * The stored index is used directly as a position in signature_trace_types; when nothing has
     * been stored the default 0 selects the first entry.
     */
    private void updateSignTrailingTypeText(){
        int signatureTraceType = getActivity()
                .getSharedPreferences(SettingsPreferences.LOCK_DEVICE_DIR_NAME, 0)
                .getInt("linetype_key", 0);

        mSignatureTraceSecondaryText.setText(
                getActivity().getResources()
                        .getStringArray(R.array.signature_trace_types)[signatureTraceType]);
    }


    /*********************
     * Brief exit dialog *
     *********************/

    private void updateBriefExitValueField(){
        // BRIEF_EXIT_TIMER holds a position in brief_exit_timer_array, default
        // BRIEF_EXIT_TIMER_DEFAULT_POSITION 0.
        int savedPos = LockerUtil.getPreferences(getActivity())
                .getInt(BRIEF_EXIT_TIMER, BRIEF_EXIT_TIMER_DEFAULT_POSITION);
        String briefExitValueName = getActivity().getResources()
                .getStringArray(R.array.brief_exit_timer_array)[savedPos];
        mBriefExitSecondaryText.setText(briefExitValueName);
    }


    private MaterialDialog.ListCallbackSingleChoice briefExitDialogListener =
            new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // Position 0 means brief exit is off; any other position turns it on and
                    // starts UpdateUnlockPswTimeTask.
                    if(which == 0){
                        LockerUtil.getPreferences(getActivity()).edit().putBoolean(ALLOW_BRIEF_EXIT, false).commit();
                    } else {
                        LockerUtil.getPreferences(getActivity()).edit().putBoolean(ALLOW_BRIEF_EXIT, true).apply();
                        (new ScreenOnOffReceiver.UpdateUnlockPswTimeTask(getActivity())).execute();
                    }
                    // The position is stored whichever branch ran, so updateBriefExitValueField
                    // then shows the chosen entry.
                    LockerUtil.getPreferences(getActivity()).edit().putInt(BRIEF_EXIT_TIMER, which).apply();
                    updateBriefExitValueField();
                    dialog.dismiss();
                    return true;
                }
            };

    /*********************
     * Password recovery *
     *********************/

    private void showPasswordRecoverySettingsDialog(){
        PasswordRecoverySettingsDialog dialog = new PasswordRecoverySettingsDialog();
        // Registering this fragment as the callback lets onSavePassRecoveryDialog refresh the rows
        // once the dialog saves.
        dialog.setCalback(this);
        dialog.show(getFragmentManager(), "password_recovery_dialog_tag");
    }

    /**
     * An empty string counts as not set. For example, a saved question with an empty email shows
     * the question row, hides the email and disabled rows, and stores ADVANCE_PROTECTION as true;
     * with neither saved, only the disabled row shows and the flag becomes false.
     */
    private void initPasswordRecovery(){
        boolean isQuestion = false;
        boolean isEmail = false;
        String question = LockerUtil.getPreferences(getActivity()).getString(SECURITY_QUESTION, "");
        if (question.length() != 0) {
            mSecurityQuestionSecondaryText.setText(question);
            mSecurityQuestionSecondaryText.setVisibility(View.VISIBLE);
            // Either saved value is enough to hide the "recovery disabled" row.
            mRecoveryDisabledSecondaryText.setVisibility(View.GONE);
            isQuestion = true;
        } else {
            mSecurityQuestionSecondaryText.setVisibility(View.GONE);
        }

        String email = LockerUtil.getPreferences(getActivity()).getString(SECURITY_EMAIL, "");
        if (email.length() != 0) {
            mSecurityEmailSecondaryText.setText(email);
            mSecurityEmailSecondaryText.setVisibility(View.VISIBLE);
            mRecoveryDisabledSecondaryText.setVisibility(View.GONE);
            isEmail = true;
        } else {
            mSecurityEmailSecondaryText.setVisibility(View.GONE);
        }

        // ADVANCE_PROTECTION is rewritten on each call, so it always follows whether any recovery
        // method is saved.
        if (!isQuestion && !isEmail) {
            mRecoveryDisabledSecondaryText.setVisibility(View.VISIBLE);
            LockerUtil.getPreferences(getActivity()).edit().putBoolean(ADVANCE_PROTECTION, false).apply();
        } else {
            LockerUtil.getPreferences(getActivity()).edit().putBoolean(ADVANCE_PROTECTION, true).apply();
        }
    }

    @Override
    public void onSavePassRecoveryDialog() {
        // Refreshes the rows and ADVANCE_PROTECTION first, then reports what was saved: one toast
        // each for a question and an email, or a single "disabled" toast when both are empty.
        initPasswordRecovery();

        String question = LockerUtil.getPreferences(getActivity()).getString(SECURITY_QUESTION, "");
        if (!question.isEmpty()) {
            LockerUtil.displayToast(getActivity(),getResources().getString(R.string.sec_q_ans_saved));
        }
        String email = LockerUtil.getPreferences(getActivity()).getString(SECURITY_EMAIL, "");
        if (!email.isEmpty()) {
            LockerUtil.displayToast(getActivity(),getResources().getString(R.string.sec_email_saved));
        }
        if (question.isEmpty() && email.isEmpty()) {
            LockerUtil.displayToast(getActivity(),getResources().getString(R.string.psw_recovery_is_disabled));
        }
    }



    /****************************
    * On activity result       *
    ****************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result changes anything; a cancelled setup screen leaves the current
        // mode and stored values as they were.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQ_CODE_CHANGE_MODE_PIN:
                    // A completed PIN setup clears the "firsttime_key" flag.
                    LockerUtil.getPreferences(getActivity()).edit().putBoolean("firsttime_key",false).commit();
                    break;
                case REQ_CODE_CHANGE_MODE_PSW:
                    LockerUtil.displayToast(getActivity(),getResources().getString(R.string.password_created));
                    break;
                case REQ_CODE_CHANGE_MODE_PTRN:
                    char[] savedPattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    // The pattern comes back as a char array; a missing extra stays null before it
                    // reaches encodeString.
                    String patternString = savedPattern != null ? new String(savedPattern) : null;
                    LockerUtil.getPreferences(getActivity()).edit().putString("patternpassword", LockerUtil.encodeString(patternString)).apply();
                    // The mode switches to pattern only after the encoded pattern has been
                    // written; the lock type row then updates in onResume.
                    AppLockerManager.getInstance(getActivity()).setPasswordMode(AppLockerManager.PATTERN_LOCK);
                    LockerUtil.displayToast(getActivity(),getResources().getString(R.string.pattern_created));
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
    		int[] grantResults) {
    }

    private void uninstallTheApp() {
        // Captured once so that the button callbacks below use the same activity the dialog was
        // built with.
        final Activity activity = getActivity();
        new AlertDialog.Builder(activity)
            .setIcon(R.drawable.ic_warning_black_24dp)
            .setTitle(R.string.uninstall_warning_title)
            .setMessage(R.string.uninstall_warning_text)
            .setCancelable(true)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When isDeviceAdminPermissionNeeded reports false, the admin receiver is
                    // unregistered first, because Android does not let an app with an active
                    // device admin be uninstalled.
                    if (!PermissionActivity.isDeviceAdminPermissionNeeded(activity)) {
                        DevAdminReceiver.unregisterAdmin(activity);
                    }

                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    // ACTION_DELETE with a "package:" URI for this app opens the system uninstall
                    // prompt for it.
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    startActivity(intent);
                }
            }).create().show();

    }

    /**
     * Texts come from lock_types_api_23_plus by the same index constants used for the radio ids,
     * and the current mode's button is preselected. Nothing is saved in this dialog; the Continue
     * callback starts the setup flow for the chosen type.
     */
    private void showLockTypeSelectionDialog(){
        String[] lockTypesArray = getResources().getStringArray(R.array.lock_types_api_23_plus);
        View contentView = getActivity().getLayoutInflater()
                .inflate(R.layout.lock_types_selection_list_dialog, null);
        final RadioGroup lockTypesRadioGroup = (RadioGroup) contentView
                .findViewById(R.id.radio_group_lock_type);
        lockTypesRadioGroup.check(arrayOfLockTypeRadioButtonIds[getCurrentUnlockTypeIndex()]);

        ((RadioButton) contentView.findViewById(arrayOfLockTypeRadioButtonIds[PIN_CODE_INDEX])).setText(lockTypesArray[PIN_CODE_INDEX]);
        ((RadioButton) contentView.findViewById(arrayOfLockTypeRadioButtonIds[PSW_INDEX])).setText(lockTypesArray[PSW_INDEX]);
        ((RadioButton) contentView.findViewById(arrayOfLockTypeRadioButtonIds[PATTERN_INDEX])).setText(lockTypesArray[PATTERN_INDEX]);
        ((RadioButton) contentView.findViewById(arrayOfLockTypeRadioButtonIds[SIGNATURE_INDEX])).setText(lockTypesArray[SIGNATURE_INDEX]);
        final RadioButton fpRadio = (RadioButton) contentView.findViewById(arrayOfLockTypeRadioButtonIds[FINGERPRINT_INDEX]);
        fpRadio.setText(lockTypesArray[FINGERPRINT_INDEX]);

        // Without fingerprint support the option is greyed and a click explains why. The click
        // still checks the button, so the explanation dialog puts the check back on the current
        // mode's button when it closes.
        if(!LockerUtil.canUseFingerPrint(getActivity())){
            fpRadio.setTextColor(ContextCompat.getColor(getContext(),R.color.main_grey_500));
            fpRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFingerPrintLockNotAvailableDialog(lockTypesRadioGroup);
                }
            });
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_select_lock_type)
                .customView(contentView, false)
                .contentColorRes(android.R.color.black)
                .positiveText(R.string.continue_text)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Each branch starts a setup flow; the PIN, password and pattern results
                        // return through onActivityResult with their own request codes.
                        switch (lockTypesRadioGroup.getCheckedRadioButtonId()) {
                            case R.id.radio_lock_type_1:
                                Intent pinIntent = new Intent(getActivity(), ResetPinPswActivity.class);
                                pinIntent.putExtra("extraUnlockMode", AppLockerManager.PIN_LOCK);
                                startActivityForResult(pinIntent, REQ_CODE_CHANGE_MODE_PIN);
                                break;
                            case R.id.radio_lock_type_2:
                                Intent pswIntent = new Intent(getActivity(), ResetPinPswActivity.class);
                                pswIntent.putExtra("extraUnlockMode", AppLockerManager.PASSWORD_LOCK);
                                startActivityForResult(pswIntent, REQ_CODE_CHANGE_MODE_PSW);
                                break;
                            case R.id.radio_lock_type_3:
                                // The launcher icon is compressed to PNG bytes and passed to the
                                // pattern screen; the cast assumes this resource loads as a
                                // BitmapDrawable, and PNG ignores the quality value of 100.
                                Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] bitmapdata = stream.toByteArray();

                                Intent ptrIntent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, getActivity(),
                                        LockPatternActivity.class);
                                ptrIntent.putExtra("appIcon", bitmapdata);
                                // A null background byte array is passed under "background".
                                byte[] backg = null;
                                ptrIntent.putExtra("background", backg);
                                ptrIntent.putExtra("keyboardcolor", AppLockerManager.getInstance(getActivity()).getKeyboardColor());
                                startActivityForResult(ptrIntent, REQ_CODE_CHANGE_MODE_PTRN);
                                break;
                            case R.id.radio_lock_type_4:
                                // With a signature already trained, the user can retrain it or
                                // keep it; "No" only switches the mode to signature and refreshes
                                // the row.
                                if (MisigController.isDeviceLockTrained(getActivity())) {
                                    AlertDialog createNewSignatureDialog = new AlertDialog.Builder(getActivity())
                                            .setMessage(R.string.confirm_reset_signature_msg)
                                            .setPositiveButton(R.string.confirm_reset_signature_yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent signIntent = new Intent(getActivity(), TrainActivity.class);
                                                    signIntent.putExtra("datadir", SettingsPreferences.LOCK_DEVICE_DIR_NAME);
                                                    signIntent.putExtra(EXTRA_SETTINGS_UNLOCK_SIGNATURE_TRAIN, true);
                                                    SettingsFragmentCombined.this.startActivity(signIntent);
                                                }
                                            })
                                            .setNegativeButton(R.string.confirm_reset_signature_no, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    AppLockerManager.getInstance(getActivity()).setPasswordMode(AppLockerManager.SIGN_LOCK);
                                                    LockerUtil.displayToast(getActivity(), getResources().getString(R.string.unlock_mode_set_to_signature));
                                                    updateCurrentLockTypeText();
                                                    // The row is refreshed here because no activity is
                                                    // started, so onResume would not run.
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .create();
                                    createNewSignatureDialog.setCanceledOnTouchOutside(false);
                                    createNewSignatureDialog.show();
                                } else {
                                    // With no trained signature, training starts directly, with no
                                    // prompt.
                                    Intent signIntent = new Intent(getActivity(), TrainActivity.class);
                                    signIntent.putExtra("datadir", SettingsPreferences.LOCK_DEVICE_DIR_NAME);
                                    signIntent.putExtra(EXTRA_SETTINGS_UNLOCK_SIGNATURE_TRAIN, true);
                                    SettingsFragmentCombined.this.startActivity(signIntent);
                                }
                                break;
                            case R.id.radio_lock_type_5:
                                // Fingerprint mode is set directly in this fragment rather than
                                // through a setup activity.
                                onFingerPrintModeSelected();
                                break;
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .autoDismiss(true)
                .widgetColorRes(R.color.main_dark_blue)
                .show();
    }

    /****************************
     * FingerPrint Mode Check*
     ****************************/

    @TargetApi(Build.VERSION_CODES.M)
    private void onFingerPrintModeSelected(){

        // The managers are null when fingerprint use was not possible in onActivityCreated; the
        // SDK check also guards the API 23 calls below.
        if (keyguardManager == null
                || fingerprintManager == null
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        boolean goodToGo = true;
        // Fingerprint mode needs both a secure lock screen and at least one enrolled fingerprint;
        // a SecurityException from the enrollment query counts as not ready.
        if (!keyguardManager.isKeyguardSecure()) {
            goodToGo = false;
        } else {
            try {
                goodToGo = fingerprintManager.hasEnrolledFingerprints();
            } catch (SecurityException se) {
                se.printStackTrace();
                goodToGo = false;
            }
        }

        if (goodToGo) {
            // The mode is saved and the row refreshed at once, since no other screen is involved.
            AppLockerManager.getInstance(getActivity()).setPasswordMode(AppLockerManager.FINGERPRINT_LOCK);
            updateCurrentLockTypeText();
            LockerUtil.displayToast(getActivity(),
                    getResources().getString(R.string.lock_type_fingerprint));
        } else {
            // Offers a path to the system security settings, where a screen lock and fingerprints
            // can be set up.
            showEnableFingerprintDialog();
        }
    }


    private void showEnableFingerprintDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.drawable.ic_fingerprint_black_24dp)
                .setTitle(R.string.setup_fingerprint_dialog_title)
                .setMessage(R.string.setup_fingerprint_dialog_msg)
                .setCancelable(true)
                .setPositiveButton(R.string.setup_fingerprint_dialog_ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system security settings; the user has to pick fingerprint
                        // mode again afterwards.
                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Below Android M only the old-version explanation is shown; on M and above the version-ok and
     * no-scanner explanations are shown instead.
     */
    private void showFingerPrintLockNotAvailableDialog(final RadioGroup lockTypesRadioGroup){
        final View contentView = getActivity().getLayoutInflater()
                .inflate(R.layout.fp_not_available_dialog,null);
        RelativeLayout oldVersion = (RelativeLayout) contentView.findViewById(R.id.fp_old_android_version_wrapper);
        RelativeLayout okVersion = (RelativeLayout) contentView.findViewById(R.id.fp_android_version_ok_wrapper);
        RelativeLayout noScanner = (RelativeLayout) contentView.findViewById(R.id.fp_no_scanner_wrapper);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            oldVersion.setVisibility(View.GONE);
            okVersion.setVisibility(View.VISIBLE);
            noScanner.setVisibility(View.VISIBLE);
        } else {
            oldVersion.setVisibility(View.VISIBLE);
            okVersion.setVisibility(View.GONE);
            noScanner.setVisibility(View.GONE);
        }



        new MaterialDialog.Builder(getActivity())
                .iconRes(R.drawable.ic_fingerprint_black_24dp)
                .title(R.string.fp_lock_not_available_title)
                .customView(contentView, false)
                .contentColorRes(android.R.color.black)
                .negativeText(R.string.cancel)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Both this callback and the dismiss listener re-check the current mode's
                        // button, so the chooser never stays on the fingerprint option whichever
                        // way this dialog closes.
                        if (lockTypesRadioGroup != null) {
                            lockTypesRadioGroup.check(arrayOfLockTypeRadioButtonIds[getCurrentUnlockTypeIndex()]);
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (lockTypesRadioGroup != null) {
                            lockTypesRadioGroup.check(arrayOfLockTypeRadioButtonIds[getCurrentUnlockTypeIndex()]);
                        }
                    }
                })
                .autoDismiss(true)
                .widgetColorRes(R.color.main_dark_blue)
                .show();
    }

    /**
     * language_array and language_locale are parallel arrays read at the same stored index. For
     * example, if locales[i] is "fr", the French flag is shown; "auto" hides the flag, and a code
     * not listed here leaves the icon as it was.
     */
    private void initLanguageValue(){
        int currentLocaleIdx = LockerUtil.getPreferences(getActivity()).getInt(SettingsFragmentCombined.SELECTED_LANGUAGE,0);
        String[] languages = getResources().getStringArray(R.array.language_array);
        String[] locales = getResources().getStringArray(R.array.language_locale);
        String selectedLocale = languages[currentLocaleIdx];

        mLanguageTextValue.setText(selectedLocale);
        switch(locales[currentLocaleIdx]){
            case "auto" :
                mLanguageIcon.setVisibility(View.GONE);
                break;
            case "en" :
                mLanguageIcon.setVisibility(View.VISIBLE);
                mLanguageIcon.setImageResource(R.drawable.flag_gb);
                break;
            case "ru" :
                mLanguageIcon.setVisibility(View.VISIBLE);
                mLanguageIcon.setImageResource(R.drawable.flag_ru);
                break;
            case "fr" :
                mLanguageIcon.setVisibility(View.VISIBLE);
                mLanguageIcon.setImageResource(R.drawable.flag_fr);
                break;
            case "de" :
                mLanguageIcon.setVisibility(View.VISIBLE);
                mLanguageIcon.setImageResource(R.drawable.flag_de);
                break;
            case "it" :
                mLanguageIcon.setVisibility(View.VISIBLE);
                mLanguageIcon.setImageResource(R.drawable.flag_it);
                break;
            case "es" :
                mLanguageIcon.setVisibility(View.VISIBLE);
                mLanguageIcon.setImageResource(R.drawable.flag_es);
                break;
        }

    }

    /**
     * CALLBACK FOR THE SWITCHER
     */

    CompoundButton.OnCheckedChangeListener uninstallProtectionListener = new CompoundButton.OnCheckedChangeListener() {
        // Attached only after initUninstallProtectionSwitcher has set the initial state, so only
        // user changes reach the dialog.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            showUninstallProtectionDialog(buttonView,isChecked);
        }
    };

    private void showUninstallProtectionDialog(final CompoundButton buttonView,boolean isChecked){
        // Turning on shows an explanatory dialog and registers device admin only when the user
        // confirms; turning off unregisters at once.
        if(isChecked){
            View content = LayoutInflater.from(getContext()).inflate(R.layout.uninstall_protection_dialog,null,false);
            Resources res = getResources();
            String versionTxt = res.getString(R.string.version_txt_and_number,res.getString(R.string.app_version));
            ((TextView) content.findViewById(R.id.app_version_details)).setText(versionTxt);
            Button leftButton = (Button) content.findViewById(R.id.left_button);
            Button rightButton = (Button) content.findViewById(R.id.right_button);
            //check sdk version for proper button text
            if(Build.VERSION.SDK_INT > 22){
                leftButton.setText(R.string.settings_uninstall_btn);
                rightButton.setText(R.string.settings_force_stop_btn);
            } else {
                leftButton.setText(R.string.settings_force_stop_btn);
                rightButton.setText(R.string.settings_uninstall_btn);
            }

            new AlertDialog.Builder(getContext())
                    .setIcon(R.drawable.ic_verified_user_black_36dp)
                    .setTitle(R.string.protect_from_uninstalling)
                    .setView(content)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling unchecks the switch; the listener is still attached, so
                            // this call re-enters with false and unregisters the admin receiver.
                            buttonView.setChecked(false);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.enable_uninstall_protection_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Registration is requested with request code 10062; the switch state
                            // is recomputed from the real admin status in onStart.
                            DevAdminReceiver.registerAdmin(
                                    getActivity(),
                                    10062,
                                    getResources().getString(R.string.device_admin_receiver_description));
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            DevAdminReceiver.unregisterAdmin(getActivity());
            buttonView.setChecked(false);
        }
    }

    /**
    * INITIALIZE THE UNINSTALL PROTECTION SWITCHER
    */
    private void initUninstallProtectionSwitcher(){
        boolean isSettingsLocked = DatabaseManager
                .getInstance(getContext())
                .isAppLocked(ANDROID_SETTINGS_PACKAGE_NAME);
        // Protection counts as on only when the system settings package is locked in the database
        // and the device admin permission is no longer needed.
        boolean isUninstallProtected = isSettingsLocked
                && !PermissionActivity.isDeviceAdminPermissionNeeded(getActivity());
        // The listener is detached while the stored state is applied, so setChecked neither opens
        // the protection dialog nor unregisters the admin.
        mSwitchProtectFromUninstalling.setOnCheckedChangeListener(null);
        mSwitchProtectFromUninstalling.setChecked(isUninstallProtected);
        mSwitchProtectFromUninstalling.setOnCheckedChangeListener(uninstallProtectionListener);
    }


    /**
     * ACTIONS WHILE NAVIGATING FROM MENU ITEM
     */

    public void highlightUninstallButton(){
        // Called from menu navigation, which may happen before the view exists; in that case, or
        // without the scroll view, nothing happens.
        if(getView() == null)
            return;
        final ScrollView sv = (ScrollView) getView().findViewById(R.id.settings_scroll_view_wrapper);
        if(sv == null)
            return;

        // Posting defers the scroll until after the pending layout pass, when the scroll view's
        // bottom is known.
        sv.post(new Runnable() {
            @Override
            public void run() {
                if(sv != null)
                    sv.smoothScrollTo(0,sv.getBottom());
            }
        });
        int colorFrom = ContextCompat.getColor(getContext(), android.R.color.white);
        int colorTo = ContextCompat.getColor(getContext(),R.color.main_blue);

        // The colour runs from white to blue and back to white over 2000 ms, so the button flashes
        // once and ends white.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo, colorFrom);

        colorAnimation.setDuration(2000);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The listener checks for null on each frame before setting the colour.
                if(uninstallBtn != null)
                    uninstallBtn.setBackgroundColor((int)animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    /**
     * UNIVERSAL UNLOCK SWITCHER INFO DIALOG
     */

    private void showUniversalUnlockInfoDialog(boolean isEnabled){
        Activity activity = getActivity();
        // Returns when the fragment is detached, since the dialog needs an activity.
        if(activity == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(activity);
        int layoutRes = isEnabled
                ? R.layout.universal_unlock_dialog_info_enabled
                : R.layout.universal_unlock_dialog_info_disabled;
        View content = inflater.inflate(layoutRes,null,false);
        Drawable icon = ContextCompat.getDrawable(getActivity(),R.drawable.ic_no_encryption_black_24dp);
        String title;
        if(isEnabled){
            icon.setAlpha( 255);
            title = activity.getString(R.string.univ_unlock_info_enabled_title);
        } else {
            // 255 × 0.2 gives an alpha of 51, a faded icon for the disabled state, against full
            // opacity (255) when enabled.
            icon.setAlpha( (int) (255 * .2));
            title = activity.getString(R.string.univ_unlock_info_disabled_title);
        }

        // The reference is kept so onDestroy can dismiss this dialog if it is still showing.
        universalUnlockInfoDialog = new MaterialDialog.Builder(activity)
                .icon(icon)
                .title(title)
                .customView(content,false)
                .widgetColorRes(R.color.main_dark_blue)
                .positiveText(R.string.ok)
                .cancelable(true)
                .show();

    }
}
