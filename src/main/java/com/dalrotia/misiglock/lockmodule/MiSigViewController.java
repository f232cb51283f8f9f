/*
 * Implements the signature lock screen behind ILockScreenController. init binds a pad and a back
 * button to a shared, lazily created MisigController. Each finished signature is sent for
 * processing only while the failed-access counter is open. An accepted signature unlocks the
 * device or app, or runs a custom listener instead. The controller is static, so every instance
 * shares one loaded model. clear nulls the context, and every later callback then returns early.
 */
package com.dalrotia.misiglock.lockmodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.MisigController;
import com.dalrotia.misiglock.MisigProcessor;
import com.dalrotia.misiglock.activities.SettingsPreferences;
import com.dalrotia.misiglock.domain.SignatureData;
import com.dalrotia.misiglock.utils.FailedAccessCounter;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.misiglock.utils.PhoneHandlerUtil;
import com.dalrotia.mydevicelock.R;
import com.meltenex.view.data.Data;
import com.meltenex.view.neuroslide.BorderedSignPad;
import com.meltenex.view.neuroslide.MiSignListener;

import java.io.File;
import java.util.List;

public class MiSigViewController implements MiSignListener, ILockScreenController, MisigController.IOnLoaded, MisigController.IOnSave, MisigController.IOnProcessed, MisigController.IOnBackgorundWork {
    protected Context context;
    protected int layoutId;
    protected int misigInputId;
    protected View view;
    /**
     * Shared by all instances and by LockScreenManager. clear leaves it set, so the model stays
     * loaded for the next lock screen.
     */
    public static MisigController controller;

    protected BorderedSignPad misigView;
    private static final String TRAILING_LENGTH="40";
    protected String dataDirName;
    protected LockUtil lockInstance;
    /**
     * When set, it runs on a successful signature in place of the default unlock.
     */
    public Runnable listener = null;
    private Bundle mBundleForAppLocking = null;
    protected boolean isMainApp = false;
    private boolean vibrate = false;

    /**
     * Gates processing: with no counter set, input is never processed.
     */
    protected FailedAccessCounter failedAccessCounter;

    public MiSigViewController(Context context, int layoutId, int misigInputId) {
        this.layoutId = layoutId;
        this.misigInputId = misigInputId;
        this.context = context;
    }

    public void setFailedAccessCounter(FailedAccessCounter failedAccessCounter) {
        this.failedAccessCounter = failedAccessCounter;
    }

