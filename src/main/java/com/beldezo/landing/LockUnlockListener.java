/*
 * Callback that receives a row's new lock state.
 */
package com.beldezo.landing;

import android.content.Context;

public interface LockUnlockListener {
	void setItemLocked(Item item,boolean isItemSelected,Context context);

}
