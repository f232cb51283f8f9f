/*
 * Shows a pattern lock screen and decides whether a drawn pattern unlocks it. init reads the
 * display and security prefs, sets up a failed-attempt counter and an optional encrypter, then
 * initContentView binds the inflated layout and wires its buttons. Each finished pattern goes from
 * the LockPatternView listener to doComparePattern, which either calls unlock or marks the view
 * wrong and posts the reloader to reset it. The caller must use getView and init before drawing
 * starts, and should call clear last; after clear every callback finds context null and returns
 * without touching the views.
 */
package com.beldezo.patternlock;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.passwordlock.ForgotPasswordController;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.lockmodule.ILockScreenController;
import com.dalrotia.misiglock.utils.FailedAccessCounter;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.misiglock.utils.PhoneHandlerUtil;
import com.dalrotia.mydevicelock.R;

import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;
import group.pals.android.lib.ui.lockpattern.util.IEncrypter;
import group.pals.android.lib.ui.lockpattern.util.InvalidEncrypterException;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternUtils;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PatternLockScreenController implements ILockScreenController {

    /**
     * Milliseconds the "blocked" message stays on screen before the reloader clears the pattern
     * and restores the normal prompt.
     */
    public static final long DELAY_TIME_FOR_MESSAGE_BLOCKED = 5000L;
    /**
     * Tracks failed attempts; while it is not open, doComparePattern ignores patterns, and its
     * listener reports when the block ends.
     */
    protected FailedAccessCounter counter;
    private LockPatternView mLockPatternView;
    private Button mBtnConfirm;
    private int mRetryCount = 0;
    private int mMaxRetry;
    private int mMinWiredDots;
    private IEncrypter mEncrypter;
    /**
     * Stored pattern given by the constructor; when null, doComparePattern reads it from
     * SecurityPrefs on each check.
     */
    private char[] pattern;
    private LockUtil lockInstance;
    private Context context;
    private TextView mTextInfo = null;
    private ImageView bgImage;
    ImageView mAppIcon = null;
    private LinearLayout appIconLay;
    private boolean isMainApp = false;
    /**
     * Extras for the app being locked; null means no app icon setup, no brief-exit timestamp and
     * an empty package name on success.
     */
    private Bundle mBundleForAppLocking = null;
    private ForgotPasswordController forgotPass;

    /**
     * Read at the end of init from AppLockerManager; each button click vibrates only when it is
     * true.
     */
    private boolean vibrate = false;
    private String hexcolor;
    private String appName;

    public PatternLockScreenController(Context context, String hexcolor, String appName, char[] pattern) {
        this.hexcolor = hexcolor;
        this.appName = appName;
        this.pattern = pattern;
        this.context = context;
    }

    @Override
    public void init(final View parentView, LockUtil lockInstance, boolean isMainApp, Bundle bundleForAppLocking) {
        if (context == null) {
            if (lockInstance != null)
                lockInstance.unlock();
            return;
        }
        mMinWiredDots = DisplayPrefs.getMinWiredDots(context);
        mMaxRetry = DisplayPrefs.getMaxRetry(context);

        // The block listener works out the minutes left until the given date. For example, 90 000
        // ms ahead gives 1.5, which rounds to 2; 20 000 ms ahead rounds to 0, and a date already
        // past gives a negative value, so both are raised to 1 before the plural string is chosen.
        counter = new FailedAccessCounter(context, "MISIG", 60000L);
        counter.setListener(new FailedAccessCounter.IOnBlockedListener() {
            @Override
            public void onBlocked(Date date) {
                Date now = new Date();
                long minutes = Math.round((date.getTime() - now.getTime()) / 60000.0);
                minutes = minutes <= 0 ? 1 : minutes;
                String message = context.getResources().getQuantityString(R.plurals.phone_disabled_time, (int) minutes, minutes);
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mTextInfo.setText(message);

                mLockPatternView.postDelayed(mLockPatternViewReloader, DELAY_TIME_FOR_MESSAGE_BLOCKED);
            }
        });

        this.lockInstance = lockInstance;
        this.isMainApp = isMainApp;


        // Encrypter
        final char[] clazz = SecurityPrefs.getEncrypterClass(context);
        if (clazz != null) {
            try {
                mEncrypter = (IEncrypter) Class
                        .forName(new String(clazz), false,
                                context.getClassLoader()).newInstance();
            } catch (Throwable t) {
                throw new InvalidEncrypterException();
            }
        }

        mBundleForAppLocking = bundleForAppLocking;

       // The views must exist before the app icon is filled in below, since that step looks up the
       // same icon view in parentView.
       initContentView(parentView, context, isMainApp, lockInstance);

        if(mBundleForAppLocking != null && parentView!=null)
            LockerUtil.initAppImageAndLabel(context, lockInstance, (ImageView) parentView.findViewById(R.id.password_app_icon), mBundleForAppLocking);
        vibrate = AppLockerManager.getInstance(context).isTouchVibrationOn();

    }

    /**
     * Binds every view and listener from parentView. The text, display mode and pattern of the
     * views bound earlier are saved first and put back afterwards, so a second call keeps what the
     * user saw.
     */
    private void initContentView(final View parentView,final Context context,final boolean isMainApp ,final LockUtil lockInstance) {
        if (context == null) {
            if (lockInstance != null)
                lockInstance.unlock();
            return;
        }

        ImageView mAppIcon = (ImageView) parentView.findViewById(R.id.password_app_icon);
        mAppIcon.setImageResource(R.mipmap.ic_launcher);

        CharSequence savedText = null;
        LockPatternView.DisplayMode savedDisplayMode = null;
        List<LockPatternView.Cell> savedPattern = null;
        if (mTextInfo != null) {
            savedText = mTextInfo.getText();
        }
        if (mLockPatternView != null) {
            savedDisplayMode = mLockPatternView.getDisplayMode();
        }
        if (mLockPatternView != null) {
            savedPattern = mLockPatternView.getPattern();
        }

        bgImage = (ImageView) parentView.findViewById(R.id.password_background_lay);
        ThemeModelUtil.doColorBackgroundFromTheme(context, bgImage);

        appIconLay = (LinearLayout) parentView.findViewById(R.id.password_app_icon_lay);
        ThemeModelUtil.doSetRingAroundAppIconAsBg(context, appIconLay);

        // The "switch to PIN" strip takes the colour passed to the constructor. Color.parseColor
        // throws if that string is not a valid colour.
        LinearLayout swichtoPass = (LinearLayout) parentView.findViewById(R.id.ll_switch_to_pin);
        swichtoPass.setBackgroundColor(Color.parseColor(hexcolor));

        swichtoPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vibrate) {
                    LockerUtil.vibrate(context);
                }

                // Relock with the PIN screen, then restore the previous password mode
                final Context cntx = context;
                AppLockerManager manager = AppLockerManager.getInstance(cntx);
                int mode = manager.getPasswordMode();
                manager.setPasswordMode(AppLockerManager.PIN_LOCK);
                lockInstance.unlock();
                lockInstance.lock(cntx, false, isMainApp, mBundleForAppLocking);
                manager.setPasswordMode(mode);
            }
        });


        mTextInfo = (TextView) parentView.findViewById(R.id.alp_textview_info);
        mTextInfo.setTextColor(ThemesStorageHelper.getActiveTheme(context).getTextColor());
        mLockPatternView = (LockPatternView) parentView.findViewById(R.id.alp_view_lock_pattern);

        mBtnConfirm = (Button) parentView.findViewById(R.id.alp_button_confirm);

        // Forces the pattern grid to a square whose side is the alp_lockpatternview_size
        // dimension.
        int dimension = (int) context.getResources().getDimensionPixelSize(R.dimen.alp_lockpatternview_size);
        ViewGroup.LayoutParams params = mLockPatternView.getLayoutParams();
        params.width = dimension;
        params.height = dimension;
        mLockPatternView.setLayoutParams(params);

        boolean b = false;
        // Tactile feedback follows the system haptic setting; if the setting cannot be read, it
        // stays off.
        try {
            b = Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", 0) != 0;
        } catch (Throwable t) {
        }
        mLockPatternView.setTactileFeedbackEnabled(b);

        mLockPatternView.setInStealthMode(DisplayPrefs.isStealthMode(context));
        mLockPatternView.setOnPatternListener(mLockPatternViewListener);

        if (savedPattern != null && savedDisplayMode != null) {
            mLockPatternView.setPattern(savedDisplayMode, savedPattern);
        }

        // Info text
        if (TextUtils.isEmpty(savedText)) {
            mTextInfo.setText(R.string.alp_msg_confirm_pattern_to_unlock);
        } else {
            mTextInfo.setText(savedText);
        }

        swichtoPass.setVisibility(View.VISIBLE);

        // The recovery link is hidden unless advanced protection is on. The click handler checks
        // the pref again, because the link keeps its listener either way.
        LinearLayout passRecovery = (LinearLayout) parentView.findViewById(R.id.login_help_wrapper);
        if (!LockerUtil.getPreferences(context).getBoolean("appseting_lock_advanceprotection", false)) {
            passRecovery.setVisibility(View.GONE);
        }

        passRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LockerUtil.getPreferences(context).getBoolean("appseting_lock_advanceprotection", false)) {
                    if (vibrate) {
                        LockerUtil.vibrate(context);
                    }
                    // The forgot-password controller is created once and reused. Its first
                    // callback only puts the lock view back; the second also calls unlock(false),
                    // so recovery ends with a plain unlock rather than the success path.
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
                }
            }
        });

        LinearLayout backButton = (LinearLayout) parentView.findViewById(R.id.key_cancel_wrapper);
        ImageView backIcon = (ImageView) parentView.findViewById(R.id.key_cancel);
        ThemeModelUtil.doColorControlButton(context, backIcon);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vibrate) {
                    LockerUtil.vibrate(context);
                }
                // In the main app, Back closes the app and releases the lock. For a locked app it
                // only goes to the home screen and the lock stays up.
                if (isMainApp) {
                    AppLockerManager.forceClose(context);
                    unlock(false);
                } else {
                    AppLockerManager.getBackToHomeScreen(context);
                }
            }
        });

        backButton.setVisibility(View.VISIBLE);

        LockerUtil.showKeepUnlockedHintLayer(context, parentView);
    }

    /**
     * When a pattern is detected from the {@link LockPatternView}
     *
     * @param input
     */
    private void doComparePattern(final List<LockPatternView.Cell> input, final Context context, final LockUtil lockInstance) {
        if (context == null) {
            if (lockInstance != null)
                lockInstance.unlock();
            return;
        }
        // A null input, or a counter that is not open, leaves the screen as it is and records
        // nothing.
        if (counter.isOpen() && input != null) {
            char[] pattern = this.pattern;
            if (pattern == null)
                pattern = SecurityPrefs.getPattern(context);
            final boolean b = pattern == null
                    ? false
                    : mEncrypter != null
                    ? input.equals(mEncrypter.decrypt(context, pattern))
                    : Arrays.equals(pattern,
                    LockPatternUtils.patternToSha1(input).toCharArray()
            );

            if (b) {
                counter.registerSuccess();
                // Only app locks take the success path; the main app gets a plain unlock.
                unlock(!isMainApp);
            } else {
                counter.registerFailed();
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mTextInfo.setText(R.string.alp_msg_try_again);
                // A wrong pattern stays red for one second, then the reloader clears it.
                mLockPatternView.postDelayed(mLockPatternViewReloader, 1000L);
            }
        }
    }

    /**
     * A true result counts as a real unlock. It stores the brief-exit time for the locked app's
     * database row when that pref is on, and the keep-unlocked timestamp when that pref is on,
     * then calls successUnlock with the app's package. A false result only releases the lock.
     */
    private void unlock(final boolean result) {
        if (context == null) {
            if (lockInstance != null)
                lockInstance.unlock();
            return;
        }
        PhoneHandlerUtil.getInstance().disabled(context);
        if (result && LockerUtil.getPreferences(context).getBoolean("appseting_allowbriefexit", false)) {
            if (mBundleForAppLocking != null) {
                boolean isProfileApp = mBundleForAppLocking.getBoolean("isProfileAppBundleKey", false);
                int dbId = mBundleForAppLocking.getInt("dbIdBundleKey", -1);
                DatabaseManager.getInstance(context).updatePasswordTime(isProfileApp, dbId, String.valueOf(System.currentTimeMillis()));
            }
        }
        if (result) {
            if (LockerUtil.getPreferences(context).getBoolean("appseting_allow_keep_unlocked", false)) {
                LockerUtil.getPreferences(context).edit().putString("keep_unlocked_last_unlock", String.valueOf(System.currentTimeMillis())).apply();
            }
        }

        if (result) {
            String pack = "";
            if (mBundleForAppLocking != null) {
                // Bundle.getString can return null here if the key is missing, so pack may be
                // empty or null.
                pack = mBundleForAppLocking.getString("appPackageNameBundleKey");
            }
            lockInstance.successUnlock(pack);
        } else {
            lockInstance.unlock();
        }
    }

    private final LockPatternView.OnPatternListener mLockPatternViewListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            if (context == null) {
                if (lockInstance != null)
                    lockInstance.unlock();
                return;
            }

            // Cancels a pending reset from an earlier wrong or blocked attempt, so it cannot wipe
            // the pattern now being drawn.
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);

            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

            mTextInfo.setText(R.string.alp_msg_confirm_pattern_to_unlock);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (context == null) {
                if (lockInstance != null)
                    lockInstance.unlock();
                return;
            }
            doComparePattern(pattern, context, lockInstance);
        }

        @Override
        public void onPatternCleared() {
            if (context == null) {
                if (lockInstance != null)
                    lockInstance.unlock();
                return;
            }
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);
            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            mTextInfo.setText(R.string.alp_msg_confirm_pattern_to_unlock);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

    };

    /**
     * Reloader for {@link LockPatternView}
     */
    private final Runnable mLockPatternViewReloader = new Runnable() {

        @Override
        public void run() {
            if (context == null) {
                if (lockInstance != null)
                    lockInstance.unlock();
                return;
            }
            if (mLockPatternView != null) {
                mLockPatternView.clearPattern();
                mLockPatternViewListener.onPatternCleared();
            }
        }

    };

    @Override
    public void clear() {
        mEncrypter = null;
        mTextInfo = null;
        mLockPatternView = null;
        mBtnConfirm = null;
        pattern = null;
        context = null;
        lockInstance = null;
        mAppIcon = null;
        LockerUtil.recycleImageView(bgImage);
        appIconLay = null;
        if (forgotPass != null) {
            forgotPass.clear();
        }
        forgotPass = null;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.alp_lock_pattern_activity;
    }

    @Override
    public View getView() {
        if (context == null) {
            if (lockInstance != null)
                lockInstance.unlock();
            return null;
        }
        return LayoutInflater.from(context).inflate(getLayoutId(), null);
    }
}
