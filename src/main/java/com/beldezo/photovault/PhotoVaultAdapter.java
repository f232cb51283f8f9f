/*
 * Feeds a list view with one row per gallery bucket, taken from an insertion-ordered map of bucket
 * name to image paths. Each row shows up to three of the bucket's images as tilted preview icons,
 * plus a label with the bucket name and image count. Positions map to buckets by indexing the
 * map's key set, so row order follows the map's insertion order. Each row stores its position in
 * its content description. The shared click listener reads that position back and opens the detail
 * screen with the bucket's paths and name.
 */
package com.beldezo.photovault;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.util.ImageDecoder;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PhotoVaultAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Maps bucket name to image paths. It may be null, and getCount then reports zero, but
	 * getItem, getView and the click listener expect it to be set.
	 */
	private LinkedHashMap<String, ArrayList<String>> galleryInfo = null;
	private Context context;

	public PhotoVaultAdapter(LayoutInflater mInflater, Context context,
			LinkedHashMap<String, ArrayList<String>> galleryportList) {
		this.mInflater = mInflater;
		this.galleryInfo = galleryportList;
		this.context = context;
	}

	/**
	 * Particular function will referesh adapter data with new object
	 * 
	 * @param galleryportList
	 *            gallery information object;
	 */
	public void refereshAdapter(
			LinkedHashMap<String, ArrayList<String>> galleryportList) {
		// Replaces the map reference without copying it. notifyDataSetChanged then makes the list
		// ask again for getCount and getView.
		galleryInfo = galleryportList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return galleryInfo == null ? 0 : galleryInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Builds an array of every key on each call, so the lookup is linear in the bucket count.
		// With keys A, B and C, position 1 returns B's path list.
		String bukcetName = (String) galleryInfo.keySet().toArray()[position];
		return galleryInfo.get(bukcetName);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String bukcetName = (String) galleryInfo.keySet().toArray()[position];

		ViewHolder viewHolder = null;
		// Only newly inflated rows get their views looked up, tilted and wired to the click
		// listener. Recycled rows reuse the holder saved in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gallery_row, null);
			viewHolder.bucketIconLeft = (ImageView) convertView.findViewById(R.id.left_image);
			viewHolder.bucketIconRight = (ImageView) convertView.findViewById(R.id.right_image);
			viewHolder.bucketIconCenter = (ImageView) convertView.findViewById(R.id.center_image);
			viewHolder.bucketName = (TextView) convertView.findViewById(R.id.gallery_bucket_name);

			// View.setRotation does not exist before API 11, so on older versions a
			// one-millisecond rotate animation with fill-after holds the tilt. The two branches
			// use different angles: minus and plus ten, against minus five and plus ten.
			if (Build.VERSION.SDK_INT < 11) {

				RotateAnimation anim = new RotateAnimation(0.0f, -10.0f);
				anim.setDuration(1);
				anim.setFillAfter(true);
				viewHolder.bucketIconLeft.startAnimation(anim);
				anim = new RotateAnimation(0.0f, +10.0f);
				anim.setDuration(1);
				anim.setFillAfter(true);
				viewHolder.bucketIconRight.startAnimation(anim);
			} else {
				viewHolder.bucketIconLeft.setRotation(-5f);
				viewHolder.bucketIconRight.setRotation(10f);
			}

			convertView.setOnClickListener(clickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Runs for recycled rows too, because a recycled row still shows the previous bucket's
		// images and title.
		createBucketIcon(viewHolder, galleryInfo.get(bukcetName));
		// A bucket named Camera with four paths is labelled Camera(4).
		viewHolder.bucketName.setText(bukcetName + "(" + galleryInfo.get(bukcetName).size() + ")");

		// The position is kept as text because the single shared clickListener has no other link
		// back to the tapped row.
		convertView.setContentDescription(String.valueOf(position));

		return convertView;
	}

	/**
	 * create bucket icon
	 * 
	 * @param viewHolder
	 *            holder
	 * @param list
	 *            image list
	 */
	private void createBucketIcon(ViewHolder viewHolder, ArrayList<String> list) {
		// Only the first three paths are shown, so a bucket of ten images uses indices 0, 1 and 2.
		// Hidden slots are set INVISIBLE rather than GONE, so they keep their space and the row
		// layout does not shift.
		if (list.size() == 1) {
			viewHolder.bucketIconLeft.setVisibility(View.INVISIBLE);
			viewHolder.bucketIconRight.setVisibility(View.INVISIBLE);
			viewHolder.bucketIconCenter.setVisibility(View.VISIBLE);
			ImageDecoder.getInstance(context).displayImage(list.get(0), viewHolder.bucketIconCenter);

		} else if (list.size() == 2) {
			viewHolder.bucketIconLeft.setVisibility(View.VISIBLE);
			viewHolder.bucketIconRight.setVisibility(View.VISIBLE);
			viewHolder.bucketIconCenter.setVisibility(View.INVISIBLE);
			ImageDecoder.getInstance(context).displayImage(list.get(0), viewHolder.bucketIconLeft);
			ImageDecoder.getInstance(context).displayImage(list.get(1), viewHolder.bucketIconRight);
		} else {

			viewHolder.bucketIconLeft.setVisibility(View.VISIBLE);
			viewHolder.bucketIconRight.setVisibility(View.VISIBLE);
			viewHolder.bucketIconCenter.setVisibility(View.VISIBLE);
			ImageDecoder.getInstance(context).displayImage(list.get(0), viewHolder.bucketIconLeft);
			ImageDecoder.getInstance(context).displayImage(list.get(1), viewHolder.bucketIconRight);
			ImageDecoder.getInstance(context).displayImage(list.get(2), viewHolder.bucketIconCenter);

		}

	}

	/**
	 * Caches a row's four views, so that binding a recycled row needs no findViewById calls.
	 */
	private class ViewHolder {
		public ImageView bucketIconCenter;
		public ImageView bucketIconLeft;
		public ImageView bucketIconRight;
		public TextView bucketName;
	}

	/**
	 * Resolves the row's saved position to a bucket name the same way getItem does, then starts
	 * the detail activity with the path list as bucketInfo and the name as bucketName.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(v.getContentDescription().toString());
			String bukcetName = (String) galleryInfo.keySet().toArray()[position];

			Intent intent = new Intent(context, PhotoVaultDetailActivity.class);
			intent.putExtra("bucketInfo", galleryInfo.get(bukcetName));
			intent.putExtra("bucketName", bukcetName);
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);		
			
		}
	};

}
