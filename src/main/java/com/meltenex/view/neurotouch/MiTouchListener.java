/*
 * Callbacks: one when a gesture starts, one that hands over three Data lists.
 */
package com.meltenex.view.neurotouch;

import com.meltenex.view.data.Data;

import java.util.List;

public interface MiTouchListener {
	public void onStartData();
	public void onInputComplete(List<Data> data1, List<Data> data2, List<Data> data3);
}
