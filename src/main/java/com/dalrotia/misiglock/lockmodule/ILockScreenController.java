/*
 * Declares what a lock-screen controller provides: setup from a view, lock helper and app-locking
 * bundle, its layout id and view, a finish hook and teardown.
 */
package com.dalrotia.misiglock.lockmodule;

import android.os.Bundle;
import android.view.View;

import com.dalrotia.misiglock.utils.LockUtil;

public interface ILockScreenController {
    void init(View view, LockUtil lockInstance, boolean isMainApp, Bundle bundleForAppLocking);

    void clear();

    int getLayoutId();

    View getView();

    void onFinish();
}
