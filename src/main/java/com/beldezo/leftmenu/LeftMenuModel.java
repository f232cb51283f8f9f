/*
 * Immutable pair of a menu label and an icon resource id, read by LeftMenuAdapter when binding a
 * row.
 */
package com.beldezo.leftmenu;

public class LeftMenuModel {
	private String mLable = "";
	private int iconId = -1;
	
	public LeftMenuModel(String label, int resourceID) {
		this.mLable = label;
		this.iconId = resourceID;
	}
	
	public String getLable() {
		return mLable;
	}

	public int getIconId() {
		return iconId;
	}
}
