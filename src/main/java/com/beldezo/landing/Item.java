/*
 * Holds one row of the installed-apps list, either a group header or an app; type tells which, and
 * headers leave the app fields empty.
 */
package com.beldezo.landing;

import android.graphics.drawable.Drawable;

public class Item {
	public final int type;
	public final String text;
	/**
	 * Package-private so the adapter in this package can flip isLocked when the lock button is
	 * clicked.
	 */
	byte[] apppicon;
	boolean isLocked = false;
	public String appppackage;
	public CharSequence apptitle;
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public Drawable appIconDrawable;
	/**
	 * For a header both positions equal its group index; for an app, listPosition is its index
	 * within its group.
	 */
	public int sectionPosition;
	public int listPosition;
	public String processName;

	public Item(int type, String text,byte[] appicon,String appackage,String apptitle,boolean isLocked, String processName) {
		this.type = type;
		this.text = text;
		this.apppicon = appicon;
		this.appppackage = appackage;
		this.apptitle = apptitle;
		this.isLocked = isLocked;
		this.processName = processName;
	}
}
