/*
 * Flattens grouped installed-app lists into one sequence of section header rows and app rows for a
 * pinned-section list, and lets the user toggle each app's lock state. The constructor walks the
 * group names in order. For each group it adds a header Item, then that group's apps sorted with
 * locked apps first. getView binds each row by its type. One click listener is shared by all lock
 * buttons: it reads the row position from the button tag, flips that Item's lock flag in place and
 * reports the change to the LockUnlockListener.
 */
package com.beldezo.landing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class InstalledAppAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Indexed in step with groupList: entry j maps group name j to that group's apps.
	 */
	private ArrayList<HashMap<String,List<InstalledAppInfo>>> mainData=null;
	
	private ArrayList<String> groupList=null;
	private LayoutInflater layoutInflater=null;
	private Context context  = null;
	private final String LOCK = "Lock";
	private final String UNLOCK = "Unlock";
	private LockUnlockListener listener = null;
	/**
	 * On app rows, the first two colours alternate by list position; section headers always take
	 * the third.
	 */
	private static final String CONVERTVIEW_BG_COLOR_COLORFLAG_0 = "#FFFFFF";
	private static final String CONVERTVIEW_BG_COLOR_COLORFLAG_1 = "#F0F2F3";
	private static final String CONVERTVIEW_BG_COLOR_SECTION = "#27B6D6";
	
	private boolean colorFlag = true;
	/**
	 * Builds every row once, up front, so later changes to the given lists do not show up.
	 * Collections.sort reorders each group's list in place, so the caller's lists come back
	 * sorted.
	 */
	public InstalledAppAdapter(LockUnlockListener listener,Context installeAppFragement, int resource,int textViewResourceId, ArrayList<HashMap<String,List<InstalledAppInfo>>> mainlist,ArrayList<String>  groupList) {
		super(installeAppFragement, resource, textViewResourceId);
		this.context = installeAppFragement;
		this.layoutInflater = (LayoutInflater) installeAppFragement.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainData   =   mainlist;
		this.groupList = groupList;
		this.listener = listener;

		if (groupList !=null)
			for (int j=0;j < groupList.size();j++) {
			Item section = new Item(Item.SECTION, groupList.get(j),null,"","",false,"");
			// For a header, both positions are the group index, so group 2's header has
			// sectionPosition 2 and listPosition 2.
			section.sectionPosition = j;
			section.listPosition = j;
			this.add(section);
			// If groupList is longer than mainData, the extra groups get a header with no rows:
			// three group names but two maps gives a third, empty section.
			if (mainData.size()>j) {
				@SuppressWarnings("unchecked")
				HashMap<String,List<InstalledAppInfo>> strAppData=(HashMap<String,List<InstalledAppInfo>>) mainData.get(j);
				@SuppressWarnings("unchecked")
				List<InstalledAppInfo> strget = (List<InstalledAppInfo>) strAppData.get(groupList.get(j));
				//sort locked apps first, then by app name.
				Collections.sort(strget, new InstalledAppInfoComparator());
					for (int k=0; k < strget.size(); k++) {

						InstalledAppInfo strgtData=(InstalledAppInfo) strget.get(k);
						String strgetStrin = strgtData.getAppName();
						byte[] strgetAppicon = strgtData.getAppIcon();
						String strgetAppPackage = strgtData.getAppPackageName();
						String strgetApptitle = strgtData.getAppTitle();
						Item item = new Item(Item.ITEM,strgetStrin,strgetAppicon,strgetAppPackage,strgetApptitle,strgtData.isLocked(),strgtData.getProcessName());
						item.sectionPosition = j;
						// listPosition is the index within the group after sorting, not the
						// adapter position. The row's adapter position is higher by the count of
						// all earlier headers and apps.
						item.listPosition = k;
						this.add(item);	
					}

			}	
		}
	}
	
	 /**
	  * Two layouts: app rows and section headers. getItemViewType can return Item.type directly
	  * because ITEM is 0 and SECTION is 1, both below this count.
	  */
	 @Override
	    public int getViewTypeCount() {
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        return getItem(position).type;
	    }
	    
	    /**
	     * Section header rows are the pinned type.
	     */
	    @Override
	    public boolean isItemViewTypePinned(int viewType) {
	        return viewType == Item.SECTION;
	    } 

		protected void onSectionAdded(Item section, int sectionPosition){
	    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Item item = this.getItem(position);
		// A recycled convertView comes back only for the same view type, so its holder already
		// matches item.type. Header holders leave the description, icon and button fields null.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (item.type) {
			case Item.ITEM:
				convertView = layoutInflater.inflate(R.layout.installed_app_row, null);
				holder.txtheader=(TextView)convertView.findViewById(R.id.textViewTab);
				holder.txtdescription=(TextView)convertView.findViewById(R.id.description);
				holder.imgIcon=(ImageView)convertView.findViewById(R.id.imageViewIcon);
				holder.lockButton = (Button) convertView.findViewById(R.id.toggle_button);
				holder.lockButton.setOnClickListener(onClickListener);
				break;
			case Item.SECTION:
				convertView = layoutInflater.inflate(R.layout.installed_app_row_header, null);
				holder.txtheader=(TextView) convertView.findViewById(R.id.header_title);
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (item != null) {

			if (item.type ==  Item.SECTION)
			{
				holder.txtheader.setText(item.text);
				convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_SECTION));
			}else{
				holder.txtheader.setText(item.text);
				holder.txtdescription.setText(item.apptitle);
				Drawable drawable = null;
				// The icon is decoded from its bytes on every bind. With no bytes the drawable
				// stays null, which clears any icon left on a recycled row.
				byte[] bitmapArray = item.apppicon;
				if (bitmapArray != null)
				{			
					Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
					drawable = new BitmapDrawable(bitmap);
				}
				holder.imgIcon.setImageDrawable(drawable);
				// Stores the adapter position on the button so the shared click listener can find
				// this row's Item.
				holder.lockButton.setTag(Integer.valueOf(position));
				
				// Set from the Item on every bind, because a recycled button still shows the
				// previous row's state.
				if (item.isLocked)
				{
					holder.lockButton.setBackgroundResource(R.drawable.toggle_click);
				}else{
					holder.lockButton.setBackgroundResource(R.drawable.toggle_normal);
				}
				
				
				// colorFlag is taken from the row position, so a row keeps its shade however the
				// list is scrolled.
				colorFlag = (position % 2 == 0);
				// Even positions take the grey shade and odd ones white. Positions count header
				// rows too, so with a header at 0 and apps at 1, 2 and 3 the apps show white,
				// grey, white, and the pattern does not restart for each group.
				if(!colorFlag) {
					convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_COLORFLAG_0));
					colorFlag = true;
				} else {
					convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_COLORFLAG_1));
					colorFlag = false;
				}
				
			}

		}


		return convertView;
	}

	/**
	 * Does nothing when there is no LockUnlockListener. Otherwise it flips the Item's flag and the
	 * button background at once and shows a toast of the app name plus the locked or unlocked
	 * text. It then passes the Item and its new state to the listener; any exception is printed
	 * and swallowed.
	 */
	private View.OnClickListener  onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (listener != null) {
					// The tag set in getView holds this row's adapter position.
					int pos = (Integer) v.getTag();
					Item item = getItem(pos);
					if (item.isLocked) {
						v.setBackgroundResource(R.drawable.toggle_normal);
						item.isLocked = false;
						LockerUtil.displayToast(context, item.text+context.getResources().getString(R.string.is_unlocked));

					} else {
						v.setBackgroundResource(R.drawable.toggle_click);
						item.isLocked = true;
						LockerUtil.displayToast(context, item.text+context.getResources().getString(R.string.is_locked));

					}

					listener.setItemLocked(item,item.isLocked,context);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Caches each row's child views so rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder{
		public TextView txtheader;
		public TextView txtdescription;
		public ImageView imgIcon;
		public Button lockButton;
	}
}
