/*
 * Callback that receives a search query with its context.
 */
package com.beldezo.landing;

import android.content.Context;

public interface SearchListener {
	void searchItem(String query, Context context);
}
