/*
 * Hosts the signature lock screen with two extra actions, a "switch to PIN" button and a "forgot
 * password" entry, and it shows a countdown when failed attempts block input. The constructor
 * creates the failed-access counter. `init` attaches a blocked-listener to that counter and wires
 * the click targets in the inflated view. `onClick` either relocks through the PIN screen or swaps
 * in a lazily built `ForgotPasswordController`. `clear` drops that controller so the next click
 * builds a new one. Every entry point falls back to unlocking `lockInstance` when no `Context` is
 * present.
 */
package com.beldezo.misig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.passwordlock.ForgotPasswordController;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.lockmodule.MiSigViewController;
import com.dalrotia.misiglock.utils.FailedAccessCounter;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.misiglock.utils.PhoneHandlerUtil;
import com.dalrotia.mydevicelock.R;
import com.meltenex.view.neuroslide.BorderedSignPad;

import java.util.Date;

public class HeadderMisigViewController extends MiSigViewController implements View.OnClickListener {

	/**
	 * Resource id of the `TextView` that shows the blocked-time message; `init` looks it up in the
	 * inflated view.
	 */
	protected int infoTextView = 0;
	protected FailedAccessCounter counter;
	
	/**
	 * With a null context no counter is created, so `counter` stays null and `init` takes its
	 * null-context branch as well.
	 */
	public HeadderMisigViewController(Context context, int layoutId, int misigInputId, int infoTextView){
		super(context, layoutId, misigInputId);
		this.infoTextView = infoTextView;
		
		if (context == null) {
			if (lockInstance != null)
				lockInstance.unlock();
		} else {
			// Counts failures under the "MISIG" key with a one-minute (60000 ms) value;
			// `setFailedAccessCounter` passes it to the base controller.
			counter = new FailedAccessCounter(context, "MISIG", 1000 * 60);
	
			setFailedAccessCounter(counter);
		}
	}

