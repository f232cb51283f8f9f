/*
 * Fills a grid with one thumbnail per InstalledThemeInfo, set as the image view's background from
 * the theme's snapshot resource id. A cover marks each theme whose isApplied returns true. Tapping
 * a cell opens InstallThemeDetailActivity with the whole list and the tapped position, which
 * travels through the view's content description, set on each bind.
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

public class InstalledThemeAdapter extends BaseAdapter {

	/**
	 * These keys equal InstallThemeDetailActivity's EXTRA_THEME_DATA and EXTRA_INDEX. Both sides
	 * must change together.
	 */
	public static final String EXTRA_THEME_DATA = "ThemeData";
	public static final String EXTRA_INDEX = "index";

	private class ViewHolder {
		public ImageView image;
		public View cover;
	}

	private LayoutInflater mInflater = null;
	private ArrayList<InstalledThemeInfo> themesInfo = null;
	private Context context;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int pos = Integer.parseInt(v.getContentDescription().toString());
			Intent intent = new Intent(context,
					InstallThemeDetailActivity.class);
			// The whole list is sent as a Serializable extra so the detail pager can move to
			// neighbouring themes. The position picks the starting page.
			intent.putExtra(EXTRA_THEME_DATA, themesInfo);
			intent.putExtra(EXTRA_INDEX, pos);
			context.startActivity(intent);
		}

	};

	public InstalledThemeAdapter(LayoutInflater inflater, Context ctx,
			ArrayList<InstalledThemeInfo> galleryData) {

		mInflater = inflater;
		themesInfo = galleryData;
		context = ctx;
	}

	public void refereshAdapter(ArrayList<InstalledThemeInfo> galleryData) {

		themesInfo = galleryData;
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
		InstalledThemeInfo theme = themesInfo.get(position);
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
		// Visibility is set in both branches on every bind, so a recycled view never keeps the
		// cover from a previously applied theme.
		if (theme.isApplied()) {
			holder.cover.setVisibility(View.VISIBLE);
		} else {
			holder.cover.setVisibility(View.GONE);
		}
		// The position is rewritten on every bind, so the click listener opens the theme this view
		// currently shows.
		convertView.setContentDescription(String.valueOf(position));
		return convertView;
	}

}
