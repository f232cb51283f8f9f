/*
 * Fills a grid with one thumbnail per FeaturedThemeInfo, set as the image view's background from
 * the theme's snapshot resource id. Tapping a cell opens InstallThemeDetailActivity with the whole
 * theme list and the tapped position, so the detail pager can page through every theme starting at
 * the tapped one. The cell position reaches the shared click listener through the view's content
 * description, which is set on each bind.
 */
package com.beldezo.themes;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class FeaturedThemeAdapter extends BaseAdapter {

	/**
	 * These keys equal InstallThemeDetailActivity's EXTRA_THEME_DATA and EXTRA_INDEX, and the
	 * detail screen reads its data under them. Changing either side alone breaks the hand-off.
	 */
	public static final String EXTRA_THEME_DATA = "ThemeData";
	public static final String EXTRA_INDEX = "index";
	private class ViewHolder {
		public ImageView image;
		public View cover;
	}

	private LayoutInflater mInflater = null;
	private ArrayList<FeaturedThemeInfo> themesInfo = null;
	private Context context;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int pos = Integer.parseInt(v.getContentDescription().toString());
			Intent intent = new Intent(context,
					InstallThemeDetailActivity.class);
			// The ArrayList goes in as a Serializable extra, so every element has to be
			// serializable when the activity starts. The detail screen reads it back as a list of
			// ThemeInfo.
			intent.putExtra(EXTRA_THEME_DATA, themesInfo);
			intent.putExtra(EXTRA_INDEX, pos);
			context.startActivity(intent);
		}

	};

	public FeaturedThemeAdapter(LayoutInflater inflater, Context ctx,
			ArrayList<FeaturedThemeInfo> themeData) {
		mInflater = inflater;
		themesInfo = themeData;
		context = ctx;
	}

	public void refereshAdapter(ArrayList<FeaturedThemeInfo> themeData) {
		themesInfo = themeData;
		notifyDataSetChanged();
	}

	public int getCount() {
		// The list can be null until refereshAdapter supplies one, and a null list counts as zero
		// cells.
		return themesInfo == null ? 0 : themesInfo.size();
	}

	public Object getItem(int position) {

		return themesInfo.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		FeaturedThemeInfo theme = themesInfo.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.themes_row, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.theme_image);
			holder.cover = (View) convertView.findViewById(R.id.selection_cover);

			convertView.setOnClickListener(clickListener);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.image.setBackgroundResource(theme.getThemeSnapId());
		// The position is rewritten on every bind, so a recycled view opens the theme it currently
		// shows.
		convertView.setContentDescription(String.valueOf(position));
		return convertView;
	}

}
