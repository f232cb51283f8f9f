/*
 * Feeds the detail grid one tile per gallery entry, drawing a thumbnail plus a cover and a tick
 * icon that reflect the shared selection array. A tap on a tile toggles its flag in place, redraws
 * only that tile, then calls the activity's updateSelectedCount; bulk changes come from the
 * activity through refereshAdapter. Each tile's position travels in its content description, so
 * the single click listener knows which flag to flip.
 */
package com.beldezo.videovault;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldezo.util.VideoThumbCreator;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class VideoGalleryDetailAdapter extends BaseAdapter{
	private LayoutInflater mInflater = null;
	private ArrayList<String> galleryInfo = null;
	private VideoGalleryDetailActivity activity;
	/**
	 * Shared with the activity, not copied; its length must equal galleryInfo's size, since
	 * getView and the click listener index it by position.
	 */
	protected Boolean[] selectionArray;
	
	public VideoGalleryDetailAdapter(LayoutInflater inflater, VideoGalleryDetailActivity activity, ArrayList<String> galleryData, Boolean[] selection) {
		mInflater = inflater;
		galleryInfo = galleryData;
		this.activity = activity;
		selectionArray = selection;
	}

	public void refereshAdapter(Boolean[] selection) {
		selectionArray = selection;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Null data yields an empty grid rather than a failure.
		return galleryInfo == null ? 0 : galleryInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return galleryInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled views keep their holder and click listener, so only fresh inflations look up
		// child views.
		if(convertView == null) {
			holder = new ViewHolder() ;
			convertView = mInflater.inflate(R.layout.gallery_detail_row, null);
			holder.thumbImage = ((ImageView) convertView.findViewById(R.id.thumb_image));
			holder.selectionCover = convertView.findViewById(R.id.selection_cover);
			holder.ivSelectedIconHolder = ((ImageView) convertView.findViewById(R.id.iv_selected_icon_holder));
			convertView.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		// Both branches set the cover and the icon because a recycled tile may still show the
		// other state.
		holder.ivSelectedIconHolder.setVisibility(View.VISIBLE);
		if(selectionArray[position]) {
			holder.selectionCover.setVisibility(View.VISIBLE);
			holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
		} else {
			holder.selectionCover.setVisibility(View.INVISIBLE);
			holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
		}
		VideoThumbCreator.getInstance(activity)
		.displayImage(galleryInfo.get(position).split("DATE_TAKEN")[0], holder.thumbImage);
		// Rewritten on every bind so a recycled tile reports its current position, for example "7"
		// for the eighth entry.
		convertView.setContentDescription(String.valueOf(position));
		return convertView;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = Integer.parseInt(v.getContentDescription().toString()) ;
			ViewHolder holder = (ViewHolder) v.getTag();
			// Flips the flag in the shared array and updates this tile directly, without
			// notifyDataSetChanged.
			selectionArray[pos] = !selectionArray[pos];
			if(selectionArray[pos]) {
				holder.selectionCover.setVisibility(View.VISIBLE);
				holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
			} else {
				holder.selectionCover.setVisibility(View.INVISIBLE);
				holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
			}
			activity.updateSelectedCount();
		}
	} ;
	
	/**
	 * Counts true flags across the whole array, not just the visible tiles.
	 */
	protected int getSelectedNumber() {
		int count = 0;
		for(boolean item : selectionArray) {
			if(item) {
				count++;
			}
		}
		
		return count;
	}

	private class ViewHolder {
		public ImageView thumbImage;
		public View selectionCover;
		public ImageView ivSelectedIconHolder;
	}
}
