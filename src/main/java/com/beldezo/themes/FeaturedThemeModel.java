/*
 * Holds the list of featured themes as a BaseInfo subtype. The list is null until set and is kept
 * by reference.
 */
package com.beldezo.themes;

import com.beldezo.database.BaseInfo;

import java.util.ArrayList;

public class FeaturedThemeModel extends BaseInfo {

	private ArrayList<FeaturedThemeInfo> themeInfos = null;

	public ArrayList<FeaturedThemeInfo> getThemeInfos() {
		return themeInfos;
	}

	public void setThemeInfos(ArrayList<FeaturedThemeInfo> themeInfos) {
		this.themeInfos = themeInfos;
	}


}
