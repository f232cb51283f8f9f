/*
 * Connects a signature pad view to a `MisigController` that loads, checks and saves signature
 * data. `init` creates the data directory and the controller, starts it, and configures the pad
 * from the preferences named after that directory. Each finished stroke set goes to
 * `controller.process`, and the result arrives in `onProcessed`. That method either grants access
 * through `listener` or the global unlock, or counts a failure and calls `failedListener` when the
 * count reaches the limit. The controller must get `init` before any input; after `clear` every
 * field it uses is null.
 */
package com.beldezo.misig;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrotia.misiglock.MisigController;
import com.dalrotia.misiglock.MisigProcessor;
import com.dalrotia.misiglock.activities.SettingsPreferences;
import com.dalrotia.misiglock.domain.SignatureData;
import com.dalrotia.misiglock.lockmodule.ILockScreenController;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.misiglock.utils.PhoneHandlerUtil;
import com.meltenex.view.data.Data;
import com.meltenex.view.neuroslide.BorderedSignPad;
import com.meltenex.view.neuroslide.MiSignListener;

import java.io.File;
import java.util.List;

public class MisigViewActivityController implements MiSignListener, ILockScreenController, 
MisigController.IOnLoaded, MisigController.IOnSave, MisigController.IOnProcessed, MisigController.IOnBackgorundWork {
	

	/**
	 * The default is a string because the preference is stored as text and parsed with
	 * `Integer.parseInt`.
	 */
	private static final String TRAILING_LENGTH_DEFAULT = "40";

	protected MisigController controller;
	protected BorderedSignPad  misigView;
	protected View view;
	protected Context context;
	
	protected int layoutId = 0;
	protected int misigInputId = 0;
	/**
	 * Reset to 0 on each `init`; it only ever increases after that.
	 */
	protected int tryCounter = 0;
	protected int maxTrys = 5;
	protected String dataDirName;
	
	/**
	 * When set, it replaces the default unlock (phone-handler disable plus `successUnlock`) on a
	 * match.
	 */
	public Runnable listener = null;
	public Runnable failedListener = null;
	
	Bundle bundleForAppLocking = null;
	
	public MisigViewActivityController(Context context, int layoutId, int misigInputId, int maxTrys, MisigController.IOnLoaded loadListener){
		this.layoutId = layoutId;
		this.misigInputId = misigInputId;
		this.context = context;
		this.loadListener = loadListener;
		this.maxTrys = maxTrys; 
		
	}
	private MisigController.IOnLoaded loadListener;
	
	@Override
	public void init(View view, LockUtil lockInstance, final boolean isMainApp, Bundle bundleForAppLocking){
		this.view = view;
		tryCounter = 0;
		
		this.bundleForAppLocking = bundleForAppLocking;
		
		dataDirName = SettingsPreferences.LOCK_DEVICE_DIR_NAME;
		
		File  dir = new File(context.getFilesDir(), dataDirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		// The controller's files all live in `files/<LOCK_DEVICE_DIR_NAME>`; `mkdirs` above
		// ensures the directory exists first.
		controller = new MisigController(context,new File(dir, "model.txt"), 
				new File(dir, "vectors.dat"), dataDirName, new File(dir, "date.dat"), new File(dir, "scores.dat"));
		
		// The load callback goes to the listener from the constructor, not to this class's
		// `onLoaded`.
		controller.load(loadListener);
		controller.start();
		
		misigView =  (BorderedSignPad)view.findViewById(misigInputId);

		
		misigView.setListener(this);
		misigView.setLineType(context.getSharedPreferences(dataDirName, 0).getInt("linetype_key", 0));
		// A non-numeric stored trailing length makes `parseInt` throw `NumberFormatException`
		// here.
		misigView.setTrailingLength(Integer.parseInt(context.getSharedPreferences(dataDirName, 0).getString("trailing_length_key", TRAILING_LENGTH_DEFAULT)));

		misigView.useBorder(false);
		
		
	}
	
	/**
	 * Requires a prior `init`, because `misigView` is dereferenced; afterwards, input, `getView`
	 * and `onFinish` have no context or controller to use.
	 */
	@Override
	public void clear() {
		context = null;
		view = null;
		misigView.setListener(null);
		misigView.dispose();
		misigView =null;
		controller = null;
	}
	
	@Override
	public void onInputComplete(List<Data> data) {
			// The pad is reset immediately after the data is passed on, so it is cleared whether
			// or not the signature matches.
			controller.process(data, this, this);
			misigView.reset();
	}
	
	@Override
	public void onFinish() {
		// Saving reports through `onSave(Throwable)`.
		controller.save(this);
	}
	
	@Override
	public void onFinish(Throwable e) {
		if (e!=null) {
			Log.e("LockScreenManager", "Error unable to train ", e);
		}		
	}
	
	@Override
	public void onProcessed(MisigProcessor.MisigProcessorResult result, List<Data> data,
			SignatureData sigdata) {
		// state 0 means the signature matched
		if (result.state==0) {
			if (misigView != null) {
				misigView.accessGranted();
			}
			if (listener == null) {
			
                                PhoneHandlerUtil.getInstance().disabled(context);
	
				// An empty package name is passed when no app-locking bundle was supplied.
				String pack = "";				
				if(bundleForAppLocking != null) {
					pack = bundleForAppLocking.getString("appPackageNameBundleKey");
				}
				
				LockUtil.getInstance().successUnlock(pack);
			} else {
				listener.run();
			}
		} else {
			if (misigView != null) {
				misigView.accessDenied();
			}
			
			tryCounter++;
			// Uses equality, so the callback fires once, e.g. on the fifth failure when `maxTrys`
			// is 5 and not on the sixth; a `maxTrys` of 0 never fires.
			if (tryCounter == maxTrys && failedListener != null) {
				failedListener.run();
			}
			
		}
	}
	
	@Override
	public void onError(Throwable e) {
		if (e!=null) {
			Log.e("LockScreenManager", "Error unable to process data ", e);
		}		
	}
	
	
	@Override
	public void onSave(Throwable e) {
		if (e!=null) {
			Log.e("LockScreenManager", "Error unable to save data ", e);
		}		
	}
	
	@Override
	public void onLoaded(Throwable e) {
		if (e!=null) {
			Log.e("LockScreenManager", "Error unable to load data ", e);
		}		
	}

	@Override
	public int getLayoutId() {
		return layoutId;
	}
	
	/**
	 * Inflates a new view from `layoutId` on each call, with no parent; it needs a non-null
	 * `context`.
	 */
	@Override
	public View getView() {
		return LayoutInflater.from(context).inflate(getLayoutId(), null);
	}
	
	
}
