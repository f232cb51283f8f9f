/*
 * Process-wide singleton that shows and removes the lock screen as a full-screen overlay window
 * through WindowManager, using a controller from the factory passed to init(). lock() builds the
 * controller and adds its view. replaceView and replaceViewBack swap a second view in and back
 * out. unlock() removes the views, tells the factory and sends a message to each registered
 * Handler. Each view's tag holds a Boolean that marks whether it is attached, and the code checks
 * it before any removal. A static Handler can also schedule DevicePolicyManager.lockNow after a
 * delay chosen in preferences.
 */
package com.dalrotia.misiglock.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.util.PermissionActivity;
import com.dalrotia.misiglock.lockmodule.ILockScreenController;
import com.dalrotia.misiglock.lockmodule.ILockScreenControllerFactory;
import com.dalrotia.mydevicelock.R;

import java.util.Collection;
import java.util.HashMap;

public class LockUtil {
    /**
     * The same key that DevAdminReceiver resets to 0 when admin rights are removed.
     */
    private static final String PREF_KEY_UNLOCK_TIMEOUT_TIME = "pref_key_unlock_timeout_time";

    /**
     * Holds the pending lockNow call; it is null when none is scheduled.
     */
    public static Handler sLockNowDeviceHandler;

    private static LockUtil instance = new LockUtil();

    private static ILockScreenControllerFactory controllerFactory;
    public static boolean isLockScreenShowing = false;

    /**
     * The two parameter sets differ only in flags: the main one is not focusable and not
     * touch-modal, so it never takes key or soft-keyboard focus, while the keyboard one can
     * receive typed input.
     */
    protected static WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
    protected static WindowManager.LayoutParams layoutparamsKeyboard = new WindowManager.LayoutParams();

    static {
        layoutparams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutparamsKeyboard.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        layoutparams.width = LayoutParams.MATCH_PARENT;
        layoutparamsKeyboard.width = LayoutParams.MATCH_PARENT;

        layoutparams.height = LayoutParams.MATCH_PARENT;
        layoutparamsKeyboard.height = LayoutParams.MATCH_PARENT;

        // TYPE_SYSTEM_ERROR places the window above other apps and needs the overlay permission.
        layoutparams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        layoutparamsKeyboard.type = LayoutParams.TYPE_SYSTEM_ERROR;

        layoutparams.flags =
                LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutparamsKeyboard.flags =
                LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        layoutparams.softInputMode = LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        layoutparamsKeyboard.softInputMode = LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

        layoutparams.format = PixelFormat.TRANSLUCENT;
        layoutparamsKeyboard.format = PixelFormat.TRANSLUCENT;
    }

    /**
     * True from lock() until unlock(), even when no view could be shown; isLockScreenShowing turns
     * true only once a view is actually added.
     */
    private static boolean lockNow = false;

    public static boolean isLocked() {
        return lockNow;
    }

    public static boolean isNeedFastLock(Context context) {
        // Without a factory, a fast lock is always treated as needed.
        return controllerFactory != null ? controllerFactory.isNeedLock(context) : true;
    }

    public static void init(ILockScreenControllerFactory factory) {
        controllerFactory = factory;
    }

    public static LockUtil getInstance() {
        return instance;
    }

    protected ILockScreenController controller;
    protected WindowManager mWindowManager;

    protected View mLockView = null;
    protected View mSecondLockView = null;

    private Context parentContext;


    private HashMap<String, Handler> handlers = new HashMap<String, Handler>();

    private LockUtil() {

    }

    private KeyguardManager mKeyguard;
    private KeyguardManager.KeyguardLock mLock;

    public static void checkLockStability(final Activity activity, final int tryCount) {
    }

    public static boolean isTrained(Context context) {
        return controllerFactory == null ? false : controllerFactory.isTrained(context);
    }

    /**
     * A second handler under the same key replaces the first; every handler gets one empty Message
     * per unlock.
     */
    public void registerHandler(String key, Handler handler) {
        handlers.put(key, handler);
    }

    public void unregisterHandler(String key) {
        handlers.remove(key);
    }

    public void lock(final Context context, boolean isNeedTimer, boolean useThumb,
                     Bundle dataBundle) {
        // Nothing is shown while a required permission is still missing.
        if (PermissionActivity.isMandatoryPermissionNeeded(context)) {
            return;
        }

        // initialisation component AppLockerManager
        AppLockerManager.getInstance(context);

        // A new screen is built when not locked, or when locked but no view exists because the
        // controller returned none. Otherwise the existing view is only raised again.
        if (!lockNow || mLockView == null) {
            if (isNeedTimer) {
                startLockNowDeviceTimer(context);
            }

            lockNow = true;
            parentContext = context;
            // init() must have been called first, since the factory is used here without a null
            // check.
            controller = controllerFactory.build(context);
            mLockView = controller.getView();
            if (mLockView != null) {
                controller.init(mLockView, this, useThumb, dataBundle);
                if (mWindowManager == null) {
                    mWindowManager = (WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE);
                }

                if (mLockView != null) {
                    mWindowManager.addView(mLockView, layoutparams);
                    // Tag true marks the view as attached; replaceView, replaceViewBack and
                    // internalUnlock read it before removing.
                    mLockView.setTag(new Boolean(true));

                    isLockScreenShowing = true;
                    mLockView.bringToFront();
                    mLockView.invalidate();
                }
            }
        } else if (mLockView != null) {
            if (isNeedTimer && controller != null) {
                startLockNowDeviceTimer(context);
            }

            // Posted so that the raise and redraw run on the view's thread.
            mLockView.post(new Runnable() {
                @Override
                public void run() {
                    if (mLockView != null) {
                        mLockView.bringToFront();
                        mLockView.requestLayout();
                        mLockView.invalidate();
                    }
                }
            });
        }

        return;
    }

