/*
 * Holds one menu entry's label and icon resource id, fixed at construction and read by
 * LeftMenuAdapter.
 */
package com.beldezo.slider;

public class LeftMenuModel {

	private String mLable = "";
	private int iconId = -1;
	
	public LeftMenuModel(String lable, int resourceID) {
		this.mLable = lable;
		this.iconId = resourceID;
	}
	
	public String getLable() {
		return mLable;
	}

	public int getIconId() {
		return iconId;
	}

}
