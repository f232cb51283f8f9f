/*
 * Starts this activity from static code so that FpManager gets an Activity to set up the
 * fingerprint scanner with. launch posts start requests on a Handler and shares the isLooperOn and
 * starterHandler fields with stopLauncher. Each new instance's onCreate calls
 * FpManager.instance.initFingerPrint, then stopLauncher and finish, so the activity closes right
 * after setup. When scanning is already running, launch only shows the icon again.
 */
package com.beldezo.fingerprintlock;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FpLockScreenStarterActivity extends AppCompatActivity {

    /**
     * Set when launch queues the start requests and reset by stopLauncher. It is volatile so a
     * thread sees the latest value.
     */
    public static volatile boolean isLooperOn = false;
    /**
     * Created lazily on the thread that first reaches startLauncher, so the queued starts run on
     * that thread's looper. stopLauncher sets it to null, so the next start gets a new one.
     */
    private static Handler starterHandler;

    /**
     * Does nothing without a live FpManager. This check must come first because the lines below
     * dereference FpManager.instance.
     */
    public static void launch(){
        if (FpManager.instance == null) return;

        // A scan is already running, so starting the activity again is not needed. Showing the
        // icon is enough.
        if (FpManager.instance.isScannerInitialized && FpManager.instance.lockScreen != null){
            FpManager.instance.lockScreen.getFpIconWrapper().setVisibility(View.VISIBLE);
            return;
        }

        if (!isLooperOn) {//unsynchronized guard against starting the launcher twice
            isLooperOn = true;
            startLauncher(FpManager.instance.getContext());
        }
        else FpManager.instance.logMsg("Starter.launch() - skip");


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FpManager.instance != null) {
            FpManager.instance.logMsg("Starter.onCREATE() " + this + " isScannerInitialized - " + FpManager.instance.isScannerInitialized);

            FpManager.instance.initFingerPrint(this);//setting up FP scanner
        }

        // Removes the retry that is still queued so it does not open a second activity. It also
        // resets isLooperOn so that a later launch can start again.
        stopLauncher();
        // The activity finishes at once. FpManager keeps this instance as starterActivity, and its
        // cancel calls finish again.
        finish();
    }

    private static void startLauncher(Context context){
        if (context == null) return;

        if (FpManager.instance != null)
            FpManager.instance.logMsg("Starter.startLauncher()");

        if (starterHandler == null)
            starterHandler = new Handler();

        // Queues two starts, one now and one 1000 ms later. Whichever start creates the activity
        // first runs stopLauncher, which removes the other start if it has not run yet.
        starterHandler.post(new StartActivityRunnable(context));
        starterHandler.postDelayed(new StartActivityRunnable(context), 1000);//second attempt, in case the first start came too early
    }


    public static void stopLauncher(){


        if (starterHandler != null){
            starterHandler.removeCallbacksAndMessages(null);
            starterHandler = null;
        }

        isLooperOn = false;

        if (FpManager.instance != null) FpManager.instance.logMsg("Starter.stopLauncher()");
    }

    private static class StartActivityRunnable implements Runnable{
        Context mContext;

        public StartActivityRunnable(Context context){
            mContext = context;
        }

        @Override
        public void run() {
            // With no context, nothing can be started. Every request still pending on the shared
            // handler is dropped instead.
            if (mContext == null){
                if (starterHandler != null) starterHandler.removeCallbacksAndMessages(null);
                return;
            }

            if (FpManager.instance != null) FpManager.instance.logMsg("LaunchStarterRunnable.run()");

            final Intent intent = new Intent(mContext, FpLockScreenStarterActivity.class);
            // NEW_TASK lets startActivity work from a context that is not an Activity.
            // MULTIPLE_TASK, used with it, allows a new task even when one already holds this
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(intent);
        }
    }

}
