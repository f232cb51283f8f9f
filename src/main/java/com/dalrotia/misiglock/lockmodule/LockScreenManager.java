/*
 * Drives a signature pad that unlocks the device. init binds the pad, applies stored line settings
 * and starts the shared MisigController. Each completed stroke set goes to the controller, and the
 * result callback grants or denies access. The controller's save, process, load and training
 * callbacks only log errors. clear releases the view and the references. It must run after init
 * because it dereferences the pad.
 */
package com.dalrotia.misiglock.lockmodule;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dalrotia.misiglock.MisigController;
import com.dalrotia.misiglock.MisigProcessor;
import com.dalrotia.misiglock.activities.SettingsPreferences;
import com.dalrotia.misiglock.domain.SignatureData;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.misiglock.utils.PhoneHandlerUtil;
import com.dalrotia.mydevicelock.R;
import com.meltenex.view.data.Data;
import com.meltenex.view.neuroslide.BorderedSignPad;
import com.meltenex.view.neuroslide.MiSignListener;

import java.util.List;

public class LockScreenManager implements  MiSignListener, MisigController.IOnLoaded, MisigController.IOnSave, MisigController.IOnProcessed, MisigController.IOnBackgorundWork {
    protected View view;
    protected Context context;
    protected MisigController controller;

    protected BorderedSignPad misigView;
    private static final String TRAILING_LENGTH="40";
    protected String dataDirName;

    public void init(View view, Context context) {
        this.view = view;
        this.context = context;
        this.dataDirName = SettingsPreferences.LOCK_DEVICE_DIR_NAME;
        // Uses the static controller held by MiSigViewController, so this screen and that
        // controller work on the same model.
        controller = MiSigViewController.getController(context, dataDirName);
        controller.start();

        misigView = (BorderedSignPad) view.findViewById(R.id.misiginput);
        misigView.setListener(this);
        misigView.setLineType(context.getSharedPreferences(dataDirName, 0).getInt( "linetype_key", 0));
        // The stored trailing length is kept as a string and parsed here, defaulting to "40". A
        // non-numeric stored value makes parseInt throw during init.
        misigView.setTrailingLength(Integer.parseInt(context.getSharedPreferences(dataDirName, 0).getString("trailing_length_key", TRAILING_LENGTH)));
        misigView.useBorder(false);
    }

    /**
     * Requires a prior init and runs only once, because a second call would dereference a pad that
     * is already null.
     */
    public void clear() {
        this.context = null;
        this.view = null;
        misigView.setListener(null);
        misigView.dispose();
        misigView=null;
        controller=null;
    }


    @Override
    public void onInputComplete(List<Data> data) {
        // This object serves as both the result callback and the background-work callback.
        controller.process(data, this, this);
        // The pad is reset as soon as the data is handed off, so the user can draw again while
        // processing runs.
        misigView.reset();
    }

    /**
     * Asks the controller to save its data and reports through onSave.
     */
    public void onFinish() {
        controller.save(this);
    }

    @Override
    public void onFinish(Throwable error) {
        if(error != null){
            Log.e("LockScreenManager", "Error unable to train ", error);
        }
    }

    @Override
    public void onProcessed(MisigProcessor.MisigProcessorResult res, List<Data> data, SignatureData sigdata) {
        // A state of 0 is treated as acceptance; any other value denies access.
        if (res.state == 0) {
            misigView.accessGranted();
            PhoneHandlerUtil.getInstance().disabled(context);
            // Passes the literal text "null", not a null reference.
            LockUtil.getInstance().successUnlock("null");
        } else {
            misigView.accessDenied();
        }
    }

    @Override
    public void onError(Throwable error) {
        if(error != null){
            Log.e("LockScreenManager", "Error unable to process data ", error);
        }
    }

    @Override
    public void onSave(Throwable error) {
        if(error != null){
            Log.e("LockScreenManager", "Error unable to save data ", error);
        }
    }

    @Override
    public void onLoaded(Throwable error) {
        if(error != null){
            Log.e("LockScreenManager", "Error unable to load data ", error);
        }
    }
}
