/*
 * Callbacks that FpManager uses from a lock view: icon, animator, text, default label resource,
 * the lock to release, a context, logging and unlocking.
 */
package com.beldezo.fingerprintlock;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrotia.misiglock.utils.LockUtil;

public interface FpReady {
    RelativeLayout getFpIconWrapper();

    ImageView getFpAnimator();

    int getDefaultTextLabel();

    TextView getTextView();

    LockUtil getLockInstance();

    Context getContext();

    void logMsg(String msg);

    void unlockFp();
}
