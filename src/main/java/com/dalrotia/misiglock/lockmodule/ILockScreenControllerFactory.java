/*
 * Declares checks for training and lock need, a hook run on locking, and creation of a lock-screen
 * controller.
 */
package com.dalrotia.misiglock.lockmodule;

import android.content.Context;

public interface ILockScreenControllerFactory {
    boolean isTrained(Context context);
    boolean isNeedLock(Context context);
    void onLocked(Context context);

    ILockScreenController build(Context context);
}