	/**
	 * Must run after the constructor has created `counter`, which this method dereferences
	 * whenever `context` is non-null.
	 */
	@Override
	public void init(View view, final LockUtil lockInstance, final boolean isMainApp, final Bundle bundleForAppLocking) {
		super.init(view, lockInstance, isMainApp, bundleForAppLocking);
		if (context==null) {
			if (lockInstance!= null) {
				lockInstance.unlock();
			}
		} else {
			final TextView tvView = (TextView)view.findViewById(infoTextView);
			counter.setListener(new FailedAccessCounter.IOnBlockedListener() {
				
				@Override
				public void onBlocked(Date time) {
					Date now = new Date();
					// Rounds the remaining block time to whole minutes, e.g. 150000 ms ahead gives
					// 2.5, which rounds to 3, and 20000 ms ahead gives 0.33, which rounds to 0.
					long minutesLeft = (long)Math.round((time.getTime() - now.getTime())/(1000.0*60.0)) ;
					// A block that is about to expire, or has just expired, still reads "1 minute"
					// rather than 0 or a negative count.
					if (minutesLeft <=0) {
						minutesLeft = 1;
					}
					String text = context.getResources().getQuantityString(R.plurals.phone_disabled_time, (int)minutesLeft, minutesLeft);
					tvView.setText(text);
					tvView.setVisibility(View.VISIBLE);
					tvView.setTextColor(ThemesStorageHelper.getActiveTheme(context).getSignatureLineColor());
					// The message stays visible for 5000 ms on each block event and is then
					// hidden.
					tvView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							tvView.setVisibility(View.GONE);
						}
					}, 5000);					
				}
			});
			
			bgImage = (ImageView)view.findViewById(R.id.password_background_lay);
			ThemeModelUtil.doColorBackgroundFromTheme(context, bgImage);
			
			LinearLayout forgotPass = (LinearLayout)view.findViewById(R.id.login_help_wrapper);
			SharedPreferences prefs = LockerUtil.getPreferences(context);
			
			boolean advanceProtection = prefs.getBoolean("appseting_lock_advanceprotection", false);
			
			// The entry is hidden when advanced protection is off, but it is still given a click
			// listener; `onClick` checks the same preference again before it acts.
			if (!advanceProtection) {
				forgotPass.setVisibility(View.GONE);
			}
			forgotPass.setOnClickListener(this);
			
			BorderedSignPad misigView =  (BorderedSignPad)view.findViewById(misigInputId);
			
			
			mBundleForAppLocking = bundleForAppLocking;
			longPressHereLabel = (LinearLayout)view.findViewById(R.id.ll_switch_to_pin);
			longPressHereLabel.setOnClickListener(this);
			
			// Read once per `init`; it controls only the vibration in the forgot-password branch.
			vibrate = AppLockerManager.getInstance(context).isTouchVibrationOn();
			
			LockerUtil.showKeepUnlockedHintLayer(context, view);
		}
	}
	
	private boolean isBackCloseApp = false;
	private boolean isAppLockMode = false;
	
	private Bundle mBundleForAppLocking = null;	
	private boolean vibrate = false;
	private ImageView bgImage;
	
	/**
	 * Despite its name, this is the view with id `ll_switch_to_pin`, handled by the first case in
	 * `onClick`.
	 */
	LinearLayout longPressHereLabel= null;
	@Override
	public void onClick(View v) {
		if (context==null) {
			if (lockInstance!= null) {
				lockInstance.unlock();
			}
		} else {
			switch (v.getId()) {
			case R.id.ll_switch_to_pin:
				// This branch always vibrates, whatever `vibrate` holds.
				LockerUtil.vibrate(context);
				Context cntx = context;
				AppLockerManager manager = AppLockerManager.getInstance(cntx);
				// The current mode is saved so it can be restored after the relock; the order
				// set-PIN, unlock, lock, restore must be kept so that `lock` runs while PIN mode
				// is stored.
				final int mode = manager.getPasswordMode();
				
				// temporarily switch to PIN mode to relock with the PIN screen
				manager.setPasswordMode(AppLockerManager.PIN_LOCK);
				LockUtil lockUtil = lockInstance;
				lockUtil.unlock();
				lockUtil.lock(cntx, false, isMainApp, mBundleForAppLocking);
				// Restoring here leaves the user's stored lock mode unchanged once the PIN screen
				// is up.
				manager.setPasswordMode(mode);
				break;
			case R.id.login_help_wrapper:
				SharedPreferences prefs = LockerUtil.getPreferences(context);
				
				boolean advanceProtection = prefs.getBoolean("appseting_lock_advanceprotection", false);
				if (advanceProtection) {
					if (vibrate) {
						LockerUtil.vibrate(context);
					}
					
					// The forgot-password controller is built once and reused on later clicks
					// until `clear` nulls it.
					if (forgotPass==null) {
						forgotPass = new ForgotPasswordController();
					
						forgotPass.init(context, new Runnable(){

							@Override
							public void run() {
								// First callback: puts the lock view back without unlocking.
								lockInstance.replaceViewBack(forgotPass.getView(), context);								
							}
                            
                                                }, new Runnable(){

                                                    @Override
                                                    public void run() {
                                                        // Second callback: puts the lock view back and then
                                                        // unlocks through the local `unlock()`, which also
                                                        // calls `PhoneHandlerUtil`.
                                                        lockInstance.replaceViewBack(forgotPass.getView(), context);
                                                        unlock();
                                                    }
                                                });
					
					}
				// Reached only when advanced protection is on, so `forgotPass` is non-null at this
				// point.
				lockInstance.replaceView(forgotPass.getView(), context, true);
				}
			
				
				break;
			}
		}
	}

	@Override
	public void clear() {
		super.clear();
		if (forgotPass != null ) {
			forgotPass.clear();
		}
		// Nulling the field makes the next forgot-password click build and `init` a new
		// controller.
		forgotPass = null;
		LockerUtil.recycleImageView(bgImage);
		
	}
	private ForgotPasswordController forgotPass;
        
        /**
         * Unlock path for the forgot-password success callback; with a context present it calls
         * `PhoneHandlerUtil.disabled` before it unlocks.
         */
        private void unlock(){
            if (context==null) {
			if (lockInstance!= null) {
				lockInstance.unlock();
			}
		} else {
                    PhoneHandlerUtil.getInstance().disabled(context);
                    lockInstance.unlock();
                }
        }
}
