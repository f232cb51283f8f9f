/*
 * Callback for a click on the left-menu button.
 */
package com.beldezo.landing;

public interface LeftMenuButtonListener {
	void leftMenuButtonClicked();
}