    @Override
    public void init(final View view, LockUtil instance, final boolean isMainApp, Bundle bundleForAppLocking) {
        // Setup is skipped when the context is null, which is the case after clear.
        if(context == null) {
            return;
        }
        this.view = view;
        this.lockInstance = instance;
        this.isMainApp = isMainApp;
        this.dataDirName = SettingsPreferences.LOCK_DEVICE_DIR_NAME;
        controller = getController(context, dataDirName);
        controller.start();

        this.misigView = (BorderedSignPad)view.findViewById(this.misigInputId);
        this.misigView.setListener(this);
        this.misigView.setLineType(context.getSharedPreferences(dataDirName, 0).getInt( "linetype_key", 0));
        // A missing stored value falls back to "40". A non-numeric stored value makes parseInt
        // throw.
        this.misigView.setTrailingLength(Integer.parseInt(context.getSharedPreferences(dataDirName, 0).getString("trailing_length_key", TRAILING_LENGTH)));
        this.misigView.useBorder(false);
        this.misigView.setLineColor(ThemesStorageHelper.getActiveTheme(context).getSignatureLineColor());
        this.mBundleForAppLocking = bundleForAppLocking;

        // Both lookups use the same id, so backBtn and imageView are the same view.
        ImageView backBtn = view.findViewById(R.id.iv_back_btn);
        ImageView imageView = view.findViewById(R.id.iv_back_btn);

        ThemeModelUtil.doColorControlButton(context, imageView);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vibrate flag is read at the end of init and is checked at click time, so the
                // stored setting applies to every click.
                if (vibrate) {
                    LockerUtil.vibrate(context);
                }

                // Inside the main app, back force-closes and does a plain unlock. For a locked
                // app, it returns to the home screen.
                if (isMainApp) {
                    AppLockerManager.forceClose(context);
                    unlock(false);
                } else {
                    AppLockerManager.getBackToHomeScreen(context);
                }
            }
        });

        backBtn.setVisibility(View.VISIBLE);
        vibrate = AppLockerManager.getInstance(context).isTouchVibrationOn();
    }

    /**
     * The exit path, used for locked apps, records unlock timestamps when the brief-exit or
     * keep-unlocked settings allow it. It then reports a successful unlock for the locked package.
     * The other path calls a plain unlock.
     */
    private void unlock(boolean isExitApp) {
        if(context == null) {
            return;
        }

        PhoneHandlerUtil.getInstance().disabled(context);
        if (isExitApp) {
            SharedPreferences preferences = LockerUtil.getPreferences(context);
            if (preferences.getBoolean("appseting_allowbriefexit", false) && mBundleForAppLocking != null) {
                boolean isProfileApp = mBundleForAppLocking.getBoolean("isProfileAppBundleKey", false);
                // A missing id reads as -1.
                int dbid = mBundleForAppLocking.getInt("dbIdBundleKey", -1);

                DatabaseManager.getInstance(context).updatePasswordTime(
                        isProfileApp, dbid, String.valueOf(System.currentTimeMillis()));
            }

            if (LockerUtil.getPreferences(context).getBoolean("appseting_allow_keep_unlocked", false)) {
                LockerUtil.getPreferences(context).edit().putString("keep_unlocked_last_unlock", String.valueOf(System.currentTimeMillis())).apply();
            }
        }

        if (isExitApp) {
            // Empty when no bundle was given. If the bundle lacks the key, getString yields null.
            String pack = "";
            if (mBundleForAppLocking != null) {
                pack = mBundleForAppLocking.getString("appPackageNameBundleKey");
            }

            lockInstance.successUnlock(pack);
        } else {
            lockInstance.unlock();
        }
    }

    /**
     * Does not release the static controller, and misigView must still be set, so this must follow
     * a successful init.
     */
    @Override
    public void clear() {
        this.context = null;
        this.view = null;
        this.misigView.setListener(null);
        this.misigView.dispose();
        this.misigView = null;
        this.lockInstance = null;
    }

    @Override
    public void onInputComplete(List<Data> data) {
        if(context == null) {
            return;
        }

        if (failedAccessCounter != null && failedAccessCounter.isOpen()) {
            // Fetches through getController, which returns the shared instance and creates it if
            // it is missing.
            getController(context, dataDirName).process(data, this, this);
        }
        misigView.reset();
    }

    @Override
    public void onFinish() {
        if(context == null) {
            return;
        }
        getController(context, dataDirName).save(this);
    }

    @Override
    public void onFinish(Throwable error) {
        if(context == null) {
            return;
        }

        if(error != null){
            Log.e("LockScreenManager", "Error unable to train ", error);
        }
    }

    @Override
    public void onProcessed(MisigProcessor.MisigProcessorResult res, List<Data> data, SignatureData sigdata) {
        if(context == null) {
            return;
        }

        if (res.state == 0) {
            if (misigView != null) {
                misigView.accessGranted();
            }

            // For a locked app, where isMainApp is false, this takes the exit path with package
            // and timestamp handling.
            if (listener == null) {
                unlock(!isMainApp);
            } else {
                listener.run();
            }

            // The counter is updated after the unlock or listener has run.
            if (failedAccessCounter != null) {
                failedAccessCounter.registerSuccess();
            }
        } else {
            if (failedAccessCounter != null) {
                failedAccessCounter.registerFailed();
            }

            if (misigView != null) {
                misigView.accessDenied();
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        if(context == null) {
            return;
        }
        if(error != null){
            Log.e("LockScreenManager", "Error unable to process data ", error);
        }
    }

    @Override
    public void onSave(Throwable error) {
        if(context == null) {
            return;
        }
        if(error != null){
            Log.e("LockScreenManager", "Error unable to save data ", error);
        }
    }

    @Override
    public void onLoaded(Throwable error) {
        if(context == null) {
            return;
        }
        if(error != null){
            Log.e("LockScreenManager", "Error unable to load data ", error);
        }
    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }
    
    @Override
    public View getView() {
        if(context == null) {
            return null;
        }
        // Inflates a new view on every call, with no parent, from the stored layout id.
        return LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    /**
     * Replaces the instance shared by all controllers. Passing null makes the next getController
     * build and load a new one.
     */
    public static synchronized void setController(MisigController cntrl) {
        controller = cntrl;
    }

    public static MisigController getController(Context context, String dataDirName) {
        return getController(context, dataDirName, true);
    }

    /**
     * Builds the controller only once, under the class lock. Later calls return the existing
     * instance and ignore dataDirName and load. The directory under app files is created if needed
     * and holds the model, vectors, date and scores files.
     */
    public static synchronized MisigController getController(Context context, String dataDirName, boolean load) {
        if(controller == null) {
            File dir = new File(context.getFilesDir(), dataDirName);
            if(!dir.exists()) {
                dir.mkdirs();
            }
            controller = new MisigController(context, new File(dir, "model.txt"), new File(dir, "vectors.dat"), dataDirName, new File(dir, "date.dat"), new File(dir, "scores.dat"));

            if(load) {
                // Loads without a callback, so load errors are not reported to any listener.
                controller.load(null);
            }
        }
        Log.d("LockService", "MisigController.getController()");
        return controller;
    }
}
