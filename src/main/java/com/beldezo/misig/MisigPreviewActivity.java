/*
 * Shows the signature lock layout as a preview. The signature pad takes strokes in the active
 * theme's line colour, but finished input is ignored, so nothing is checked or stored. The back
 * button closes the activity, and `onDestroy` recycles the themed background image.
 */
package com.beldezo.misig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;
import com.meltenex.view.data.Data;
import com.meltenex.view.neuroslide.BorderedSignPad;
import com.meltenex.view.neuroslide.MiSignListener;

import java.util.List;

public class MisigPreviewActivity extends Activity implements View.OnClickListener{

	/**
	 * Starts the preview with a plain explicit intent and no extras.
	 */
	public static void launch(Context context) {
			Intent intent = new Intent(context, MisigPreviewActivity.class);
			context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.lock);
		
		  
		bgImage = (ImageView)findViewById(R.id.password_background_lay);
		ThemeModelUtil.doColorBackgroundFromTheme(this, bgImage);
		
		ImageView backBtn = (ImageView)findViewById(R.id.iv_back_btn);
		backBtn.setOnClickListener(this);
		ThemeModelUtil.doColorControlButton(this, (ImageView)findViewById(R.id.iv_back_btn));
		
		backBtn.setVisibility(View.VISIBLE);
		
		BorderedSignPad misigView =  (BorderedSignPad)findViewById(R.id.misiginput);
		misigView.setLineColor(ThemesStorageHelper.getActiveTheme(this).getSignatureLineColor());
		// A no-op listener: completed signatures are discarded.
		misigView.setListener(new MiSignListener() {
			
			@Override
			public void onInputComplete(List<Data> data) {
			}
		});
		
		misigView.useBorder(false);
		
		misigView.setLineColor(ThemesStorageHelper.getActiveTheme(this).getSignatureLineColor());
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_btn:
			finish();
			break;

		default:
			break;
		}
		
	}

	
	
	
	@Override
	protected void onDestroy() {
		
		
		// Recycles the background before the superclass teardown; `bgImage` was set in `onCreate`.
		LockerUtil.recycleImageView(bgImage);
		
		super.onDestroy();
	}

	private ImageView bgImage;

}
