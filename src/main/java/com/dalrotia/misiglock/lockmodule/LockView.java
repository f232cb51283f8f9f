package com.dalrotia.misiglock.lockmodule;

import android.view.View;

/**
 * Abstraction of a lock screen component backed by a view.
 */
public interface LockView {

    /**
     * @return Your view.
     */
    View getView();
}
