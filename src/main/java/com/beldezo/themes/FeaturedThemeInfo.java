/*
 * Featured-theme subtype of ThemeInfo that has its own serialization version id and adds no
 * fields.
 */
package com.beldezo.themes;

public class FeaturedThemeInfo extends ThemeInfo {

	private static final long serialVersionUID = 6L;
}
