/*
 * Callback interface with one method for an app-closed event.
 */
package com.beldezo.landing;

public interface AppcloseListener {
    abstract void appClosed();
}
