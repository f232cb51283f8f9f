/*
 * Serializable value object describing a theme by name, by resource ids for its preview, layout
 * and pattern, by a package string and by an applied flag. Ids default to -1 and strings to empty,
 * so an unset field reads as -1 or empty rather than null unless a setter stores null.
 */
package com.beldezo.themes;

import com.beldezo.database.BaseInfo;

import java.io.Serializable;

public class ThemeInfo extends BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/*members*/
	private String themeName = "";
	private int themeSnapId = -1;
	private int themeLayoutId = -1;
	private int patternThemeId = -1;
	
	private String themePackage = "";
	private boolean applied = false;
	
	
	/*methods*/	
	public String getThemeName() {
		return themeName;
	}	
	
	/**
	 * Replaces every underscore with a space, e.g. Dark_Blue becomes Dark Blue.
	 */
	public String getThemeFriendlyName() {
		return themeName.replace("_", " ");
	}
	
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	
	
	public int getThemeSnapId() {
		return themeSnapId;
	}
	
	public void setThemeSnapId(int themeSnapId) {
		this.themeSnapId = themeSnapId;
	}
	
	public int getThemeLayoutId() {
		return themeLayoutId;
	}
	
	public void setThemeLayoutId(int themeLayoutId) {
		this.themeLayoutId = themeLayoutId;
	}
	
	
	public int getPatternThemeId() {
		return patternThemeId;
	}	
	
	public void setPatternThemeId(int patternThemeId) {
		this.patternThemeId = patternThemeId;
	}
	
	
	public String getThemePackage() {
		return themePackage;
	}
	
	public void setThemePackage(String themePackage) {
		this.themePackage = themePackage;
	}
	
	
	public boolean isApplied() {
		return applied;
	}
	
	public void setApplied(boolean applied) {
		this.applied = applied;
	}
}
