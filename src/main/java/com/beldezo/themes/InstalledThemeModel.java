/*
 * Holds a list of InstalledThemeInfo records on top of BaseInfo; the list is null until
 * setThemeInfos stores the caller's list reference as given.
 */
package com.beldezo.themes;

import com.beldezo.database.BaseInfo;

import java.util.ArrayList;

public class InstalledThemeModel extends BaseInfo {

	/*members*/
	private ArrayList<InstalledThemeInfo> themeInfos = null;
	
	
	/*methods*/
	public ArrayList<InstalledThemeInfo> getThemeInfos() {
		return themeInfos;
	}

	public void setThemeInfos(ArrayList<InstalledThemeInfo> appInfos) {
		this.themeInfos = appInfos;
	}	
}
