/*
 * Supplies the rows of a left-hand menu, each an icon and a label taken from a LeftMenuModel in
 * the given list. getCount reports zero for a null list, so the list view then asks for no rows.
 * getView reuses recycled rows through a cached holder.
 */
package com.beldezo.leftmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter {
	private ArrayList<LeftMenuModel> menuData = null;
	private LayoutInflater layoutInflater = null;
	
	public LeftMenuAdapter(ArrayList<LeftMenuModel> menuList, LayoutInflater layoutInflater) {
		this.menuData = menuList;
		this.layoutInflater = layoutInflater;
	}
	
	@Override
	public int getCount() {
		
		return this.menuData == null?0:this.menuData.size();
	}

	@Override
	public Object getItem(int position) {
	
		return menuData.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LeftMenuModel model = menuData.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent and cast to RelativeLayout, so the row layout's root must
			// be a RelativeLayout or this cast throws.
			RelativeLayout comp = (RelativeLayout) layoutInflater.inflate(R.layout.left_menu_row, null);
			holder.imgIcon=(ImageView)comp.findViewById(R.id.imageViewIcon);
			holder.txtTab=(TextView)comp.findViewById(R.id.textViewTab);
			comp.setTag(holder);
			convertView = comp;
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.imgIcon.setImageResource(model.getIconId());
		holder.txtTab.setText(model.getLable());
		// The row's view id is reset to its current position on every bind, so a recycled row
		// carries its new index.
		convertView.setId(position);
		return convertView;
	}

	private class ViewHolder{
		public TextView txtTab;
		public ImageView imgIcon;
	}	
}
