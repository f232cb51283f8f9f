/*
 * Runs a full-screen signature check as an activity and reports the outcome in two ways:
 * `setResult` with one of the 700–704 codes, and optional `PendingIntent`s read from the launching
 * intent's extras. A `MisigViewActivityController` performs the matching; its `listener` and
 * `failedListener` turn a match or the try limit into a result. The controller's load callback
 * closes a progress dialog. A `Handler` registered with `LockUtil` between `onResume` and
 * `onPause` treats any message as a match. Back, forgot-password and long-press each send their
 * own code and finish.
 */
package com.beldezo.misig;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldezo.util.LockerUtil;
import com.beldezo.util.LongClickListenerAdaptor;
import com.dalrotia.misiglock.MisigController;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;
import com.meltenex.view.neuroslide.BorderedSignPad;

public class SignaturLockActivity extends Activity  implements View.OnClickListener, View.OnLongClickListener{
		
	public static final String EXTRA_PENDING_INTENT_OK = "extraPendingIntentOk";
	public static final String EXTRA_PENDING_INTENT_CANCEL = "extraPendingIntentCancel";
	public static final String EXTRA_PENDING_INTENT_SWITCH_TO_PIN = "extraPendingIntentSwitchToPin";
    public static final String EXTRA_PENDING_INTENT_FORGOT_PASS = "extraPendingIntentForgotPass";
	public static final String EXTRA_PENDING_INTENT_FAILED = "extraPendingIntentFailed";
	public static final String EXTRA_BACKGROUND = "background";
	
	/**
	 * Result codes are sent both as the activity result and as the code passed to
	 * `PendingIntent.send`.
	 */
	public static final int USER_CANCELED = 700;
	public static final int SIGNATURE_MATCHED = 701;
	public static final int SIGNATURE_FAILED = 702;
    public static final int FORGOT_PASS = 704;
	public static final int SWITCH_TO_PIN = 703;
	public static final String TAG = SignaturLockActivity.class.getSimpleName();
	
	
	private static final String MAX_MISIG_TRYS_DEFAULT = "5";
	public static final String MAX_MISIG_TRYS_KEY = "max_misig_trys_key";

	private View canvasContainer;

	private MisigViewActivityController controller = null;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Any message received ends the activity as a successful match; `msg` contents are not
	 * inspected.
	 */
	private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	setResult(SIGNATURE_MATCHED);
			runPendingIntent(EXTRA_PENDING_INTENT_OK, SIGNATURE_MATCHED);
            SignaturLockActivity.this.finish();
            super.handleMessage(msg);
        }
    };
	
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lock);
		
		// The limit is read from this activity's own private preferences (`getPreferences`) as a
		// string, with "5" as the default.
		int maxTrys = Integer.parseInt(getPreferences(Context.MODE_PRIVATE).getString(MAX_MISIG_TRYS_KEY, MAX_MISIG_TRYS_DEFAULT));
		controller = new MisigViewActivityController(this, R.layout.lock, R.id.misiginput, maxTrys, new MisigController.IOnLoaded() {
			
			@Override
			public void onLoaded(Throwable e) {
				
				// The dialog stays up, and is not cancelable, until the controller reports
				// loading, whether or not the load failed.
				progressDialog.dismiss();
			}
		});
		controller.listener = new Runnable() {
			
			@Override
			public void run() {
				setResult(SIGNATURE_MATCHED);
				runPendingIntent(EXTRA_PENDING_INTENT_OK, SIGNATURE_MATCHED);
				SignaturLockActivity.this.finish();
			}
		};
		controller.failedListener = new Runnable() {
			
			@Override
			public void run() {
				setResult(SIGNATURE_FAILED);
				runPendingIntent(EXTRA_PENDING_INTENT_FAILED, SIGNATURE_FAILED);
				SignaturLockActivity.this.finish();
				
			}
		};
		
		 BorderedSignPad misig = (BorderedSignPad) findViewById(R.id.misiginput);
         misig.setOnLongClickListener(this);
		
		misig.setTouchListener(new LongClickListenerAdaptor(this));
		
		LinearLayout forgotPass = (LinearLayout)findViewById(R.id.login_help_wrapper);
                SharedPreferences prefs = LockerUtil.getPreferences(this);
		boolean advanceProtection = prefs.getBoolean("appseting_lock_advanceprotection", false);
		
		if (!advanceProtection) {
			forgotPass.setVisibility(View.GONE);
		}
		forgotPass.setOnClickListener(this);
		
		canvasContainer = findViewById(R.id.canvas_container);
		// No `LockUtil` or bundle is given; because `listener` is set, a match never reaches
		// `LockUtil.successUnlock`.
		controller.init(canvasContainer, null, true, null);
		
		
		progressDialog = new ProgressDialog(this);
		
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.progress_msg));
		progressDialog.show();
		
		ImageView backBtn = (ImageView)findViewById(R.id.iv_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the back key: the result and the cancel PendingIntent are sent.
				onBackPressed();
			}
		});
		backBtn.setVisibility(View.VISIBLE);
	}
        
        @Override
	protected void onResume() {
	    // Registering in `onResume` and removing in `onPause` means only the foreground instance
	    // receives messages under `TAG`.
	    LockUtil.getInstance().registerHandler(TAG, handler);
	    super.onResume();
	}
		
	@Override
	protected void onPause() {
	    LockUtil.getInstance().unregisterHandler(TAG);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Saves the model through the controller before `clear` nulls its context and controller.
		controller.onFinish();
		controller.clear();
		super.onDestroy();
	}
	
	/**
	 * Does nothing when the extra is absent; any exception from `send` is swallowed, so the caller
	 * still finishes.
	 */
	protected void runPendingIntent(String intentKey, int result) {
		PendingIntent pi = getIntent().getParcelableExtra(intentKey);
		if (pi != null) {
			try {
				pi.send(result);
			} catch (Throwable t) {
				
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		setResult(USER_CANCELED);
		runPendingIntent(EXTRA_PENDING_INTENT_CANCEL, USER_CANCELED);
		finish();
	}

	/**
	 * Only the forgot-password entry registers this listener, so every click here means
	 * forgot-password.
	 */
	@Override
	public void onClick(View v) {
		setResult(FORGOT_PASS);
		runPendingIntent(EXTRA_PENDING_INTENT_FORGOT_PASS, FORGOT_PASS);
		finish();
	}

    @Override
    public boolean onLongClick(View v) {
        // Vibration pattern: no delay, 65 ms on, 0 ms off; repeat index -1 plays it once.
        long[] pattern = {0, 65, 0};
        Vibrator v2 = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			v2.vibrate(pattern, -1);
        
        setResult(SWITCH_TO_PIN);
        runPendingIntent(EXTRA_PENDING_INTENT_SWITCH_TO_PIN, SWITCH_TO_PIN); 
        finish();
        return true;
    }

	
	
	
}
