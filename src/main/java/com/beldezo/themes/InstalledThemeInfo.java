/*
 * Installed-theme subtype of ThemeInfo that has its own serialization version id and adds no
 * fields.
 */
package com.beldezo.themes;

public class InstalledThemeInfo extends ThemeInfo {

	private static final long serialVersionUID = 5L;
	
}
