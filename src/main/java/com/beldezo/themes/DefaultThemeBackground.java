/*
 * Shows the default_themes_background layout without a title bar, registers itself as the back
 * button's click listener and keeps a reference to the grid view.
 */
package com.beldezo.themes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalrotia.mydevicelock.R;

public class DefaultThemeBackground extends Activity implements
		View.OnClickListener {

	private GridView gridView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.default_themes_background);
		initUi();
	}

	private void initUi() {

		LinearLayout backButton = (LinearLayout) findViewById(R.id.themesbackg_back_button);
		backButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.themesbackg_gridview);
	}

	@Override
	public void onClick(View arg0) {

	}
}
