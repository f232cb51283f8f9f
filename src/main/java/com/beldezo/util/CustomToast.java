/*
 * Shows a message in two ways at once. A standard short Toast appears, and a TextView inflated
 * from custom_toast is added to the given root, then removed by a delayed post on the root 2000 ms
 * later.
 */
package com.beldezo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.mydevicelock.R;

public class CustomToast {
	public static void show(final ViewGroup root, final String text) {
		Context context = root.getContext();
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final TextView layout = (TextView) inflater.inflate(
				R.layout.custom_toast, null);
		layout.setText(text);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT only takes effect when root is a RelativeLayout.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.setLayoutParams(params);
		root.addView(layout, params);
		root.postDelayed(new Runnable() {
			@Override
			public void run() {
				root.removeView(layout);
			}
		}, 2000);
	}
}
