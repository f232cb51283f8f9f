/*
 * The same callbacks, but the completed input arrives as one map from pointer ID to its Data list.
 */
package com.meltenex.view.neurotouch;

import com.meltenex.view.data.Data;

import java.util.HashMap;
import java.util.List;

public interface MiTouchListener4F {
	public void onStartData();
	public void onInputComplete(HashMap<Integer, List<Data>> data);
}
