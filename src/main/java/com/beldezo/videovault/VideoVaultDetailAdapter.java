/*
 * Feeds the video grid of VideoVaultDetailActivity with one recycled cell per path, each showing a
 * thumbnail, a selection cover and a tick holder that appears only in selecting mode. The
 * selection lives in a Boolean array owned by the activity and shared by reference, so a tap here
 * flips the same entry the activity later reads. Each cell stores its position as its content
 * description, and the shared click and long-click listeners parse it back to an index. A tap
 * plays the video outside selecting mode and toggles the selection inside it; a long press asks
 * the activity to enter selecting mode.
 */
package com.beldezo.videovault;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldezo.util.VideoThumbCreator;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class VideoVaultDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private ArrayList<String> galleryInfo = null;
	private String bucketName = "";
	/**
	 * Selection array to keep the status of user selection
	 */
	protected Boolean[] selectionArray = null;
	
	private VideoVaultDetailActivity activity = null;
	
	private class ViewHolder {
		public ImageView thumbImage;
		public View selectionCover;
		public ImageView ivSelectedIconHolder;
	}
	
	public VideoVaultDetailAdapter(String bucket,LayoutInflater inflater, VideoVaultDetailActivity ctx, ArrayList<String> galleryData, Boolean[] selection){
		mInflater = inflater;
		galleryInfo = galleryData;
		activity = ctx;
		selectionArray = selection;
		bucketName = bucket;
	}
	
	/**
	 * The activity passes its own array, so the assignment keeps the same object; what matters is
	 * the redraw of every visible cell.
	 */
	public void refereshAdapter(Boolean[] selection){
		this.selectionArray = selection;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null path list gives an empty grid instead of failing.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// Listeners are attached only when a cell is first inflated. Recycled cells keep them and
		// learn their current position through the content description set below.
		if(null == convertView){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gallery_detail_row, null);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumb_image);
			holder.selectionCover = (View) convertView.findViewById(R.id.selection_cover);
			holder.ivSelectedIconHolder = (ImageView) convertView.findViewById(R.id.iv_selected_icon_holder);
			convertView.setOnClickListener(onClickListener);
			convertView.setOnLongClickListener(longClickListener);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(VideoVaultDetailActivity.isSelectingMode){
			holder.ivSelectedIconHolder.setVisibility(View.VISIBLE);
		}else{
			holder.ivSelectedIconHolder.setVisibility(View.GONE);
		}
		
		// Cover and icon are set on every bind, so a recycled cell never keeps the state of its
		// previous position.
		if(selectionArray[position]){
			holder.selectionCover.setVisibility(View.VISIBLE);
			holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
		}else{
			holder.selectionCover.setVisibility(View.INVISIBLE);
			holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
		}
		
		VideoThumbCreator.getInstance(activity).displayImage(galleryInfo.get(position), holder.thumbImage);
		
		// For example, the cell at position 7 gets "7", which the listeners parse back to index 7.
		convertView.setContentDescription(String.valueOf(position));
		return convertView;
	}
	
	
	/**
	 * On click listener for each gallery cell. Plays the video, or toggles
	 * the cell's selection while in selecting mode
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			// Reads the position written in getView, because one listener instance serves all
			// cells.
			int pos = Integer.parseInt(arg0.getContentDescription().toString());
			if(!VideoVaultDetailActivity.isSelectingMode){
				// play video
				VideoVaultDetailActivity.atLeastOneVideoWasOpened = true;
				Intent intent = new Intent(activity, VideoPlayerActivity.class);
				intent.putExtra("videoPath", galleryInfo.get(pos));
				intent.putExtra("bucketName", bucketName);
				activity.startActivity(intent);
			}else{
				// Updates only this cell instead of calling notifyDataSetChanged, then refreshes
				// the activity's counter.
				ViewHolder holder = (ViewHolder) arg0.getTag();
				selectionArray[pos] = !selectionArray[pos];
				if(selectionArray[pos]){
					holder.selectionCover.setVisibility(View.VISIBLE);
					holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
				}else{
					holder.selectionCover.setVisibility(View.INVISIBLE);
					holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
				}
				activity.updateSelectedCount();
				
			}
		}
	};
	
	/**
	 * Long click listener for each gallery cell, when user long click one of the cell.
	 * Activate selection mode
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View arg0) {
			int pos = Integer.parseInt(arg0.getContentDescription().toString());
			activity.itemLongPressed(pos);
			// Consumed, so releasing it does not also deliver onClick, which would unselect the row.
			return true;
		}
	};




	/**
	 * Counts true entries, unboxing each one, so the activity must fill every slot; for example,
	 * [true, false, true] gives 2.
	 */
	protected int getSelectedNumber() {
		int count = 0;
		for(boolean selected : selectionArray){
			if(selected){
				count++;
			}
		}
		return count;
	}
}