    /**
     * If a second view is already up, it takes the main slot and el becomes the second, so a later
     * replaceViewBack restores that earlier replacement, not the first lock view. mLockView must
     * be set and tagged before this is called.
     */
    public void replaceView(View el, Context context, boolean forKeyboard) {
        if (mSecondLockView != null) {
            mLockView = mSecondLockView;
        }
        mSecondLockView = el;
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        // Removes the main view only while it is attached, because removing a view that is not
        // added throws.
        if ((Boolean) mLockView.getTag()) {
            mWindowManager.removeViewImmediate(mLockView);
            mLockView.setTag(new Boolean(false));
        }
        // Keyboard parameters let el take focus, so the soft keyboard can type into it.
        if (forKeyboard) {
            mWindowManager.addView(el, layoutparamsKeyboard);
        } else {
            mWindowManager.addView(el, layoutparams);
        }
        el.setTag(new Boolean(true));
        el.bringToFront();
        el.invalidate();
    }

    public void replaceViewBack(View el, Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        // Detaches the replacement if it is attached, then re-adds the main view and clears the
        // second slot.
        if ((Boolean) el.getTag()) {
            mWindowManager.removeViewImmediate(el);
            el.setTag(new Boolean(false));
        }

        mWindowManager.addView(mLockView, layoutparams);
        mLockView.setTag(new Boolean(true));
        mLockView.bringToFront();
        mLockView.invalidate();

        mSecondLockView = null;
    }

    public void enableKeyguard() {

    }

    public void disableKeyguard(Context context) {
        // The keyguard is dismissed by showing the black activity, which carries the dismiss flag.
        DismissKeGuardAciviy.launch(context);

    }

    /**
     * Teardown order: detach both views, finish and clear the controller, tell the factory, reset
     * the fields, then send the handler messages. Each removal is guarded by its tag and a try
     * block, so one failure does not stop the rest.
     */
    protected void internalUnlock() {
        if (mWindowManager != null) {
            if (mSecondLockView != null && (Boolean) mSecondLockView.getTag()) {
                try {
                    mWindowManager.removeViewImmediate(mSecondLockView);
                    mSecondLockView.setTag(new Boolean(false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (mLockView != null && (Boolean) mLockView.getTag()) {
            try {
                mWindowManager.removeViewImmediate(mLockView);
                mLockView.setTag(new Boolean(false));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (controller != null) {
            controller.onFinish();
            controller.clear();
        }

        if (controllerFactory != null && parentContext != null) {
            // parentContext is the context given to the last lock() call, and unlock does not
            // reset it.
            controllerFactory.onLocked(parentContext);
        }

        isLockScreenShowing = false;
        controller = null;
        mLockView = null;
        mSecondLockView = null;

        sendMessages();
        System.gc();
    }

    private void sendMessages() {
        if (handlers != null) {
            Collection<Handler> handlersCollection = handlers.values();
            for (Handler handler : handlersCollection) {
                // A fresh empty Message for each handler; it carries no data and only signals that
                // an unlock happened.
                handler.sendMessage(new Message());
            }
        }
    }

    public void fadingUnlock() {
        if (mLockView == null) {
            unlock();
            return;
        }

        // The unlock runs 500 ms later on the view's thread, or at once when there is no view.
        mLockView.postDelayed(new Runnable() {
            @Override
            public void run() {
                unlock();
            }
        }, 500);
    }

    public void unlock() {
        // Any pending device lock is cancelled before the screen is removed.
        dismissLockNowDeviceTimer();
        lockNow = false;
        internalUnlock();
    }

    /**
     * Retargets the lock screen at another locked app: the one shown goes, and a new one is built
     * for the bundle in the context of the last lock.
     */
    public void updateLockScreen(boolean useThumb, Bundle dataBundle) {
        Context context = parentContext;
        unlock();
        if (context != null) {
            // The new screen is built with no device-lock timer.
            lock(context, false, useThumb, dataBundle);
        }
    }

    public void successUnlock(String pack) {
        // The package is recorded with the tracking service as unlocked before the screen is
        // removed.
        AppTrackerAccessibilityService.setUnlockedPackage(pack);
        unlock();
    }

    final public static void startLockNowDeviceTimer(final Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored value is an index into unlock_timeout_array_values, and 0 means no timer;
            // for example, index 2 uses the third entry of that array as the delay in
            // milliseconds.
            int intervalPos = prefs.getInt(PREF_KEY_UNLOCK_TIMEOUT_TIME, 0);

            if (intervalPos != 0) {
                int milliseconds = context.getResources().getIntArray(
                        R.array.unlock_timeout_array_values)[intervalPos];

                if (sLockNowDeviceHandler == null) {
                    // The Handler is created lazily on the calling thread, which must have a
                    // Looper.
                    sLockNowDeviceHandler = new Handler();
                }

                // Calling this again while a lock is pending adds another post on the same
                // handler; dismissLockNowDeviceTimer cancels them all.
                sLockNowDeviceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the handler first lets the next start create a fresh one.
                        dismissLockNowDeviceTimer();
                        try {
                            DevicePolicyManager devicePolicyManager
                                    = (DevicePolicyManager) context.getSystemService(
                                    Context.DEVICE_POLICY_SERVICE);
                            // lockNow needs active device-admin rights; any failure is caught and
                            // printed.
                            devicePolicyManager.lockNow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, milliseconds);
            }
        }
    }

    final public static void dismissLockNowDeviceTimer() {
        if (sLockNowDeviceHandler != null) {
            // A null token removes every pending callback and message.
            sLockNowDeviceHandler.removeCallbacksAndMessages(null);
            sLockNowDeviceHandler = null;
        }
    }

}
