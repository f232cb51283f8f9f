/*
 * Singleton call-state listener that ties the lock screen to phone calls. When a call rings or is
 * answered, it force-closes the app locker and removes the lock screen. When the line goes idle,
 * it locks again if not already locked. enabled() subscribes through TelephonyManager and
 * disabled() unsubscribes; both store the context that the callbacks later pass to LockUtil and
 * AppLockerManager.
 */
package com.dalrotia.misiglock.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.beldezo.applocker.AppLockerManager;

public class PhoneHandlerUtil extends PhoneStateListener {

    private TelephonyManager manager = null;
    private Context context;

    private static final PhoneHandlerUtil instance = new PhoneHandlerUtil();

    public static PhoneHandlerUtil getInstance() {
        return instance;
    }

    public void enabled(Context context) {
        if (context != null) {
            if (manager == null) {
                manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            // Only call-state changes are delivered to this listener.
            manager.listen(this, PhoneStateListener.LISTEN_CALL_STATE );
            this.context = context;
        }
    }

    public void disabled(Context context) {
        if (context != null) {
            if (manager == null) {
                manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            // LISTEN_NONE stops all callbacks for this listener.
            manager.listen(this, PhoneStateListener.LISTEN_NONE);
            this.context = context;
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (!LockUtil.isLocked()) {
                    // The lock returns with the device-lock timer started and no data bundle.
                    LockUtil.getInstance().lock(context, true, true, null);
                }
                break;
            // Answering a call and ringing take the same path, so the lock screen never covers the
            // call.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                AppLockerManager.forceClose(context);
                LockUtil.getInstance().unlock();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                AppLockerManager.forceClose(context);
                LockUtil.getInstance().unlock();
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
