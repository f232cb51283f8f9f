/*
 * Feeds a list of LeftMenuModel entries to a list view, one row per entry showing its icon and
 * label. getView inflates the left_menu_row layout only when no recycled row is passed in. It
 * caches that row's icon and text views in a ViewHolder stored as the row's tag, so reused rows
 * skip the view lookups.
 */
package com.beldezo.slider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter {

	private ArrayList<LeftMenuModel> menuData = null;
	private LayoutInflater layoutInflater = null;

	public LeftMenuAdapter(ArrayList<LeftMenuModel> menuList,
			LayoutInflater inflater) {
		this.menuData = menuList;
		this.layoutInflater = inflater;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows; getItem and getView index the list directly.
		return menuData == null ? 0 : menuData.size();
	}

	@Override
	public Object getItem(int position) {
		return menuData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LeftMenuModel lms = menuData.get(position);
		LinearLayout rl;
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			rl = (LinearLayout) layoutInflater.inflate(R.layout.left_menu_row,
					null);
			holder.imgIcon = (ImageView) rl.findViewById(R.id.imageViewIcon);
			holder.txtTab = (TextView) rl.findViewById(R.id.textViewTab);

			// The holder travels with the row, so the else branch below can read it back from a
			// recycled view.
			rl.setTag(holder);

		} else {
			rl = (LinearLayout) convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imgIcon.setImageResource(lms.getIconId());
		holder.txtTab.setText(lms.getLable());
		// The row's view id is reset on every bind, so it always matches the position it currently
		// shows.
		rl.setId(position);
		return rl;
	}

	private class ViewHolder {
		public ImageView imgIcon;
		public TextView txtTab;
	}

}
